package com.custom.android.ordermanager;

import android.widget.TextView;

import unnamed.LabelStyler;

/**
 * Each step value selects one refresh. Step 4, and any value outside 0-5, leaves the views
 * unchanged.
 */
public class UpdatePaymentViewTask implements Runnable {
	public final PaymentSyncTask task;
	
	public UpdatePaymentViewTask(PaymentSyncTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		// Refresh the payment views according to the task's step
		if (task.step == 0) {
			PaymentActivity.showGoToDutchTotalFor(task.activity);
		}
		if (task.step == 1) {
			PaymentActivity.showAnalyticalModeFor(task.activity, false);
		}
		if (task.step == 2) {
			PaymentActivity.updateModeViewFor(task.activity);
		}
		
		if (task.step == 3) {
			task.activity.updateTotalLabel(PaymentActivity.getTotal(task.activity));
			TextView textViewTotal_label = task.activity.findViewById(R.id.payment_textViewTotal_label);
			LabelStyler.applyLabel(task.activity, R.string.total_label, textViewTotal_label);
		}
		if (task.step == 5) {
			task.activity.updateTotalLabel(PaymentActivity.getTotal(task.activity));
			// Uses the default locale with two decimals. For example, 12.5 shows as "12.50 €", or
			// "12,50 €" under comma-decimal locales.
			task.activity.subTotalView.setText(String.format("%.2f", task.activity.discountedTotal).concat(" \u20AC"));
			task.activity.totalPriceView.setText(String.format("%.2f", task.activity.total).concat(" \u20AC"));
		}
	}
}

/*
 * Modes 0, 1 and 2 each switch or redraw one payment view, 3 and 5 reapply the total with label or
 * text updates, and other modes do nothing.
 */
package com.custom.android.ordermanager;

import android.widget.TextView;

import unnamed.LabelStyler;

public class UpdatePaymentViewTask implements Runnable {
	public final PaymentSyncTask task;
	
	public UpdatePaymentViewTask(PaymentSyncTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		// Refresh the payment views according to the task's step
		if (task.mode == 0) {
			task.paymentActivity.showGoToDutchView();
		}
		if (task.mode == 1) {
			task.paymentActivity.showAnalyticalView(false);
		}
		if (task.mode == 2) {
			task.paymentActivity.refreshModeView();
		}
		
		if (task.mode == 3) {
			// Mode 3 also restyles the total label from the total_label string.
			task.paymentActivity.setTotal(task.paymentActivity.total);
			TextView textViewTotal_label = task.paymentActivity.findViewById(R.id.payment_textViewTotal_label);
			LabelStyler.applyLabel(task.paymentActivity, R.string.total_label, textViewTotal_label);
		}
		if (task.mode == 5) {
			task.paymentActivity.setTotal(task.paymentActivity.total);
			// Two decimals plus the euro sign: 12.5 shows as "12.50 €", with the default locale's
			// decimal separator.
			task.paymentActivity.subTotalTextView.setText(String.format("%.2f", task.paymentActivity.subTotal).concat(" \u20AC"));
			task.paymentActivity.totalPriceTextView.setText(String.format("%.2f", task.paymentActivity.total).concat(" \u20AC"));
		}
	}
}

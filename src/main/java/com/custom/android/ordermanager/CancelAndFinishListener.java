/*
 * Closes the payment screen from an alert button, handing back a communication-error result.
 */
package com.custom.android.ordermanager;

import android.content.DialogInterface;

public class CancelAndFinishListener implements DialogInterface.OnClickListener {
	public final ShowAlertDialogTask showTask;
	
	public CancelAndFinishListener(ShowAlertDialogTask showTask) {
		this.showTask = showTask;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Set before finish() so the calling activity receives this code.
		showTask.task.paymentActivity.setResult(PaymentActivity.RESULT_PAYMENT_COMMUNICATION_ERROR);
		showTask.task.paymentActivity.finish();
	}
}

/*
 * Shows a long toast, then a modal alert whose single OK button finishes the payment activity with
 * a communication-error result.
 */
package com.custom.android.ordermanager;

import android.app.AlertDialog;
import android.widget.Toast;

public class ShowAlertDialogTask implements Runnable {
	public final PaymentSyncTask task;
	public final String toastText;
	public final String dialogText;
	
	
	public ShowAlertDialogTask(PaymentSyncTask task, String toastText, String dialogText) {
		this.task = task;
		this.toastText = toastText;
		this.dialogText = dialogText;
	}
	
	@Override
	public void run() {
		Toast.makeText(task.paymentActivity, toastText, Toast.LENGTH_LONG).show();
		// The dialog cannot be cancelled, so OK, and with it finishing the activity, is the only
		// way out.
		new AlertDialog.Builder(task.paymentActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmDialogTitle)
				.setMessage(dialogText)
				.setCancelable(false)
				.setNeutralButton("OK", new CancelAndFinishListener(this))
				.show();
	}
}

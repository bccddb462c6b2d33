/*
 * Fills the progress dialog by setting it to the activity's progressMax, rather than incrementing
 * by one.
 */
package com.custom.android.ordermanager;

public class SetProgressTask implements Runnable {
	public final PaymentSyncTask task;
	
	public SetProgressTask(PaymentSyncTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.paymentActivity.progressDialog.setProgress(task.paymentActivity.progressMax);
	}
}

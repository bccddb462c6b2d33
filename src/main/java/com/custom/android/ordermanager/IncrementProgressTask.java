/*
 * Bumps the progress dialog owned by the sync task's payment activity up by one per run.
 */
package com.custom.android.ordermanager;

public class IncrementProgressTask implements Runnable {
	public final PaymentSyncTask task;
	
	public IncrementProgressTask(PaymentSyncTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.paymentActivity.progressDialog.incrementProgressBy(1);
	}
}

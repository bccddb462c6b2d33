/*
 * Runnable that, each time it runs, tells the sync task's payment activity to keep its table
 * locked.
 */
package com.custom.android.ordermanager;

public class ResetPaymentStateCopyTask implements Runnable {
	public final PaymentSyncTask task;
	
	public ResetPaymentStateCopyTask(PaymentSyncTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.paymentActivity.keepTableLocked();
	}
}

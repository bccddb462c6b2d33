package com.custom.android.ordermanager;

import android.content.DialogInterface;

public class CancelAndFinishListener implements DialogInterface.OnClickListener {
	public final ShowAlertDialogTask showTask;
	
	public CancelAndFinishListener(ShowAlertDialogTask showTask) {
		this.showTask = showTask;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The caller receives result code -2, then this activity closes.
		showTask.task.paymentActivity.setResult(-2);
		showTask.task.paymentActivity.finish();
	}
}

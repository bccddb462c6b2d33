/*
 * Shows the given message as a long toast using the sync owner's context. SyncTask posts it
 * through the handler when a run fails.
 */
package com.custom.android.database;

import android.widget.Toast;

public class ToastMessage implements Runnable{ 
	public final SyncTask task;
	public final String message;
	public ToastMessage(SyncTask syncTask,String err) {
		super();
		this.task=syncTask;
		message=err;
	}
	
	
	@Override
	public void run() { 
		Toast.makeText(task.owner.ctx, message, Toast.LENGTH_LONG).show();	
	}  
}

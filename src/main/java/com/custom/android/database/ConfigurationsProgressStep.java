/*
 * Posted by SyncTask just before syncConfigurationsData. It advances the shared progress dialog by
 * one step and shows the configurations label.
 */
package com.custom.android.database;

import com.custom.android.ordermanager.R;

public class ConfigurationsProgressStep implements Runnable{ 
	public final SyncTask task;
	public ConfigurationsProgressStep(SyncTask syncTask) {
		task=syncTask;
	}
	
	@Override
	public void run() { 
		task.dialog.incrementProgressBy(1);
		task.dialog.setMessage(task.owner.ctx.getString(R.string.downloadConfigurationsProgress));  
	}  
}

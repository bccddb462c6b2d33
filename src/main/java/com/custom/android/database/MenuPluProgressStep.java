/*
 * Posted by SyncTask just before syncMenuPluData. It advances the shared progress dialog by one
 * step and shows the PLU label.
 */
package com.custom.android.database;

import com.custom.android.ordermanager.R;

public class MenuPluProgressStep implements Runnable{ 
	public final SyncTask task;
	public MenuPluProgressStep(SyncTask syncTask) {
		task=syncTask;
	}
	
	@Override
	public void run() { 
		task.dialog.incrementProgressBy(1);
		task.dialog.setMessage(task.owner.ctx.getString(R.string.downloadTablePLUProgress));  
	}  
}

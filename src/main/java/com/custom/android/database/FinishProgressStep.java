package com.custom.android.database;

/**
 * Fills the bar to the maximum set in syncronizeAllData.
 */
public class FinishProgressStep implements Runnable{
	public final SyncTask task;
	public FinishProgressStep(SyncTask syncTask) {
		task=syncTask;
	}
	@Override
	public void run(){
		task.dialog.setProgress(task.dialog.getMax());
	}
}

/*
 * Starts a full data sync: shows a non-cancelable horizontal progress dialog, then runs a SyncTask
 * on a new thread that posts its steps back through updateBarHandler.
 */
package com.custom.android.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

public class SyncronizeData {
	Context ctx;
	Handler updateBarHandler;
	
	public interface OnSyncData {
		public abstract void onProgressFinish(boolean bReparto, boolean bOperator);
	}
	
	public SyncronizeData(Context context){
		ctx = context;
		// Handler() binds to the constructing thread's looper, so construct this on a looper
		// thread, normally the main one.
		updateBarHandler = new Handler();
	}
	
	/*********************************************************************************************
	* Metodo per la sincronizzazione di tutti i dati con il POS 
	 * @param l 
	 *********************************************************************************************/ 
	public void syncronizeAllData(OnSyncData l){
		final ProgressDialog progress = new ProgressDialog(ctx);  

        progress.setTitle(ctx.getString(R.string.downloadTerminalDb));  
        progress.setMessage(ctx.getString(R.string.downloadTableDeskProgress));  
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        // Matches the fourteen progress steps SyncTask posts.
        progress.setMax(14);
        progress.setCancelable(false);
        progress.show();  
        final int prevConfigType=DAL.getConfigType();
        final OnSyncData listener = l;
        
		new Thread(new SyncTask(this, progress, prevConfigType,listener)).start();		
		
	}

}

/*
 * Shows how many spooler operations DAL holds and lets the user delete them all. The count is read
 * in onCreate, on each refresh click, and every second while the activity is resumed. onResume
 * builds a fresh Timer and task whose tick posts updateCounter to the main-thread handler, and
 * onPause cancels it. After confirmation, delete-all stops the timer, clears the records and
 * restarts it.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class SpoolerOperationActivity extends Activity {

	/**
	 * Created with the activity on the main thread, so posted work runs where views may be
	 * touched.
	 */
	public final Handler handler = new Handler();
	public Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so startTimer makes a new one on every start.
	 */
	public TimerTask timerTask;
	
	public SpoolerOperationActivity() {
		super();
	}//SpoolerOperationActivity
	
	public final void createTimerTask(){
		timerTask = new TimerTask() {
	            @Override
	            public void run() {
	                // Timer ticks run on the timer's own thread; posting moves the view update to
	                // the main thread.
	                handler.post(new Runnable() {
	                    public void run() {
	                    	updateCounter();
	                    }//run
	                });//post
	            }//run
	        };//timerTask
	}//createTimerTask
	
	public final void updateCounter() {
		int count = DAL.countSpoolerOperation();
		((TextView) findViewById(R.id.spoolerCounter)).setText(String.valueOf(count));
	}//updateCounter
	
	public final void stopTimer() {
		// A cancelled Timer cannot be reused, so the field is cleared and startTimer builds a new
		// one.
		if(timer != null){
			timer.cancel();
			timer = null;
		}//if
	}//timer
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spooler_operation);
		
		updateCounter();
		
		((Button) findViewById(R.id.buttonRefresh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateCounter();
			}//onClick
		});//buttonRefresh
		
		((Button) findViewById(R.id.buttonDeleteAll)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SpoolerOperationActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmDialogTitle)
				.setMessage(R.string.confirmResetSpoolerMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
				    @Override
					public void onClick(DialogInterface dialog, int whichButton)
				    {
				    	// Ticks are halted around the delete and resume afterwards, the first new
				    	// count arriving 500 ms later.
				    	stopTimer();
				    	
				    	DAL.deleteAllSpoolerOperations();
				    	
				    	startTimer();
				    	
				    	Toast.makeText(SpoolerOperationActivity.this, getString(R.string.dbResetSpoolerDone), Toast.LENGTH_LONG).show();
				    }
				})
				.setNegativeButton(R.string.no, null).show();
			}//onClick
		});//buttonDeleteAll
		
		((Button) findViewById(R.id.buttonExit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}//onClick
		});//buttonExit
		
	}//onCreate
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spooler_operation, menu);
		return true;
	}//onCreateOptionsMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with stopTimer in onPause so ticks only run while the screen is in the
        // foreground.
        startTimer();
    }//onResume
    
    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }//onPause
    
    /**
     * Starts the auto update timer
     */
    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // First tick after 500 ms, then one every 1000 ms.
        timer.schedule(timerTask, 500, 1000);
    }//startTimer
	
}//SpoolerOperationActivity

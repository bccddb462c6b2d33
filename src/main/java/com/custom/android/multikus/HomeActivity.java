/*
 * Runs the home screen: buttons that open login, notification, spooler, cash and option screens,
 * plus a sync action and an options menu. Most button handlers share one static flag,
 * clickInProgress, as a debounce: they skip the tap if it is set, set it, act, and post
 * resetRunnable to clear it after resetDelay. Failures in those actions go to showBlockingError,
 * which holds the caller inside a nested message loop until the user presses OK. The options
 * screen is reached only through a password dialog, and the latest created instance is kept in
 * mainInstance until it is destroyed.
 */
package com.custom.android.multikus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.SyncronizeData;
import com.custom.android.ordermanager.AppRegistrationActivity;
import com.custom.android.ordermanager.CircleImageView;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.OptionActivity;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SplashScreenActivity;
import com.custom.android.ordermanager.SpoolerOperationActivity;
import com.custom.android.ordermanager.ViewNotificationActivity;

public class HomeActivity extends Activity
{
	public LinearLayout notifyOrdersButton;
	public Button changeOperatorButton;
	public LinearLayout pendingOrdersButton; // riprendo un ordine in sospeso
	public LinearLayout optionsButton; // pulsante opzioni in alto
	public LinearLayout syncButton;
	public LinearLayout cassaButton; // gestione cassa
	public CircleImageView operatorImage;
	
	/**
	 * Time of the previous back press in milliseconds; it starts at 0, so the first press only
	 * shows the hint.
	 */
	public long lastBackPressTime;
	
	public Handler handler;
	
	// variabile per inibire il click sui pulsanti
	public static Boolean clickInProgress = false;
	
	/**
	 * Static, so the flag is shared by every HomeActivity instance and by any code calling these
	 * accessors; it has no synchronization.
	 */
	public static Boolean isClickInProgress(){
		return clickInProgress;
	}
	
	public static Boolean setClickInProgress(Boolean clickInProgressParam){
		clickInProgress = clickInProgressParam;
		return clickInProgressParam;
	}
	
	/**
	 * Milliseconds from a handled tap until the flag is cleared; another tap inside this window is
	 * ignored by handlers that check the flag.
	 */
	public final int resetDelay = 1000;
	/**
	 * Created when the activity object is built, so it posts to the looper of the constructing
	 * thread, the main thread for an activity.
	 */
	public Handler resetHandler = new Handler();
	
	public Runnable resetRunnable = new Runnable() {
		
		@Override
		public void run() {
			setClickInProgress(false);
		}
	};

	public static Runnable getResetRunnable(HomeActivity homeActivityParam)
	{
		return homeActivityParam.resetRunnable;
	}
	
	public static Handler getResetHandler(HomeActivity homeActivityParam)
	{
		return homeActivityParam.resetHandler;
	}
	
	
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at the instance being
	 * destroyed, so an older instance's destruction does not erase a newer one.
	 */
	public static HomeActivity mainInstance;
	
	
	public static HomeActivity getMainInstance()
	{
		return mainInstance;
	}
	
	/**
	 * Loads the default operator bitmap and shows the selected operator's description when one is
	 * chosen; if any step throws, the activity is finished rather than left half-filled.
	 */
	public final void refreshOperatorView(){
		try{
			operatorImage = (CircleImageView) findViewById(R.id.operator_home_image);
			Bitmap bitmapOperator = BitmapFactory.decodeResource(this.getBaseContext()
			        .getResources(), R.drawable.operator);
			operatorImage.setImageBitmap(bitmapOperator);
			
			if(MyContext.SELECTED_OPERATOR_ID != null){
				TextView operatorTextView = (TextView) findViewById(R.id.textChangeOperator);
				operatorTextView.setText(MyContext.SELECTED_OPERATOR_ID.getDescription());
			}
			
		}catch(Exception e){
			e.getStackTrace();
			finish();
		}
	}
	
	
	
	@Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the app: a press at 10000 then one at 11500 passes,
        // since 12000 > 11500, while a second press at 12500 does not and only repeats the hint.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // moveTaskToBack returns false when the task cannot be moved, and the home launcher
            // intent is started instead.
            if ( !moveTaskToBack(true) ) {
                Intent startMain = new Intent();
                startMain.setAction(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.doubleBackToExit), Toast.LENGTH_SHORT).show();
        }
        // Stamped on every press, so each press opens a new 2000 ms window counted from itself.
        lastBackPressTime = System.currentTimeMillis();
    }
	
	/**
	 * Show error
	 * 
	 * N.B. Waiting for the user to press "Ok".
	 */
	@SuppressLint("HandlerLeak")
	public void 	showBlockingError(String title, String message)
					{
		// A fresh instance per call; the catch below compares by identity, so only this dialog's
		// signal ends this wait, even when calls are nested.
		final RuntimeException exitSignal = new RuntimeException();
		// The no-argument Handler binds to the calling thread's looper, so this method must run on
		// a thread with a prepared looper, as the UI thread has; the throw in handleMessage is
		// what unwinds Looper.loop.
		final Handler dialogHandler = new Handler()
		{
			@Override
			public void 	handleMessage(Message msg)
							{
				throw exitSignal;
			}
		};

		AlertDialog.Builder alert_box = new AlertDialog.Builder(
				HomeActivity.this);
		alert_box.setTitle(title);
		alert_box.setMessage(message);
		alert_box.setCancelable(false);

		alert_box.setNeutralButton("OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void 	onClick(DialogInterface dialog, int which)
									{
						// Posting instead of throwing lets the click callback return normally; the
						// loop then delivers the message and handleMessage throws.
						dialogHandler.sendMessage(dialogHandler.obtainMessage());
						dialog.dismiss();
					}
				});

		alert_box.show();

		try
		{
			// Runs a nested message loop, so the caller blocks here while the UI keeps working.
			// Any other RuntimeException raised while this loop runs is thrown on.
			Looper.loop();
		}
		catch(RuntimeException e2)
		{
			if (e2 != exitSignal)
				throw e2;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multikus_home);
		
		syncButton = (LinearLayout) findViewById(R.id.buttonSincronize);
		notifyOrdersButton = (LinearLayout) findViewById(R.id.buttonNotifyOrders);
		changeOperatorButton = (Button) findViewById(R.id.buttonChangeOperator);
		pendingOrdersButton = (LinearLayout) findViewById(R.id.buttonPendingOrders);
		optionsButton = (LinearLayout) findViewById(R.id.showApplicationOptionsTop);
		cassaButton = (LinearLayout) findViewById(R.id.buttonOpenCassa);
		
		// Runs before mainInstance is set, so even if it finishes the activity on failure,
		// mainInstance still points at this instance until onDestroy.
		refreshOperatorView();
		mainInstance = this;
		
		handler = new Handler();
				
		// Only exceptions thrown out of syncronizeAllData during the click are caught here; the
		// sync outcome is handled by the callback passed inside that method.
		syncButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!HomeActivity.isClickInProgress())
				{
					HomeActivity.setClickInProgress(true);

					try {
						syncronizeAllData();
					} catch (Exception e) {
						showBlockingError(getString(R.string.error), e.getMessage());
					} finally {
						// The reset is posted on success and failure alike; after an error it is
						// posted only once the blocking dialog is dismissed, so taps stay locked
						// while the error is shown.
						resetHandler.postDelayed(resetRunnable, resetDelay);
					}
					
				}

			}
		});
		

		changeOperatorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(!HomeActivity.isClickInProgress())
				{
					HomeActivity.setClickInProgress(true);

					try {
						MyContext.oldActivity = "HomeActivity";
						
						Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						showBlockingError(getString(R.string.error), e.getMessage());
					} finally {
						resetHandler.postDelayed(resetRunnable, resetDelay);
					}
				}
			}
		});
		
		cassaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						// Unlike the other buttons it neither checks nor sets the flag; it still
						// posts the reset, which clears a flag set by any other tap, and finishes
						// this activity so the cash screen replaces it.
						Intent intent = new Intent(HomeActivity.this.getBaseContext(),CassaActivity.class);
						HomeActivity.this.startActivity(intent);
						HomeActivity.getResetHandler(HomeActivity.this).postDelayed(HomeActivity.this.resetRunnable, HomeActivity.this.resetDelay);
						HomeActivity.this.finish();
			}
		});
		
		
		notifyOrdersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(!HomeActivity.isClickInProgress())
				{
					HomeActivity.setClickInProgress(true);
					
					try {
						Intent intent = new Intent(HomeActivity.this, ViewNotificationActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						showBlockingError(getString(R.string.error), e.getMessage());
					} finally {
						resetHandler.postDelayed(resetRunnable, resetDelay);
					}
				}
			}
		});
		
		pendingOrdersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!HomeActivity.isClickInProgress()){
					HomeActivity.setClickInProgress(true);
					
					try {
						Intent intent = new Intent(HomeActivity.this, SpoolerOperationActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						showBlockingError(getString(R.string.error), e.getMessage());
					} finally {
						resetHandler.postDelayed(resetRunnable, resetDelay);
					}
				}
			}
		});
		
		optionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(!HomeActivity.isClickInProgress()){
					HomeActivity.setClickInProgress(true);
					
					// The dialog does not block, so the reset is posted as soon as it is shown;
					// the confirm path inside the dialog tests the same flag again.
					showInfoPasswordDialog();
					
					resetHandler.postDelayed(resetRunnable, resetDelay);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int itemId = item.getItemId();
		if (itemId == R.id.actionSettingsMainActivity) {
			try {
				showInfoPasswordDialog();
			} catch (Exception e) {

				showBlockingError(getString(R.string.error), e.getMessage());
			}

			return true;
		}
		
		if (itemId == R.id.actionRegisterKeyMainActivity) {
			try {
				Intent intent = new Intent(this, AppRegistrationActivity.class);
				Bundle extras = new Bundle();
				// Registration starts with PREVIOUS_ACTIVITY_ID 0, while the password path starts
				// the options screen with 20.
				extras.putInt("PREVIOUS_ACTIVITY_ID", 0);
				intent.putExtras(extras);
				startActivity(intent);
			} catch (Exception e) {
				showBlockingError(getString(R.string.error), e.getMessage());
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem itemB = menu.findItem(R.id.actionRegisterKeyMainActivity);
		// The register item is hidden only when the version is registered and the hardware is
		// allowed; failing either check shows it.
		if (MyContext.isRegisteredVersion() && MyContext.isHardwareAllowed()) {
			itemB.setVisible(false);
		} else {
			itemB.setVisible(true);
		}
		return true;
	}
	
	@Override
	public void onResume() {	
		super.onResume();
		
		syncButton = (LinearLayout) findViewById(R.id.buttonSincronize);
		changeOperatorButton = (Button) findViewById(R.id.buttonChangeOperator);
		pendingOrdersButton = (LinearLayout) findViewById(R.id.buttonPendingOrders);
		notifyOrdersButton = (LinearLayout) findViewById(R.id.buttonNotifyOrders);
		optionsButton = (LinearLayout) findViewById(R.id.showApplicationOptionsTop);
	}
	
	@Override
	protected void onDestroy() {
		if (mainInstance == this) {
			mainInstance = null;
		}
		super.onDestroy();
	}
	
	//DIALOG per inserimento password per entrare nel menu impostazioni
	public void showInfoPasswordDialog(){
    	LayoutInflater li = LayoutInflater.from(this);
        // A new prompt view is inflated on every call, so a retry starts with an empty input
        // field.
        View promptsView = li.inflate(R.layout.password_prompt, null);
 
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        alertDialogBuilder.setView(promptsView);
 
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput); 
        // The negative button carries the confirm label and runs the check, while the positive
        // button is the cancel.
        alertDialogBuilder
            .setCancelable(false)
                .setNegativeButton(R.string.setInLabel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	
                        	String userInputConfirm = userInput.getText().toString();
        					// Compares the typed text with a fixed code; a match opens the options
        					// screen, anything else, including empty input, shows an error with a
        					// retry.
        					if(userInputConfirm.equals("0000")){ 
        						
        						Log.d("HomeActivity","PASSWORD OK!!!!");

        						
        						// This sees the flag set by the options tap that opened the
        						// dialog, which clears resetDelay after that tap; a confirm at 600
        						// ms after a tap at 0 ms finds it set and starts nothing.
        						if(!HomeActivity.isClickInProgress()){
        							HomeActivity.setClickInProgress(true);
        							
        							
        							try {
        								Intent optionActivityIntent = new Intent(HomeActivity.this, OptionActivity.class);
        								Bundle bundlePrevId = new Bundle();
        								bundlePrevId.putInt("PREVIOUS_ACTIVITY_ID", 20);
        								optionActivityIntent.putExtras(bundlePrevId);
        								startActivity(optionActivityIntent);
        							} catch (Exception e) {
        								showBlockingError(getString(R.string.error), e.getMessage());
        							} finally {
        								resetHandler.postDelayed(resetRunnable, resetDelay);
        							}
        						}

        					}else{
        						
        						Log.d("HomeActivity", "PASSWORD NOT CORRECT!!!!");
        						
        						String message = HomeActivity.this.getString(R.string.passwordWrong);
        						
        						AlertDialog.Builder alert_box = new AlertDialog.Builder(HomeActivity.this);
        						alert_box.setTitle(R.string.error);
        						alert_box.setMessage(message);
        						// Cancel only closes the error; retry calls showInfoPasswordDialog
        						// again, building a new prompt.
        						alert_box.setPositiveButton(R.string.cancelLabel, null);
        						alert_box.setNegativeButton(R.string.retryLabel, new DialogInterface.OnClickListener() {
        							@Override
        							public void onClick(
        									DialogInterface dialog, int which) {
        								//Retry to get a correct password
        								showInfoPasswordDialog();
        								
        								
        								}
        						});
        						
        						AlertDialog errorDialog = alert_box.create();
        				        errorDialog.show();

        					}
                    }
                })
                .setPositiveButton(R.string.cancelLabel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }
	
	/**
	 * Each call creates a new SyncronizeData bound to this activity; both callback flags are
	 * handled independently, so one result can both restart at the splash screen and trigger an
	 * operator change.
	 */
	public void syncronizeAllData(){
		SyncronizeData syncronizeData = new SyncronizeData(this);
		syncronizeData.syncronizeAllData(new SyncronizeData.OnSyncData(){

			@Override
			public void onProgressFinish(boolean isFinishing, boolean isChangeOperator) {
				if(isFinishing == true){
					
					Intent intent = new Intent(HomeActivity.this.getBaseContext(), SplashScreenActivity.class);

					HomeActivity.this.startActivity(intent);
					HomeActivity.this.finish();
				}
				
				// The simulated click runs on the UI thread and goes through the change operator
				// listener, so login starts only if the click flag is clear at that moment.
				if(isChangeOperator == true){
					// simulate a click on the change operator button
					HomeActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Button buttonChangeOperator = (Button) HomeActivity.this.findViewById(R.id.buttonChangeOperator); 
							buttonChangeOperator.performClick();
						}}) ;
				}
			}});
	}
	
}

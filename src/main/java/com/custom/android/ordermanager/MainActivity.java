/*
 * Home screen of the order manager. It builds a grid of navigation tiles, shows or hides groups of
 * them from stored preferences, and starts the matching activity when a tile is tapped. Most tile
 * handlers share the static navigationInProgress flag, which blocks further taps until
 * resetNavigationTask clears it on postDelayHandler one second later. Launch failures go to
 * showBlockingAlert, which runs a nested message loop until its dialog is acknowledged.
 * Preferences are read in onCreate and again in onResume, so changes made in other screens show
 * when the user returns. Synchronization is delegated to SyncronizeData, which then either
 * restarts from the splash screen or triggers the operator-change tile.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MainActivity extends Activity {
	public LinearLayout directOrderButton;
	public LinearLayout newOrderButton;
	public LinearLayout viewTablesButton;
	public LinearLayout synchronizeButton;
	public LinearLayout changeOperatorButton;
	public LinearLayout pendingOrdersButton;
	public LinearLayout notifyOrdersButton;
	public LinearLayout applicationOptionsButton;
	public LinearLayout applicationOptionsTopButton;
	public LinearLayout posButton;
	public LinearLayout messageOrdersButton;

	/**
	 * Handler bound to the thread that constructs the activity, used to schedule the delayed reset
	 * of the navigation flag.
	 */
	public Handler postDelayHandler = new Handler();
	/**
	 * Static, so the lock is shared by every instance and by any class using the static accessors;
	 * it is a boxed Boolean, and the comparisons with false unbox it.
	 */
	public static Boolean navigationInProgress = false;

	/**
	 * Time in milliseconds of the previous back press; 0 means none yet, so the first press shows
	 * the toast.
	 */
	public long lastBackPressTime = 0;
	public ProgressDialog progressDialog;

	/**
	 * Delay before the navigation lock is released; guarded taps during this window after a launch
	 * are ignored.
	 */
	public final int postDelayMillis = 1000;
	/**
	 * Posted after every guarded tap, whether the launch succeeded or threw, so the lock cannot
	 * stay set.
	 */
	public Runnable resetNavigationTask = new Runnable() {
		@Override
		public void run() {
			setNavigationInProgress(false);
		}
	};
	public Handler handler;
	public static MainActivity mainInstance = null;

	public static Boolean getNavigationInProgress() {
		return navigationInProgress;
	}

	/**
	 * Returns the value just stored, letting callers set and test in one expression.
	 */
	public static Boolean setNavigationInProgress(Boolean value) {
		navigationInProgress = value;
		return navigationInProgress;
	}

	/**
	 * These static accessors hand out an instance's reset task and handler, so other code can
	 * schedule the same lock release.
	 */
	public static Runnable getResetNavigationTask(MainActivity param) {
		return param.resetNavigationTask;
	}

	public static Handler getDelayHandler(MainActivity param) {
		return param.postDelayHandler;
	}

	/**
	 * Returns the instance most recently created by onCreate, or null before the first one.
	 */
	public static MainActivity getMainInstance() {
		return mainInstance;
	}

	/**
	 * Shows a non-cancelable dialog and does not return until OK is pressed. It runs Looper.loop()
	 * re-entrantly on the current thread. The OK click posts a message to a handler bound to this
	 * looper, and its handleMessage throws a private exception instance that unwinds the nested
	 * loop and is caught below. It must be called on a thread that has a looper, or the
	 * no-argument Handler constructor fails.
	 */
	public void showBlockingAlert(String title, String message) {
		// A unique instance; the catch compares by identity, so only this object ends the wait.
		final RuntimeException exitSignal = new RuntimeException();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw exitSignal;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendMessage(handler.obtainMessage());
				dialog.dismiss();
			}
		});
		builder.show();
		// block until the dialog is dismissed: the handler breaks out of the loop
		try {
			// Dispatches events, including the dialog's clicks, until the handler throws.
			Looper.loop();
		} catch (RuntimeException e2) {
			// Any other runtime exception raised while the nested loop was running is rethrown
			// unchanged.
			if (e2 != exitSignal)
				throw e2;
		}
	}

	@Override
	public void onBackPressed() {
		if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
			// moveTaskToBack returns false when it cannot move the task, and then the home screen
			// is launched instead.
			if (!this.moveTaskToBack(true)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getBaseContext(), this.getString(R.string.doubleBackToExit), Toast.LENGTH_SHORT).show();
		}
		// Updated after both branches, so each press restarts the two-second window.
		lastBackPressTime = System.currentTimeMillis();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);

		directOrderButton = (LinearLayout) findViewById(R.id.buttonDirectOrder);
		newOrderButton = (LinearLayout) findViewById(R.id.buttonNewOrder);
		viewTablesButton = (LinearLayout) findViewById(R.id.buttonViewTablesStatus);
		synchronizeButton = (LinearLayout) findViewById(R.id.buttonSincronize);
		changeOperatorButton = (LinearLayout) findViewById(R.id.buttonChangeOperator);
		pendingOrdersButton = (LinearLayout) findViewById(R.id.buttonPendingOrders);
		notifyOrdersButton = (LinearLayout) findViewById(R.id.buttonNotifyOrders);
		messageOrdersButton = (LinearLayout) findViewById(R.id.buttonMsgOrders);
		applicationOptionsButton = (LinearLayout) findViewById(R.id.showApplicationOptions);
		applicationOptionsTopButton = (LinearLayout) findViewById(R.id.showApplicationOptionsTop);
		posButton = (LinearLayout) findViewById(R.id.buttonPos);

		// the MAIN_PAGE preference chooses which set of buttons is shown
		if (DAL.getPreferenceValueI("MAIN_PAGE") == 0) {
			applicationOptionsTopButton.setVisibility(View.GONE);
			directOrderButton.setVisibility(View.GONE);
		} else {
			newOrderButton.setVisibility(View.GONE);
			viewTablesButton.setVisibility(View.GONE);
			pendingOrdersButton.setVisibility(View.GONE);
			applicationOptionsButton.setVisibility(View.GONE);
		}

		mainInstance = this;
		handler = new Handler();
		// Enablement depends on the selected operator and is set only here, not refreshed in
		// onResume.
		directOrderButton.setEnabled(MyContext.SELECTED_OPERATOR_ID.getNewOrderEnabled());
		directOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Guard pattern used by the tiles: skip if a launch is in progress, set the flag,
				// try to start the target, report any exception in a blocking alert, and always
				// schedule the flag reset.
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent svSel = new Intent(MainActivity.this, NewOrderActivity.class);
						Bundle objBundle = new Bundle();
						// PREVIOUS_ACTIVITY_ID 0 is sent by every launch from this screen that
						// passes extras.
						objBundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
						objBundle.putInt("NEW_ORDER_OPT", 1);
						svSel.putExtras(objBundle);
						startActivity(svSel);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		newOrderButton.setEnabled(MyContext.SELECTED_OPERATOR_ID.getNewOrderEnabled());
		newOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent svSel = new Intent(MainActivity.this, SelectTableActivity.class);
						Bundle objBundle = new Bundle();
						objBundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
						// The new order and view tables tiles open the same activity and differ
						// only in SELECT_TABLE_OPT, 0 here and 1 in the next handler.
						objBundle.putInt("SELECT_TABLE_OPT", 0);
						svSel.putExtras(objBundle);
						startActivity(svSel);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		viewTablesButton.setEnabled(MyContext.SELECTED_OPERATOR_ID.getNewOrderEnabled());
		viewTablesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent svSel = new Intent(MainActivity.this, SelectTableActivity.class);
						Bundle objBundle = new Bundle();
						objBundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
						objBundle.putInt("SELECT_TABLE_OPT", 1);
						svSel.putExtras(objBundle);
						startActivity(svSel);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		synchronizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						// Sync runs under the same navigation lock, so a second tap within a
						// second is ignored.
						syncronizeAllData();
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		TextView tx = (TextView) findViewById(R.id.textChangeOperator);
		// The caption shows the description of the currently selected operator.
		tx.setText(MyContext.SELECTED_OPERATOR_ID.getDescription());

		changeOperatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent svSel = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(svSel);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		notifyOrdersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent viewNot = new Intent(MainActivity.this, ViewNotificationActivity.class);
						startActivity(viewNot);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		messageOrdersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent viewNot = new Intent(MainActivity.this, SendMsgKitchenActivity.class);
						startActivity(viewNot);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		pendingOrdersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent viewNot = new Intent(MainActivity.this, SpoolerOperationActivity.class);
						startActivity(viewNot);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		applicationOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A password prompt gates this tile instead of the lock; the lock is taken only
				// after the password is accepted.
				showInfoPasswordDialog();
			}
		});

		applicationOptionsTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent intent = new Intent(MainActivity.this, OptionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
				}
			}
		});

		// The POS tile appears when any of the four payment preferences equals 1 and is hidden
		// otherwise; onResume repeats this check.
		if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
			posButton.setVisibility(View.VISIBLE);
		} else {
			posButton.setVisibility(View.GONE);
		}
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNavigationInProgress() == false) {
					navigationInProgress = true;
					try {
						Intent intent = new Intent(MainActivity.this, ViewPosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception ex) {
						showBlockingAlert(getString(R.string.error), ex.getMessage());
					} finally {
						postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
					}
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
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.actionSettingsMainActivity:

			// Menu launches do not use the navigation lock, so repeated selections are not
			// filtered.
			try {
				Intent intent = new Intent(MainActivity.this, OptionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception ex) {
				showBlockingAlert(getString(R.string.error), ex.getMessage());
			}
			return true;
		case R.id.actionRegisterKeyMainActivity:
			try {
				Intent intent = new Intent(MainActivity.this, AppRegistrationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception ex) {
				showBlockingAlert(getString(R.string.error), ex.getMessage());
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuRegisterKey = (MenuItem) menu.findItem(R.id.actionRegisterKeyMainActivity);

		// The registration item stays visible unless the app is both registered and allowed on
		// this hardware.
		if (MyContext.isRegisteredVersion() && MyContext.isHardwareAllowed()) {
			// hide the activation key registration when already registered
			menuRegisterKey.setVisible(false);
		} else {
			menuRegisterKey.setVisible(true);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Views are looked up again and both visibility states are set, so a MAIN_PAGE or payment
		// preference changed in another screen takes effect on return.
		directOrderButton = (LinearLayout) findViewById(R.id.buttonDirectOrder);
		newOrderButton = (LinearLayout) findViewById(R.id.buttonNewOrder);
		viewTablesButton = (LinearLayout) findViewById(R.id.buttonViewTablesStatus);
		synchronizeButton = (LinearLayout) findViewById(R.id.buttonSincronize);
		changeOperatorButton = (LinearLayout) findViewById(R.id.buttonChangeOperator);
		pendingOrdersButton = (LinearLayout) findViewById(R.id.buttonPendingOrders);
		notifyOrdersButton = (LinearLayout) findViewById(R.id.buttonNotifyOrders);
		messageOrdersButton = (LinearLayout) findViewById(R.id.buttonMsgOrders);
		applicationOptionsButton = (LinearLayout) findViewById(R.id.showApplicationOptions);
		applicationOptionsTopButton = (LinearLayout) findViewById(R.id.showApplicationOptionsTop);
		posButton = (LinearLayout) findViewById(R.id.buttonPos);

		if (DAL.getPreferenceValueI("MAIN_PAGE") == 0) {
			applicationOptionsTopButton.setVisibility(View.GONE);
			directOrderButton.setVisibility(View.GONE);
			newOrderButton.setVisibility(View.VISIBLE);
			viewTablesButton.setVisibility(View.VISIBLE);
			pendingOrdersButton.setVisibility(View.VISIBLE);
			applicationOptionsButton.setVisibility(View.VISIBLE);
		} else {
			applicationOptionsTopButton.setVisibility(View.VISIBLE);
			directOrderButton.setVisibility(View.VISIBLE);
			newOrderButton.setVisibility(View.GONE);
			viewTablesButton.setVisibility(View.GONE);
			pendingOrdersButton.setVisibility(View.GONE);
			applicationOptionsButton.setVisibility(View.GONE);
		}

		if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
			posButton.setVisibility(View.VISIBLE);
		} else {
			posButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Asks for a password before opening the options screen. The confirm action is the negative
	 * button (setInLabel), and cancel only dismisses. A wrong entry opens an error dialog whose
	 * retry button calls this method again, so the user can retry any number of times.
	 */
	public void showInfoPasswordDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.password_prompt, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set password_prompt.xml to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText passwordInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

		// set dialog message
		alertDialogBuilder.setCancelable(false)
				.setNegativeButton(R.string.setInLabel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pwdCliente = passwordInput.getText().toString();
						// The typed text is compared with a fixed literal, and only an exact match
						// proceeds.
						if (pwdCliente.equals("0000")) {
							Log.d("MainActivity", "PASSWORD OK!!!!");

							if (getNavigationInProgress() == false) {
								navigationInProgress = true;
								try {
									Intent intent = new Intent(MainActivity.this, OptionActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("PREVIOUS_ACTIVITY_ID", 0);
									intent.putExtras(bundle);
									startActivity(intent);
								} catch (Exception ex) {
									showBlockingAlert(getString(R.string.error), ex.getMessage());
								} finally {
									postDelayHandler.postDelayed(resetNavigationTask, postDelayMillis);
								}
							}
						} else {
							Log.d("MainActivity", "PASSWORD NOT CORRECT!!!!");
							String passwordWrongText = MainActivity.this.getString(R.string.passwordWrong);
							AlertDialog.Builder alertDialogNotOk = new AlertDialog.Builder(MainActivity.this);

							// set title
							alertDialogNotOk.setTitle(R.string.error);

							// error message
							alertDialogNotOk.setMessage(passwordWrongText);

							// Cancel has a null listener, so it only closes the error dialog.
							alertDialogNotOk.setPositiveButton(R.string.cancelLabel, null);

							alertDialogNotOk.setNegativeButton(R.string.retryLabel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											showInfoPasswordDialog();
										}
									});
							// create alert dialog
							AlertDialog alertDialog = alertDialogNotOk.create();
							// show it
							alertDialog.show();
						}
					}
				}).setPositiveButton(R.string.cancelLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Runs a full synchronization through SyncronizeData and reacts to its completion callback.
	 */
	public void syncronizeAllData() {
		SyncronizeData sd = new SyncronizeData(this);
		sd.syncronizeAllData(new SyncronizeData.OnSyncData() {
			@Override
			public void onProgressFinish(boolean restart, boolean changeOperator) {
				// A restart request opens the splash screen and finishes this activity, so it is
				// not left on the back stack.
				if (restart) {
					// Se ritorno true devo riavviare l'applicazione
					Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
					startActivity(i);
					finish(); // close this activity
				} else {

					final boolean restart_final = restart;
					final boolean changeOperator_final = changeOperator;

					// runOnUiThread makes the simulated click run on the main thread, whichever
					// thread delivers the callback.
					runOnUiThread(new Runnable() {
						public void run() {
							if (restart_final) {
								Button change = (Button) findViewById(R.id.buttonChangeOperator);
								change.performClick();
							}

							// An operator change is triggered by clicking the change-operator
							// tile, so it passes through that tile's navigation guard before the
							// login screen opens.
							if (changeOperator_final) {
								LinearLayout changeOp = (LinearLayout) findViewById(R.id.buttonChangeOperator);
								changeOp.performClick();
							}
						}
					});
				}
			}
		});
	}
}

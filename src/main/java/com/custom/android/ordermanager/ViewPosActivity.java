/*
 * Screen for card-terminal operations: card payment, reprint of the last transaction, void of the
 * last transaction, and terminal closing. onCreate picks a payment backend from preference flags
 * and stores it in the shared static PaymentActivity.app2Payment, which every button handler then
 * uses. Each operation installs a fresh App2Pay.PaymentResult callback and then starts the call.
 * On success the callback syncs the returned receipt through syncReceipt, which closes the screen
 * with RESULT_OK. On failure it shows a warning dialog. A payment first opens InputPriceActivity
 * for the amount and continues in onActivityResult.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.PosExternal.PoSP17Response;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.utils.ErrorManager;

public class ViewPosActivity extends Activity {
	public LinearLayout reprintButton;
	public LinearLayout voidButton;
	public LinearLayout closeButton;
	public LinearLayout paymentButton;
	public LinearLayout backToHomeButton;
	
	/**
	 * Request code for InputPriceActivity. onActivityResult has a parameter with the same name, so
	 * it must compare against this.requestCode to reach this field.
	 */
	public int requestCode = 99;
		
    /**
     * Checked only when the PAX Android preference is on, before amount entry is opened.
     */
    public static final String CARD_APP_PACKAGE = "com.paxitalia.cb2";
    public final String ERROR_MISSING_SERVICE = "Error (-3): App Carte not present";

	/**
	 * A null receipt is ignored with no message. Result 0 from the sync sets RESULT_OK and
	 * finishes the screen, so one successful sync ends the operation. Any other code is shown in a
	 * long toast built from the sync_error format with the payment phase name, the numeric code
	 * and the text from ErrorManager.decodeError.
	 */
	private void syncReceipt(Object receipt) {
		if (receipt != null) {
			int res = NETCommunication.syncCustomPayReceipt(receipt);
			if (res == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				String er = ErrorManager.decodeError(this, res);
				Toast.makeText(this,
						String.format(getString(R.string.sync_error), getString(R.string.paymentPhase),
								res, er), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
	 * is the only thing that yields false. Flag 0 asks for no extra package details.
	 */
	private boolean isCardAppInstalled(Context context) {
	    PackageManager packageManager = context.getPackageManager();
	    boolean app_installed;
	    try {
	        packageManager.getPackageInfo(CARD_APP_PACKAGE, 0);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				long importo = data.getLongExtra("result", -1);
			    try {
					// Every operation first resets the already-processed flag and replaces the
					// callback, so a result is handled by the handler of the operation that was
					// just started.
					PaymentActivity.app2Payment.setAlreadyProcessed(false);
					PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
					@Override
					    public void onPaymentCompleted(final boolean isOK, Object result) {
					    // Each backend type is tested with its own independent instanceof check,
					    // and each chains getters to reach the receipt object to sync. Payment and
					    // void pass false to getReceiptObj, while reprint and closing pass true.
					    // Only the Nexi branch checks the ticket for null before reading it.
					    if (isOK) {
							// Salvare Receipt per sync
					    	if(result instanceof CPayServiceRes.Payment)
					    		syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
					    	if(result instanceof PaxResponse)
					    		syncReceipt(((PaxResponse)result).getReceiptObj(false).getReceiptService());
					    	if(result instanceof PoSP17Response)
					    		syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
					    	if(result instanceof NexiA2AResult.Payment)
					    		if(((NexiA2AResult.Payment)result).getPaymentTicket() != null)
					    			syncReceipt(((NexiA2AResult.Payment)result).getPaymentTicket().getReceiptService());
					     } else {
					    	// The message is first CPay's getResult text or "", then overwritten
					    	// by the PAX error code or the P17 error. For example, a failed
					    	// PaxResponse gives "" and then its error code. Receipts attached to a
					    	// failed result are still synced when present.
					    	String message;
					    	// CANCELLATA
							if(result instanceof CPayServiceRes.Payment)
								{
								message = ((CPayServiceRes.Payment)result).getResult();
								// Salvare Receipt per sync
								syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
								} else
								message = "";
							if(result instanceof PaxResponse) {
								// Salvare Receipt per sync
								message = ((PaxResponse)result).getErrorCode();
								if(((PaxResponse)result).getReceipt() != null)
									syncReceipt(((PaxResponse)result).getReceiptObj(false).getReceiptService());
								}
			     			if(result instanceof PoSP17Response) {
			     				// Salvare Receipt per sync
			     				message = ((PoSP17Response)result).getError();
			     				if(((PoSP17Response)result).getReceipt() != null)
			     					syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
			     			}
			     			// Nexi results carry a result whose resource id is resolved to a
			     			// localized string. The other types use the message built above. The
			     			// Nexi class differs per operation: Payment, Reprint, Reversal or
			     			// Closing.
			     			final String messageResult = result instanceof NexiA2AResult.Payment
			     					? getString(((NexiA2AResult.Payment) result).getResult().getResId()) : message;
							// runOnUiThread makes sure the dialog is built on the UI thread,
							// whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
					    		public void run() {
					    			// The dialog cannot be cancelled, so the neutral OK button is
					    			// the only way to dismiss it.
					    			new AlertDialog.Builder(ViewPosActivity.this)
					    			.setIcon(android.R.drawable.ic_dialog_alert)
					    			.setTitle(R.string.warning)
					    			.setMessage(messageResult)
					    			.setCancelable(false)
					    			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					    				// Empty handler: the button only closes the dialog, and
					    				// the screen stays open for another attempt.
					    				public void onClick(DialogInterface dialog, int which) {}
					    			})
					    			.show();
					    		}
					    	});
					    }
					}
					});
					// Starts the payment only after the callback is in place, so the result
					// reaches the handler above.
					PaymentActivity.app2Payment.payCard(this, importo);
				} catch (Exception e) {
					// Any exception while setting up or starting the payment is printed and shown
					// as a long toast with its message.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller receives the default cancelled result.
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_new);
        
        backToHomeButton = (LinearLayout) findViewById(R.id.backToHome);
		reprintButton = (LinearLayout)findViewById(R.id.buttonRistampaUltimaTransPos);
		voidButton = (LinearLayout)findViewById(R.id.buttonStornoUltimaTransPos);
	    closeButton = (LinearLayout)findViewById(R.id.buttonClosePos);
		paymentButton = (LinearLayout)findViewById(R.id.buttonPosPayment);
		
		// Backend precedence is PAX Android, then Custom Pay, then PAX P17, then Nexi A2A, and the
		// first flag equal to 1 wins. With no flag set, or if a preference read throws, the static
		// field keeps its earlier value, which may be null. That is why every handler checks for
		// null first.
		try {
			if(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND")==1) {
			
				PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
			} else
				if(DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY")==1) {
					PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
				} else 
					if(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17")==1) {
						PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
					} else if(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A")==1) {
						PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
					}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

		// Reprint asks the backend for the last transaction. A null or invalid backend makes the
		// tap do nothing, with no message.
		reprintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isValid is checked on every tap rather than once in onCreate.
				if(PaymentActivity.app2Payment!= null && PaymentActivity.app2Payment.isValid(ViewPosActivity.this)) {
					try {
						PaymentActivity.app2Payment.setAlreadyProcessed(false);
		    			PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
					    @Override
						    public void onPaymentCompleted(final boolean isOK, Object result) {
						    if (isOK) {
								// Salvare Receipt per sync
						    	if(result instanceof CPayServiceRes.Payment)
						    		syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
						    	if(result instanceof PaxResponse)
						    		syncReceipt(((PaxResponse)result).getReceiptObj(true).getReceiptService());
						    	if(result instanceof PoSP17Response)
						    		syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
						    	if(result instanceof NexiA2AResult.Reprint)
						    		if(((NexiA2AResult.Reprint)result).getPaymentTicket() != null)
						    			syncReceipt(((NexiA2AResult.Reprint)result).getPaymentTicket().getReceiptService());
						     } else {
						    	String message;
						    	// CANCELLATA
								if(result instanceof CPayServiceRes.Payment)
									{
									message = ((CPayServiceRes.Payment)result).getResult();
									// Salvare Receipt per sync
									syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
									} else
									message = "";
								if(result instanceof PaxResponse) {
									// Salvare Receipt per sync
									message = ((PaxResponse)result).getErrorCode();
									if(((PaxResponse)result).getReceipt() != null)
										syncReceipt(((PaxResponse)result).getReceiptObj(true).getReceiptService());
									}
				     			if(result instanceof PoSP17Response) {
				     				// Salvare Receipt per sync
				     				message = ((PoSP17Response)result).getError();
				     				if(((PoSP17Response)result).getReceipt() != null)
				     					syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
				     			}
								final String messageResult = result instanceof NexiA2AResult.Reprint
										? getString(((NexiA2AResult.Reprint) result).getResult().getResId()) : message;
								runOnUiThread(new Runnable() {
						    		public void run() {
						    			new AlertDialog.Builder(ViewPosActivity.this)
						    			.setIcon(android.R.drawable.ic_dialog_alert)
						    			.setTitle(R.string.warning)
						    			.setMessage(messageResult)
						    			.setCancelable(false)
						    			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						    				public void onClick(DialogInterface dialog, int which) {}
						    			})
						    			.show();
						    		}
						    	});
						    }
						}
						});
						// Starts the reprint only after the callback is registered.
						PaymentActivity.app2Payment.getLastTransaction(ViewPosActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		
		voidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Void needs the selected operator's void permission. Without it only the
				// operatorBlock toast is shown and no terminal call is made.
				if(MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
					if(PaymentActivity.app2Payment!= null && PaymentActivity.app2Payment.isValid(ViewPosActivity.this)) {
						try {
							// Same reset-and-register sequence as the other operations, before
							// payVoid is called.
							PaymentActivity.app2Payment.setAlreadyProcessed(false);
					    	PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
						    @Override
							    public void onPaymentCompleted(final boolean isOK, Object result) {
							    if (isOK) {
									// Salvare Receipt per sync
							    	if(result instanceof CPayServiceRes.Payment)
							    		syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
							    	if(result instanceof PaxResponse)
							    		syncReceipt(((PaxResponse)result).getReceiptObj(false).getReceiptService());
							    	if(result instanceof PoSP17Response)
							    		syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
							    	// For voids the Nexi result arrives as a Reversal, and its
							    	// payment ticket is synced only when present.
							    	if(result instanceof NexiA2AResult.Reversal)
							    		if(((NexiA2AResult.Reversal)result).getPaymentTicket() != null)
							    			syncReceipt(((NexiA2AResult.Reversal)result).getPaymentTicket().getReceiptService());
							     } else {
							    	String message;
							    	// CANCELLATA
									if(result instanceof CPayServiceRes.Payment)
										{
										// Salvare Receipt per sync
										message = ((CPayServiceRes.Payment)result).getResult();
										// A failed Custom Pay void still syncs its receipt, after
										// its result text is captured as the message.
										syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
										} else
										message = "";
									if(result instanceof PaxResponse) {
										// Salvare Receipt per sync
										message = ((PaxResponse)result).getErrorCode();
										if(((PaxResponse)result).getReceipt() != null)
											syncReceipt(((PaxResponse)result).getReceiptObj(false).getReceiptService());
										}
					     			if(result instanceof PoSP17Response) {
					     				// Salvare Receipt per sync
					     				message = ((PoSP17Response)result).getError();
					     				if(((PoSP17Response)result).getReceipt() != null)
					     					syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
					     			}
									// Reversal results take their dialog text from the result's
									// resource id.
									final String messageResult = result instanceof NexiA2AResult.Reversal
											? getString(((NexiA2AResult.Reversal) result).getResult().getResId()) : message;
									runOnUiThread(new Runnable() {
							    		public void run() {
							    			new AlertDialog.Builder(ViewPosActivity.this)
							    			.setIcon(android.R.drawable.ic_dialog_alert)
							    			.setTitle(R.string.warning)
							    			.setMessage(messageResult)
							    			.setCancelable(false)
							    			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							    				public void onClick(DialogInterface dialog, int which) {}
							    			})
							    			.show();
							    		}
							    	});
							    }
							}
							});
							// Starts the void of the last transaction on the configured backend.
							PaymentActivity.app2Payment.payVoid(ViewPosActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
				else 
					Toast.makeText(ViewPosActivity.this,ViewPosActivity.this.getString(R.string.operatorBlock),Toast.LENGTH_SHORT).show();
			}
		});
		
		// Terminal closing follows the same pattern as reprint: no operator permission check, and
		// a silent no-op when the backend is missing or invalid.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PaymentActivity.app2Payment!= null && PaymentActivity.app2Payment.isValid(ViewPosActivity.this)) {
					try {
						PaymentActivity.app2Payment.setAlreadyProcessed(false);
						PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
					    @Override
						    public void onPaymentCompleted(final boolean isOK, Object result) {
						    if (isOK) {
						    	if(result instanceof CPayServiceRes.Payment)
						    		syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
						    	if(result instanceof PaxResponse)
						    		syncReceipt(((PaxResponse)result).getReceiptObj(true).getReceiptService());
						    	if(result instanceof PoSP17Response)
						    		syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
						    	// For closing, the Nexi receipt comes from getClosingTicket, which
						    	// takes this activity as its context.
						    	if(result instanceof NexiA2AResult.Closing)
						    		syncReceipt(((NexiA2AResult.Closing)result).getClosingTicket(ViewPosActivity.this).getReceiptService());
						     } else {
						    	// CANCELLATA
						    	String message;
						    	// Unlike the other handlers, this failure path has no comments,
						    	// but it follows the same message order: CPay text or "", then the
						    	// PAX error code, then the P17 error.
						    	if(result instanceof CPayServiceRes.Payment) {
						    		message = ((CPayServiceRes.Payment)result).getResult();
						    		syncReceipt(((CPayServiceRes.Payment)result).getReceipt());
						    	} else
						    		message = "";
						    	if(result instanceof PaxResponse) {
						    		message = ((PaxResponse)result).getErrorCode();
						    		if(((PaxResponse)result).getReceipt() != null)
						    			syncReceipt(((PaxResponse)result).getReceiptObj(true).getReceiptService());
						    	}
				     			if(result instanceof PoSP17Response) {
				     				message = ((PoSP17Response)result).getError();
		     						if(((PoSP17Response)result).getReceipt() != null)
		     							syncReceipt(((PoSP17Response)result).getReceipt().getReceiptService());
				     			}
						    	// Closing results use the Closing class's resource id for the
						    	// dialog text.
						    	final String messageResult = result instanceof NexiA2AResult.Closing
						    			? getString(((NexiA2AResult.Closing) result).getResult().getResId()) : message;
								runOnUiThread(new Runnable() {
						    		public void run() {
						    			new AlertDialog.Builder(ViewPosActivity.this)
						    			.setIcon(android.R.drawable.ic_dialog_alert)
						    			.setTitle(R.string.warning)
						    			.setMessage(messageResult)
						    			.setCancelable(false)
						    			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						    				public void onClick(DialogInterface dialog, int which) {}
						    			})
						    			.show();
						    		}
						    	});
						    }
						}
						});
						// Starts the closing after the callback is registered.
						PaymentActivity.app2Payment.closing(ViewPosActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		paymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card-app install check applies only when the PAX Android preference is 1,
				// and the other backends skip it. A missing app stops the flow before amount
				// entry, using the literal English error text.
				if ( (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND")==1) && (!isCardAppInstalled(ViewPosActivity.this)) ) {
					Toast.makeText(getApplicationContext(), ERROR_MISSING_SERVICE , Toast.LENGTH_LONG).show();
				} else {
					// Amount entry opens only when a valid backend exists. Otherwise the tap does
					// nothing, with no message.
					if(PaymentActivity.app2Payment!= null && PaymentActivity.app2Payment.isValid(ViewPosActivity.this)) {
						Intent i = new Intent(ViewPosActivity.this, InputPriceActivity.class);
						// requestCode here resolves to the field value 99, because this listener
						// has no parameter that hides it. That same value is what onActivityResult
						// matches.
						startActivityForResult(i, requestCode);
					}
				}
			}
		});

		// Returns to the previous screen without setting a result, just like the back key.
		backToHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
				}
			});
    }

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Synchronizes a table's payment data with the server and stores the results in fields of the
 * shared PaymentActivity. It first downloads the table and desk data. On success, the mode picks
 * the follow-up steps: price parts, customer totals, pending totals, or locking the table, which
 * may also start a lock thread. Progress increments are posted through the activity's handler. The
 * result code decides the ending: 0 runs UpdatePaymentViewTask on the UI thread, and any other
 * value posts an alert built from the collected message and error text.
 */
package com.custom.android.ordermanager;

import com.custom.android.log.LibLog;
import com.custom.android.utils.ErrorManager;

public class PaymentSyncTask implements Runnable
	{
	// Per sincronizzazione
		// ------------------------------------------------------------------------
		public final PaymentActivity paymentActivity;
		/**
		 * Selects the steps after the table sync: 0 fetches price parts, 1 fetches the customer
		 * total and then the analytical partial total, 2 the pending total, 3 the total while
		 * clearing pendingTotal, 4 locks the table, and 5 locks and then fetches the customer
		 * total. Any other value runs only the table sync.
		 */
		public final int mode;

		
		// ------------------------------------------------------------------------
		// costruttore
		// ------------------------------------------------------------------------
		public PaymentSyncTask(PaymentActivity paymentActivity, int mode) {
			this.paymentActivity = paymentActivity;
			this.mode=mode;
		}
		
		// ------------------------------------------------------------------------
		// run
		// ------------------------------------------------------------------------
		@Override
		public void run() 
		{
			String msg = "";
			String error = "";
			String errorDetail = "";
			// One-element out-parameter that the NETCommunication fetches fill when they return
			// null or a negative total.
			int[] errorCode = new int[1];
			// Starts at -1, so an exception thrown before the first sync call still ends in the
			// error alert. An exception after result became 0 also ends in the error alert.
			int result = -1;
			String title = "";
			try 
			{
				// Default alert title; only a lock failure with code 41 replaces it.
				title = paymentActivity.getString(R.string.paymentErrorCommunication);
				
				// A nonzero code here skips every mode-specific step and goes straight to the
				// alert.
				result = NETCommunication.syncTableDeskData();
				
				if (result!=0){
					error = ErrorManager.decodeError(paymentActivity, result);
					msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.downloadTableDeskProgress),result,error);
				}else{
				
					paymentActivity.handler.post(new Runnable() {public void run() {paymentActivity.progressDialog.incrementProgressBy(10);}});
					
					// aggiornamento prezzi
					if (mode==0)
					{
						// A null result means failure. The code in errorCode[0] becomes the
						// result, and 0 is replaced by 24 so the failure is never read as success.
						// For example, null with errorCode[0]=0 gives result 24, which leads to
						// the alert.
						paymentActivity.dutchParts = NETCommunication.syncResultPriceData(paymentActivity.tableId,paymentActivity.dutchCount,errorCode);
					    if (paymentActivity.dutchParts==null){
					    	result = errorCode[0];
					    	if (result==0)result=24;
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
					    }
					}
					
					// Only modes 2 and 3 are chained to this `if` through `else if`; mode 0 and
					// mode 4 are separate checks.
					if (mode==1){ 
						// Reset before the fetch so that a failed fetch leaves total at 0.
						paymentActivity.total = 0;
						double originalTotal = NETCommunication.syncResultCustomersPriceData(paymentActivity.tableId,paymentActivity.customerId,errorCode);
						if (originalTotal<0){
					    	result = errorCode[0];
					    	if (result==0)result=24;
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
						}else{
							paymentActivity.total = originalTotal;
							
							paymentActivity.handler.post(new Runnable() {public void run() {paymentActivity.progressDialog.incrementProgressBy(70);}});
							
							paymentActivity.partialTotal = 0;
							// Reads the static PaymentActivity.goToDutchOrderList flag, unlike the
							// other calls, which use only table and customer ids.
							double total = NETCommunication.syncResultAnalyticalPriceData(paymentActivity.tableId,paymentActivity.customerId,PaymentActivity.goToDutchOrderList,errorCode);
							// The `!(x>=0)` form also treats NaN as a failure, which the
							// `originalTotal<0` check above does not.
							if (!(total>=0)){
						    	result = errorCode[0];
						    	if (result==0)result=24;
								error = ErrorManager.decodeError(paymentActivity, result);
								msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
							}else{
								paymentActivity.partialTotal = total;
							}
						}
					}
	
					// da paghe pendenti
					else if (mode==2){ 
						paymentActivity.pendingTotal = 0;
						
						double pendingtotal = NETCommunication.syncResultCustomersPriceData(paymentActivity.tableId,paymentActivity.customerId,errorCode);
						if (!(pendingtotal>=0)){
					    	result = errorCode[0];
					    	if (result==0)result=24;
	
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
						}else{
							paymentActivity.pendingTotal = pendingtotal;
						}				    
					}
					
					else if (mode==3){ 
						paymentActivity.total = 0;
						
						double originalTotal = NETCommunication.syncResultCustomersPriceData(paymentActivity.tableId,paymentActivity.customerId,errorCode);
						if (!(originalTotal>=0)){
					    	result = errorCode[0];
					    	if (result==0)result=24;
	
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
						}else{
							paymentActivity.total = originalTotal;
							paymentActivity.pendingTotal = 0;
						    
						}	    
					}
					
					// blocco tavolo
					if (mode==4){
						// On a successful lock, the lock keep-alive runs on its own thread while
						// this method goes on to the final steps.
						result = NETCommunication.syncLockTable(paymentActivity.tableId, 1);				    
						if (result==0){
							paymentActivity.lockThreadRunning = true;
							Thread lockThread = new Thread(new ResetPaymentStateTask(this));
							lockThread.start();
						}else{
							// Code 41 switches the title to the lock-error text; other codes keep
							// the communication-error title.
							if (result == 41) // tavolo occupato
								title = paymentActivity.getString(R.string.paymentErrorLock);
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.tableLockPhase),result,error);
						}
					}
					
					if (mode==5)
					{ 
						result = NETCommunication.syncLockTable(paymentActivity.tableId, 1);
						
						if (result!=0){
							if (result == 41) // tavolo occupato
								title = paymentActivity.getString(R.string.paymentErrorLock);
							error = ErrorManager.decodeError(paymentActivity, result);
							msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.tableLockPhase),result,error);
						}else{
							
							paymentActivity.lockThreadRunning = true;
							// The lock keep-alive starts concurrently, and the customer totals are
							// fetched while it runs.
							Thread lockThread = new Thread(new ResetPaymentStateCopyTask(this));
							lockThread.start();
							paymentActivity.handler.post(new Runnable() {public void run() {paymentActivity.progressDialog.incrementProgressBy(20);}});
							paymentActivity.total = 0;
							double originalTotal = NETCommunication.syncResultCustomersPriceData(paymentActivity.tableId,paymentActivity.customerId,errorCode);
							// A negative total fails here even though the lock thread is already
							// running.
							if (originalTotal<0){
						    	result = errorCode[0];
						    	if (result==0)result=24;
	
								error = ErrorManager.decodeError(paymentActivity, result);
								msg = String.format(paymentActivity.getString(R.string.sync_error),paymentActivity.getString(R.string.paymentRetrieveData),result,error);
							}
							else{
								paymentActivity.total = originalTotal;						
								// The total is copied both to the static initialTotal and to the
								// instance field originalTotal.
								PaymentActivity.initialTotal = paymentActivity.total;
								paymentActivity.originalTotal = paymentActivity.total;
							}
							
						}
						
					}
				}
				
				
				// On success, the bar is set to 100 and the thread waits 500 ms before finally
				// dismisses the dialog.
				if (result==0){
					paymentActivity.handler.post(new Runnable() {public void run() {paymentActivity.progressDialog.setProgress(100);}});
				
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// A decoded error is wrapped as "[error]" plus a newline and later appended to the
				// alert title.
				if (!error.isEmpty())
					errorDetail = "["+error+"]\n";
				
			}
			catch (Exception e) 
			{
				LibLog.WriteE(e.getMessage());
				// Forcing a nonzero code makes finally show the alert, whose message may still be
				// empty if the exception came before any message was built.
				if (result==0)
					result = -1;
			}
			finally
			{
				paymentActivity.progressDialog.dismiss();
				
				if (result!=0){
					// For example, a title "T" and error "E" give "T\n[E]\n" followed by the
					// exit-dialog text.
					title = title+"\n"+errorDetail;
					title+= paymentActivity.getString(R.string.paymentErrorExitDialog);
					paymentActivity.handler.post(new ShowAlertDialogTask(this,msg,title));
				}
				else
				{
					paymentActivity.runOnUiThread(new UpdatePaymentViewTask(this));
				}
			}
		}
	}

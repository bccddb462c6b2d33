package com.custom.android.app2pay.dao.pax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.custom.android.app2pay.App2Pay;

public class Pax {
	/**
	 * Only isValid reads this, and nothing in this class reassigns it, so isValid reports true.
	 */
	private boolean isDeviceValid = true; 
	/**
	 * Filled only from outside through setPaymentResult; none of the launch methods write it.
	 */
	private App2Pay.PaymentResult paymentResult;
	
	 /**
	  * Message of the Exception that every launch method throws when servicePresent returns false.
	  */
	 final public String ERROR_MISSING_SERVICE = "Error (-3): App Carte not present";
	 
	 public static final String APPCARTE_PACKAGE = "com.paxitalia.cb2";
	
	/**
	 * Asks PackageManager for the package info with flags 0, so only installation is checked.
	 * NameNotFoundException maps to false; any other exception propagates to the caller.
	 */
	private  boolean servicePresent(Context outerWindowContext)
	 {
	 	PackageManager pm = outerWindowContext.getPackageManager();
	 	try 
	 	{
	 	  pm.getPackageInfo(APPCARTE_PACKAGE,0);
	 	  return true;
	 	} 
	 	catch (PackageManager.NameNotFoundException e) 
	 	{
	 	 return false;
	 	}
	 }
	 
	/**
	 * The amount is sent as Long.toString with no conversion, so 1250 becomes "amount=1250". The
	 * request sets confirmOperation=false and has the receipt printed ONLY_ECR.
	 */
	public void payCard(Activity activity, long amount) throws Exception
	{
		if (!servicePresent(activity))
			throw new Exception(ERROR_MISSING_SERVICE);
		
		//URI di rientro dall'app di pagamento
		Uri.Builder ResultUri = new Uri.Builder();
		// The return URI is turned into a string here because it travels as the value of the "uri"
		// query parameter.
		ResultUri.scheme("comcustompaxorder").authority("result");
		String StrResultUri =  ResultUri.build().toString();
	
		//URI di invocazione del Pos
		Uri.Builder uri = new Uri.Builder();
		// appendQueryParameter percent-encodes each value, so the nested return URI stays a single
		// parameter.
		uri.scheme("pax").authority("payment")
		.appendQueryParameter("callerPackage", "com.custom.android.ordermanager")
		.appendQueryParameter("paymentType", "PAYMENT")
		.appendQueryParameter("amount", Long.toString(amount))
		.appendQueryParameter("confirmOperation", Boolean.toString(false))
		.appendQueryParameter("uri", StrResultUri)
		.appendQueryParameter("receiptByEcr", Boolean.toString(true))
		.appendQueryParameter("receiptPrintMode", "ONLY_ECR");
			
		// CLEAR_TASK takes effect only together with NEW_TASK. Together they start the payment
		// activity in a fresh task, clearing any task already holding it.
		Intent i = new Intent(Intent.ACTION_VIEW, uri.build());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// This returns as soon as the intent is dispatched. The outcome can only come back through
		// the return URI passed above.
		activity.startActivity(i);
	}
	
	/**
	 * Same flow as payCard, but the paymentType is REVERSAL and the request carries neither an
	 * amount nor confirmOperation.
	 */
	public void payVoid(Activity activity) throws Exception
	{
		
		if (!servicePresent(activity))
			throw new Exception(ERROR_MISSING_SERVICE);
	
		//URI di rientro dall'app di pagamento
		Uri.Builder ResultUri = new Uri.Builder();
		ResultUri.scheme("comcustompaxorder").authority("result");
		String StrResultUri =  ResultUri.build().toString();
	
		//URI di invocazione del Pos
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("pax").authority("payment")
		.appendQueryParameter("callerPackage", "com.custom.android.ordermanager")
		.appendQueryParameter("paymentType", "REVERSAL")
		.appendQueryParameter("uri", StrResultUri)
		.appendQueryParameter("receiptByEcr", Boolean.toString(true))
		.appendQueryParameter("receiptPrintMode", "ONLY_ECR");
		
		Intent i = new Intent(Intent.ACTION_VIEW, uri.build());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}
	
	/**
	 * Uses the "service" authority instead of "payment", with CLOSE_SESSION and no receipt
	 * parameters.
	 */
	public void closing(Activity activity) throws Exception
	{
		
		if (!servicePresent(activity))
			throw new Exception(ERROR_MISSING_SERVICE);
	
		//URI di rientro dall'app di pagamento
		Uri.Builder ResultUri = new Uri.Builder();
		ResultUri.scheme("comcustompaxorder").authority("result");
		String StrResultUri =  ResultUri.build().toString();
	
		//URI di invocazione del Pos
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("pax").authority("service")
		.appendQueryParameter("callerPackage", "com.custom.android.ordermanager")
		.appendQueryParameter("serviceOperation", "CLOSE_SESSION")
		.appendQueryParameter("uri", StrResultUri);
			
		Intent i = new Intent(Intent.ACTION_VIEW, uri.build());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}

	/**
	 * Service request REPRINT_PAYMENT; the reprinted receipt keeps the ONLY_ECR print mode.
	 */
	public void reprint(Activity activity) throws Exception
	{
		
		if (!servicePresent(activity))
			throw new Exception(ERROR_MISSING_SERVICE);
	
		//URI di rientro dall'app di pagamento
		Uri.Builder ResultUri = new Uri.Builder();
		ResultUri.scheme("comcustompaxorder").authority("result");
		String StrResultUri =  ResultUri.build().toString();
	
		//URI di invocazione del Pos
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("pax").authority("service")
		.appendQueryParameter("callerPackage", "com.custom.android.ordermanager")
		.appendQueryParameter("serviceOperation", "REPRINT_PAYMENT")
		.appendQueryParameter("uri", StrResultUri)
		.appendQueryParameter("receiptPrintMode", "ONLY_ECR");
			
		Intent i = new Intent(Intent.ACTION_VIEW, uri.build());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}
	
	public App2Pay.PaymentResult getPaymentResult() {
		return paymentResult;
	}

	public boolean isValid() {
		return isDeviceValid;
	}

	public void setPaymentResult(App2Pay.PaymentResult paymentResult) {
		this.paymentResult = paymentResult;
	}
}

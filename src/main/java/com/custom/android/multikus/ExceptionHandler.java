package com.custom.android.multikus;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Installed as a thread's uncaught-exception handler, it turns the crash into a text report and
 * hands it to AnotherActivity before ending the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler{
	public final Activity activity;
	public final String newline = "\n";
	
	public ExceptionHandler(Activity activity){
		this.activity = activity;
	}
	/**
	 * The report lists the exception, its stack, its direct cause and its stack, then device and
	 * firmware fields from Build, each block separated by rule lines.
	 */
	@Override
	public void uncaughtException(Thread thread,Throwable exception){
		StringBuffer timestampe = new StringBuffer(exception.toString());
			
        StackTraceElement[] arr = exception.getStackTrace();
        

        timestampe.append(newline + "===============================" + newline + "--------- Stack trace ---------" + newline + newline);
        for (int i=0; i<arr.length; i++){
           timestampe.append(" ");
           timestampe.append(arr[i].toString());
           timestampe.append(newline + "_______________________________" + newline);
        }
        timestampe.append(newline + "-------------------------------" + newline + newline + "--------- Version ---------" + newline + newline + "--------- Cause ---------" + newline + newline);
         
        // Only one level of cause is reported; deeper causes in the chain are not walked.
        Throwable cause = exception.getCause();
        if(cause != null) {
        	timestampe.append(cause.toString());
        	timestampe.append(newline + "===============================" + newline);
        	
            StackTraceElement[] arr2 = cause.getStackTrace();
            for (int i=0; i<arr2.length; i++){
                timestampe.append(" ");
                timestampe.append(arr2[i].toString());
                timestampe.append(newline + "_______________________________" + newline);
            }   
        }
        timestampe.append(newline + "-------------------------------" + newline + newline + "--------- Device ---------" + newline + newline);
        timestampe.append("Brand: ");
        timestampe.append(Build.BRAND);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Device: ");
        timestampe.append(Build.DEVICE);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Model: ");
        timestampe.append(Build.MODEL);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Id: ");
        timestampe.append(Build.ID);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Product: ");
        timestampe.append(Build.PRODUCT);
        timestampe.append(newline + "_______________________________" + newline + newline);
        timestampe.append("-------------------------------" + newline + newline );
        timestampe.append("--------- Firmware ---------" + newline + newline);
        timestampe.append("SDK: ");
        timestampe.append(Build.VERSION.SDK);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Release: ");
        timestampe.append(Build.VERSION.RELEASE);
        timestampe.append(newline + "_______________________________" + newline);
        timestampe.append("Incremental: ");
        timestampe.append(Build.VERSION.INCREMENTAL);
        timestampe.append(newline + "_______________________________" + newline + newline);
        timestampe.append("-------------------------------" + newline + newline );
    	Log.d("PosA", timestampe.toString());
    	// The whole report travels as the "error" string extra, so AnotherActivity receives it
    	// with no shared state from the dying process.
    	Intent intent = new Intent(activity,AnotherActivity.class);
    	
    	intent.putExtra("error", timestampe.toString());
    	intent.putExtra("isA5Display", false);
		// The activity is started before the kill so the intent is already dispatched when this
		// process ends.
		activity.startActivity(intent);
		
      	android.os.Process.killProcess(android.os.Process.myPid());
      	System.exit(10);    

	}

}

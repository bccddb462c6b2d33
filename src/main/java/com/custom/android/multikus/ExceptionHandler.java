/*
 * Turns an uncaught exception into a plain-text crash report and hands it to another screen before
 * ending the process. uncaughtException builds the report in one pass: the exception and its stack
 * frames, the direct cause and its frames if there is one, then device and firmware fields read
 * from Build. The finished text is logged, sent as an extra to AnotherActivity started from the
 * stored activity, and the process is then killed.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.custom.android.multikus.dao.Costanti;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{
	/**
	 * Used only as the context for building and starting the report screen's intent.
	 */
	public final Activity activity;
	public final String newline = "\n";
	
	public ExceptionHandler(Activity activity){
		this.activity = activity;
	}
	@Override
	public void uncaughtException(Thread thread,Throwable exception){
		// The report starts with the exception's toString, its class name and message, and grows
		// by appending; each section below is framed by rule lines built from newline.
		StringBuffer report = new StringBuffer(exception.toString());
			
        StackTraceElement[] arr = exception.getStackTrace();
        

        report.append(newline + "===============================" + newline + "--------- Stack trace ---------" + newline + newline);
        // Each frame goes on its own line, indented by one space and followed by an underscore
        // rule, so a 3-frame trace yields 3 such blocks.
        for (int i=0; i<arr.length; i++){
           report.append(" ");
           report.append(arr[i].toString());
           report.append(newline + "_______________________________" + newline);
        }
        report.append(newline + "-------------------------------" + newline + newline + "--------- Version ---------" + newline + newline + "--------- Cause ---------" + newline + newline);
         
        // Only the direct cause is reported; a cause of the cause is not walked, and with no cause
        // this section stays empty between its headings.
        Throwable cause = exception.getCause();
        if(cause != null) {
        	report.append(cause.toString());
        	report.append(newline + "===============================" + newline);
        	
            StackTraceElement[] arr2 = cause.getStackTrace();
            for (int i=0; i<arr2.length; i++){
                report.append(" ");
                report.append(arr2[i].toString());
                report.append(newline + "_______________________________" + newline);
            }   
        }
        report.append(newline + "-------------------------------" + newline + newline + "--------- Device ---------" + newline + newline);
        report.append("Brand: ");
        report.append(Build.BRAND);
        report.append(newline + "_______________________________" + newline);
        report.append("Device: ");
        report.append(Build.DEVICE);
        report.append(newline + "_______________________________" + newline);
        report.append("Model: ");
        report.append(Build.MODEL);
        report.append(newline + "_______________________________" + newline);
        report.append("Id: ");
        report.append(Build.ID);
        report.append(newline + "_______________________________" + newline);
        report.append("Product: ");
        report.append(Build.PRODUCT);
        report.append(newline + "_______________________________" + newline + newline);
        report.append("-------------------------------" + newline + newline );
        report.append("--------- Firmware ---------" + newline + newline);
        report.append("SDK: ");
        report.append(Build.VERSION.SDK);
        report.append(newline + "_______________________________" + newline);
        report.append("Release: ");
        report.append(Build.VERSION.RELEASE);
        report.append(newline + "_______________________________" + newline);
        report.append("Incremental: ");
        report.append(Build.VERSION.INCREMENTAL);
        report.append(newline + "_______________________________" + newline + newline);
        report.append("-------------------------------" + newline + newline );
    	// The same text is logged under Costanti.TAG and passed as the "error" extra, so it is
    	// available in the log as well as on the report screen.
    	Log.d(Costanti.TAG, report.toString());
    	Intent intent = new Intent(activity,AnotherActivity.class);
    	
    	intent.putExtra("error", report.toString());
    	intent.putExtra("isA5Display", false);
		// The start request is issued before the process is killed; with these steps reversed the
		// process would end before the screen is ever requested.
		activity.startActivity(intent);
		
      	android.os.Process.killProcess(android.os.Process.myPid());
      	System.exit(10);    

	}

}

package com.custom.android.app2pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.custom.android.app2pay.dao.customPay.Constants;
import com.custom.android.app2pay.dao.customPay.Requests;
import com.google.gson.Gson;

/**
 * The " CustomService " class allows to communicate with the CustomPay service
 *
 */

public class CustomService {
    public final String deviceNotAllowedError = "Error (-2): Device not allowed";
    public final String ERROR_MISSING_SERVICE = "Error (-3): CustomPay service not present";

    public boolean deviceAllowed = false;

    public App2Pay.PaymentResult paymentResult;


    public CustomService() {
        String model = Build.MODEL;

        deviceAllowed = true;
    }

    /**
     * Close fiscal day and print header of today
     *
     * @param activity
     * @throws Exception if device is not allowed or service is not present
     */
    public void closing (Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );

        if( !servicePresent(activity) )
            throw new Exception( ERROR_MISSING_SERVICE );


        Requests.VoidRequest requestReverso = new Requests.VoidRequest();
        Intent intent = new Intent(Intent.ACTION_VIEW, Constants.CUSTOMPAY_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String requestData = new Gson().toJson(requestReverso, Requests.VoidRequest.class);
        intent.putExtra("requestData", requestData);
        intent.putExtra("requestCaller", "KeepUPSmart");
        intent.putExtra("responseURI", "comcustomandroidordermanager");
        activity.startActivity(intent);
    }

    public void getLastTransaction(Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );

        if( !servicePresent(activity) )
            throw new Exception( ERROR_MISSING_SERVICE );


        Requests.LastTransactionRequest requestReverso = new Requests.LastTransactionRequest();
        Intent intent = new Intent(Intent.ACTION_VIEW, Constants.CUSTOMPAY_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String requestData = new Gson().toJson(requestReverso, Requests.LastTransactionRequest.class);
        intent.putExtra("requestData", requestData);
        intent.putExtra("requestCaller", "KeepUPSmart");
        intent.putExtra("responseURI", "comcustomandroidordermanager");
        activity.startActivity(intent);
    }

    /**
     * Returns the object that can be used to check when payment is made and get
     * all data
     *
     * @return null or getted object with method "onPaymentCompleted" to execute
     * each type of payment
     */
    public App2Pay.PaymentResult getPaymentResult() {
        return paymentResult;
    }

    public void getStatus(Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );

        if( !servicePresent(activity) )
            throw new Exception( ERROR_MISSING_SERVICE );


        Requests.StatusRequest requestReverso = new Requests.StatusRequest();
        Intent intent = new Intent(Intent.ACTION_VIEW, Constants.CUSTOMPAY_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String requestData = new Gson().toJson(requestReverso, Requests.StatusRequest.class);
        intent.putExtra("requestData", requestData);
        intent.putExtra("requestCaller", "KeepUPSmart");
        intent.putExtra("responseURI", "comcustomandroidordermanager");
        activity.startActivity(intent);
    }


    /**
     * Checks if current device is allowed to run this kind of communication
     *
     * @return if device is allowed
     */
    public boolean isValid() {
        return deviceAllowed;
    }

    /**
     * Run operation of payment of a ticket amount
     *
     * @param activity
     * @param amount is ticket amount
     * @throws Exception if device is not allowed or service is not present
     */
    public void payCard(Activity activity, long amount) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );

        if( !servicePresent(activity) )
            throw new Exception( ERROR_MISSING_SERVICE );


        Requests.PaymentRequest requestReverso = new Requests.PaymentRequest(amount);
        Intent intent = new Intent(Intent.ACTION_VIEW, Constants.CUSTOMPAY_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String requestData = new Gson().toJson(requestReverso, Requests.PaymentRequest.class);
        intent.putExtra("requestData", requestData);
        intent.putExtra("requestCaller", "KeepUPSmart");
        intent.putExtra("responseURI", "comcustomandroidordermanager");
        activity.startActivity(intent);
    }

    /**
     * Run operation of payment void
     *
     * @param activity
     * @throws Exception if device is not allowed or service is not present
     */
    public void payVoid(Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );

        if( !servicePresent(activity) )
            throw new Exception( ERROR_MISSING_SERVICE );


        Requests.ReversalRequest requestReverso = new Requests.ReversalRequest(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Constants.CUSTOMPAY_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String requestData = new Gson().toJson(requestReverso, Requests.ReversalRequest.class);
        intent.putExtra("requestData", requestData);
        intent.putExtra("requestCaller", "KeepUPSmart");
        intent.putExtra("responseURI", "comcustomandroidordermanager");
        activity.startActivity(intent);
    }

    /**
     * Checks if service is present on current device
     *
     * @param context
     * @return if service is present
     */
    public boolean servicePresent(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            pm.getPackageInfo("biz.custom.pay", 0);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Sets the method that will be called to check the operation in specific
     * cases
     *
     * @param func is object with method "onPaymentCompleted" for each type of
     *             response and action to execute
     */
    public void setPaymentResult(App2Pay.PaymentResult func){
        paymentResult = func;
    }
}

package com.custom.android.app2pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.custom.android.app2pay.dao.UriData;

/**
 * The " Ingenico " class represents a ingenico payment module and allows to
 * communicate with POS ingenico devices.
 *
 */

public class Ingenico {
    public enum OperationType {
        PAYMENT ("PAYMENT"),
        CLOSE ("CLOSE_BATCH"),
        VOID ("VOID"),

        CREDIT ("CREDIT"),
        REFUND ("REFUND");

        public final String value;

        private OperationType(final String value) {
            this.value = value;
        }

        public static OperationType[] allOperationTypes() {
            return new OperationType[]{PAYMENT, CLOSE, VOID, CREDIT, REFUND};
        }

        public String getValue() {
            return value;
        }
    }



    public final String deviceNotAllowedError = "Error (-2): Device not allowed";

    public final String responseUri = "ingenicopay";
    public final String enablerKey = "<ENABLER_KEY>";
    public final String uuid = "<APP_UUID>";
    public final String callerPackage =  "com.custom.posa";

    public boolean deviceAllowed = false;


    /**
     * Constructs a Ingenico and checks if the current device model is allowed
     *
     * @throws Exception
     */
    public Ingenico() throws Exception {
        String model = Build.MODEL;

        Model[] models =  Model.allModels();
        for (int i = 0; i < models.length; i++)
            if( models[i].getValue().equals(model) ) {
                deviceAllowed = true;
                break;
            }
    }


    /**
     * Close fiscal day and print header of today
     *
     * @param activity
     * @throws Exception if device is not allowed
     */
    public void closing (Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );


        UriData data = new UriData();
        data.setOp(OperationType.CLOSE.getValue());
        data.setPrinterMode(2);

        data.setResponseUri(responseUri);
        data.setEnablerKey(enablerKey);
        data.setUuid(uuid);
        data.setCallerPackage(callerPackage);

        Uri uri = Uri.parse(data.UriAsString(data));
        activity.startActivityForResult(
                new Intent( Intent.ACTION_VIEW, uri ), App2Pay.REQUEST_CODE );
    }


    /**
     * Checks if current device is allowed to make this kind of communication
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
     * @throws Exception if device is not allowed
     */
    public void payCard(Activity activity, long amount) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );


        String amountStr = amount + "";
        UriData data = new UriData();
        data.setOp(OperationType.PAYMENT.getValue());
        data.setPrinterMode(2);

        if( !amountStr.equals("") )
            data.setAmount(amountStr);

        data.setResponseUri(responseUri);
        data.setEnablerKey(enablerKey);
        data.setUuid(uuid);
        data.setCallerPackage(callerPackage);

        Uri uri = Uri.parse(data.UriAsString(data));
        activity.startActivityForResult(
                new Intent( Intent.ACTION_VIEW, uri ), App2Pay.REQUEST_CODE );
    }

    /**
     * Run operation of payment of an amount by credit card
     *
     * @param activity
     * @param amount is amount
     * @throws Exception if device is not allowed
     */
    public void payCredit(Activity activity, long amount) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );


        String amountStr = amount + "";
        UriData data = new UriData();
        data.setOp(OperationType.CREDIT.getValue());
        data.setPrinterMode(0);

        if( !amountStr.equals("") )
            data.setAmount(amountStr);

        data.setResponseUri(responseUri);
        data.setEnablerKey(enablerKey);
        data.setUuid(uuid);
        data.setCallerPackage(callerPackage);

        Uri uri = Uri.parse(data.UriAsString(data));
        activity.startActivityForResult(
                new Intent( Intent.ACTION_VIEW, uri ), App2Pay.REQUEST_CODE );
    }

    /**
     * Run operation of refund an amount by credit card
     *
     * @param activity
     * @param amount is amount
     * @throws Exception if device is not allowed
     */
    public void payRefund(Activity activity, long amount) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );


        String amountStr = amount + "";
        UriData data = new UriData();
        data.setOp(OperationType.REFUND.getValue());
        data.setPrinterMode(0);

        if( !amountStr.equals("") )
            data.setAmount(amountStr);

        data.setResponseUri(responseUri);
        data.setEnablerKey(enablerKey);
        data.setUuid(uuid);
        data.setCallerPackage(callerPackage);

        Uri uri = Uri.parse(data.UriAsString(data));
        activity.startActivityForResult(
                new Intent( Intent.ACTION_VIEW, uri ), App2Pay.REQUEST_CODE );
    }

    /**
     * Run operation of payment void
     *
     * @param activity
     * @throws Exception if device is not allowed
     */
    public void payVoid(Activity activity) throws Exception {
        if( !deviceAllowed )
            throw new Exception( deviceNotAllowedError );


        UriData data = new UriData();
        data.setOp(OperationType.VOID.getValue());
        data.setPrinterMode(2);

        data.setResponseUri(responseUri);
        data.setEnablerKey(enablerKey);
        data.setUuid(uuid);
        data.setCallerPackage(callerPackage);

        Uri uri = Uri.parse(data.UriAsString(data));
        activity.startActivityForResult(
                new Intent( Intent.ACTION_VIEW, uri ), App2Pay.REQUEST_CODE );
    }



    /**
     * Ingenico enum models list
     */
    public enum Model {
        EX8000 ("EX8000");

        public final String value;

        private Model(final String value) {
            this.value = value;
        }

        public static Model[] allModels() {
            return new Model[]{EX8000};
        }

        public String getValue() {
            return value;
        }
    }
}

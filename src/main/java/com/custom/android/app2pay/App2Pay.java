package com.custom.android.app2pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.custom.android.app2pay.dao.Cb2ResponseKUS;
import com.custom.android.app2pay.dao.PosExternal.PoSP17;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2A;
import com.custom.android.app2pay.dao.pax.Pax;

/**
 * The " App2Pay " class represents an app2pay payment module and allows to
 * communicate with POS devices.
 *
 */

public class App2Pay {
    public enum APP_TYPE {
        NEXI, INGENICO, CUSTOM, POSP17, PAX, NEXIA2A;

        public static APP_TYPE[] allAppTypes() {
            return new APP_TYPE[]{NEXI, INGENICO, CUSTOM, POSP17, PAX, NEXIA2A};
        }
    }
    public enum OPERATION_TYPE {
        PAYMENT, VOID, CLOSING, REPRINT, NONE;

        public static OPERATION_TYPE[] allOperationTypes() {
            return new OPERATION_TYPE[]{PAYMENT, VOID, CLOSING, REPRINT, NONE};
        }
    }
    public final static int REQUEST_CODE = 19980;
    public final static int REQUEST_CODE_ERROR_PRINTING = 19981;
    public static int requestCounter;

    public APP_TYPE typeApp;

    public final String noCommTypeError = "Error (-2): No communication type selected";
    public final String deviceNotAllowedError = "Error (-2): Device not allowed";

    public Ingenico ingenico = null;
    public CustomService customService = null;
    public PoSP17 posP17 = null;
    public Pax pax = null;
    public NexiA2A nexiA2A = null;

    public boolean alreadyProcessed = false;
    public OPERATION_TYPE lastOperationType = OPERATION_TYPE.NONE;

    public static Cb2ResponseKUS _resultFromFragment = null;

    /**
     * Whether the answer screen was launched by that payment app: the caller is the package the
     * system names, not a referrer the intent itself carries.
     */
    public static boolean answeredBy(Activity answer, String app) {
        Intent intent = answer.getIntent();
        if (intent != null) {
            intent.removeExtra(Intent.EXTRA_REFERRER);
            intent.removeExtra(Intent.EXTRA_REFERRER_NAME);
        }
        Uri caller = answer.getReferrer();
        return caller != null && app.equals(caller.getHost());
    }


    /**
     * Constructs an App2Pay
     *
     * @param typeApp is the type of app
     * @throws Exception when no valid communication type is selected
     */
    public App2Pay(APP_TYPE typeApp) throws Exception {
        this.setTypeApp(typeApp);

        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico = new Ingenico();
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService = new CustomService();
        else if( this.getTypeApp() == APP_TYPE.POSP17 )
            posP17 = new PoSP17();
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax = new Pax();
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A = new NexiA2A();
        else
            throw new Exception(noCommTypeError);
    }


    public interface PaymentResult {
        /**
         * Function run when payment was made (or not) and the response arrives
         *
         * @param result express if payment was successful or not
         * @param data of the transaction
         */
        void onPaymentCompleted(boolean result, Object data);
    }
    public Cb2ResponseKUS Cb2Result (Intent data) throws Exception{
        if( getTypeApp() == APP_TYPE.INGENICO ){
            return _resultFromFragment;
        }
        else
            throw new Exception( noCommTypeError );
    }

    /**
    * Close fiscal day and print header of today
    * @param activity
    */
    public void closing (Activity activity) throws Exception {
        setLastOperationType(OPERATION_TYPE.CLOSING);

        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico.closing (activity);
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService.closing (activity);
        else if( this.getTypeApp() == APP_TYPE.POSP17 ) {
            String amount = String.format("%08d", 0);
            posP17.functionExchange(activity, null, amount, "", PoSP17.FUNCTION_TYPE.CLOSING);
        }
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax.closing(activity);
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A.closing(activity);
        else
            throw new Exception( noCommTypeError );
    }

    /**
     * Returns last run operation type
     *
     * @return last operation type
     */
    public OPERATION_TYPE getLastOperationType() {
        return lastOperationType;
    }

    public void getLastTransaction(Activity activity) throws Exception {
        setLastOperationType(OPERATION_TYPE.REPRINT);

        if( this.getTypeApp() == APP_TYPE.INGENICO )
            throw new Exception( noCommTypeError );
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService.getLastTransaction(activity);
        else if( this.getTypeApp() == APP_TYPE.POSP17 ) {
            String amount = String.format("%08d", 0);
            posP17.functionExchange(activity, null, amount, "", PoSP17.FUNCTION_TYPE.REPRINT);
        }
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax.reprint(activity);
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A.reprint(activity);
        else
            throw new Exception( noCommTypeError );
    }

    /**
     * Returns the object that can be used to check when payment is made and get
     * all data
     *
     * @return null or getted object with method "onPaymentCompleted" to execute
     * each type of payment
     */
    public PaymentResult getPaymentResult() throws Exception {
        PaymentResult result = null;

        if( this.getTypeApp() == APP_TYPE.INGENICO ) {}
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            result = customService.getPaymentResult();
        else if( this.getTypeApp() == APP_TYPE.PAX )
            result = pax.getPaymentResult();
        else if( this.getTypeApp() == APP_TYPE.POSP17 )
            result = posP17.getPaymentResult();
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            result = nexiA2A.getPaymentResult();

        return result;
    }

    /**
     * Returns the communication type
     *
     * @return the selected communication type
     */
    public APP_TYPE getTypeApp() {
        return typeApp;
    }

    /**
     * Checks whether app is already processed
     *
     * @return if app was already processed
     */
    public boolean isAlreadyProcessed() {
        return alreadyProcessed;
    }

    /**
     * Checks if current communication type is valid
     *
     * @return current communication type is valid
     */
    public boolean isValid(Context context) {
        if( this.getTypeApp() == APP_TYPE.INGENICO )
            return ingenico.isValid();
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            return customService.isValid();
        else if( this.getTypeApp() == APP_TYPE.POSP17 )
            return posP17.isValid();
        else if( this.getTypeApp() == APP_TYPE.PAX )
            return pax.isValid();
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            return nexiA2A.isValid(context);
        else
            return false;
    }

    /**
     * Run operation of payment of an amount by credit card
     *
     * @param activity
     * @param amount
     * @throws Exception
     */
    public void payCard(Activity activity, long amount) throws Exception {
        setLastOperationType(OPERATION_TYPE.PAYMENT);

        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico.payCard(activity, amount);
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService.payCard(activity, amount);
        else if( this.getTypeApp() == APP_TYPE.POSP17 ) {
            String amountStr = String.format("%08d", amount);
            posP17.functionExchange(activity, null, amountStr, "", PoSP17.FUNCTION_TYPE.PAYMENT);
        }
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax.payCard(activity, amount);
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A.payCard(activity, amount, null, null);
        else
            throw new Exception( noCommTypeError );
    }

    @Deprecated
    public void payCredit(Activity activity, long amount) throws Exception {
        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico.payCredit(activity, amount);
        else
            throw new Exception( noCommTypeError );
    }

    @Deprecated
    public void payRefund (Activity activity, long amount) throws Exception {
        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico.payRefund(activity, amount);
        else
            throw new Exception( noCommTypeError );
    }

    /**
    * Run operation of payment void
    * @param activity
    */
    public void payVoid(Activity activity) throws Exception {
        setLastOperationType(OPERATION_TYPE.VOID);

        if( this.getTypeApp() == APP_TYPE.INGENICO )
            ingenico.payVoid(activity);
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService.payVoid(activity);
        else if( this.getTypeApp() == APP_TYPE.POSP17 ) {
            String amount = String.format("%08d", 0);
            posP17.functionExchange(activity, null, amount, "", PoSP17.FUNCTION_TYPE.VOID);
        }
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax.payVoid(activity);
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A.payVoid(activity);
        else
            throw new Exception( noCommTypeError );
    }

    /**
     * Sets whether the current response was already processed
     *
     * @param alreadyProcessed if the response was already processed
     */
    public void setAlreadyProcessed(boolean alreadyProcessed) {
        this.alreadyProcessed = alreadyProcessed;
    }

    /**
     * Sets the last run operation type
     *
     * @param operationType of operation run
     */
    public void setLastOperationType(OPERATION_TYPE operationType) {
        this.lastOperationType = operationType;
    }

    /**
    * Set the function called under in specific cases
    * @param func it's the implemented function by users
    */
    public void setPaymentResult(PaymentResult func) throws Exception {
        if( this.getTypeApp() == APP_TYPE.INGENICO )
            throw new Exception( deviceNotAllowedError );
        else if( this.getTypeApp() == APP_TYPE.CUSTOM )
            customService.setPaymentResult(func);
        else if( this.getTypeApp() == APP_TYPE.PAX )
            pax.setPaymentResult(func);
        else if( this.getTypeApp() == APP_TYPE.POSP17 )
            posP17.setPaymentResult(func);
        else if( this.getTypeApp() == APP_TYPE.NEXIA2A )
            nexiA2A.setPaymentResult(func);
        else
            throw new Exception( noCommTypeError );
    }

    /**
     * Sets the communication type
     *
     * @param typeApp is the communication type
     */
    public void setTypeApp(APP_TYPE typeApp) {
        this.typeApp = typeApp;
    }
}

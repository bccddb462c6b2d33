/*
 * Launches an external payment app through ACTION_VIEW intents whose URIs use the neximpos scheme,
 * one authority per operation: payment, reversal, last-transaction reprint and accounting closure.
 * Every request carries the app name as callerName, a random UUID as callerTrxId and a return URI
 * under the nexikusresponse scheme with the same authority as the request. Reversal and reprint
 * take terminal data from the last stored payment response, which is read from DAL and decoded
 * with NexiA2AResult.Payment.fromEncoded. Customer-copy preferences, read in initPref, decide
 * whether email or SMS is passed and what autoClose is set to. paymentResult is only held through
 * its getter and setter.
 */
package com.custom.android.app2pay.dao.nexiA2A;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.log.CustomLog;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

import java.util.UUID;

/**
 * Keeps preference state per instance, refreshed by initPref, so payCard and payVoid see current
 * settings while closing and reprint use none of it.
 */
public class NexiA2A {

    /**
     * isValid probes the payment authority under this scheme to see whether any installed app can
     * handle it.
     */
    public final static String SCHEME = "neximpos";
    /**
     * Used both for the request authority and for the authority of the return URI in payCard.
     */
    public final static String AUTHORITY_PAYMENY = "payment";
    public final static String AUTHORITY_REVERSAL = "reversal";
    public final static String AUTHORITY_REPRINT = "last_transaction";
    public final static String AUTHORITY_CLOSURE = "accounting_closure";

    /**
     * When true, each operation launches its MockResponses URI in place of the built request,
     * after the real request has already been logged.
     */
    private final static boolean MOCK_RESPONSE = false;
    private final static Uri.Builder paymentResponseUri = new Uri.Builder().scheme("nexikusresponse");

    /**
     * True only when the stored preference equals exactly 1; refreshed by initPref.
     */
    boolean printMerchant = false;
    /**
     * Raw preference value, 0 until initPref runs. payCard passes email and SMS only for 1 or 2,
     * and payCard and payVoid send autoClose=true only for 0 or 3.
     */
    int printCustomer = 0;

    private App2Pay.PaymentResult paymentResult;

    private CustomLog log = new CustomLog(CustomLog.POS_EXCHANGE, false, CustomLog.LogLevel.HIGH);

    /**
     * Rereads both preferences from DAL on each call so changes made between operations take
     * effect; closing and reprint do not call it.
     */
    private void initPref() {
        printMerchant = DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY") == 1;
        printCustomer = DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY");
    }

    /**
     * Requests an accounting closure with no amount or terminal data, only the caller identifiers
     * and the return URI.
     */
    public void closing(Activity activity) throws Exception {
        Uri.Builder builder = new Uri.Builder();

        // by default building Uri
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY_CLOSURE);
        builder.appendQueryParameter("callerName", activity.getString(R.string.app_name));
        // A new random UUID per request, so each launch carries its own caller transaction id.
        builder.appendQueryParameter("callerTrxId", UUID.randomUUID().toString());
        builder.appendQueryParameter("uri", paymentResponseUri.authority(AUTHORITY_CLOSURE).build().toString());
        log.writeLog(getClass().getSimpleName(), builder.build().toString(), "");

        Intent a2aIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (MOCK_RESPONSE) {a2aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MockResponses.accountingClosureResponse));}

        // Starts the external app in its own task. startActivity throws ActivityNotFoundException
        // when nothing handles the URI, and that propagates to the caller because isValid is not
        // consulted here.
        a2aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(a2aIntent);
    }

    public App2Pay.PaymentResult getPaymentResult() {
        return paymentResult;
    }

    public boolean isValid(Context ctx) {
        Uri.Builder builder2 = new Uri.Builder();
        builder2.scheme(SCHEME);
        builder2.authority(AUTHORITY_PAYMENY);

        Intent a2aIntent2 = new Intent(Intent.ACTION_VIEW, builder2.build());
        return a2aIntent2.resolveActivity(ctx.getPackageManager()) != null;
    }

    /**
     * The long amount is sent as its plain decimal string with no scaling or padding; for example,
     * 1250 becomes amount=1250.
     */
    public void payCard(Activity activity, long amount, String email, String sms) throws Exception {

        // Must run before the checks below so printCustomer reflects the current preference rather
        // than the previous call's value or the default 0.
        initPref();

        // by default building Uri
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY_PAYMENY);
        builder.appendQueryParameter("amount", Long.toString(amount));
        builder.appendQueryParameter("callerName", activity.getString(R.string.app_name));
        builder.appendQueryParameter("callerTrxId", UUID.randomUUID().toString());

        // Email and SMS are each appended only when non-empty and printCustomer is 1 or 2. With 0
        // or 3 they are dropped even when given.
        if (email != null && !email.isEmpty() && (printCustomer == 1 || printCustomer == 2)) {
            builder.appendQueryParameter("email", email);
        }
        if (sms != null && !sms.isEmpty() && (printCustomer == 1 || printCustomer == 2)) {
            builder.appendQueryParameter("sms", sms);
        }
        builder.appendQueryParameter("urlTicket", String.valueOf(true)); //per avere il link

        // True for printCustomer 0 or 3 and false otherwise. Preference 2 sends email and SMS with
        // autoClose=false. A value outside 0..3, such as 5, sends neither email nor SMS and
        // autoClose=false.
        builder.appendQueryParameter("autoClose", String.valueOf(printCustomer == 0 || printCustomer == 3));
        builder.appendQueryParameter("uri", paymentResponseUri.authority(AUTHORITY_PAYMENY).build().toString());
        // The logged URI includes the email and SMS values whenever they were appended above.
        log.writeLog(getClass().getSimpleName(), builder.build().toString(), "");

        Intent a2aIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (MOCK_RESPONSE) {a2aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MockResponses.paymentResponse));}

        a2aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(a2aIntent);

    }

    /**
     * Reverses the last stored payment. Without a stored Payment response it throws with the
     * document_not_found text before any intent is built.
     */
    public void payVoid(Activity activity) throws Exception {
        initPref();
        // The lookup is keyed by the canonical name of NexiA2AResult.Payment, the same key reprint
        // uses.
        String encoded = DAL.selectLastPosPaymentResponseByType(NexiA2AResult.Payment.class.getCanonicalName());
        if (encoded == null) throw new Exception(activity.getString(R.string.document_not_found));
        NexiA2AResult.Payment lastResponse = NexiA2AResult.Payment.fromEncoded(encoded);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY_REVERSAL);
        builder.appendQueryParameter("callerName", activity.getString(R.string.app_name));
        builder.appendQueryParameter("callerTrxId", UUID.randomUUID().toString());
        builder.appendQueryParameter("uri", paymentResponseUri.authority(AUTHORITY_REVERSAL).build().toString());
        builder.appendQueryParameter("terminalId", lastResponse.getTerminalId());
        // Amount and timestamp are copied as strings from the stored response, unlike payCard,
        // which formats a long. No email or SMS is sent for a reversal.
        builder.appendQueryParameter("amount", lastResponse.getAmount());
        builder.appendQueryParameter("urlTicket", String.valueOf(true));
        builder.appendQueryParameter("timestamp", lastResponse.getTimestamp());

        // Same autoClose rule as payCard, driven by the printCustomer value just refreshed by
        // initPref.
        builder.appendQueryParameter("autoClose", String.valueOf(printCustomer == 0 || printCustomer == 3));
        log.writeLog(getClass().getSimpleName(), builder.build().toString(), "");

        Intent a2aIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (MOCK_RESPONSE) {a2aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MockResponses.reversalResponse));}

        a2aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(a2aIntent);
    }

    /**
     * Asks the external app to reprint its last transaction, sending only the terminalId from the
     * last stored payment. It does not call initPref, so no autoClose or urlTicket parameter is
     * sent.
     */
    public void reprint(Activity activity) throws Exception {
        String encoded = DAL.selectLastPosPaymentResponseByType(NexiA2AResult.Payment.class.getCanonicalName());
        if (encoded == null) throw new Exception(activity.getString(R.string.document_not_found));
        NexiA2AResult.Payment lastResponse = NexiA2AResult.Payment.fromEncoded(encoded);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY_REPRINT);
        builder.appendQueryParameter("callerName", activity.getString(R.string.app_name));
        builder.appendQueryParameter("callerTrxId", UUID.randomUUID().toString());
        builder.appendQueryParameter("uri", paymentResponseUri.authority(AUTHORITY_REPRINT).build().toString());
        builder.appendQueryParameter("terminalId", lastResponse.getTerminalId());
        log.writeLog(getClass().getSimpleName(), builder.build().toString(), "");

        Intent a2aIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (MOCK_RESPONSE) {a2aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MockResponses.lastTransactionResponse));}

        a2aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(a2aIntent);
    }

    public void setPaymentResult(App2Pay.PaymentResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    /**
     * Fixed response URIs, one per operation, which the operations above launch only when
     * MOCK_RESPONSE is true.
     */
    public class MockResponses {

        public final static String paymentResponse = "nexikusresponse://payment?operationType=PAYMENT&callerTrxId=ebb841bf-9fb0-4ea2-9d80-27eac798afbf&result=0&amount=000000000123&f30=000000000123&F42=1000000787563%20%20&f12=112254&f11=001003&f55=9F1A0203809F2701909A032508269C01009F360200729F2608315A4F7FD184FEE79F3704733C23109F0702FFC04F07A00000014100019F7801009F3501219F02060000000001239F100D0C020A22F100000000000000009F6604268040008202010095050000000000&CT121=VIA%20ESEMPIO%202%2C%2000000%2C%20CITTA%20(XX)&f13=2110&CT120=TEST%20SOFTPOS%2014&f38=284257&9F14=1100&f37=523811010071&f39=000&CT118=978&CT117=Online&CT116=00034&CT115=Contactless&CT114=NEXI%20Core&CT112=************7386&CT111=0&acquirerId=909517&CT119=Grazie%20e%20arrivederci&f41=30321509&f43=TEST%20SOFTPOS%2014%20VIA%20ESEMPIO%202%2C%2000000%2C%20CITTA%20(XX)&f42=559136000015000&CT110=2025-08-26T11%3A22%3A56%2B02%3A00&f04=000000000123&CT107=11%3A22&CT106=26%2F08%2F2025&CT105=0100&CT104=TEST%20SOFTPOS%2014%20VIA%20ESEMPIO%202%2C%2000000%2C%20CITTA%20(XX)&CT103=523811010071&CT102=A0000001410001&CT101=106&CT123=9F360200729F2608315A4F7FD184FEE79F3704733C231095050000000000&CT100=7386&CT109=BANCOMAT&CT108=BANCOMAT&terminalId=30321509&autoClose=false";
        public final static String accountingClosureResponse = "nexikusresponse://accounting_closure?result=0&hostTotal=123456&terminalTotal=123456&callerTrxId=qwerty&operationType=ACCOUNTING_CLOSURE";
        public final static String lastTransactionResponse = "nexikusresponse://last_transaction?operationType=LAST_TRANSACTION&callerTrxId=123123&result=0&amount=000000025200&terminalType=SOFTPOS&f30=25200&f32=09517&F42=8994712%20%20%20%20%20%20%20%20&f53=01014&f12=172617&f11=000344&CT121=VIA%20DEGLI%20ESEMPI%201%2C%2000000%2C%20CITTA%20(XX)&ABI=38937&CT120=STUDIO%20MEDICO%20DR%20ESEMPIO&f38=401531&9F14=1100&f37=430517222236&f39=000&CT118=978&CT117=Online&CT116=00034&CT115=Contactless&CT114=NEXI%20Core&CT112=************7937&CT111=2&acquirerId=909517&CT119=Grazie%20e%20arrivederci&CURRENCY=EUR&f41=97943348&f43=STUDIO%20MEDICO%20DR%20ESEMPIO%20VIA%20DEGLI%20ESEMPI%201%2C%2000000%2C%20CITTA%20(XX)&f42=8994712%20%20%20%20%20%20%20%20&CT110=2024-1031T17%3A27%3A07%2B01%3A00&f03=000000&f02=516795******7937&f49=978&f04=000000025200&f28=241031&CT107=17%3A26&CT106=31%2F10%2F2024&CT105=ACQUISTO&CT104=STUDIO%20MEDICO%20DR%20ESEMPIO%20VIA%20DEGLI%20ESEMPI%201%2C%2000000%2C%20CITTA%20(XX)&CT103=430517222236&CT102=A0000000041010&CT123=***&CT101=46&CT100=7937&PROVINCE=PALERMO&CT109=Debit%20Mastercard&CT108=Mastercard";
        public final static String reversalResponse = "nexikusresponse://reversal?callerTrxId=1234&operationType=PAYMENT&amount=200&result=0&actionCode=000&pan=************7819&transactionType=CLI&authorizationNumber=870316&timestamp=0407250930&resultDescription=TRANSAZIONE APPROVATA&cardTypeCVM=2&acquirerId=00000000034&stan=000008&operationNumber=000026&acquirerName=NEXI&terminalId=37063166&merchantId=1829312&urlTicket=https://mpos.nexi.it/r?id=DICJHGMNIJKLOTOTAIEIEOJH";
    }
}

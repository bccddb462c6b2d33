package com.custom.android.multikus;

import android.widget.Toast;

import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.SendPaymentCallback;
import com.custom.android.terminal.dao.TerminalPayment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PaymentRunnable;

/**
 * Thread per la sincronizzazione dei pagamenti.
 *
 */
public class PaymentSyncThread extends Thread {
    /**
     * Sends a payment to the server off the UI thread; every toast and callback is posted back
     * with runOnUiThread.
     */
    public final PagamentiActivity activity;
    public final TerminalPayment payment;
    public final int[] ids;
    public final List items;
    public final String text;
    public final SendPaymentCallback callback;
    public final int tableId;

    public PaymentSyncThread(final PagamentiActivity activity, final TerminalPayment payment, final int tableId,
                        final String text, final int[] ids, final List items, final SendPaymentCallback callback) {
        super();
        this.activity = activity;
        this.payment = payment;
        this.tableId = tableId;
        this.text = text;
        this.ids = ids;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Wraps invokeCallback, which does nothing when the callback is null.
     */
    public static void notifyCallback(SendPaymentCallback callback, String s) {
        invokeCallback(callback, s);
    }

    /**
     * Toasts use the current payments activity and must run on the UI thread.
     */
    public static void showError(String value) {
        Toast.makeText(PagamentiActivity.getInstance(), value, Toast.LENGTH_LONG).show();
    }

    public static void showJsonError(JSONException exception) {
        Toast.makeText(PagamentiActivity.getInstance(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    public static void invokeCallback(SendPaymentCallback callback, String s) {
        if (callback != null) {
            callback.callback(s);
        }
    }

    public final void finishAnalytical() {
        if (PagamentiActivity.getPaymentMode(this.activity) == PagamentiActivity.PaymentMode.ANALYTICAL_PAY) {
            activity.resetAnalyticalSelection();
            PagamentiActivity.refreshPayments(this.activity);
        }
    }

    @Override
    public void run(){
        String dematId = null;
        try {
            String responseString;
            final String json = PagamentiActivity.getPaymentMode(activity) == PagamentiActivity.PaymentMode.ANALYTICAL_PAY ?
                    NETCommunication.syncDematerialized(payment, payment.Id_Table, this.tableId, this.text, this.ids, this.items) : NETCommunication.syncDematerialized(payment, payment.Id_Table, this.tableId, this.text, this.ids, this.items);
            responseString = json;
            JSONObject jsonObject = new JSONObject(responseString);
            // optInt yields 0 for a missing key, so a response without errorCode counts as
            // success.
            int errorCode = jsonObject.optInt("errorCode");
            String errorDesc = jsonObject.optString("errorDesc");
            // Read before the error check; reset to null when the server reports an error.
            dematId = jsonObject.optString("data");
            if(errorCode == 0) {
                activity.runOnUiThread(new Runnable() {
                    public void run(){
                        PaymentSyncThread.this.finishAnalytical();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run(){
                        PaymentSyncThread.showError(errorDesc);
                    }
                });
                dematId = null;
            }
            // Cleared on success and on a server error, but not when parsing fails.
            PagamentiActivity.instance.currentPayment = null;
        } catch (JSONException jsonException) {
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    PaymentSyncThread.showJsonError(jsonException);
                }
            });
            // A parse failure shows its message, then calls back with null; the return skips the
            // final notification.
            activity.runOnUiThread(new PaymentRunnable(callback, null));
            return;
        } catch (Throwable throwable) {
            // la callback viene notificata anche in caso di errore imprevisto
            final String result = dematId;
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    PaymentSyncThread.notifyCallback(PaymentSyncThread.this.callback, result);
                }
            });
            // Rethrown after the callback is posted, so the thread still ends with the error.
            throw throwable;
        }
        // Final copy, because the anonymous Runnable can capture only effectively final locals.
        final String result = dematId;
        activity.runOnUiThread(new Runnable() {
            public void run(){
                PaymentSyncThread.notifyCallback(PaymentSyncThread.this.callback, result);
            }
        });
    }

}

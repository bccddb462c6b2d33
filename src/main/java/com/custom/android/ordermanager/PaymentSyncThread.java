/*
 * Runs a payment sync off the UI thread: NETCommunication.syncDematerialized sends the payment,
 * its table id and the mode, key, ids and items, and the JSON reply is parsed. A non-zero
 * errorCode or an unparseable reply shows a toast and yields null; otherwise the reply's data
 * string is the result, handed to the callback on the UI thread.
 */
package com.custom.android.ordermanager;

import android.widget.Toast;

import com.custom.android.terminal.dao.TerminalPayment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSyncThread extends Thread {
	private final PaymentActivity activity;
	private final TerminalPayment payment;
	private final int mode;
	private final String key;
	private final int[] ids;
	private final List items;
	private final SendPaymentCallback callback;
	
	public PaymentSyncThread(PaymentActivity activity, TerminalPayment payment, int mode, String key, int[] ids, List items, SendPaymentCallback callback) {
		this.activity = activity;
		this.payment = payment;
		this.mode = mode;
		this.key = key;
		this.ids = ids;
		this.items = items;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		String syncData = null;
		
		try {
			String response = NETCommunication.syncDematerialized(payment, payment.Id_Table, mode, key, ids, items);
			JSONObject respJson = new JSONObject(response);
			
			// optInt gives 0 when errorCode is absent, so such a reply counts as success.
			int errorCode = respJson.optInt("errorCode");
			String errorMessage = respJson.optString("errorDesc");
			syncData = respJson.optString("data");
			
			if (errorCode != 0) {
				activity.runOnUiThread(() -> Toast.makeText(PaymentActivity.getMainInstance(), errorMessage, Toast.LENGTH_LONG).show());
				syncData = null;
			}
			PaymentActivity.getMainInstance().pendingPayment = null;
		} catch (JSONException error) {
			activity.runOnUiThread(() -> Toast.makeText(PaymentActivity.getMainInstance(), error.getMessage(), Toast.LENGTH_LONG).show());
			syncData = null;
		} finally {
			//Restituiamo l'esito all'UI Thread...
			String result = syncData;
			// syncData is reassigned above, so the lambda captures this final copy instead.
			activity.runOnUiThread(() -> deliverCallback(callback, result));
		}
	}
	
	private static void deliverCallback(SendPaymentCallback callback, String status) {
		// A null callback is skipped.
		if (callback != null)
			callback.callback(status);
	}
}

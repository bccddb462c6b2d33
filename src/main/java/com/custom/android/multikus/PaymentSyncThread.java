/*
 * Background thread that sends a payment to the server through NETCommunication.syncDematerialized
 * and reports the outcome on the CassaActivity UI thread. The JSON reply is read for errorCode,
 * errorDesc and data. A zero code clears the receipt and keeps data as the payment id; any other
 * code shows errorDesc, and a null reply or bad JSON shows an error toast. The callback is posted
 * last from the finally block, with the id on success and null otherwise.
 */
package com.custom.android.multikus;

import android.widget.Toast;

import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SendPaymentCallback;
import com.custom.android.terminal.dao.TerminalPayment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSyncThread extends Thread
{
	public final CassaActivity cassaActivity;
	public final TerminalPayment payment;
	public final int printFlag;
	public final String email;
	public final int[] ids;
	public final List items;
	public final SendPaymentCallback callback;

	public PaymentSyncThread(CassaActivity cassaActivity,
			TerminalPayment payment,
			int printFlag,
			String email,
			int[] ids,
			List items,
			SendPaymentCallback callback)
	{
		this.cassaActivity = cassaActivity;
		this.payment = payment;
		this.printFlag = printFlag;
		this.email = email;
		this.ids = ids;
		this.items = items;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		String result = null;

		try
		{
			String serverReply = NETCommunication.syncDematerialized(payment, payment.Id_Table, printFlag, email, ids, items);

			if (serverReply != null)
			{
				JSONObject jsonObj = new JSONObject(serverReply);

				// optInt returns 0 when errorCode is absent, so such a reply is handled as
				// success.
				int errorCode = jsonObj.optInt("errorCode");
				String errorDesc = jsonObj.optString("errorDesc");
				String paymentId = jsonObj.optString("data");

				if (errorCode == 0)
				{
					result = paymentId;
					cassaActivity.runOnUiThread(this::clearReceipt);
				}
				else
				{
					cassaActivity.runOnUiThread(() -> showToast(errorDesc));
				}
			}
			else
			{
				cassaActivity.runOnUiThread(this::showConnectError);
			}
		}
		catch (JSONException e)
		{
			cassaActivity.runOnUiThread(() -> showJsonError(e));
		}
		finally
		{
			// The lambda needs a final copy of the result. runOnUiThread posts this after any
			// toast or receipt clearing posted above, so the callback runs after them.
			final String callbackResult = result;
			cassaActivity.runOnUiThread(() -> deliverCallback(callback, callbackResult));
		}
	}

	public final void clearReceipt()
	{
		cassaActivity.clearScontrino();
	}

	public final void showToast(String message)
	{
		Toast.makeText(cassaActivity, message, Toast.LENGTH_LONG).show();
	}

	public final void showConnectError()
	{
		Toast.makeText(cassaActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
	}

	public final void showJsonError(JSONException e)
	{
		Toast.makeText(cassaActivity, e.getMessage(), Toast.LENGTH_LONG).show();
	}

	public static void deliverCallback(SendPaymentCallback callback, String id)
	{
		invokeCallback(callback, id);
	}

	/**
	 * A null callback is ignored.
	 */
	public static void invokeCallback(SendPaymentCallback callback, String id)
	{
		if (callback != null)
			callback.callback(id);
	}
}

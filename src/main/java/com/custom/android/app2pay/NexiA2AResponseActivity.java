/*
 * Receives the result deep link that the payment app sends back, turns it into a NexiA2AResult,
 * hands it to the payment flow and then closes itself. onCreate checks that the intent carries a
 * Uri with a host, logs it, and picks a handler by that host. Each handler builds the matching
 * NexiA2AResult subtype from the Uri, logs it as JSON through Gson, and passes it with its
 * isResultOk() flag to the static PaymentActivity.app2Payment callback. The payment handler also
 * stores the result through DAL before the callback runs. A host that matches none of the four
 * names reaches finish() without any callback.
 */
package com.custom.android.app2pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.log.CustomLog;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.google.gson.Gson;

public class NexiA2AResponseActivity extends Activity {
    /**
     * Logger used by all four handlers and by onCreate; each entry is tagged with the simple class
     * name.
     */
    public CustomLog logger = new CustomLog(CustomLog.POS_EXCHANGE, true, CustomLog.LogLevel.HIGH);

    public final void handleAccountingClosure(Uri uri) {
        final NexiA2AResult result = new NexiA2AResult.Closing(uri);
        logger.writeLog(this.getClass().getSimpleName(),
                new Gson().toJson(result), "");

        try {
            // Exceptions from the callback are logged and swallowed so that control returns to
            // onCreate and still reaches finish().
            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(result.isResultOk(), result);
        } catch (Exception e) {
            logger.writeErrorLog(this.getClass().getSimpleName(), e);
            e.printStackTrace();
        }
    }

    public final void handleReprint(Uri uri) {
        final NexiA2AResult result = new NexiA2AResult.Reprint(uri);
        logger.writeLog(this.getClass().getSimpleName(),
                new Gson().toJson(result), "");

        try {
            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(result.isResultOk(), result);
        } catch (Exception e) {
            logger.writeErrorLog(this.getClass().getSimpleName(), e);
            e.printStackTrace();
        }
    }

    public final void handlePayment(Uri uri) {
        final NexiA2AResult.Payment result = new NexiA2AResult.Payment(uri);
        logger.writeLog(this.getClass().getSimpleName(),
                new Gson().toJson(result), "");

        try {
            // Storing the response is keyed by the caller transaction id and happens before the
            // callback. A failure here is only printed, not written to the logger, and does not
            // stop the callback below.
            DAL.insertPosPaymentRespnose(result.getCallerTrxId(), result, result.getEncryptedJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(result.isResultOk(), result);
        } catch (Exception e) {
            logger.writeErrorLog(this.getClass().getSimpleName(), e);
            e.printStackTrace();
        }
    }

    public final void handleReversal(Uri uri) {
        final NexiA2AResult result = new NexiA2AResult.Reversal(uri);
        logger.writeLog(this.getClass().getSimpleName(),
                new Gson().toJson(result), "");

        try {
            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(result.isResultOk(), result);
        } catch (Exception e) {
            logger.writeErrorLog(this.getClass().getSimpleName(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pay_response);

        // These null checks let the host comparisons below call equals without a
        // NullPointerException when the activity is started without data.
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getHost() != null) {
            final Uri uri = getIntent().getData();
            logger.writeLog(this.getClass().getSimpleName(),
                    String.format("uri: %s", uri), "");

            // Hosts are matched exactly and case-sensitively. For example, a Uri with host
            // "payment" goes to handlePayment, while "Payment" matches no branch.
            if (getIntent().getData().getHost().equals("payment"))
                handlePayment(uri);
            else if (getIntent().getData().getHost().equals("last_transaction"))
                handleReprint(uri);
            else if (getIntent().getData().getHost().equals("accounting_closure"))
                handleAccountingClosure(uri);
            else if (getIntent().getData().getHost().equals("reversal"))
                handleReversal(uri);
        }

        // Closes the activity whether or not a host matched, so the response layout set above is
        // not left on screen.
        finish();
    }
}

/*
 * Receives the answer of the PAX payment app, builds a PaxResponse, reports it to the payment flow
 * and then closes. onCreate accepts a VIEW intent only when its Uri host is "result" and
 * App2Pay.answeredBy confirms it came from Pax.APPCARTE_PACKAGE. The result, message and errorCode
 * query parameters serve as a fallback. When an "extendedUri" extra is present, readResponse loads
 * the full JSON response from that content Uri instead. Success is reported to
 * PaymentActivity.app2Payment only for a JSON response whose result is "APPROVED"; other outcomes
 * reach the callback with false.
 */
package com.custom.android.app2pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.Nullable;

import com.custom.android.app2pay.dao.pax.Pax;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PaxResponseActivity extends Activity {
    public String defaultValue = "";
    public String fallbackValue = "";

    /**
     * Reads the whole content behind uri and parses it as a PaxResponse. It returns null when the
     * content is empty or could not be opened or read.
     */
    public final PaxResponse readResponse(Uri uri) {
        byte[] bytes = null;

        // The nested try-with-resources blocks close the stream and the descriptor even when
        // reading fails.
        try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r")) {
            try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks until read returns -1; for example, 20000 bytes
                // arrive as 8192, 8192 and 3616.
                while ((read = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                // Zero bytes leave bytes null, so the method returns null and the caller falls
                // back to the query parameters.
                if (outputStream.size() > 0) {
                    bytes = outputStream.toByteArray();
                }
            }
        } catch (FileNotFoundException e) {
            // Open and read failures are logged under the "app2app" tag and swallowed. Parsing
            // below then depends only on whether bytes was filled before the failure.
            Log.e("app2app", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e("app2app", "IOException: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e("app2app", "SecurityException: " + e.getMessage());
        }

        PaxResponse ret = null;
        if (bytes != null) {
            // Decodes with the platform default charset before Gson maps the JSON onto
            // PaxResponse. manageReceipt runs on the parsed object before it is returned.
            String jsonString = new String(bytes);
            ret = new Gson().fromJson(jsonString, PaxResponse.class);
            ret.manageReceipt();
        }

        return ret;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pay_response);

        final Intent i = getIntent();
        // Only the PAX app answers.
        if (i != null && App2Pay.answeredBy(this, Pax.APPCARTE_PACKAGE)
                && i.getAction().equals(Intent.ACTION_VIEW)
                && i.getData() != null
                && i.getData().getHost() != null
                && i.getData().getHost().equals("result")) {
            Uri uri = i.getData();

            // The query parameters are read up front so they can fill a PaxResponse when no JSON
            // response is available. The "message" parameter ends up in setMessage.
            String resultParam = uri.getQueryParameter("result");
            String commandNameParam = uri.getQueryParameter("message");
            String errorCode = uri.getQueryParameter("errorCode");

            {
                // The full response, when sent, comes as a content Uri in the "extendedUri" extra
                // rather than in the data Uri.
                Uri extendedUri = this.getIntent().getParcelableExtra("extendedUri");
                if (extendedUri != null) {
                    PaxResponse response = readResponse(extendedUri);
                    boolean responseRead = response != null;
                    // readResponse returned null, so the response is rebuilt from the query
                    // parameters.
                    if (!responseRead) {
                        response = new PaxResponse();
                        response.setResult(resultParam);
                        response.setErrorCode(errorCode);
                        response.setMessage(commandNameParam);
                    }
                    try {
                        // A rebuilt response is reported with false even if its result parameter
                        // reads APPROVED; for example, no readable JSON plus result=APPROVED still
                        // calls onPaymentCompleted(false, ...). Callback exceptions are printed
                        // and swallowed so finish() still runs.
                        if (responseRead && response.getResult().equals("APPROVED")) {
                            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(true, response);
                        } else {
                            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(false, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without an extendedUri the outcome is reported with false and carries only
                    // the query parameters.
                    final PaxResponse response = new PaxResponse();
                    response.setResult(resultParam);
                    response.setErrorCode(errorCode);
                    response.setMessage(commandNameParam);

                    try {
                        PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(false, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs for rejected intents too, so the activity closes whether or not it reported
        // anything.
        finish();
    }
}

/*
 * Receives a Custom Pay result through a view intent and hands it to the listener registered on
 * the static PaymentActivity.app2Payment. The JSON in the "requestData" extra is read first to
 * learn the command type, then read again as a payment response. The shared alreadyProcessed flag
 * is set before each listener call, so a response is delivered at most once per operation. The
 * screen closes itself as soon as onCreate ends.
 */
package com.custom.android.app2pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.customPay.Constants;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.google.gson.Gson;

/**
 * Started by the Custom Pay app through the "responseURI" scheme that CustomService puts on its
 * requests.
 */
public class CPayResponseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pay_response);

        String responseData;

        // get intent
        Intent currentIntent = getIntent();
        // Only the Custom Pay app answers.
        if (currentIntent.getAction().equals(Intent.ACTION_VIEW) && currentIntent.hasExtra("requestData")
                && App2Pay.answeredBy(this, Constants.CUSTOMPAY_PACKAGE)) {
            // Only reached after answeredBy has matched the referrer the system reports against
            // the Custom Pay package, so extras from any other sender are ignored.
            responseData = currentIntent.getStringExtra("requestData");

            try {
                // get base info from response JSON
                Gson gson = new Gson();
                // Parsed as the base type only to read the command type, which picks the branch
                // below.
                CPayServiceRes.Base response = gson.fromJson(responseData, CPayServiceRes.Base.class);
                // elaborate request
                if(response.getCommandType().equals(Constants.OperationType.PAYMENT.getValue()) ||
                        response.getCommandType().equals(Constants.OperationType.VOID.getValue()) ||
                        response.getCommandType().equals(Constants.OperationType.REFUND.getValue())){
                    // Parsed again from the same string, now as a payment so that the receipt and
                    // result fields can be read.
                    response = new Gson().fromJson(responseData, CPayServiceRes.Payment.class);
                    // A receipt needs at least one row to count as complete. For example, a
                    // PAYMENT with three rows and result PERFORMED ends in
                    // onPaymentCompleted(true, response), while any other result with the same
                    // rows gives false.
                    if(((CPayServiceRes.Payment) response).getReceipt() != null
                            && ((CPayServiceRes.Payment) response).getReceipt().getRows() != null
                            && ((CPayServiceRes.Payment) response).getReceipt().getRows().size()>0) {
                        // listener request
                        if(response.getCommandType().equals(Constants.OperationType.REFUND.getValue()) ||
                                response.getCommandType().equals(Constants.OperationType.VOID.getValue())) {
                            if (PaymentActivity.app2Payment != null
                                    && PaymentActivity.app2Payment.getPaymentResult() != null
                                    && !PaymentActivity.app2Payment.isAlreadyProcessed()) {
                                // The flag is set before the listener runs, so a second answer for
                                // the same operation is skipped.
                                PaymentActivity.app2Payment.setAlreadyProcessed(true);

                                PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(((CPayServiceRes.Payment) response).getResult().equals(Constants.ResultType.PERFORMED.getValue()),
                                        response);
                            } else if (PaymentActivity.app2Payment != null
                                    && PaymentActivity.app2Payment.getPaymentResult() != null
                                    && !PaymentActivity.app2Payment.isAlreadyProcessed()) {
                                PaymentActivity.app2Payment.setAlreadyProcessed(true);

                                PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(((CPayServiceRes.Payment) response).getResult().equals(Constants.ResultType.PERFORMED.getValue()),
                                        response);
                            }
                        }else{
                            if (PaymentActivity.app2Payment != null
                                    && PaymentActivity.app2Payment.getPaymentResult() != null
                                    && !PaymentActivity.app2Payment.isAlreadyProcessed()) {
                                PaymentActivity.app2Payment.setAlreadyProcessed(true);

                                PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(((CPayServiceRes.Payment) response).getResult().equals(Constants.ResultType.PERFORMED.getValue()),
                                        response);
                            }
                        }
                    }else{
                        // A missing or empty receipt is always reported as a failure, with the
                        // parsed response still passed as the data.
                        if (PaymentActivity.app2Payment != null
                                && PaymentActivity.app2Payment.getPaymentResult() != null
                                && !PaymentActivity.app2Payment.isAlreadyProcessed()) {
                            PaymentActivity.app2Payment.setAlreadyProcessed(true);

                            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(false, response);
                        }
                    }
                }else{
                    // The payment form is only passed on when the command is a last-transaction
                    // request.
                    CPayServiceRes.Payment payment = new Gson().fromJson(responseData, CPayServiceRes.Payment.class);
                    if(response.getCommandType().equals(Constants.OperationType.LAST_TRANSACTION.getValue())){
                        // listener request
                        if (PaymentActivity.app2Payment != null
                                && PaymentActivity.app2Payment.getPaymentResult() != null) {
                            // A reprint is reported as a success whatever the flag was before.
                            // Setting the flag here also stops the generic failure call below from
                            // running for the same response.
                            PaymentActivity.app2Payment.setAlreadyProcessed(true);

                            PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(true,
                                    payment);
                        }
                    }
                    // listener request
                    if (PaymentActivity.app2Payment != null
                            && PaymentActivity.app2Payment.getPaymentResult() != null
                            && !PaymentActivity.app2Payment.isAlreadyProcessed()) {
                        // Any other command type is reported as a failure with null data, and only
                        // if nothing was delivered yet.
                        PaymentActivity.app2Payment.setAlreadyProcessed(true);

                        PaymentActivity.app2Payment.getPaymentResult().onPaymentCompleted(false, null);
                    }
                }
            } catch (Exception e) {
                // Parse or listener errors are rethrown unchecked, so finish() below is not
                // reached on that path.
                throw new RuntimeException(e);
            }

        }

        // Runs on every other path, including a rejected caller, so this screen never stays open.
        finish();
    }
}

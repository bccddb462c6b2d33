/*
 * Collects an amount on an on-screen keypad and sends it as a card payment through the custom
 * App2Pay channel. clickTastierino edits the amount text and passes each new digit or deletion
 * through formatValueRecharge, so the text reads as units, a comma and two decimals.
 * clickCustomPay converts that text to a long and calls payCard. The payment object lives in the
 * static PaymentActivity.app2Payment, which other screens share, and is replaced on every click.
 * The result callback syncs any receipt rows through syncReceipt, which sets RESULT_OK only on a
 * successful sync, and then closes the activity.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;
import com.custom.android.utils.ErrorManager;

public class CustomPayActivity extends Activity {
    /**
     * Does nothing when no view holds focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A failure to build the App2Pay object is rethrown unchecked and propagates out of this
     * handler. When the selected operator reports void operation disabled, only a toast appears.
     * When the payment object is not valid for this activity, nothing happens at all.
     */
    public void clickCustomPay(View view) {
        final Context context = view.getContext();

        // Cleared first, so a failed construction leaves no payment object from an earlier click
        // in the shared field.
        PaymentActivity.app2Payment = null;
        try {
            PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
            EditText txtImp = (findViewById(R.id.txt_custompay_importo));
            String amount = txtImp.getText().toString().trim();
            if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(this)) {
                // Not cancellable, so the back key cannot close the wait state; only the callback
                // or the catch below dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getText(R.string.waitingLabel));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The keypad writes a comma as the decimal mark, and it becomes a dot before
                // conversion, e.g. "5,37" is passed as "5.37".
                String importo = amount.replace(",", ".");
                long importoLong = Converti.stringToLongCPay(importo);

                try {
                    PaymentActivity.app2Payment.setAlreadyProcessed(false);

                    PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {

                        @Override
                        public void onPaymentCompleted(boolean success, Object obj) {

                            // On failure the message comes from the Payment result and is empty
                            // for any other object. The OK button dismisses the progress dialog
                            // and closes the activity.
                            if (!success) {
                                String message = "";
                                if (obj instanceof CPayServiceRes.Payment) {
                                    message = ((CPayServiceRes.Payment) obj).getResult();
                                }

                                new AlertDialog.Builder(context)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(R.string.warning)
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                progressDialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();
                            }

                            // A receipt is synced only when it has at least one row. The check
                            // runs for both outcomes, so a failed payment that still carries rows
                            // is synced too, while its alert is already showing.
                            if (obj instanceof CPayServiceRes.Payment &&
                                    ((CPayServiceRes.Payment) obj).getReceipt() != null &&
                                    ((CPayServiceRes.Payment) obj).getReceipt().getRows() != null &&
                                    ((CPayServiceRes.Payment) obj).getReceipt().getRows().size() > 0) {
                                    syncReceipt(obj);
                            }

                            // On success the wait dialog is closed and the activity ends; on failure
                            // the OK button does it.
                            if (success) {
                                progressDialog.dismiss();
                                finish();
                            }
                        }
                    });
                    // Starts the card payment for the converted amount; completion is reported
                    // through the callback installed above.
                    PaymentActivity.app2Payment.payCard(this, importoLong);
                } catch (Exception ex) {
                    // If starting the payment throws, the activity closes without showing any
                    // message.
                    progressDialog.dismiss();
                    finish();
                }
            }
        } else {
            // Operators with the flag off get only this toast, although a payment object was
            // already created above.
            Toast.makeText(context, getString(R.string.operatorBlock), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pressed view's tag chooses the action and must be a non-null String, or the comparisons
     * throw. Any tag other than "m" or "x" is appended as typed, and then the whole text is
     * reformatted.
     */
    public void clickTastierino(View view) {
        // hide keyboard
        hideKeyboard();

        String tmp2 = ((EditText) findViewById(R.id.txt_custompay_importo)).getText().toString();
        String tmp = (String) view.getTag();

        if (tmp.equals("m") == true)   // Cancello ultimo numero
        {
            // Deletion on an empty field is ignored. Deleting from "5,37" gives "5,3", which
            // formatValueRecharge turns back into "0,53".
            if (!tmp2.equals("")) {
                tmp2 = tmp2.substring(0, tmp2.length() - 1);
                tmp2 = formatValueRecharge(tmp2);
                ((EditText) findViewById(R.id.txt_custompay_importo)).setText(tmp2);
            }
        } else if (tmp.equals("x") == true)    // reset totale
        {
            ((EditText) findViewById(R.id.txt_custompay_importo)).setText("");
        } else {
            // Example: "0,53" plus "7" gives "0,537", which is reformatted to "5,37".
            tmp2 = tmp2 + tmp;
            tmp2 = formatValueRecharge(tmp2);
            ((EditText) findViewById(R.id.txt_custompay_importo)).setText(tmp2);
        }

        EditText inputEditText = (findViewById(R.id.txt_custompay_importo));
        inputEditText.requestFocus();
        inputEditText.setCursorVisible(true);
        // Keeps the cursor after the last character, so the next change shows at the end.
        inputEditText.setSelection(inputEditText.getText().toString().length());
    }

    /**
     * Casts without checking, so callers must pass a CPayServiceRes.Payment. A result code of 0
     * sets RESULT_OK. Any other code is decoded by ErrorManager and shown in a long toast with the
     * payment-phase label, the code and the decoded text, and the result is left as it was.
     */
    private void syncReceipt(Object receipt) {
        if(receipt != null) {
            CPayServiceRes.Payment payment = (CPayServiceRes.Payment) receipt;
            int esito = NETCommunication.syncCustomPayReceipt(payment.getReceipt());

            if (esito == 0) {
                // Scontrino sincronizzato
                setResult(RESULT_OK);
            } else {
                // Messaggio di errore
                String errore = ErrorManager.decodeError(this, esito);
                Toast.makeText(this, String.format(getString(R.string.sync_error), getString(R.string.paymentPhase), esito, errore), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the text with two decimals after a comma, so each new digit enters at the right.
     * Input of 11 or more characters is returned unchanged. Traced from empty: "5" gives "0,05";
     * "0,053" starts with "0,0" and gives "0,53"; "0,537" loses its separators and leading zero to
     * "537" and becomes "5,37"; "5,372" becomes "53,72".
     */
    public String formatValueRecharge(String strAmount) {
        if (strAmount.length() < 11) {
            if (strAmount.length() <= 1) {
                strAmount = "0,0" + strAmount;
            } else if (strAmount.length() == 3 && strAmount.charAt(1) == ',') {
                strAmount = strAmount.replace(",", "");
                strAmount = strAmount.replace(".", "");
                strAmount = "0," + strAmount;
            } else if (strAmount.length() >= 2) {
                if (strAmount.startsWith("0,0") || strAmount.startsWith("0.0"))
                    strAmount = "0," + strAmount.substring(3, strAmount.length());
                else {
                    strAmount = strAmount.replace(",", "");
                    strAmount = strAmount.replace(".", "");
                    // Drops one leading zero so the comma can move left. A two-digit run without
                    // one gets a zero prefix, so "12" becomes "0,12".
                    if (strAmount.startsWith("0") || strAmount.startsWith("0")) {
                        strAmount = strAmount.substring(1);
                    } else {
                        if (strAmount.length() == 2)
                            strAmount = "0" + strAmount;
                    }
                    // Puts the comma before the last two digits, e.g. "5372" becomes "53,72".
                    strAmount = strAmount.substring(0, strAmount.length() - 2) + "," + strAmount.substring(strAmount.length() - 2);
                }
            } else strAmount = "";
        }

        return strAmount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The transparent background leaves only the layout drawn over the screen below.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custompay);
        // Touching outside the window does not close it; only the cancel button, the result
        // callback or a payment error does.
        setFinishOnTouchOutside(false);

        ((Button) findViewById(R.id.button_custompay_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hide keyboard
                hideKeyboard();

                finish();
            }

        });
    }
}

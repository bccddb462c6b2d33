/*
 * Holds integer codes for action types and response results, and builds a VIEW intent for the
 * catch URI that carries the action and amount as a small JSON extra. Instances carry one parsed
 * action with its amount, error text and Cb2ResponseKUS response.
 */
package com.custom.android.app2pay.dao;

import android.content.Intent;
import android.net.Uri;

public class InputAction {
    public static final int ACTION_TYPE_INIT = 0;
    public static final int ACTION_TYPE_PAY = 1;
    public static final int ACTION_TYPE_CLOSING = 2;
    public static final int ACTION_TYPE_FDLL = 3;
    public static final int ACTION_TYPE_STATUS = 4;
    public static final int ACTION_TYPE_FAKEPAYMENT = 5;
    public static final int ACTION_TYPE_FAKEPAYMENT_ERROR = 6;
    /**
     * Default for actionType, marking that no action was set.
     */
    public static final int ACTION_TYPE_NODATA = -1;

    public static final int REQUEST_CODE_POS = 12345;

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_KO = -1;

    public static final String URISCHEME_CATCH = "myredirecturl://execute";
    public static Intent getPosIntentUri(int actionType) {
        return getPosIntentUri(actionType, 0);
    }

    /**
     * Both values go into the JSON as quoted strings, e.g. actionType 1 and amount 1500 give
     * {"actionType":"1","amount":"1500"}. The data rides in the "jsonData" extra, not in the URI.
     */
    public static Intent getPosIntentUri(int actionType, long amount) {
        Uri uri = Uri.parse(URISCHEME_CATCH);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("jsonData", "{\"actionType\":\"" + actionType + "\",\"amount\":\"" + amount + "\"}");
        return intent;
    }


    /**
     * Starts empty rather than null, so it can be read before any error is set.
     */
    public String errorDesc = "";
    public Cb2ResponseKUS response;

    public int actionType = ACTION_TYPE_NODATA;
    public long amount = 0;

    public int getActionType() {
        return actionType;
    }

    public long getAmount() {
        return amount;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Cb2ResponseKUS getResponse() {
        return response;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setResponse(Cb2ResponseKUS response) {
        this.response = response;
    }
}

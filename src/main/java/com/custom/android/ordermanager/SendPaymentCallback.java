/*
 * Single-method callback that hands a JSON payload string to its implementer.
 */
package com.custom.android.ordermanager;

public interface SendPaymentCallback {
    void callback(String jsonPayload);
}

/*
 * Runnable that holds a payment callback and a text. When run, it passes the callback, with null
 * as the second argument, to PaymentSyncThread.notifyCallback.
 */
package unnamed;

import com.custom.android.multikus.PagamentiActivity.PaymentSyncThread;
import com.custom.android.ordermanager.SendPaymentCallback;

public final class PaymentRunnable implements Runnable {
    public final SendPaymentCallback callback;
    public final String payText;

    public PaymentRunnable(SendPaymentCallback sendPaymentCallback, String payText) {
        this.callback = sendPaymentCallback;
        this.payText = payText;
    }

    @Override
    public final void run() {
        PaymentSyncThread.notifyCallback(this.callback, null);
    }
}

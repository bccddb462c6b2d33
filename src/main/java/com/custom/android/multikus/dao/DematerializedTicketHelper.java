/*
 * Holds endpoint and credential settings plus one static lock object shared by every instance.
 * waitThenDismiss shows a progress dialog, then parks a background thread on that lock until other
 * code calls notify or notifyAll on it. Only then is the dialog dismissed on the UI thread. The
 * context given to the constructor must be an Activity for that last step.
 */
package com.custom.android.multikus.dao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.custom.android.multikus.CustomDialogs;
import com.custom.android.ordermanager.R;

public class DematerializedTicketHelper {
    public static final String DEMA_SET_URL = "https://www.posvendor.example/api/telemetryBIServices/v1/setTempDocDem.php";
    public static final String DEMA_SET_URL_TEST = "https://test.posvendor.example/api/telemetryBIServices/v1/setTempDocDem.php";
    public static final int maxAttempts = 10;
    public static String DEMA_URL = "https://www.posvendor.example/api/telemetryBIServices/v1/updateTempDocDem.php";
    public static String DEMA_URL_TEST = "https://test.posvendor.example/api/telemetryBIServices/v1/updateTempDocDem.php";
    public static String DEMA_USER = "DEMA_USER_PLACEHOLDER";
    public static String DEMA_PWS = "DEMA_PASSWORD_PLACEHOLDER";
    public static Object demaWaitLock = new Object();
    public Context context;

    public DematerializedTicketHelper(Context context) {
        this.context = context;
    }

    /**
     * This method and getDemaWaitMtx return the same lock, so waiters and notifiers may use either
     * one.
     */
    public static Object getWaitLock() {
        return demaWaitLock;
    }

    public static Context contextOf(DematerializedTicketHelper dematerializedTicketHelper) {
        return dematerializedTicketHelper.context;
    }

    public static Object getDemaWaitMtx() {
        return demaWaitLock;
    }

    public final void waitThenDismiss() {
        final Dialog dialog = CustomDialogs.createProgressBar(context, context
                .getString(R.string.waitingLabel), false);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait() must run while holding the lock's monitor, otherwise it throws
                // IllegalMonitorStateException; waiting releases the monitor until the thread is
                // notified.
                synchronized(DematerializedTicketHelper.getDemaWaitMtx()) {
                    try {
                        DematerializedTicketHelper.getDemaWaitMtx().wait();
                    } catch (InterruptedException e){
                        // An interrupt ends the thread with this exception and leaves the dialog
                        // showing.
                        throw new RuntimeException(e);
                    }
                    ((Activity)contextOf(DematerializedTicketHelper.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        t.start();
    }

}

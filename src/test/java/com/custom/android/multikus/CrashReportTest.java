/*
 * Checks the crash path. After login installs an ExceptionHandler as the default
 * uncaught-exception handler, an error thrown on another thread opens AnotherActivity with the
 * error text, and its send button hands that same text to a mail chooser.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import org.junit.Test;

import java.security.Permission;

/** An uncaught error, once the register's login installed its handler, opens the crash report with the error. */
public class CrashReportTest extends CassaTestBase {

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtErrorOpensTheReportWithTheError() throws Exception {
        login(RESPONSABILE);
        ExceptionHandler handler = (ExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
        // The handler ends the process after starting the report; here the exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, including setting the manager
            // back to null in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception escapes the thread's run, so the default handler receives it. join
            // waits until the handler has run and its exit has been stopped.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("conto non trovato");
            });
            worker.start();
            worker.join();
        } finally {
            System.setSecurityManager(null);
        }
        // handler.activity is the activity the handler started the report from, so the report
        // intent is read off it.
        Intent report = started(handler.activity);
        assertEquals(AnotherActivity.class.getName(), report.getComponent().getClassName());
        AnotherActivity screen = open(AnotherActivity.class, report);
        String error = ((TextView) screen.findViewById(R.id.txtErrore)).getText().toString();
        // The text starts with the exception's class and message, as its toString gives them.
        assertTrue(error, error.startsWith("java.lang.IllegalStateException: conto non trovato"));

        screen.findViewById(R.id.btnsendmail).performClick();
        Intent chooser = started(screen);
        // The send button offers a chooser, and the mail intent inside it carries the report text
        // unchanged.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(error, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}

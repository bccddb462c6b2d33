/*
 * Tests three home-screen features of the waiter app: sending a message to a kitchen department,
 * the notification list, and the spooler's pending operations. The helper home() logs in as ADMIN
 * and, only when a test has started the station, syncs first. So the message test goes through the
 * station, while the other two work on the local database alone. Notifications are inserted
 * straight into the database, and pending work is queued through NETCommunication.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.database.KitchenMsg;
import com.custom.android.database.KomNotification;
import com.custom.android.terminal.TerminalServiceRule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's kitchen message, kitchen notifications and pending operations. */
public class KitchenMessageNotificationsPendingTest extends AppTestBase {

    @Rule
    public TerminalServiceRule spooler = new TerminalServiceRule();

    @After
    public void stopSpooler() {
        // Run after each test, so that the next test's first tap on the home screen is not
        // swallowed by the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // MainActivity's one-tap-a-second guard
    }

    @Test
    public void messageToTheKitchenReachesTheStation() throws Exception {
        startStation();
        MainActivity main = home();
        main.findViewById(R.id.buttonMsgOrders).performClick();
        SendMsgKitchenActivity msg = open(SendMsgKitchenActivity.class, started(main));
        ListView departments = msg.findViewById(R.id.listViewDepartment);
        assertEquals(2, departments.getCount()); // Primi, Bevande: department 1 is never a destination
        // The test finds the Bevande row by its description instead of assuming the order of the
        // two rows.
        int bevande = msg.departments.get(0).getDescription().equals("Bevande") ? 0 : 1;
        departments.performItemClick(departments.getChildAt(bevande), bevande, 3);
        assertEquals("Bevande", ((TextView) msg.findViewById(R.id.textViewMsgKitchenTitle)).getText().toString());

        EditText text = msg.findViewById(R.id.editTextMsgKitchen);
        // A message of only blanks and newlines is rejected with a toast, and the field is
        // cleared.
        text.setText(" \n ");
        msg.findViewById(R.id.buttonSendMsgKitchenConfirm).performClick();
        assertEquals(msg.getString(R.string.msgKitchenEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());

        text.setText("Tavolo 3: più acqua! <subito>");
        msg.findViewById(R.id.buttonSendMsgKitchenConfirm).performClick();
        assertTrue(msg.isFinishing());
        // The spooler sends on another thread, so the test polls for up to 20 seconds without
        // idling the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (station.station.received("MSG").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        JsonObject sent = JsonParser.parseString(station.station.received("MSG").get(0).body).getAsJsonObject();
        assertEquals(3, sent.get("selectedDep").getAsInt());
        // The angle brackets are removed from the text, while the accented letter and the other
        // punctuation are kept.
        assertEquals("Tavolo 3: più acqua! subito", sent.get("textNota").getAsString());
    }

    @Test
    public void notificationsAreMarkedReadAndDeletedAll() throws Exception {
        MainActivity main = home();
        notification("Chiamata cucina Tavolo 1");
        notification("Tavolo 2 pronto");
        main.findViewById(R.id.buttonNotifyOrders).performClick();
        ViewNotificationActivity list = open(ViewNotificationActivity.class, started(main));
        ListView rows = list.findViewById(R.id.listViewNotifications);
        assertEquals(2, rows.getCount());
        // Tapping the second row marks it read, leaving one of the two unread.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals(1, DAL.getNotificationSize(true)); // unread
        assertTrue(list.notifications.get(1).getRead());

        // Deleting all empties the notification table and closes the screen.
        list.findViewById(R.id.buttonNotificationDelete).performClick();
        assertTrue(list.isFinishing());
        assertEquals(0, DAL.getAllNotifications().size());
    }

    @Test
    public void pendingOperationsAreCountedAndDeleted() throws Exception {
        MainActivity main = home(); // no station: what is queued stays queued
        KitchenMsg queued = new KitchenMsg(2);
        queued.setTextNota("uno");
        // The queued message raises the counter to 1, because with no station the spooler cannot
        // send it.
        NETCommunication.addMsgKitchenToSendList(queued);
        main.findViewById(R.id.buttonPendingOrders).performClick();
        SpoolerOperationActivity pending = open(SpoolerOperationActivity.class, started(main));
        TextView counter = pending.findViewById(R.id.spoolerCounter);
        assertEquals("1", counter.getText().toString());

        pending.findViewById(R.id.buttonDeleteAll).performClick();
        // Answering no keeps the queue, and Refresh reads the count again, so it stays 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        pending.findViewById(R.id.buttonRefresh).performClick();
        assertEquals("1", counter.getText().toString());

        pending.findViewById(R.id.buttonDeleteAll).performClick();
        // Answering yes empties the queue, and the count read after Refresh drops to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pending.findViewById(R.id.buttonRefresh).performClick();
        assertEquals("0", counter.getText().toString());
        assertEquals(pending.getString(R.string.dbResetSpoolerDone), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity home() {
        Intent first = launch();
        spooler.startAsTheSystemDoes();
        LoginActivity login = open(LoginActivity.class, first);
        // Syncs only when the test has started the station; otherwise the login runs against the
        // local data as it is.
        if (station != null) syncAll(login);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        login.findViewById(R.id.buttonLogin).performClick();
        return open(MainActivity.class, started(login));
    }

    private static void notification(String title) {
        // Each notification is saved unread with the current time, so the list opens with both
        // unread.
        KomNotification n = new KomNotification();
        n.setTitle(title);
        n.setText("da Cucina");
        n.setType(2);
        n.setDtime(System.currentTimeMillis());
        DAL.insertNotification(n);
    }
}

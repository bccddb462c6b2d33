/*
 * Drives a logged-in waiter app through kitchen-monitor messages and checks which ones become
 * stored notifications, list rows and a status-bar notification. Each test logs in with the
 * listener service already started. It then sends Message objects that message() builds around one
 * Ticket from ticket(). Every message gets the same reply, whether or not it is shown. The first
 * test polls the DAL for up to ten seconds on a helper thread before it reads the notifications
 * screen.
 */
package com.custom.android.ordermanager;

import static com.custom.android.terminal.TerminalServiceRule.fromKitchenMonitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.kmon.dao.Message;
import com.custom.android.kmon.dao.Ticket;
import com.custom.android.kmon.utils.KMonServerCallback;
import com.custom.android.terminal.TerminalServiceRule;

import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** "Table ready" and "kitchen call" messages from the kitchen monitor (TCP 1792) become the waiter's notifications. */
public class KitchenMonitorNotificationsTest extends AppTestBase {
    /**
     * The rule instance that loggedInWithTheListenerRunning uses to start the service;
     * fromKitchenMonitor is a static helper of the same class.
     */
    @Rule
    public TerminalServiceRule service = new TerminalServiceRule();

    @Test
    public void tableReadyAndKitchenCallReachTheNotificationsScreen() throws Exception {
        MainActivity main = loggedInWithTheListenerRunning();

        // The TICKETS_DONE ticket names operator ADMIN with id 0 and becomes the table-ready row.
        // The KITCHEN_CALL ticket has an empty operator and id -1, yet it is still shown, so the
        // call is not filtered by operator.
        assertEquals("This is my response", fromKitchenMonitor(message(Message.TICKETS_DONE, ticket("ADMIN", 0))));
        assertEquals("This is my response", fromKitchenMonitor(message(Message.KITCHEN_CALL, ticket("", -1))));
        // until() waits on this flag. The thread's loop stops once two notifications are stored or
        // ten seconds pass, so a timeout shows up as a failed list assertion instead of a hang.
        AtomicBoolean stored = new AtomicBoolean();
        new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (DAL.getAllNotifications().size() < 2 && System.currentTimeMillis() < end) SystemClock.sleep(50);
            stored.set(true);
        }).start();
        until(stored::get);

        main.findViewById(R.id.buttonNotifyOrders).performClick();
        ListView list = open(ViewNotificationActivity.class, started(main)).findViewById(R.id.listViewNotifications);
        // populateItems turns the adapter's rows into child views so that getChildAt can read
        // them.
        shadowOf(list).populateItems();
        // A set, because the two rows may come in either order.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textNotificationTitle)).getText().toString());
        // The ready title puts room and table before the string; the call title puts them after
        // it.
        String ready = "Sala Tavolo 1 " + main.getString(R.string.kim_table_ready);
        String call = main.getString(R.string.kim_kitchen_call) + " Sala Tavolo 1";
        assertEquals(new HashSet<>(Arrays.asList(ready, call)), shown);

        // Both messages share one status-bar id, so the bar holds whichever was posted last; the
        // test accepts either title.
        Notification bar = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(KMonServerCallback.KomNotificationId);
        assertTrue(shown.contains(bar.extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void messagesForAnotherWaiterOrOfAnotherTypeAreAnsweredButNotShown() throws Exception {
        MainActivity main = loggedInWithTheListenerRunning();
        // Operator id 2 is a different waiter and TICKETS_TYPE is a type that is not displayed,
        // but both still get the standard reply.
        assertEquals("This is my response", fromKitchenMonitor(message(Message.TICKETS_DONE, ticket("Anna", 2))));
        assertEquals("This is my response", fromKitchenMonitor(message(Message.TICKETS_TYPE, ticket("ADMIN", -1))));
        // An absence can't be awaited, so a fixed half second gives any background storage time to
        // happen before the counts are checked.
        Thread.sleep(500);
        assertEquals(0, DAL.getAllNotifications().size());
        assertNull(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(KMonServerCallback.KomNotificationId));
    }

    /**
     * The order matters: launch yields the login intent, then the service starts as the system
     * would start it, and only then does the login screen open and password 3174 go in.
     */
    private MainActivity loggedInWithTheListenerRunning() {
        Intent toLogin = launch();
        service.startAsTheSystemDoes();
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        login.findViewById(R.id.buttonLogin).performClick();
        return open(MainActivity.class, started(login));
    }

    /**
     * Every ticket uses room Sala and table Tavolo 1, which is where the expected titles get "Sala
     * Tavolo 1".
     */
    private static Ticket ticket(String operator, int idOperator) {
        Ticket t = new Ticket();
        t.setRoom("Sala");
        t.setTable("Tavolo 1");
        t.setOperator(operator);
        t.setIdOperator(idOperator);
        return t;
    }

    /**
     * Wraps the single ticket in a mutable list, sent from the monitor named Cucina.
     */
    private static Message message(int type, Ticket ticket) {
        Message m = new Message();
        m.setTypeMessage(type);
        m.setKmName("Cucina");
        m.setTicketsList(new ArrayList<>(Arrays.asList(ticket)));
        return m;
    }
}

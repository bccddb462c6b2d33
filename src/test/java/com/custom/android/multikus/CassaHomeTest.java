/*
 * Reaches HomeActivity as a cashier does, through the register's floating button and a confirmed
 * alert. It then checks where each home button leads, the settings password, the licence menu
 * item, and a sync that changes the device type. press() waits out a one-second lock after each
 * button, so consecutive presses in one test take effect. The station's catalogue is edited before
 * the sync to drive the restart.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.custom.android.ordermanager.AppRegistrationActivity;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.OptionActivity;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SplashScreenActivity;
import com.custom.android.ordermanager.SpoolerOperationActivity;
import com.custom.android.ordermanager.ViewNotificationActivity;
import com.custom.android.terminal.dao.TerminalClerk;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The register's home screen, reached from the ticket's HOME tool. */
public class CassaHomeTest extends CassaTestBase {

    /**
     * Logs in as RESPONSABILE, taps the floating button and confirms; the register finishes, and
     * the intent it started opens the home screen.
     */
    private HomeActivity home() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        c.findViewById(R.id.rl_floating3).performClick();
        yes(lastAlert());
        assertTrue(c.isFinishing());
        return open(HomeActivity.class, started(c));
    }

    /** Taps a home button and gives the screen it opened, once the button's one-second lock ran out. */
    private static String press(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        Intent next = started(home);
        // Advancing the main looper one second releases the button lock; without it, the next
        // press in the same test would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next.getComponent().getClassName();
    }

    @Test
    public void homeOpensTheScreensOfItsButtonsAndBackTwiceLeaves() throws Exception {
        HomeActivity home = home();
        assertEquals(ViewNotificationActivity.class.getName(), press(home, R.id.buttonNotifyOrders));
        assertEquals(SpoolerOperationActivity.class.getName(), press(home, R.id.buttonPendingOrders));
        assertEquals(LoginActivity.class.getName(), press(home, R.id.buttonChangeOperator));
        // Opening the login from home records HomeActivity, which makes a later login return here.
        assertEquals("HomeActivity", MyContext.oldActivity);
        // The first back only shows a warning toast; the second moves the task to the back.
        home.onBackPressed();
        assertEquals(home.getString(R.string.doubleBackToExit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // Opening the register also finishes the home screen.
        assertEquals(CassaActivity.class.getName(), press(home, R.id.buttonOpenCassa));
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsNeedTheirPasswordAndTheLicenceItemShowsInDemoMode() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.showApplicationOptionsTop).performClick();
        ((EditText) lastAlert().findViewById(R.id.editTextDialogUserInput)).setText("1234");
        // This is the base class's AlertDialog overload of press; the password dialog confirms on
        // its negative button, and the same button then dismisses the wrong-password alert.
        press(lastAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(home.getString(R.string.passwordWrong), message(lastAlert()));
        press(lastAlert(), DialogInterface.BUTTON_NEGATIVE);
        ((EditText) lastAlert().findViewById(R.id.editTextDialogUserInput)).setText("0000");
        // The second attempt with 0000 is confirmed only after the main looper has advanced one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(lastAlert(), DialogInterface.BUTTON_NEGATIVE);
        Intent settings = started(home);
        assertEquals(OptionActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(20, settings.getIntExtra("PREVIOUS_ACTIVITY_ID", 0));

        RoboMenu menu = new RoboMenu(home);
        // The menu is built and prepared by hand on a RoboMenu; in demo mode the licence item is
        // visible, and clicking it opens the registration screen.
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.actionRegisterKeyMainActivity).isVisible());
        shadowOf(home).clickMenuItem(R.id.actionRegisterKeyMainActivity);
        assertEquals(AppRegistrationActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void syncLoadsTheCatalogueAndRestartsWhenTheDeviceTypeChanges() throws Exception {
        HomeActivity home = home();
        // A fourth clerk is added and ConfigType is set to 0 on the station before the sync.
        TerminalClerk luca = new TerminalClerk();
        luca.Id = 4;
        luca.Description = "Luca";
        station.station.catalogue.clerks.add(luca);
        station.station.catalogue.configurations.get(0).Value = "0";
        home.findViewById(R.id.buttonSincronize).performClick();
        // Waits until the home screen finishes itself after the sync.
        until(home::isFinishing);
        assertEquals(SplashScreenActivity.class.getName(), started(home).getComponent().getClassName());
        // The new clerk lands at index 3, after the three synced operators, and the stored
        // ConfigType becomes 0; this device type change is what sends the app back to the splash
        // screen.
        assertEquals("Luca", DAL.getAllOperators().get(3).getDescription());
        assertEquals(0, DAL.getConfigType());
    }
}

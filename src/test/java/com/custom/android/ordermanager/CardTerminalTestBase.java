package com.custom.android.ordermanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.custom.android.AppTestBase;
import com.custom.android.standin.CentralStationCallback;
import com.custom.android.terminal.TerminalServiceRule;

import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The card-terminal screen as the waiter reaches it: login, the home screen's POS tile, the spooler running. */
public abstract class CardTerminalTestBase extends AppTestBase {
    @Rule
    public final TerminalServiceRule spooler = new TerminalServiceRule();
    /** The intent the home screen's POS tile started, to open the screen again. */
    protected Intent posIntent;

    /** Logs in as ADMIN with the given preferences (name, value, ...) and opens the POS tile. */
    protected ViewPosActivity openPos(String... preferences) throws Exception {
        return openPosAs(-1, "3174", preferences);
    }

    /** Same, as the operator at that place in the login list after a catalogue sync (-1: ADMIN, no sync). */
    protected ViewPosActivity openPosAs(int operator, String password, String... preferences) throws Exception {
        startStation();
        Intent login = launch();
        spooler.startAsTheSystemDoes();
        LoginActivity screen = open(LoginActivity.class, login);
        if (operator >= 0) {
            syncAll(screen);
            screen = open(LoginActivity.class, login);
            screen.findViewById(R.id.imageViewOperator).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(operator);
        }
        for (int i = 0; i < preferences.length; i += 2)
            DAL.updateDevicePreference(preferences[i], preferences[i + 1]);
        ((EditText) screen.findViewById(R.id.loginPassword)).setText(password);
        ((Button) screen.findViewById(R.id.buttonLogin)).performClick();
        MainActivity main = open(MainActivity.class, started(screen));
        View tile = main.findViewById(R.id.buttonPos);
        assertTrue(tile.getVisibility() == View.VISIBLE);
        tile.performClick();
        posIntent = started(main);
        return open(ViewPosActivity.class, posIntent);
    }

    /** Installs the other app as the package manager would see it: by package, or handling a URI scheme. */
    public static void install(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        if (scheme != null) {
            ComponentName app = new ComponentName(packageName, packageName + ".A2AActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, filter);
        }
    }

    /** Clicks the payment tile, types the amount on the keypad and confirms it. */
    protected void pay(ViewPosActivity pos, String digits) {
        pos.findViewById(R.id.buttonPosPayment).performClick();
        Intent asked = started(pos);
        InputPriceActivity input = open(InputPriceActivity.class, asked);
        for (char c : digits.toCharArray())
            input.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        input.findViewById(R.id.button_proceed).performClick();
        shadowOf(pos).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Waits until the station has received that many POS receipts (RFPA) and returns the ones it has. */
    protected List<CentralStationCallback.Received> forwarded(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (station.station.received("RFPA").size() < count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return station.station.received("RFPA");
    }

    /** Waits for the warning dialog the screen shows when the operation fails, and returns its message. */
    protected static String warning(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        String title = screen.getString(R.string.warning);
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && title.equals(String.valueOf(shadowOf(d).getTitle())))
                return String.valueOf(shadowOf(d).getMessage());
            Thread.sleep(20);
        }
        return null;
    }

    protected static boolean closedOk(Activity a) {
        return a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK;
    }
}

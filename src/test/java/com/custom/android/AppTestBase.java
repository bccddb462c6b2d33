package com.custom.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.SyncronizeData;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SplashScreenActivity;
import com.custom.android.standin.CentralStationStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: each test starts on a freshly copied database, the stand-in central station runs on
 * 127.0.0.1 (the address the shipped settings give), and screens are started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CentralStationStandIn station;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void freshDatabase() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // DAL and DatabaseHelper keep one connection in statics; a new test has a new data folder.
        DAL.databaseHelper = null;
        setStatic(DatabaseHelper.class, "openCounter", 0);
        setStatic(DatabaseHelper.class, "sqliteDataBase", null);
    }

    @After
    public void stopStation() {
        if (station != null)
            station.stop();
        // The cash register's login installs a handler that ends the process.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    protected CentralStationStandIn startStation() throws Exception {
        station = CentralStationStandIn.start(CentralStationStandIn.DEFAULT_PORT, CentralStationStandIn.DEFAULT_CATALOGUE);
        return station;
    }

    /** Starts the app as the launcher does and returns the intent of the screen it opens. */
    protected static Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the answer screen as the app of that package does: the system names it as the caller. */
    protected static void answerFrom(String app, Class<? extends Activity> screen, Intent answer) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, answer);
        ReflectionHelpers.setField(controller.get(), "mReferrer", app);
        controller.setup();
    }

    /** The screen the activity started last, or null. */
    protected static Intent started(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's cell at that position, laid out once the background loads that refill the grid are in. */
    protected static View cell(GridView grid, int position) {
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            shadowOf(grid).populateItems();
        } while (grid.getChildAt(position) == null && System.currentTimeMillis() < end);
        return grid.getChildAt(position);
    }

    /** Confirms the operator on the cash register's login, types the password on its keypad, logs in. */
    protected static Intent keypadLogin(com.custom.android.multikus.LoginActivity login, String password) {
        login.findViewById(R.id.dialogOperator_button_prime).performClick();
        for (char key : password.toCharArray())
            login.findViewById(android.R.id.content).findViewWithTag(String.valueOf(key)).performClick();
        login.findViewById(R.id.dialogOperator_button).performClick();
        return started(login);
    }

    /** Runs the full sync from the given screen and waits until it reports its end. */
    protected static void syncAll(Activity from) {
        AtomicBoolean done = new AtomicBoolean();
        new SyncronizeData(from).syncronizeAllData((configTypeChanged, operatorRemoved) -> done.set(true));
        until(done::get);
    }

    /** Idles the main looper until the condition holds (background threads post their results to it). */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

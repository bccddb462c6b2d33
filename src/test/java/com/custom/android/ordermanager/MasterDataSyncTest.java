/*
 * Tests the master-data sync that MainActivity's sync button starts, run against the station from
 * startStation() or with no station at all. The success test sets the catalogue's first
 * configuration value to 1 and syncs. It then compares each local table's row count with the size
 * of the catalogue list behind it, and follows the restart through the splash screen. The two
 * failure tests wait for the toast and check which step's name it carries. clickSync idles the
 * main looper past the button guard, and next polls for the screen started from a background
 * thread.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.custom.android.AppTestBase;
import com.custom.android.standin.Catalogue;
import com.custom.android.utils.ErrorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The full sync of the master data from the central station (MainActivity's sync button). */
public class MasterDataSyncTest extends AppTestBase {

    @Test
    public void syncFillsEveryTableAndANewConfigTypeRestartsTheApp() throws Exception {
        startStation();
        Catalogue c = station.station.catalogue;
        // With this value the config type becomes 1 after the sync, and the test expects that to
        // restart the app through SplashScreenActivity.
        c.configurations.get(0).Value = "1";
        MainActivity main = mainScreen();

        clickSync(main);
        // next polls because the restart is started off the main thread.
        Intent restart = next(main);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The database file is opened read-only and separately from DAL, so the counts come
        // straight from what the sync wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("OrderManager.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Pairs of local table name and expected row count. For example, Room must hold as many
        // rows as c.rooms has entries. The assertion message is the table name, so a failure names
        // the table.
        String[][] steps = {{"TableDesk", "" + c.tables.size()}, {"Room", "" + c.rooms.size()}, {"Plu", "" + c.plus.size()},
                {"MenuPlu", "" + c.menuComps.size()}, {"Listini", "" + c.listini.size()}, {"Operator", "" + c.clerks.size()},
                {"DepartmentChange", "" + c.variants.size()}, {"Subpage", "" + c.subPages.size()},
                {"CustomSubpage", "" + c.subPagePlus.size()}, {"Department", "" + c.departments.size()},
                {"Menu", "" + c.menus.size()}, {"Customer", "" + c.customers.size()}, {"BuoniPasto", "" + c.mealVouchers.size()}};
        for (String[] step : steps) {
            assertEquals(step[0], Long.parseLong(step[1]), DatabaseUtils.queryNumEntries(db, step[0]));
        }
        // Only the first option is checked: exactly one DeviceOption row must carry both its
        // Description and its Value.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "DeviceOption", "Description = ? AND Value = ?",
                new String[] {c.options.get(0).Description, c.options.get(0).Value}));
        db.close();
        // The configuration value set above is read back as the config type through DAL.
        assertEquals(1, DAL.getConfigType());

        // The restart opens the cash register's login.
        assertEquals(com.custom.android.multikus.LoginActivity.class.getName(),
                shadowOf(open(SplashScreenActivity.class, restart)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationDownShowsTheErrorOfTheFirstStepAndSkipsTheRest() throws Exception {
        // No startStation here, so every request the sync makes has no station to reach.
        MainActivity main = mainScreen();
        clickSync(main);
        // The loop idles the main looper so posted toasts can appear, and gives up after thirty
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Each failing step overwrites the message: the first step's name tells that no later step ran.
        assertEquals(String.format(main.getString(R.string.sync_error), main.getString(R.string.downloadTableDeskProgress), 21,
                ErrorManager.decodeError(main, 21)), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DAL.getAllRooms().size());
    }

    @Test
    public void aStepThatFailsFailsTheSyncThoughTheLaterStepsWork() throws Exception {
        startStation();
        // Only the rooms step can fail now. The expected toast names the room step with code 6,
        // which shows that later steps succeeding does not clear an earlier failure.
        station.station.catalogue.rooms = null; // the station can't give its rooms
        MainActivity main = mainScreen();
        clickSync(main);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.format(main.getString(R.string.sync_error), main.getString(R.string.downloadTableRoomProgress), 6,
                ErrorManager.decodeError(main, 6)), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Logs in with password 3174 without starting any service and returns the main screen the
     * login starts.
     */
    private MainActivity mainScreen() {
        LoginActivity login = open(LoginActivity.class, launch());
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        login.findViewById(R.id.buttonLogin).performClick();
        return open(MainActivity.class, started(login));
    }

    /** The button stays guarded for a second after a click (MainActivity.navigationInProgress is static). */
    private static void clickSync(MainActivity main) {
        main.findViewById(R.id.buttonSincronize).performClick();
        // Advancing the main looper by that second runs the work the click posted and lets the
        // guard expire before any later click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the screen the activity starts from a background thread. */
    private static Intent next(MainActivity from) throws InterruptedException {
        // A thirty-second limit: if nothing was started by then, assertNotNull fails instead of
        // the loop spinning forever.
        long end = System.currentTimeMillis() + 30000;
        Intent i;
        while ((i = started(from)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(i);
        return i;
    }
}

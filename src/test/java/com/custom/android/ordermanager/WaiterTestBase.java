package com.custom.android.ordermanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.custom.android.AppTestBase;
import com.custom.android.database.Department;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.dao.TerminalOptions;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The waiter's way in: the app started, ADMIN syncs the catalogue, then a waiter of the catalogue logs in. */
public abstract class WaiterTestBase extends AppTestBase {
    @Rule
    public TerminalServiceRule spooler = new TerminalServiceRule();

    @Before
    public void noRoomChosenYet() {
        MyContext.SELECTED_ROOM_ID = null;
    }

    /** Sets a station option (as its back office would) before the sync hands it out. */
    protected void stationOption(String name, String value) {
        TerminalOptions option = new TerminalOptions();
        option.Description = name;
        option.Value = value;
        station.station.catalogue.options.removeIf(o -> o.Description.equals(name));
        station.station.catalogue.options.add(option);
    }

    /** The order screen of the table at that position of the first room, opened from the home tile. */
    protected static NewOrderActivity orderScreen(MainActivity home, int table) {
        click(home.findViewById(R.id.buttonNewOrder));
        SelectTableActivity tables = open(SelectTableActivity.class, started(home));
        tapTable(tables, table);
        return open(NewOrderActivity.class, started(tables));
    }

    /** Home screen of the waiter Mario, after ADMIN's full sync, with the spooler service running. */
    protected MainActivity waiterHome() throws Exception {
        if (station == null)
            startStation();
        MainActivity admin = login(open(LoginActivity.class, launch()), "ADMIN", "3174");
        spooler.startAsTheSystemDoes();
        syncAll(admin);
        // ADMIN may not take orders: its order tiles are off.
        assertFalse(admin.findViewById(R.id.buttonNewOrder).isEnabled());
        click(admin.findViewById(R.id.buttonChangeOperator));
        return login(open(LoginActivity.class, started(admin)), "Mario", "1111");
    }

    protected static MainActivity login(LoginActivity screen, String operator, String password) {
        click(screen.findViewById(R.id.spinnerUserTxtView));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(LoginActivity.getOperatorNames().indexOf(operator));
        ((EditText) screen.findViewById(R.id.loginPassword)).setText(password);
        click(screen.findViewById(R.id.buttonLogin));
        return open(MainActivity.class, started(screen));
    }

    /** A tap: only an enabled view takes it; then the home screen's one-second tap guard runs out. */
    protected static void click(View v) {
        assertTrue("disabled", v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the table at that position of the grid. */
    protected static void tapTable(SelectTableActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.tablesgridview);
        grid.performItemClick(cell(grid, position), position, 0);
        until(() -> !grid.isEnabled()); // the table's status is fetched in the background first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tapped table's highlight
    }

    /** Taps an article of the catalogue tree of the order screen. */
    protected static void tapArticle(NewOrderActivity screen, String article) {
        ExpandableListView tree = screen.findViewById(R.id.listViewDepartment);
        for (int g = 0; g < NewOrderActivity.departments.size(); g++) {
            Department d = NewOrderActivity.departments.get(g);
            for (int c = 0; c < d.PluList.size(); c++) {
                if (d.PluList.get(c).getDescription().equals(article)) {
                    tree.expandGroup(g);
                    tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        fail("not in the catalogue tree: " + article);
    }
}

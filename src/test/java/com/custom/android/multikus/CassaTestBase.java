package com.custom.android.multikus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.AppTestBase;
import com.custom.android.database.Order;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.standin.Catalogue;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.dao.TerminalOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The cash register as the app opens it: the station configures the device as a register (ConfigType 1), the
 * catalogue is synced, the operator logs in on the keypad and the login starts the ticket screen.
 */
public abstract class CassaTestBase extends AppTestBase {
    /** Places in the login list after the sync. */
    static final int MARIO = 0, ANNA = 1, RESPONSABILE = 2;

    @Rule
    public TerminalServiceRule spooler = new TerminalServiceRule();

    @Before
    public void registerStatics() {
        CassaActivity.selectedListino = 1;
        CassaActivity.selectedItemIndex = -1;
        HomeActivity.clickInProgress = false;
        // The register's dialogs size themselves from the activity's display (Context.getDisplay).
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void registerDone() {
        System.clearProperty("robolectric.createActivityContexts");
        if (CassaActivity.instance != null && CassaActivity.instance.happyHourThread != null)
            CassaActivity.instance.happyHourThread.interrupt();
    }

    /** The station set up for a register; the test may change its catalogue before the sync. */
    protected Catalogue registerStation() throws Exception {
        startStation();
        station.station.catalogue.configurations.get(0).Value = "1";
        return station.station.catalogue;
    }

    protected static void option(Catalogue c, String name, String value) {
        c.options.removeIf(o -> o.Description.equals(name));
        TerminalOptions o = new TerminalOptions();
        o.Description = name;
        o.Value = value;
        c.options.add(o);
    }

    /** Syncs, logs in as the operator at that place of the list and returns the intent the login starts. */
    protected Intent login(int operator) throws Exception {
        if (station == null)
            registerStation();
        syncAll(open(com.custom.android.ordermanager.LoginActivity.class, launch()));
        Intent toLogin = launch();
        spooler.startAsTheSystemDoes();
        LoginActivity login = open(LoginActivity.class, toLogin);
        login.findViewById(R.id.dialogOperator_buttonOpe).performClick();
        shadowOf(lastAlert()).clickOnItem(operator);
        return keypadLogin(login, login.selectedOperator.getPassword());
    }

    protected CassaActivity cassa(int operator) throws Exception {
        return open(CassaActivity.class, login(operator));
    }

    /** Keys of the register's keypad, by their tags. */
    protected static void keys(CassaActivity c, String... tags) {
        for (String tag : tags)
            c.findViewById(R.id.tastierinoCutom).findViewWithTag(tag).performClick();
        idle();
    }

    /** Taps the article's tile on the grid. */
    protected static void tap(CassaActivity c, String article) {
        GridView grid = CassaActivity.pluGrid;
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.flat_plu_nome)).getText().toString().equals(article)) {
                tile.findViewById(R.id.flat_plu_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + article);
    }

    /** Taps a tool of the tools panel (the Fn key opens it). */
    protected static void tool(CassaActivity c, int label) {
        if (!c.fnPanelOpen)
            c.findViewById(R.id.buttonTastierinoFn).performClick();
        RecyclerView tools = c.findViewById(R.id.rv_kp_tools);
        int i = 0;
        while (CassaActivity.toolsAdapter.getItems().get(i).getDescription() != label)
            i++;
        tools.scrollToPosition(i);
        idle();
        tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_kp_tools_item).performClick();
        idle();
    }

    /** The ticket as "description quantityxprice" lines. */
    protected static String ticket(CassaActivity c) {
        StringBuilder sb = new StringBuilder();
        for (Order o : c.orders)
            sb.append(o.getDescription()).append(' ').append(o.getMultiplier()).append('x').append(o.Price).append('\n');
        return sb.toString();
    }

    protected static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void yes(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Rows sent to a table through the spooler, as the table map sends them, once the station holds them. */
    protected void onTable(int table, Order... rows) throws Exception {
        for (Order o : rows)
            o.setTableId(table);
        NETCommunication.addOrdersToOrderToSendList(Arrays.asList(rows));
        until(() -> station.station.ordersOf(table).size() == rows.length);
    }

    protected static Order row(String article, int plu, double price) {
        Order o = new Order(0, article, 1, 1.0, plu, 0, "", "", false, 0, false, false);
        o.Price = price;
        return o;
    }
}

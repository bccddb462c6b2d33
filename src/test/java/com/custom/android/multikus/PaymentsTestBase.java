package com.custom.android.multikus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.standin.CentralStationCallback;
import com.custom.android.terminal.TerminalClientManager;
import com.custom.android.terminal.TerminalClientService;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalPayment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * The cash register's payments as the app reaches them: the station makes the device a register (ConfigType 1), the
 * handheld login syncs, the restart opens the register login, Mario types his password; another terminal has put
 * rows on a table, the register opens it from the table map and its payment button opens the payment screen.
 */
public abstract class PaymentsTestBase extends AppTestBase {
    private ServiceController<TerminalClientService> spooler;

    @Before
    public void registerStatics() {
        CassaActivity.selectedListino = 1;
        // An activity is a visual context on a device: the customer list sizes itself on its display.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void stopSpooler() {
        if (spooler != null)
            spooler.destroy();
        TerminalClientManager.instance = null;
        TerminalClientManager.main_context = null;
    }

    /** Mario's register with these device preferences (name, value, ...), the spooler running as the system starts it. */
    protected CassaActivity register(String... preferences) throws Exception {
        startStation();
        station.station.catalogue.configurations.get(0).Value = "1";
        Intent handheld = launch();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        spooler = Robolectric.buildService(TerminalClientService.class, service).create().startCommand(0, 1);
        syncAll(open(com.custom.android.ordermanager.LoginActivity.class, handheld));
        for (int i = 0; i < preferences.length; i += 2)
            DAL.updateDevicePreference(preferences[i], preferences[i + 1]);
        return open(CassaActivity.class, keypadLogin(open(LoginActivity.class, launch()), "1111"));
    }

    protected static TerminalBaseOrderItem row(int id, String description, double price) {
        TerminalBaseOrderItem row = new TerminalBaseOrderItem();
        row.Id = id;
        row.Description = description;
        row.Price = price;
        row.Quantity = 1;
        row.Listino = 1;
        return row;
    }

    /** Another terminal puts these rows on a table (C_ORD). */
    protected void tableOrders(int table, TerminalBaseOrderItem... rows) {
        StringBuilder body = new StringBuilder();
        for (TerminalBaseOrderItem row : rows) {
            row.Table = table;
            body.append(row.toLineBuffer());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        station.station.dsk_wrblk("1.00-C_ORD", bytes, 0, bytes.length, null, 0, 0);
    }

    /** The table at that place of the first room's map, opened in the register from its popup. */
    protected static CassaActivity openTable(CassaActivity register, int position) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the buttons' guard after the last use
        register.findViewById(R.id.ButtonTavoli).performClick();
        TavoliActivity map = open(TavoliActivity.class, started(register));
        Dialog wait = ShadowDialog.getLatestDialog();
        until(() -> wait == null || !wait.isShowing());
        GridView grid = map.findViewById(R.id.gridView1);
        shadowOf(grid).populateItems();
        grid.getChildAt(position).performClick();
        PopupMenuTable popup = open(PopupMenuTable.class, started(map));
        until(() -> !popup.orders.isEmpty());
        popup.findViewById(R.id.button_popup_apri).performClick();
        return open(CassaActivity.class, started(popup));
    }

    /** The payment screen, opened by the ticket's payment button. */
    protected static PagamentiActivity payments(CassaActivity cassa) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        cassa.findViewById(R.id.ButtonPagamenti).performClick();
        return open(PagamentiActivity.class, started(cassa));
    }

    /** The payment keypad's keys, by their tags. */
    protected static void keys(PagamentiActivity p, String... tags) {
        View pad = p.findViewById(R.id.pagamenti_DxSide_Tastierino);
        for (String tag : tags)
            pad.findViewWithTag(tag).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text (the layouts give some buttons no id). */
    protected static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void click(Activity a, String text) {
        byText(a.getWindow().getDecorView(), text).performClick();
    }

    /** The n-th payment (C_FRPAY) the station has received, once it has. */
    protected TerminalPayment paid(int n) throws InterruptedException {
        until(() -> received("FRPAY").size() > n);
        return TerminalPayment.fromLineBuffer(received("FRPAY").get(n).body);
    }

    protected List<CentralStationCallback.Received> received(String cmd) {
        return station.station.received(cmd);
    }

}

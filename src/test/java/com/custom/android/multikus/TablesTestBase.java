package com.custom.android.multikus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.custom.android.AppTestBase;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalRoom;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cash register's way to its tables: a fresh install syncs from the handheld login, the station's ConfigType 1
 * makes the restart open the cash-register login, Mario logs in and the tables button opens the map.
 */
public abstract class TablesTestBase extends AppTestBase {
    @Rule
    public TerminalServiceRule spooler = new TerminalServiceRule();

    @Before
    public void noRoomYet() {
        MyContext.SELECTED_ROOM_ID = null;
    }

    protected static TerminalOptions option(String name, String value) {
        TerminalOptions o = new TerminalOptions();
        o.Description = name;
        o.Value = value;
        return o;
    }

    /** The cash register of Mario, on the station's data (with a takeaway room 999) and these local options. */
    protected CassaActivity cash(TerminalOptions... options) throws Exception {
        startStation();
        station.station.catalogue.configurations.get(0).Value = "1";
        TerminalRoom delivera = new TerminalRoom();
        delivera.Id = 999;
        delivera.Description = "Delivera";
        station.station.catalogue.rooms.add(delivera);
        Intent handheld = launch();
        spooler.startAsTheSystemDoes();
        syncAll(open(com.custom.android.ordermanager.LoginActivity.class, handheld));
        DAL.insertOptionsList(List.of(options));
        return open(CassaActivity.class, keypadLogin(open(LoginActivity.class, launch()), "1111"));
    }

    /** The table map opened by the tables button of the cash register, once the station has answered. */
    protected static TavoliActivity map(CassaActivity cash) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button's guard after the last use
        cash.findViewById(R.id.ButtonTavoli).performClick();
        return settled(open(TavoliActivity.class, started(cash)));
    }

    /** Waits until the screen's round trip to the station (its waiting dialog) is over. */
    protected static <T> T settled(T screen) throws Exception {
        Dialog wait = ShadowDialog.getLatestDialog();
        until(() -> wait == null || !wait.isShowing());
        return screen;
    }

    /** The cell of the grid at that position (the current room's tables in view order). */
    protected static View cell(TavoliActivity map, int position) {
        return cell((GridView) map.findViewById(R.id.gridView1), position);
    }

    protected static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /** Another terminal puts articles at 5.00 for two covers on a table (C_ORD); "--" is a course separator. */
    protected void otherTerminalOrders(int table, int course, String... articles) {
        StringBuilder body = new StringBuilder();
        for (String article : articles) {
            TerminalBaseOrderItem row = new TerminalBaseOrderItem();
            row.Id = article.equals("--") ? 0 : 1;
            row.IsSegue = article.equals("--") ? 1 : 0;
            row.Description = article;
            row.Quantity = 1;
            row.Price = 5;
            row.Table = table;
            row.copertiOb = 2;
            row.CustomSegue = course;
            body.append(row.toLineBuffer());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        station.station.dsk_wrblk("1.00-C_ORD", bytes, 0, bytes.length, null, 0, 0);
    }

    /** The popup of the table at that position of the map, opened by a tap, with the table's orders loaded. */
    protected static PopupMenuTable popup(TavoliActivity map, int position) throws Exception {
        cell(map, position).performClick();
        PopupMenuTable popup = open(PopupMenuTable.class, started(map));
        until(() -> !popup.orders.isEmpty());
        return popup;
    }

    /** The bodies of the requests of that name the station has received. */
    protected List<String> received(String cmd) {
        List<String> bodies = new ArrayList<>();
        for (com.custom.android.standin.CentralStationCallback.Received r : station.station.received(cmd))
            bodies.add(r.body);
        return bodies;
    }

}

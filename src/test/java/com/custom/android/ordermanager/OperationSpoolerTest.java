package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.custom.android.AppTestBase;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;

import org.junit.Rule;
import org.junit.Test;

import java.time.Duration;

/** The spooler: queued operations go to the central station and leave the queue once it acknowledges them. */
public class OperationSpoolerTest extends AppTestBase {
    @Rule
    public TerminalServiceRule service = new TerminalServiceRule();

    @Test
    public void anOrderStaysQueuedWhileTheStationIsDownAndGoesOutWhenItIsBack() throws Exception {
        startStation();
        Intent toLogin = launch();
        service.startAsTheSystemDoes();
        LoginActivity login = open(LoginActivity.class, toLogin);
        syncAll(login);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        login.findViewById(R.id.buttonLogin).performClick();
        MainActivity main = open(MainActivity.class, started(login));
        main.findViewById(R.id.buttonNewOrder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SelectTableActivity tables = open(SelectTableActivity.class, started(main));
        GridView grid = tables.findViewById(R.id.tablesgridview);
        until(() -> grid.getCount() > 0);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        NewOrderActivity order = open(NewOrderActivity.class, started(tables));
        ExpandableListView departments = order.findViewById(R.id.listViewDepartment);
        departments.expandGroup(0);
        shadowOf(departments).populateItems();
        departments.performItemClick(departments.getChildAt(1), 1, 0);

        station.stop();
        order.findViewById(R.id.buttonSendNewOrder).performClick();
        Thread.sleep(1500);
        assertEquals(1, DAL.countSpoolerOperation());

        startStation();
        until(() -> DAL.countSpoolerOperation() == 0);
        assertEquals(1, station.station.received("ORD").size());
        TerminalBaseOrderItem sent = TerminalBaseOrderItem.fromLineBuffer(station.station.received("ORD").get(0).body);
        assertEquals(1, sent.Table);
        assertEquals(1, sent.Id);
    }
}

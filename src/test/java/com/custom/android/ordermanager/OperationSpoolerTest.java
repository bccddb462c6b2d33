package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;

import com.custom.android.terminal.dao.TerminalBaseOrderItem;

import org.junit.Test;

/** The spooler: queued operations go to the central station and leave the queue once it acknowledges them. */
public class OperationSpoolerTest extends WaiterTestBase {
    @Test
    public void anOrderStaysQueuedWhileTheStationIsDownAndGoesOutWhenItIsBack() throws Exception {
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        tapArticle(order, "Bruschetta");

        station.stop();
        order.findViewById(R.id.buttonSendNewOrder).performClick();
        until(() -> DAL.countSpoolerOperation() == 1);
        Thread.sleep(1500); // the spooler's tries fail meanwhile
        assertEquals(1, DAL.countSpoolerOperation());

        startStation();
        until(() -> DAL.countSpoolerOperation() == 0);
        assertEquals(1, station.station.received("ORD").size());
        TerminalBaseOrderItem sent = TerminalBaseOrderItem.fromLineBuffer(station.station.received("ORD").get(0).body);
        assertEquals(1, sent.Table);
        assertEquals(1, sent.Id);
    }
}

/*
 * Drives the register's table map end to end under Robolectric. Each test builds a register
 * through the base class, lets other terminals place rows on the station or lock tables, then taps
 * through the map, a cell's popup and the dialogs that follow. It checks either what the map shows
 * (colours, totals, timers, legend) or what the station received (ORD, DTAB, VCT, PTS, SOLMK). The
 * station is the state shared by register and test. Its messages arrive asynchronously, so tests
 * wait with until before decoding a body, and call settled or idle after clicks so views exist
 * before cells are read.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The cash register's table map: statuses, putting the ticket on a table, opening, moving, courses, pre-bill. */
public class TableMapTest extends TablesTestBase {

    /**
     * Picks a room by clicking the label inside the slider's index-th child, then waits for the
     * map to settle so that later cell lookups read that room's tables.
     */
    private static void room(TavoliActivity map, int index) throws Exception {
        LinearLayout slider = map.findViewById(R.id.saleSlider);
        slider.getChildAt(index).findViewById(R.id.textSaleSlider_textbt).performClick();
        settled(map);
    }

    @Test
    public void ticketRowsGoOnATableAskingCoversAndName() throws Exception {
        // With ChiediNomeTavolo on, a name prompt follows the covers dialog; the test answers it
        // with "Rossi", which comes back as TableName.
        CassaActivity cash = cash(option("ChiediNomeTavolo", "TRUE"));
        cash.clickArticolo(cash.plus.get(0)); // a tap on the article
        TavoliActivity map = map(cash);
        room(map, 1); // Terrazza asks for the covers
        // The first cell of this room is table 4, as the Table of the ORD row shows.
        cell(map, 0).performClick();

        Dialog covers = ShadowDialog.getLatestDialog();
        // Two presses on the more-covers button give the 2 covers asserted as copertiOb below.
        covers.findViewById(R.id.buttonMoreCoperti).performClick();
        covers.findViewById(R.id.buttonMoreCoperti).performClick();
        covers.findViewById(R.id.buttonAssegna).performClick();
        // Lets the assign click run, so the name alert exists before its view is read.
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Rossi");
        press(DialogInterface.BUTTON_POSITIVE);

        // ORD reaches the station asynchronously, so the test waits before decoding the first
        // body.
        until(() -> !received("ORD").isEmpty());
        TerminalBaseOrderItem row = TerminalBaseOrderItem.fromLineBuffer(received("ORD").get(0));
        assertEquals(4, row.Table);
        assertEquals(2, row.copertiOb);
        assertEquals("Rossi", row.TableName);
        assertEquals("Bruschetta", row.Description);
        // Once assigned, the map closes and the register's ticket is empty, because its row now
        // lives on table 4.
        assertTrue(map.isFinishing());
        assertTrue(cash.orders.isEmpty());
    }

    /**
     * Reads the fill of the cell's status shape; getCurrent takes the drawable the background is
     * currently showing.
     */
    private static int colour(View cell) {
        return ((GradientDrawable) cell.findViewById(R.id.underThis).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsCourseColoursTimersTotalsCoversLegendAndRefreshes() throws Exception {
        CassaActivity cash = cash(option("ObbligoCoperto", "TRUE"));
        otherTerminalOrders(1, 0, "Bruschetta");
        otherTerminalOrders(2, 3, "Lasagne", "Acqua naturale");
        // Table 3 has no rows but carries another terminal's lock, which the map shows as red on
        // cell 2 with its timer hidden.
        station.station.lockTable(3, "0a0b0c0d0e0f"); // another terminal holds the free table 3
        TavoliActivity map = map(cash);

        assertEquals(Color.parseColor("#F2C94C"), colour(cell(map, 0))); // occupied, no course yet: course 1
        // Table 2's colour is the same as the legend's third entry checked further down.
        assertEquals(Color.parseColor("#FD9A02"), colour(cell(map, 1)));
        assertEquals(Color.parseColor("#FFE20613"), colour(cell(map, 2)));
        String euro = " " + map.getString(R.string.valuta);
        assertEquals(String.format("%.2f", 10.0) + euro, text(cell(map, 1), R.id.buttonTavoloTextTot));
        assertEquals("2 " + map.getString(R.string.coperto_table), text(cell(map, 1), R.id.buttonTavoloTextPax));
        // The room total is the sum of the table totals: 10.00 on table 2 plus 5.00 on table 1
        // gives 15.00.
        assertTrue(text(map.getWindow().getDecorView(), R.id.textTotSala).endsWith(String.format("%.2f", 15.0) + euro));
        assertEquals(View.INVISIBLE, cell(map, 2).findViewById(R.id.chronometerTavolo).getVisibility());
        Chronometer timer = cell(map, 0).findViewById(R.id.chronometerTavolo);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Calling the tick listener directly formats the elapsed time; the pattern allows anything
        // under ten minutes, followed by one trailing space.
        timer.getOnChronometerTickListener().onChronometerTick(timer); // a tick: the time since the table opened
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:0\\d:\\d\\d "));

        map.findViewById(R.id.textBtLegenda).performClick();
        View legend = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(map.getString(R.string.stato_tavoli_des) + " 3", text(legend, R.id.btnLegenda3));
        assertEquals(Color.parseColor("#FD9A02"), ((GradientDrawable) legend.findViewById(R.id.btnLegenda3).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#CCCCCC"), ((GradientDrawable) legend.findViewById(R.id.btnLegenda5).getBackground()).getColor().getDefaultColor());

        // Freeing table 3 and giving it one row turns it course-1 yellow after refresh, and the
        // room total rises from 15.00 to 20.00.
        station.station.lockTable(3, null);
        otherTerminalOrders(3, 0, "Acqua naturale");
        map.findViewById(R.id.buttonRefresh).performClick();
        settled(map);
        assertEquals(Color.parseColor("#F2C94C"), colour(cell(map, 2)));
        assertTrue(text(map.getWindow().getDecorView(), R.id.textTotSala).endsWith(String.format("%.2f", 20.0) + euro));
    }

    @Test
    public void openingATableLocksItBringsItsOrdersToTheTicketAndClosingFreesIt() throws Exception {
        CassaActivity cash = cash();
        otherTerminalOrders(1, 0, "Bruschetta");
        PopupMenuTable popup = popup(map(cash), 0);
        // Opening the popup by itself takes the lock on table 1.
        assertTrue(station.station.lockOwner(1) != null);

        popup.findViewById(R.id.button_popup_apri).performClick();
        Intent ticket = started(popup);
        // The ticket intent names its source table, so the register loads that table's rows.
        assertEquals(1, ticket.getIntExtra("SOURCE_TABLE_ID", 0));
        CassaActivity tableTicket = open(CassaActivity.class, ticket);
        assertEquals(1, tableTicket.orders.size());
        assertEquals("Bruschetta", tableTicket.orders.get(0).getDescription());

        // Closing the popup releases the lock and finishes it, even though the ticket opened from
        // it stays alive.
        popup.findViewById(R.id.button_popup_close).performClick();
        assertNull(station.station.lockOwner(1));
        assertTrue(popup.isFinishing());

        // A row added on the table ticket goes back to table 1 when the map is opened, so the
        // station ends up with two rows there.
        tableTicket.clickArticolo(tableTicket.plus.get(0)); // one more, straight back onto its table
        map(tableTicket);
        until(() -> station.station.ordersOf(1).size() == 2);
    }

    @Test
    public void splittingATableThenDeletingTheEmptySplit() throws Exception {
        TavoliActivity map = map(cash());
        // Splitting is attempted only once the map reports sync permission.
        until(() -> map.syncPermitted); // 4PERM100 granted
        // A long press plus confirmation splits table 1, adding a fourth table; its position is
        // found by the description "Tavolo 1/1" rather than assumed.
        cell(map, 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> map.tablesAdapter.getCount() == 4);
        settled(map);
        int split = -1;
        for (int i = 0; i < 4; i++)
            if (((TableDesk) map.tablesAdapter.getItem(i)).getDescription().equals("Tavolo 1/1"))
                split = i;
        // The id is kept before deleting, so it can be matched against Id_Table in the DTAB
        // message.
        long id = map.tablesAdapter.getItemId(split);

        // Tapping the empty split offers its deletion.
        cell(map, split).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // Elimina
        until(() -> map.tablesAdapter.getCount() == 3);
        assertEquals(id, TerminalPayment.fromLineBuffer(received("DTAB").get(0)).Id_Table);
    }

    @Test
    public void movingRowsThenMergingTheWholeTable() throws Exception {
        CassaActivity cash = cash(option("ChiediNomeTavolo", "TRUE"));
        otherTerminalOrders(1, 0, "Bruschetta", "Lasagne");
        otherTerminalOrders(2, 0, "Acqua naturale");
        PopupMenuTable popup = popup(map(cash), 0);
        popup.findViewById(R.id.button_popup_sposta).performClick();
        // Only the first listed row, Bruschetta, is chosen, so the move is partial and
        // SEND_FULL_TABLE is false.
        shadowOf((ListView) popup.findViewById(R.id.table_recipe_list)).performItemClick(0);
        popup.findViewById(R.id.button_popup_sposta_ok).performClick();
        Intent moving = started(popup);
        assertFalse(moving.getBooleanExtra("SEND_FULL_TABLE", true));
        TavoliActivity move = settled(open(TavoliActivity.class, moving));

        cell(move, 0).performClick(); // onto the same table
        assertEquals(move.getString(R.string.tableDestinationError), ShadowToast.getTextOfLatestToast());
        cell(move, 2).performClick(); // a free table: its name first
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Festa");
        press(DialogInterface.BUTTON_POSITIVE);
        // A second positive press answers the dialog that follows the name prompt and completes
        // the move.
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> station.station.ordersOf(3).size() == 1);
        // The first line of the VCT body is split off; the row after it carries the name typed for
        // the free table.
        assertEquals("Festa", TerminalBaseOrderItem.fromLineBuffer(received("VCT").get(0).split("\n", 2)[1]).TableName);
        assertEquals("Bruschetta", station.station.ordersOf(3).get(0).Description);
        assertEquals("Lasagne", station.station.ordersOf(1).get(0).Description);
        assertTrue(move.isFinishing());

        // Second pass: select-all moves every remaining row, and choosing the occupied table 2
        // raises the merge warning. Table 1 empties and table 2 holds its Acqua plus the Lasagne.
        popup = popup(map(cash), 0);
        popup.findViewById(R.id.button_popup_sposta).performClick();
        popup.findViewById(R.id.table_recipe_select_all).performClick();
        popup.findViewById(R.id.button_popup_sposta_ok).performClick();
        moving = started(popup);
        assertTrue(moving.getBooleanExtra("SEND_FULL_TABLE", false));
        move = settled(open(TavoliActivity.class, moving));
        cell(move, 1).performClick();
        assertEquals(move.getString(R.string.avvertenza_unione_tavolo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> station.station.ordersOf(1).isEmpty());
        assertEquals(2, station.station.ordersOf(2).size());
    }

    @Test
    public void courseStatesGoToTheKitchenNotBackwardsAndThePreBillPrints() throws Exception {
        CassaActivity cash = cash();
        otherTerminalOrders(1, 0, "Bruschetta", "--", "Lasagne");
        PopupMenuTable popup = popup(map(cash), 0);
        popup.findViewById(R.id.button_popup_preconto).performClick();
        // PTS is read without waiting, so the pre-bill message is already recorded when the click
        // returns.
        TerminalPayment preBill = TerminalPayment.fromLineBuffer(received("PTS").get(0));
        assertEquals(1, preBill.Id_Table);
        assertEquals(3, preBill.isSF);
        assertEquals(1, preBill.nonFiscale);

        LinearLayout states = popup.findViewById(R.id.popover_tavoli_row_stati);
        assertEquals(2, states.getChildCount()); // a course for each course of the orders, and the next
        // Tapping the second state sends SOLMK with CustomSegue 2 and returns to the register.
        states.getChildAt(1).performClick();
        until(() -> !received("SOLMK").isEmpty());
        assertEquals(2, TerminalBaseOrderItem.fromLineBuffer(received("SOLMK").get(0)).CustomSegue);
        assertEquals(CassaActivity.class.getName(), started(popup).getComponent().getClassName());

        TavoliActivity map = map(cash);
        // After the course advance, table 1 shows green on the map.
        assertEquals(Color.parseColor("#4BCE9F"), colour(cell(map, 0)));
        popup = popup(map, 0);
        ((LinearLayout) popup.findViewById(R.id.popover_tavoli_row_stati)).getChildAt(0).performClick();
        // Tapping the earlier state only raises the old_segue toast; after idling, SOLMK still
        // holds the single earlier message.
        assertEquals(popup.getString(R.string.old_segue), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(1, received("SOLMK").size());
    }
}

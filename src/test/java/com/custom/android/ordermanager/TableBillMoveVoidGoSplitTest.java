/*
 * Exercises a table's bill on the handheld end to end. Each test seeds table 1's rows straight
 * into the station with put(), logs in through home(), and goes from MainActivity through
 * SelectTableActivity to ViewTablesOrderActivity with bill(). The actions taken on the bill reach
 * the station in the background, so the tests poll its per-table rows and totals with until(). The
 * screens share static state: ViewTablesOrderActivity's expanded rows, SelectTableActivity's table
 * list, and the TerminalClientManager singleton, which stopSpooler() stops and clears after each
 * test.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.terminal.TerminalClientManager;
import com.custom.android.terminal.TerminalClientService;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalPayment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A table's bill on the handheld: rows, detail, moves, voids, "GO", pre-bill, split tables. */
public class TableBillMoveVoidGoSplitTest extends AppTestBase {

    /**
     * Runs out two seconds of the main looper's pending work before stopping the client manager's
     * server; both static fields are then cleared so the next test builds a new instance with its
     * own context.
     */
    @After
    public void stopSpooler() {
        clearGuard();
        TerminalClientManager.getInstance(null).StopServer();
        TerminalClientManager.instance = null; // it keeps the first context it is given
        TerminalClientManager.main_context = null;
    }

    @Test
    public void billShowsTheTableRowsAndALongPressTheDetailOfOne() throws Exception {
        twoRows();
        MainActivity main = home("ADMIN", "3174");
        ViewTablesOrderActivity bill = bill(main, 0);
        // twoRows() gives table 1 two Bruschetta at 4.0 and one Spaghetti at 8.0, so the title
        // carries 2 x 4.0 + 8.0 = 16.0.
        assertEquals(bill.getString(R.string.title_activity_view_tables_order, "Tavolo 1", 16.0),
                ((TextView) bill.findViewById(R.id.textViewTableName)).getText().toString());
        ListView rows = bill.findViewById(R.id.listViewOrders);
        // The two station rows show as two list rows, the Bruschetta keeping its quantity 2.0,
        // which the detail screen then shows.
        assertEquals(2, rows.getCount());

        // The long-click listener is called directly on the first row, and the detail screen it
        // starts is opened from the bill's next started intent.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(bill));
        assertEquals("[1]  Bruschetta", ((TextView) detail.findViewById(R.id.orderTitle)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.orderDetails)).getText().toString().contains(detail.getString(R.string.quantityLabel) + " 2.0"));
    }

    @Test
    public void moveSomeRowsToANamedFreeTableThenAllRowsToAnother() throws Exception {
        twoRows();
        // With this option on, picking a free destination table prompts for a table name.
        station.station.catalogue.options.get(1).Value = "TRUE"; // ChiediNomeTavolo
        MainActivity main = home("ADMIN", "3174");
        ViewTablesOrderActivity bill = bill(main, 0);
        bill.findViewById(R.id.buttonMove).performClick();
        ((CheckBox) bill.findViewById(R.id.checkBoxTableAll)).setChecked(false); // flips the preset selection off
        // The expanded list splits the Bruschetta quantity into rows 0 and 1 and puts the
        // Spaghetti at row 2, so these picks move 4.0 + 8.0.
        selected(0); // one of the two Bruschetta
        selected(2); // the Spaghetti
        bill.findViewById(R.id.buttonSend).performClick();
        SelectDestinationTableActivity dest = open(SelectDestinationTableActivity.class, started(bill));
        // The destination screen loads its tables in the background; settle() waits for its
        // progress dialog to close before any tap.
        settle();
        tap(dest, "Tavolo 1");
        // Choosing the source table itself is refused with a toast, and the screen stays open.
        assertEquals(dest.getString(R.string.tableDestinationError), ShadowToast.getTextOfLatestToast());
        assertFalse(dest.isFinishing());

        tap(dest, "Tavolo 2");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.dialog_nome_tavolo_edit)).setText("Rossi");
        prompt.findViewById(R.id.dialog_nome_tavolo_button).performClick();
        assertTrue(dest.isFinishing());
        // The move finishes at the station asynchronously: one Bruschetta at 4.0 and the Spaghetti
        // at 8.0 land on table 2 under the typed name, leaving 4.0 on table 1.
        until(() -> station.station.ordersOf(2).size() == 2);
        assertEquals("Rossi", station.station.ordersOf(2).get(0).TableName);
        assertEquals(4.0 + 8.0, station.station.totalOf(2), 0.001);
        assertEquals(4.0, station.station.totalOf(1), 0.001);

        // The whole table: every row selected, nothing asked.
        bill = bill(main, 0);
        // Without unchecking the all-rows box, every row stays selected, so the one remaining
        // Bruschetta moves to table 3 and table 1 ends up empty.
        bill.findViewById(R.id.buttonMove).performClick();
        bill.findViewById(R.id.buttonSend).performClick();
        dest = open(SelectDestinationTableActivity.class, started(bill));
        settle();
        tap(dest, "Tavolo 3");
        until(() -> station.station.ordersOf(3).size() == 1);
        assertEquals(0, station.station.ordersOf(1).size());
    }

    @Test
    public void voidingRowsLowersTheTableAmount() throws Exception {
        twoRows();
        MainActivity main = home("Responsabile", "9999");
        ViewTablesOrderActivity bill = bill(main, 0);
        bill.findViewById(R.id.buttonStr).performClick();
        // Sending the void with no row selected only shows the ordersListEmpty toast.
        bill.findViewById(R.id.buttonSend).performClick();
        assertEquals(bill.getString(R.string.ordersListEmpty), ShadowToast.getTextOfLatestToast());

        // Selecting both expanded Bruschetta rows voids 2 x 4.0, taking table 1 from 16.0 to 8.0
        // with only the Spaghetti left.
        selected(0);
        selected(1);
        bill.findViewById(R.id.buttonSend).performClick();
        assertEquals(MainActivity.class.getName(), started(bill).getComponent().getClassName());
        until(() -> station.station.totalOf(1) == 8.0);
        assertEquals(1, station.station.ordersOf(1).size());
        assertEquals(1.0, ((Order) ViewTablesOrderActivity.getExpandedOrders().get(0)).getMultiplier(), 0); // the void sends copies
    }

    @Test
    public void goFiresTheNextCourseFromTheBillAndFromTheNewOrderScreen() throws Exception {
        // Table 1 holds three courses separated by two follow rows with plu 0: Bruschetta, then
        // Spaghetti, then Lasagne.
        startStation();
        put(1, "Bruschetta", 1);
        put(0, "Segue", 1);
        put(3, "Spaghetti al pomodoro", 1);
        put(0, "Segue", 1);
        put(4, "Lasagne", 1);
        MainActivity main = home("ADMIN", "3174");
        ViewTablesOrderActivity bill = bill(main, 0);
        // On this bill the GO button is visible; pressing it returns to MainActivity, and the
        // station then marks one row of table 1 as GO.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.buttonSendGo).getVisibility());
        bill.findViewById(R.id.buttonSendGo).performClick();
        assertEquals(MainActivity.class.getName(), started(bill).getComponent().getClassName());
        until(() -> goRows() == 1);

        // From the new-order screen of the same table: GO on an empty list, then send.
        clearGuard();
        main.findViewById(R.id.buttonNewOrder).performClick();
        SelectTableActivity tables = open(SelectTableActivity.class, started(main));
        settle();
        tap(tables, "Tavolo 1");
        assertEquals(12, SelectTableActivity.tables.get(0).getStatus());
        NewOrderActivity order = open(NewOrderActivity.class, started(tables));
        // GO pressed on an empty order list adds a row flagged as a GO command, so the send that
        // follows carries a second GO to the station.
        order.findViewById(R.id.buttonInsertGo).performClick();
        assertTrue(NewOrderActivity.orders.get(0).getIsGoCommand());
        order.findViewById(R.id.buttonSendNewOrder).performClick();
        until(() -> goRows() == 2);

        // The third course is out: the bill has no course left to fire.
        bill = bill(main, 0);
        // After two GOs, the bill's GO finds no course left and shows the
        // ultimo_segue_gia_stampato toast.
        bill.findViewById(R.id.buttonSendGo).performClick();
        assertEquals(bill.getString(R.string.ultimo_segue_gia_stampato), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preBillThenSplitATableAndDeleteTheEmptySplit() throws Exception {
        startStation();
        put(1, "Bruschetta", 2);
        MainActivity main = home("Responsabile", "9999");
        ViewTablesOrderActivity bill = bill(main, 0);
        // The table summary asks for confirmation. After the positive button and an idle loop, the
        // station holds a PTS message whose body, read with TerminalPayment.fromLineBuffer, names
        // table 1 with isSF 3.
        bill.findViewById(R.id.buttonPrintTableSummary).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TerminalPayment pts = TerminalPayment.fromLineBuffer(station.station.received("PTS").get(0).body);
        assertEquals(1, pts.Id_Table);
        assertEquals(3, pts.isSF);

        clearGuard();
        main.findViewById(R.id.buttonViewTablesStatus).performClick();
        SelectTableActivity tables = open(SelectTableActivity.class, started(main));
        settle();
        GridView grid = tables.findViewById(R.id.tablesgridview);
        // Long-pressing the first tile and confirming splits table 1. Once the reload ends, the
        // list grows from 3 to 4 tables, the new one named Tavolo 1/1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> SelectTableActivity.tables.size() == 4);
        settle();

        tap(tables, "Tavolo 1/1");
        Intent split = started(tables);
        bill = open(ViewTablesOrderActivity.class, split);
        settle();
        // Cancelling the empty split's bill sets the result RESULT_CODE_OK_DTAB and sends exactly
        // one DTAB message to the station.
        bill.findViewById(R.id.buttonCancel).performClick();
        assertEquals(SelectTableActivity.RESULT_CODE_OK_DTAB, shadowOf(bill).getResultCode());
        assertEquals(1, station.station.received("DTAB").size());
        // The result is handed to the table screen by hand; on RESULT_CODE_OK_DTAB it reloads, and
        // the split is gone, leaving 3 tables.
        shadowOf(tables).receiveResult(split, SelectTableActivity.RESULT_CODE_OK_DTAB, null);
        settle();
        assertEquals(3, SelectTableActivity.tables.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in after a sync; the station already holds table 1's rows. */
    private MainActivity home(String operator, String password) throws Exception {
        // The first launch starts TerminalClientService, which is built from that started intent
        // and given a start command so it runs before syncAll(). A second launch then gives a
        // fresh login screen to sign in on.
        Intent first = launch();
        Robolectric.buildService(TerminalClientService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        LoginActivity login = open(LoginActivity.class, first);
        syncAll(login);
        return WaiterTestBase.login(open(LoginActivity.class, launch()), operator, password);
    }

    /** An order row on table 1 at the station, as a terminal's C_ORD puts it; plu 0 is a "follow" row. */
    private void put(int plu, String name, double quantity) {
        TerminalBaseOrderItem item = new TerminalBaseOrderItem();
        item.Id = plu;
        item.Description = name;
        item.Quantity = quantity;
        // Prices as the station sees them: plu 1 is 4.0, 3 is 8.0, 4 is 10.0, and any other plu,
        // including follow row 0, is 0.
        item.Price = plu == 1 ? 4.0 : plu == 3 ? 8.0 : plu == 4 ? 10.0 : 0;
        item.Table = 1;
        // Only plu 1 goes to department 1; every other plu goes to department 2.
        item.Department = plu == 1 ? 1 : 2;
        item.Listino = 1;
        item.TableName = "";
        item.IsSegue = plu == 0 ? 1 : 0;
        // The row's line form, as UTF-8 bytes, is handed whole to dsk_wrblk with offset 0 and its
        // full length.
        byte[] b = item.toLineBuffer().getBytes(StandardCharsets.UTF_8);
        station.station.dsk_wrblk("1.00-C_ORD", b, 0, b.length, null, 0, 1);
    }

    private void twoRows() throws Exception {
        startStation();
        put(1, "Bruschetta", 2);
        put(3, "Spaghetti al pomodoro", 1);
    }

    /** MainActivity "tables" → SelectTableActivity (payment mode) → tap → the bill, loaded. */
    private ViewTablesOrderActivity bill(MainActivity main, int position) throws Exception {
        // The tables tile would be ignored if it were pressed within a second of the last screen,
        // hence clearGuard() first.
        clearGuard();
        main.findViewById(R.id.buttonViewTablesStatus).performClick();
        SelectTableActivity tables = open(SelectTableActivity.class, started(main));
        settle();
        // The table is picked by the description at the given position of the static table list,
        // and the bill is then allowed to finish loading.
        tap(tables, SelectTableActivity.tables.get(position).getDescription());
        ViewTablesOrderActivity bill = open(ViewTablesOrderActivity.class, started(tables));
        settle();
        return bill;
    }

    private static TableDesk tap(Activity screen, String table) {
        GridView grid = screen.findViewById(R.id.tablesgridview);
        // Clicks the cell of the item whose description matches exactly. On SelectTableActivity it
        // then waits for the grid to be disabled, which shows the tap was taken. An unknown name
        // fails the test with an AssertionError.
        for (int i = 0; i < grid.getCount(); i++) {
            TableDesk t = (TableDesk) grid.getItemAtPosition(i);
            if (t.getDescription().equals(table)) {
                grid.performItemClick(cell(grid, i), i, t.getId());
                if (screen instanceof SelectTableActivity)
                    until(() -> !grid.isEnabled());
                return t;
            }
        }
        throw new AssertionError("no " + table);
    }

    /**
     * Marks a row of ViewTablesOrderActivity's static expanded list as selected; the index counts
     * expanded rows, not station rows.
     */
    private static void selected(int expandedRow) {
        ((Order) ViewTablesOrderActivity.getExpandedOrders().get(expandedRow)).setSelected(true);
    }

    /**
     * Counts table 1's station rows whose IsGo is non-zero.
     */
    private int goRows() {
        int n = 0;
        for (TerminalBaseOrderItem i : station.station.ordersOf(1)) {
            if (i.IsGo != 0) n++;
        }
        return n;
    }

    /** MainActivity lets a tile open one screen a second. */
    private static void clearGuard() {
        // Advances the main looper's clock by two seconds, running the delayed tasks due in that
        // time and letting the one-second guard lapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits until no progress dialog is showing (the screens' background loads have ended). */
    private static void settle() throws Exception {
        // Polls until the latest dialog is not a showing ProgressDialog; no dialog at all also
        // counts as settled.
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

}

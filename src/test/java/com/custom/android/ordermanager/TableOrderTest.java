/*
 * Drives the waiter's order screen against the station. Each test reaches NewOrderActivity from a
 * logged-in MainActivity, builds rows by tapping articles or by adding Order objects by hand,
 * sends them, and then polls the station's rows and totals for the table. NewOrderActivity keeps
 * its rows in the static orders list, so rows added straight to that list are sent like tapped
 * ones. The helpers turn station rows into comparable strings, add a note through the note dialog,
 * and build a row from a catalogue article on price list 1.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TableOrderTest extends WaiterTestBase {

    /**
     * Renders each station row of the table as its description, " x" and its quantity, in station
     * order, so a whole order compares as one string.
     */
    private List<String> stationRows(int table) {
        List<String> rows = new ArrayList<>();
        for (TerminalBaseOrderItem row : station.station.ordersOf(table))
            rows.add(row.Description + " x" + row.Quantity);
        return rows;
    }

    /**
     * Opens the note dialog from the order screen, types the text and confirms; in these tests the
     * note ends up on the row added last.
     */
    private static void note(NewOrderActivity order, String text) {
        click(order.findViewById(R.id.buttonSetOrderNote));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.noteText)).setText(text);
        click(note.findViewById(R.id.buttonConfirm));
    }

    /** A row made from a catalogue article as a tap makes it, on price list 1. */
    private static Order row(Plu plu, boolean bis, boolean tris) {
        // The row takes the article's description, id and forced-cooking flag and the current
        // NewOrderActivity.tableId, with bis and tris as given. Its original price is the
        // article's level-1 price, to go with listino 1.
        Order row = new Order(0, plu.getDescription(), 2, 1, (int) plu.getId(), NewOrderActivity.tableId, "", "", plu.getForceCooking(), 0, bis, tris);
        row.setListino(1);
        row.setPrezzoOriginale(plu.getPriceLevel1());
        return row;
    }

    @Test
    public void tableOrderReachesTheStationWhichThenReportsTheTableOccupied() throws Exception {
        MainActivity home = waiterHome();
        click(home.findViewById(R.id.buttonNewOrder));
        SelectTableActivity tables = open(SelectTableActivity.class, started(home));
        SelectTableActivity first = tables;
        until(() -> first.permitted); // 4PERM 100 granted
        assertEquals(3, SelectTableActivity.tables.size()); // the tables of the first room
        tapTable(tables, 0);
        NewOrderActivity order = open(NewOrderActivity.class, started(tables));

        // demo mode: the first article of the first department, and the composed menus
        tapArticle(order, "Bruschetta");
        // One tap on the multiplier button raises the row to 2; a long press instead opens a
        // dialog where the quantity is typed, here 3.
        click(order.findViewById(R.id.buttonAddMultiplier));
        assertEquals(2.0, NewOrderActivity.orders.get(0).getMultiplier(), 0);
        order.findViewById(R.id.buttonAddMultiplier).performLongClick();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typed.findViewById(R.id.dialog_coperti_edit)).setText("3");
        click(typed.findViewById(R.id.dialog_coperti_button));
        note(order, "senza aglio");
        click(order.findViewById(R.id.buttonSetOrderChanges));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm)); // no variants in demo mode
        // A follow row separates the Bruschetta from the menu that comes next, so the menu sits at
        // orders index 2.
        click(order.findViewById(R.id.buttonInsertFollow));
        tapArticle(order, "Menu degustazione");
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu dialog's nested RecyclerViews are read only after idle() has run the looper, so
        // that their children are laid out.
        idle();
        RecyclerView sections = menu.findViewById(R.id.recycleChoice);
        // The first article of each section is chosen; those choices come back later as Bruschetta
        // and Spaghetti al pomodoro on the held menu row.
        for (int s = 0; s < sections.getChildCount(); s++) {
            RecyclerView articles = sections.getChildAt(s).findViewById(R.id.recycleChoice);
            click(articles.getChildAt(0).findViewById(R.id.flat_plu_button));
        }
        click(menu.findViewById(R.id.dialog_bottone_conferma));
        assertEquals(2, NewOrderActivity.orders.get(2).getListMenu().size());

        click(order.findViewById(R.id.buttonSendNewOrder));
        Intent back = started(order);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        until(() -> station.station.totalOf(1) > 0);
        // The note reaches the station as its own row with quantity 0.0, and the follow row as
        // SEGUE with 1.0. The 3 Bruschetta at 4.00 make 12.00 of the 32.00 total.
        assertEquals("[Bruschetta x3.0, senza aglio x0.0, SEGUE x1.0, Menu degustazione x1.0]", stationRows(1).toString());
        assertEquals(32.0, station.station.totalOf(1), 0.001);

        // the table screen shows table 1 occupied with that amount, and opens it with its rows
        home = open(MainActivity.class, back);
        click(home.findViewById(R.id.buttonNewOrder));
        tables = open(SelectTableActivity.class, started(home));
        tapTable(tables, 0);
        // Back on the table screen, table 1 reports status 1 and the 32.00 amount, and its cell is
        // drawn with the occupied background.
        assertEquals(1, SelectTableActivity.tables.get(0).getStatus());
        assertEquals(32.0, SelectTableActivity.tables.get(0).getAmount(), 0.001);
        View cell = ((GridView) tables.findViewById(R.id.tablesgridview)).getChildAt(0).findViewById(R.id.buttonTable);
        assertEquals(R.drawable.rounded_corner_occupied, shadowOf(cell.getBackground()).getCreatedFromResId());
        // Tapping the occupied table hands its rows to the next screen in the ORDER_LIST_PARAM
        // extra, with the note back on the Bruschetta row and the menu row last.
        List<Order> held = (List<Order>) started(tables).getSerializableExtra("ORDER_LIST_PARAM");
        assertEquals("Bruschetta", held.get(0).getDescription());
        assertEquals("senza aglio", held.get(0).getNote());
        Order menuRow = held.get(held.size() - 1);
        assertEquals("Bruschetta", menuRow.getListMenu().get(0).getListArts().get(0).getDescription());
        assertEquals("Spaghetti al pomodoro", menuRow.getListMenu().get(1).getListArts().get(0).getDescription());
    }

    @Test
    public void parkedOrderIsResumedFromTheTableScreenAndDroppedWhenSent() throws Exception {
        MainActivity home = waiterHome();
        click(home.findViewById(R.id.buttonNewOrder));
        SelectTableActivity tables = open(SelectTableActivity.class, started(home));
        tapTable(tables, 1);
        NewOrderActivity order = open(NewOrderActivity.class, started(tables));
        tapArticle(order, "Bruschetta");
        // A long press on the follow button offers to park the order, and confirming finishes the
        // screen.
        order.findViewById(R.id.buttonInsertFollow).performLongClick();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(order.isFinishing());

        // Reopening the table screen with its old intent shows one parked order, for Tavolo 2, the
        // table tapped at index 1.
        tables = open(SelectTableActivity.class, tables.getIntent());
        assertEquals("1", ((TextView) tables.findViewById(R.id.numberOrderParking)).getText().toString());
        assertEquals("Tavolo 2", DAL.getOrderFromParking().get(0).getTableDesc());
        // Tapping the parking area resumes the order on table 2 with its Bruschetta; sending it
        // empties the parking and brings 4.00 to table 2.
        click(tables.findViewById(R.id.linearLayoutRoomOrderParking));
        order = open(NewOrderActivity.class, started(tables));
        assertEquals(2, NewOrderActivity.getTableId());
        assertEquals("Bruschetta", NewOrderActivity.orders.get(0).getDescription());
        click(order.findViewById(R.id.buttonSendNewOrder));
        assertEquals(0, DAL.getCountOrderFromParking());
        until(() -> station.station.totalOf(2) == 4.0);
    }

    @Test
    public void overviewShowsTheRowsSentAndTheNewOnesWithTheirNotes() throws Exception {
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        tapArticle(order, "Bruschetta");
        note(order, "senza aglio");
        click(order.findViewById(R.id.buttonSendNewOrder));
        MainActivity home = open(MainActivity.class, started(order));
        until(() -> station.station.totalOf(1) > 0);

        order = orderScreen(home, 0);
        tapArticle(order, "Bruschetta");
        note(order, "ben tostata");
        // A long press on view-all opens the overview, which lists the sent rows first; sent rows
        // carry isInOldOrder, and note rows have isVN equal to 2.
        order.findViewById(R.id.buttonViewAll).performLongClick();
        ViewOrderDetailActivity overview = open(ViewOrderDetailActivity.class, started(order));
        ListView list = overview.findViewById(R.id.listViewOrders);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Order o = (Order) list.getAdapter().getItem(i);
            rows.add(o.getDescription() + (o.isInOldOrder ? " (sent)" : "") + (o.isVN == 2 ? " (note)" : ""));
        }
        assertEquals("[Bruschetta (sent), senza aglio (sent) (note), Bruschetta, ben tostata (note)]", rows.toString());
    }

    @Test
    public void bisAndTrisArticlesSplitTheGroupPriceAndAnOpenGroupIsNotSent() throws Exception {
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        Plu pasta = DAL.getPlUByID(3), lasagne = DAL.getPlUByID(4);
        // Rows go straight into the static list that the send button reads, without the article
        // tree.
        List<Order> rows = NewOrderActivity.orders;
        rows.add(row(pasta, true, false)); // the bis header has no price of its own
        rows.get(0).setPrezzoOriginale(0);
        // applyBisTrisDiscount prices the new row from the open group: the first pasta after the
        // bis header costs 4.00.
        Order first = order.applyBisTrisDiscount(rows, row(pasta, false, false));
        assertEquals(4.00, first.getPrezzoOriginale(), 0.001);
        rows.add(first);
        // While the bis group is open, the send is refused with the art_bis_tris_not_complete
        // dialog.
        click(order.findViewById(R.id.buttonSendNewOrder));
        assertEquals(order.getString(R.string.art_bis_tris_not_complete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The Lasagne closes the group at 5.00; once the group is complete, a further Lasagne gets
        // its full 10.00.
        rows.add(order.applyBisTrisDiscount(rows, row(lasagne, false, false)));
        assertEquals(5.00, rows.get(2).getPrezzoOriginale(), 0.001);
        assertTrue(order.isBisTrisComplete(rows));
        assertEquals(10.00, order.applyBisTrisDiscount(rows, row(lasagne, false, false)).getPrezzoOriginale(), 0.001);

        rows.add(row(pasta, false, true)); // a tris: thirds, rounded half up to the cent
        rows.get(3).setPrezzoOriginale(0);
        // 2.67 is a third of 8.00, 2.666…, rounded to the cent.
        assertEquals(2.67, order.applyBisTrisDiscount(rows, row(pasta, false, false)).getPrezzoOriginale(), 0.001);
    }

    @Test
    public void weighedRowIsChargedByItsWeight() throws Exception {
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        Plu fish = DAL.getPlUByID(8); // priced by the kilo; demo mode keeps it out of the tree
        Order row = row(fish, false, false);
        row.Price = row.getPrezzoOriginale();
        // addOrder on an article priced by weight opens a PesoVolumeDialog for the amount.
        order.addOrder(row, order.findViewById(R.id.listViewOrders), fish, false);
        Dialog weight = ShadowDialog.getLatestDialog();
        assertTrue(weight instanceof PesoVolumeDialog);
        // The digits are also sent as key events; the field is then set to 250 directly, so the
        // confirmed value does not depend on how the dialog handled the keys.
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0})
            weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ((EditText) weight.findViewById(R.id.dialog_peso_volume_edit)).setText("250");
        click(weight.findViewById(R.id.dialog_bottone_conferma));
        assertEquals(250, row.valoreMisura);

        click(order.findViewById(R.id.buttonSendNewOrder));
        until(() -> station.station.totalOf(1) > 0);
        assertEquals(10.00, station.station.totalOf(1), 0.001); // 250 g at 40.00 the kilo
    }

    @Test
    public void happyHourOpensTheOrderOnItsPriceListAndTheTitleSwitchesBack() throws Exception {
        startStation();
        // Happy hour is switched on with price list 2 and a window from hour 0 to 23:59.
        stationOption("AbilitaHappyHour", "TRUE");
        stationOption("HappyHourListino", "2");
        stationOption("HappyHourFrom_hour", "0");
        stationOption("HappyHourTo_hour", "23");
        stationOption("HappyHourTo_minute", "59");
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        tapArticle(order, "Bruschetta");
        // The first tap lands on list 2 at 4.50. Item 0 of the title's dialog returns to list 1,
        // where the same article costs 4.00, so the table totals 4.50 + 4.00 = 8.50.
        assertEquals(2, NewOrderActivity.orders.get(0).getListino());
        assertEquals(4.50, NewOrderActivity.orders.get(0).Price, 0.001);
        TextView title = order.findViewById(R.id.txtnewOrderTitle);

        click(title);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Listino sala"
        tapArticle(order, "Bruschetta");
        assertTrue(title.getText().toString().startsWith("1 - "));
        assertEquals(4.00, NewOrderActivity.orders.get(1).Price, 0.001);
        click(order.findViewById(R.id.buttonSendNewOrder));
        until(() -> station.station.totalOf(1) > 0);
        assertEquals(8.50, station.station.totalOf(1), 0.001);
    }

    @Test
    public void roomThatRequiresCoversAsksForThemAndTheTableNameGoesWithTheOrder() throws Exception {
        startStation();
        // ChiediNomeTavolo makes the order screen ask for a table name on opening.
        stationOption("ChiediNomeTavolo", "TRUE");
        MainActivity home = waiterHome();
        click(home.findViewById(R.id.buttonNewOrder));
        SelectTableActivity tables = open(SelectTableActivity.class, started(home));
        click(tables.findViewById(R.id.linearLayoutRoomName));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Terrazza": covers required
        // The first table of the Terrazza room is station table 4, where the order lands with 4
        // covers and the typed name.
        tapTable(tables, 0);
        Intent terrace = started(tables);
        NewOrderActivity order = open(NewOrderActivity.class, terrace);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog(); // shown over the covers
        ((EditText) name.findViewById(R.id.dialog_nome_tavolo_edit)).setText("Famiglia Rossi");
        click(name.findViewById(R.id.dialog_nome_tavolo_button));
        // The covers dialog stays up beneath the name prompt and is confirmed after it.
        AlertDialog covers = order.coverDialog;
        assertTrue(covers.isShowing());
        ((EditText) covers.findViewById(R.id.dialog_coperti_edit)).setText("4");
        click(covers.findViewById(R.id.dialog_coperti_button));
        tapArticle(order, "Bruschetta");
        click(order.findViewById(R.id.buttonSendNewOrder));
        until(() -> station.station.totalOf(4) > 0);
        assertEquals(4, station.station.ordersOf(4).get(0).copertiOb);
        assertEquals("Famiglia Rossi", station.station.ordersOf(4).get(0).TableName);

        // without covers the order does not open
        order = open(NewOrderActivity.class, terrace);
        // The covers dialog's second button, pressed on a reopened screen for the same table,
        // closes the order screen with no order.
        click(order.coverDialog.findViewById(R.id.dialog_coperti_button2));
        assertTrue(order.isFinishing());
    }

    @Test
    public void emptyOrderAndForcedCookingWithoutCookingAreNotSent() throws Exception {
        NewOrderActivity order = orderScreen(waiterHome(), 0);
        // Sending an empty list only shows the ordersListEmpty toast.
        click(order.findViewById(R.id.buttonSendNewOrder));
        assertEquals(order.getString(R.string.ordersListEmpty), ShadowToast.getTextOfLatestToast());

        Plu steak = DAL.getPlUByID(9);
        // Article 9, Tagliata, forces cooking: adding it opens OrderChangesActivity with
        // fromCooking set. With no cooking chosen, the send is refused with the isForcingCooking
        // toast, nothing is started, and the screen stays open.
        order.addOrder(row(steak, false, false), order.findViewById(R.id.listViewOrders), steak, false);
        Intent cooking = started(order);
        assertEquals(OrderChangesActivity.class.getName(), cooking.getComponent().getClassName());
        assertTrue(cooking.getBooleanExtra("fromCooking", false));
        click(order.findViewById(R.id.buttonSendNewOrder));
        assertEquals(order.getString(R.string.isForcingCooking, "Tagliata"), ShadowToast.getTextOfLatestToast());
        assertNull(started(order));
        assertFalse(order.isFinishing());
    }
}

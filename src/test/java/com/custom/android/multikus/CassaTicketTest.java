/*
 * Drives the register's ticket screen, CassaActivity, under Robolectric through the base class's
 * helpers. Tiles are tapped and keypad keys and tool buttons pressed. Most tests then compare the
 * ticket, read as "description quantityxprice" lines, and the total label with values worked out
 * from the catalogue prices. Extra articles go into the registered station's catalogue through plu
 * before the register is opened. CassaActivity.selectedListino is static, so price-list switches
 * are checked on it directly. The happy-hour tests change the JVM default time zone, which
 * restoreZone puts back after every test.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.Order;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.standin.Catalogue;
import com.custom.android.terminal.dao.TerminalPlu;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** The ticket screen: ringing up, the keypad, discounts and surcharges, bis/tris, stock, price lists, bills. */
public class CassaTicketTest extends CassaTestBase {

    /**
     * Adds an article in department 2 with price lists 1 and 2 set to the same price, so its price
     * does not change when a test switches to list 2. The article is returned so the caller can
     * set isBis, stock or tipoMisura before the register opens.
     */
    private static TerminalPlu plu(Catalogue c, int id, String name, double price) {
        TerminalPlu p = new TerminalPlu();
        p.Id = id;
        p.Description = name;
        p.Department = 2;
        p.Price1 = p.Price2 = price;
        c.plus.add(p);
        return p;
    }

    /** Finds the article with the search field and taps its tile. */
    private static void find(CassaActivity c, String text, String article) {
        c.searchField.setText(text);
        tap(c, article);
    }

    @Test
    public void ringsUpFromTheGridByCodeAndBySearchWithQuantityAndPrice() throws Exception {
        // The worked total is 4.0, plus 2 × 3.5 (quantity 2, then 350 typed as 3.50), plus 10.0
        // for code 4, plus 12.0 for the searched tile, which gives 33.00.
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        keys(c, "2", "x", "3", "5", "0");
        tap(c, "Bruschetta");
        keys(c, "c", "4", "ok");
        find(c, "tagl", "Tagliere misto");
        assertEquals("Bruschetta 1.0x4.0\nBruschetta 2.0x3.5\nLasagne 1.0x10.0\nTagliere misto 1.0x12.0\n", ticket(c));
        assertEquals("33.00", c.totalLabel.getText().toString());

        // Row 2 is the Lasagne row. 3x9.00 then ok rewrites its quantity and price, and "-" takes
        // one off the quantity, so it ends at 2 × 9.0 and the total rises by 8 to 41.00.
        c.listViewOrders.performItemClick(null, 2, 0);
        keys(c, "3", "x", "9", "0", "0", "ok");
        keys(c, "-");
        assertEquals("Lasagne 2.0x9.0", ticket(c).split("\n")[2]);
        assertEquals("41.00", c.totalLabel.getText().toString());
    }

    @Test
    public void discountsAndSurchargesByValueAndPercentWithinTheirBounds() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        // Traced: code 4 gives Lasagne at 10.0 and "+" on its selected row makes it 2 × 10.0. 10%
        // off that is -2.0, and Bruschetta adds 4.0 with 0.50 off. The 10% surcharge after the
        // subtotal is taken on 20 - 2 + 4 - 0.5 = 21.5, which gives 2.15 and a total of 23.65.
        keys(c, "4", "ok");
        c.listViewOrders.performItemClick(null, 0, 0);
        keys(c, "+", "1", "0", "0", "0");
        tool(c, R.string.tastiera_custom_SCP);
        tap(c, "Bruschetta");
        keys(c, "5", "0");
        tool(c, R.string.tastiera_custom_SC);
        c.findViewById(R.id.button_sub_tot).performClick();
        keys(c, "1", "0", "0", "0");
        tool(c, R.string.magg_perc);
        assertEquals("Lasagne 2.0x10.0\nsconto 10,00% 1.0x-2.0\nBruschetta 1.0x4.0\nsconto valore 1.0x-0.5\n"
                + "*maggiorazione 10.0% 1.0x2.15\n", ticket(c));
        assertEquals("23.65", c.totalLabel.getText().toString());

        // A discount above the total, or above 100%, is refused.
        keys(c, "2", "0", "0", "0", "0");
        // 200.00 is above the 23.65 total and 150.00% is above 100. Neither adds a row, so the
        // count stays at five.
        tool(c, R.string.tastiera_custom_SC);
        assertEquals(c.getString(R.string.Importo_sconto_troppo_elevato), message(lastAlert()));
        yes(lastAlert());
        keys(c, "1", "5", "0", "0", "0");
        tool(c, R.string.tastiera_custom_SCP);
        assertEquals(c.getString(R.string.Sconto_non_valido), message(lastAlert()));
        assertEquals(5, c.orders.size());
    }

    @Test
    public void plusOnADiscountRowLeavesTheTicketAsItIs() throws Exception {
        // Row 1 is the 10% discount on Lasagne. The "+" that raises an article's quantity changes
        // neither row, so the discount stays at -1.0 on a 10.0 row.
        CassaActivity c = cassa(RESPONSABILE);
        keys(c, "4", "ok");
        c.listViewOrders.performItemClick(null, 0, 0);
        keys(c, "1", "0", "0", "0");
        tool(c, R.string.tastiera_custom_SCP);
        c.listViewOrders.performItemClick(null, 1, 0);
        keys(c, "+");
        assertEquals("Lasagne 1.0x10.0\nsconto 10,00% 1.0x-1.0\n", ticket(c));
    }

    @Test
    public void aQuantityTypedWithItsPointWithoutTheAutomaticComma() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        // With the automatic comma off, the typed point is kept and 0.5 is read as it stands. The
        // next tap rings up half a Bruschetta at 4.0, 2.00 in all.
        DAL.updateDevicePreference("VIRGOLA_AUTO", "0");
        keys(c, "0", ".", "5", "x");
        tap(c, "Bruschetta");
        assertEquals("Bruschetta 0.5x4.0\n", ticket(c));
        assertEquals("2.00", c.totalLabel.getText().toString());
    }

    @Test
    public void aBisArticleTakesTheNextTwoAtNoPriceOrSplitsTheirPrice() throws Exception {
        Catalogue cat = registerStation();
        // Bis di primi costs 15 and Bis libero nothing. Both are marked isBis, so each takes the
        // next two articles rung up.
        plu(cat, 30, "Bis di primi", 15).isBis = 1;
        plu(cat, 31, "Bis libero", 0).isBis = 1;
        CassaActivity c = cassa(RESPONSABILE);
        find(c, "bis di", "Bis di primi");
        find(c, "spag", "Spaghetti al pomodoro");
        // Paying in cash is refused with the incomplete-bis message while only one article follows
        // Bis di primi.
        c.findViewById(R.id.ButtonContanti).performClick();
        assertEquals(c.getString(R.string.art_bis_tris_not_complete), message(lastAlert()));
        yes(lastAlert());
        find(c, "lasa", "Lasagne");
        find(c, "bis lib", "Bis libero");
        find(c, "spag", "Spaghetti al pomodoro");
        find(c, "lasa", "Lasagne");
        // Under Bis di primi the two followers cost 0.0. Under the free Bis libero they keep a
        // price, Lasagne at 5.0 against its own 10.0, so the total is 15 + 4 + 5 = 24.00.
        assertEquals("Bis di primi 1.0x15.0\nSpaghetti al pomodoro 1.0x0.0\nLasagne 1.0x0.0\n"
                + "Bis libero 1.0x0.0\nSpaghetti al pomodoro 1.0x4.0\nLasagne 1.0x5.0\n", ticket(c));
        assertEquals("24.00", c.totalLabel.getText().toString());
    }

    @Test
    public void anArticleShortOfStockIsRefused() throws Exception {
        // The stock is 2 with a minimum of 1. The first tap passes after the under-stock warning,
        // and "+" brings the row to 2 after a further alert. A third tap is refused for lack of
        // stock, which leaves the row at 2.
        TerminalPlu wine = plu(registerStation(), 32, "Barolo", 30);
        wine.Giacenza = 2;
        wine.QuantitaMinima = 1;
        CassaActivity c = cassa(MARIO);
        find(c, "barolo", "Barolo");
        assertEquals(c.getString(R.string.articlo_sotto_scorta), shadowOf(lastAlert()).getTitle());
        yes(lastAlert());
        keys(c, "+");
        yes(lastAlert());
        find(c, "barolo", "Barolo");
        assertEquals("Barolo: " + c.getString(R.string.giacenza_non_sufficienete), shadowOf(lastAlert()).getTitle());
        assertEquals("Barolo 2.0x30.0\n", ticket(c));
    }

    /**
     * JUnit makes a new test instance for each test and this is read then. restoreZone therefore
     * puts back whatever zone was the default before happyHourNow changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets happy-hour window "" (the first) or "2" around now, on an afternoon clock, and opens the register. */
    private CassaActivity happyHourNow(String window) throws Exception {
        // The offset (27 - utc) % 24 - 12 always puts the local hour at 15: at 10 UTC it is GMT+5,
        // and at 0 UTC it is GMT-9, which is 15 on the day before. A mid-afternoon clock keeps
        // from - 1 and to + 3 inside the same day, so the hour and minute options never wrap past
        // midnight.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (27 - utc) % 24 - 12)));
        Catalogue cat = registerStation();
        Calendar now = Calendar.getInstance();
        // The window runs from one minute before the current minute to two minutes after it. At
        // 15:30, for example, from = 929 (15:29) and to = 932 (15:32).
        int from = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 1, to = from + 3;
        option(cat, "HappyHourFrom" + window + "_hour", "" + from / 60);
        option(cat, "HappyHourFrom" + window + "_minute", "" + from % 60);
        option(cat, "HappyHourTo" + window + "_hour", "" + to / 60);
        option(cat, "HappyHourTo" + window + "_minute", "" + to % 60);
        // During happy hour price list 2 applies, and there Bruschetta costs 4.5.
        option(cat, "HappyHourListino", "2");
        return cassa(RESPONSABILE);
    }

    @Test
    public void happyHourSwitchesThePriceList() throws Exception {
        CassaActivity c = happyHourNow("");
        // The register does not switch lists at once on opening, so the static selectedListino is
        // polled with until before ringing up.
        until(() -> CassaActivity.selectedListino == 2);
        tap(c, "Bruschetta");
        assertEquals("Bruschetta 1.0x4.5\n", ticket(c));
    }

    @Test
    public void theSecondHappyHourWindowSwitchesThePriceListInTheAfternoon() throws Exception {
        // Only the window suffixed 2 is set here, so reaching list 2 shows the second window is
        // checked on its own.
        happyHourNow("2");
        until(() -> CassaActivity.selectedListino == 2);
    }

    @Test
    public void customerAndPriceListFromTheFloatingButtons() throws Exception {
        // The customer at index 1, picked below, gets a discount of 10. The other list, chosen
        // from the second floating button, prices Bruschetta at 4.5, and 4.5 less 10% is the 4.05
        // shown with an asterisk.
        registerStation().customers.get(1).Discount = "10";
        CassaActivity c = cassa(RESPONSABILE);
        c.findViewById(R.id.rl_floating2).performClick();
        ListView listini = ShadowDialog.getLatestDialog().findViewById(R.id.listViewListino);
        // Clicks the text view of the second row, built straight from the adapter, to pick the
        // second price list.
        listini.getAdapter().getView(1, null, listini).findViewById(R.id.text1).performClick();
        idle();
        tap(c, "Bruschetta");
        c.findViewById(R.id.rl_floating1).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lista_clienti)).performItemClick(1);
        idle();
        assertEquals("Bruschetta 1.0x4.5\n", ticket(c));
        assertEquals("4.05*", c.totalLabel.getText().toString());
        assertEquals("Bianchi Luca", c.finalRowClientView.getText().toString());
    }

    /** A double tap on the ticket's row, as the finger gives it. */
    private static void doubleTap(CassaActivity c, int row) {
        // The list's children are built first so the row's view exists. The down, up, down and up
        // events go at 0, 60, 120 and 180 ms, 5 pixels inside the row's top-left corner, and idle
        // runs what the gesture posts.
        shadowOf(c.listViewOrders).populateItems();
        View v = c.listViewOrders.getChildAt(row);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            c.listViewOrders.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], v.getLeft() + 5, v.getTop() + 5, 0));
        idle();
    }

    @Test
    public void lineEditorChangesTheNoteAndRemovesTheRow() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        keys(c, "c", "4", "ok");
        // Row 0 is Bruschetta and row 1 is Lasagne from code 4. The note is saved on row 0's
        // order, and row 1 is removed after confirmation, which leaves Bruschetta alone.
        doubleTap(c, 0);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.ed_ticket_line_note)).setText("senza aglio");
        editor.findViewById(R.id.save_update_plu).performClick();
        assertEquals("senza aglio", c.orders.get(0).getNote());
        doubleTap(c, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRemoveOrderChange).performClick();
        yes(lastAlert());
        assertEquals("Bruschetta 1.0x4.0\n", ticket(c));
    }

    @Test
    public void variantsCookingAndCourseMarkers() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        tool(c, R.string.varianti);
        Dialog variants = ShadowDialog.getLatestDialog();
        assertEquals("Bruschetta", ((TextView) variants.findViewById(R.id.article_name)).getText().toString());
        variants.findViewById(R.id.btDialogVariantiOk).performClick();
        // 0.50 is taken off as a value discount, shown as the sconto valore row.
        keys(c, "5", "0");
        tool(c, R.string.tastiera_custom_SC);
        c.listViewOrders.performItemClick(null, 0, 0);
        // With the first row selected, the cooking tool is refused with the message that variants
        // do not go on discounts.
        tool(c, R.string.cucina);
        assertEquals(c.getString(R.string.No_varianti_su_sconti), message(lastAlert()));
        yes(lastAlert());

        // Tapping the final row puts a follow marker, counted 1, after the discount. After the
        // next Bruschetta, two further taps leave no marker at the end, as the list of rows below
        // shows.
        c.finalRowView.performClick();
        tap(c, "Bruschetta");
        c.finalRowView.performClick();
        c.finalRowView.performClick();
        StringBuilder rows = new StringBuilder();
        for (Order o : c.orders)
            rows.append(o.getIsFollowCommand() ? "segue " + o.getFollowCounter() : o.getDescription()).append(',');
        assertEquals("Bruschetta,sconto valore,segue 1,Bruschetta,", rows.toString());
        // 4.0 - 0.5 + 4.0 = 7.50, and the marker adds nothing to the total.
        assertEquals("7.50", c.totalLabel.getText().toString());
    }

    @Test
    public void weighedArticleTakesItsPriceFromTheWeight() throws Exception {
        // tipoMisura 1 makes Orata a weighed article, so tapping it opens the weight dialog.
        plu(registerStation(), 33, "Orata", 40).tipoMisura = 1;
        CassaActivity c = cassa(RESPONSABILE);
        find(c, "orata", "Orata");
        Dialog weight = ShadowDialog.getLatestDialog();
        // 250 typed in the dialog is kept as valoreMisura 250 and prices the row at 10.0, which is
        // 40 × 0.25.
        for (String k : new String[] {"2", "5", "0"})
            weight.findViewById(R.id.customFloatingButtonVert).findViewWithTag(k).performClick();
        weight.findViewById(R.id.button_conferma).performClick();
        idle();
        assertEquals("Orata 1.0x10.0\n", ticket(c));
        assertEquals(250, c.orders.get(0).valoreMisura);
    }

    private static void pick(RecyclerView sections, int section, String article) {
        // Runs the main looper for 50 ms so the section's holder and its inner list are laid out.
        // findViewHolderForAdapterPosition gives null for a section not laid out, and this line
        // would then fail. Every tile in the section whose name matches has its button clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView arts = sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.recycleChoice);
        for (int i = 0; i < arts.getChildCount(); i++)
            if (((TextView) arts.getChildAt(i).findViewById(R.id.flat_plu_nome)).getText().toString().equals(article))
                arts.getChildAt(i).findViewById(R.id.flat_plu_button).performClick();
        idle();
    }

    @Test
    public void composedMenuGoesOntoTheTicketWithItsExtras() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        ((ViewGroup) c.findViewById(R.id.scrollPagine)).getChildAt(1).findViewById(R.id.flat_pag_button).performClick();
        // Menu degustazione is on the second page, opened by the click above, and its tile opens
        // the menu dialog.
        tap(c, "Menu degustazione");
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView sections = menu.findViewById(R.id.recycleChoice);
        pick(sections, 0, "Tagliere misto");
        menu.findViewById(R.id.dialog_bottone_conferma).performClick();
        assertTrue("a mandatory section left empty keeps the menu open", menu.isShowing());
        pick(sections, 1, "Lasagne");
        menu.findViewById(R.id.dialog_bottone_conferma).performClick();
        idle();
        // The menu stays a single 20.0 row carrying its two choices in getListMenu. The total of
        // 21.50 is 1.50 more than the row, which the chosen extras bring.
        assertEquals("Menu degustazione 1.0x20.0\n", ticket(c));
        assertEquals(2, c.orders.get(0).getListMenu().size());
        assertEquals("21.50", c.totalLabel.getText().toString());
    }

    @Test
    public void parkAndRecallBills() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        // Two bills are parked, Lasagne by code 4 and Bruschetta by code 1, each after the park
        // dialog is confirmed. The ticket is then empty and the parked-bills bar shows.
        keys(c, "4", "ok");
        tool(c, R.string.Parcheggia_conto_t);
        yes(lastAlert());
        keys(c, "1", "ok");
        tool(c, R.string.Parcheggia_conto_t);
        yes(lastAlert());
        assertEquals("", ticket(c));
        View parked = c.findViewById(R.id.ll_conti_parcheggiati);
        assertEquals(View.VISIBLE, parked.getVisibility());

        // With two bills parked, tapping the bar opens a list. Its first row brings back the
        // Lasagne bill with PLU 4 and price list 1.
        parked.performClick();
        ListView bills = ShadowDialog.getLatestDialog().findViewById(R.id.lista_conti_parcheggiati);
        shadowOf(bills).performItemClick(0);
        idle();
        assertEquals("Lasagne 1.0x10.0\n", ticket(c));
        assertEquals(4, c.orders.get(0).getPluId());
        assertEquals(1, CassaActivity.selectedListino);
        // Once the recalled bill is paid in cash, one bill is left and tapping the bar brings it
        // back without a list. The bar is hidden afterwards.
        c.findViewById(R.id.ButtonContanti).performClick();
        parked.performClick();
        assertEquals("Bruschetta 1.0x4.0\n", ticket(c));
        assertEquals(View.GONE, parked.getVisibility());
    }

    @Test
    public void proformaOfATableNumberTypedOnTheKeypad() throws Exception {
        CassaActivity c = cassa(MARIO);
        // Typing table 3's number and pressing Fn loads its rows as a proforma ticket, document
        // type 1, each at quantity 1.0. With MARIO logged in, the back press is refused as not
        // enabled for that operator.
        onTable(3, row("Tagliere misto", 2, 12), row("Acqua naturale", 5, 2));
        keys(c, "3");
        c.findViewById(R.id.buttonTastierinoFn).performClick();
        assertEquals("Tagliere misto 1.0x12.0\nAcqua naturale 1.0x2.0\n", ticket(c));
        assertEquals(1, c.orders.get(0).getTipoDocumeto());
        c.onBackPressed();
        assertEquals(c.getString(R.string.Operatore_non_abilitato), message(lastAlert()));
    }

    @Test
    public void cancellingATablesTicketEmptiesTheTableAndFreesIt() throws Exception {
        login(RESPONSABILE);
        onTable(2, row("Lasagne", 4, 10));
        // The table is locked before its rows are read, so the end of the test can check that
        // cancelling releases the lock as well as the rows.
        NETCommunication.syncLockTable(2, 1);
        ArrayList<Order> rows = new ArrayList<>();
        NETCommunication.getTableDeskOrders(2, rows);
        // As the table popup's "apri" opens it.
        Intent apri = new Intent(RuntimeEnvironment.getApplication(), CassaActivity.class);
        // The rows go in as ORDER_LIST_PARAM and the table as SOURCE_TABLE_ID, which tie the
        // opened ticket to table 2.
        apri.putExtra("ORDER_LIST_PARAM", rows);
        apri.putExtra("SOURCE_TABLE_ID", 2);
        CassaActivity c = open(CassaActivity.class, apri);
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel key is found by its text among the custom keypad's views, and the first match
        // is pressed.
        c.findViewById(R.id.tastierinoCutom).findViewsWithText(cancel, "Annulla", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        yes(lastAlert());
        // Polls the station until table 2 has no orders and no lock owner. The ticket on screen
        // must be empty as well.
        until(() -> station.station.ordersOf(2).isEmpty() && station.station.lockOwner(2) == null);
        assertEquals("", ticket(c));
    }
}

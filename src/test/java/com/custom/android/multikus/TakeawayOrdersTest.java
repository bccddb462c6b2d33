/*
 * Tests the cash register's takeaway and delivery view. Orders reach it in two ways: typed into
 * the ticket's new-order form, or written as online orders straight into the station's C_ORD
 * block. The map's takeaway button then groups them by time slot, and the tests read the slot
 * adapter to check date, filters, slot generation and the edit, reprint and open actions. Each
 * test first calls cash(), which starts the station, then adds any orders, and only then opens the
 * takeaway view, so the view loads with those orders already on the station.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Takeaway and delivery orders on the cash register: by time slot, date and filter; new from the ticket; existing. */
public class TakeawayOrdersTest extends TablesTestBase {
    /**
     * Computed once per test instance, so the rows an order writes and the dates the test expects
     * share one string in the default time zone.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** The online ordering side (through the station) has a takeaway (shipping 0) or delivery (2) with one article. */
    private void onlineOrder(String name, String time, int shipping) {
        // A single row makes up the whole order: deliveraFrom (date plus time) picks its slot, the
        // shipping fields feed the delivery and takeaway filters, and asportoStatus 3 matches the
        // status a saved new takeaway carries.
        TerminalBaseOrderItem row = new TerminalBaseOrderItem();
        row.Id = 1;
        row.Description = "Bruschetta";
        row.Quantity = 1;
        row.Price = 4;
        row.isNewDelivera = 1;
        row.deliveraFrom = today + " " + time;
        row.deliveraShippingType = shipping;
        row.shippingMethod = shipping;
        row.asportoStatus = 3; // confirmed
        row.mobile_user_first_name = name;
        row.mobile_user_phone_number = "3331234567";
        // Sent as one line buffer to the station's C_ORD block, the same route otherTerminalOrders
        // uses for table orders.
        byte[] body = row.toLineBuffer().getBytes(StandardCharsets.UTF_8);
        station.station.dsk_wrblk("1.00-C_ORD", body, 0, body.length, null, 0, 0);
    }

    /** The takeaway view of the map, reached with its button. */
    private static TavoliActivity takeaways(CassaActivity cash) throws Exception {
        // The button switches the map already open rather than starting another screen, so settled
        // waits for the reload's waiting dialog on that same map.
        TavoliActivity map = map(cash);
        map.findViewById(R.id.buttonDeliveraTables).performClick();
        return settled(map);
    }

    private static DeliveraTimeSlotsAdapter slots(TavoliActivity map) {
        // getData holds the slot times as "HH:mm" strings, and ordersBySlot uses the same strings
        // as keys.
        return (DeliveraTimeSlotsAdapter) ((RecyclerView) map.findViewById(R.id.listViewTablesDelivera)).getAdapter();
    }

    /** The row of a time slot, as the list shows it. */
    private static View slot(TavoliActivity map, String time) {
        RecyclerView list = map.findViewById(R.id.listViewTablesDelivera);
        // A time that is not a slot gives -1, no view holder is found, and itemView then throws.
        int position = slots(map).getData().indexOf(time);
        list.scrollToPosition(position);
        // Scrolling and idling let the RecyclerView lay out the row, because a row off the screen
        // has no view holder.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The customers of the orders a slot shows. */
    private static List<String> names(TavoliActivity map, String time) {
        List<String> names = new ArrayList<>();
        List<TableDesk> orders = slots(map).ordersBySlot.get(time);
        // A slot missing from the map counts as empty, so emptied slots can be compared with
        // Arrays.asList().
        if (orders != null)
            for (TableDesk t : orders)
                names.add(t.getDeliveraOrder().getMobile_user_first_name());
        return names;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void newTakeawayFromTheTicketNeedsANameThenTakesCustomerAddressAndCard() throws Exception {
        CassaActivity cash = cash();
        // The article goes on the ticket first, so the new takeaway carries Bruschetta as its
        // first row.
        cash.clickArticolo(cash.plus.get(0)); // a tap on the article
        TavoliActivity map = takeaways(cash);
        View noon = slot(map, "12:00");
        assertEquals("0 " + map.getString(R.string.ordini), ((TextView) noon.findViewById(R.id.textOrderCounter)).getText().toString());
        // The slot's add button starts the form with dataAsporto set to today's date plus the slot
        // time, here today + " 12:00".
        noon.findViewById(R.id.layoutAddOrder).performClick();
        Intent newOrder = started(map);
        assertEquals(today + " 12:00", newOrder.getStringExtra("dataAsporto"));
        PopupMenuTable form = open(PopupMenuTable.class, newOrder);

        // Saving without a name shows a toast and keeps the form open.
        form.findViewById(R.id.button_popup_save_asporto).performClick(); // no name yet
        assertTrue(ShadowToast.getTextOfLatestToast().contains(form.getString(R.string.prenota_string_input_name)));
        assertFalse(form.isFinishing());

        AutoCompleteTextView name = form.findViewById(R.id.nominativoAsporto);
        name.setText("ros");
        idle();
        // Typing "ros" leaves one suggestion. The listener is called directly with position 0, as
        // picking that suggestion would be, and it fills the customer's phone number.
        assertEquals(1, name.getAdapter().getCount());
        name.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion "Rossi Srl" picked
        assertEquals("0521000000", ((TextView) form.findViewById(R.id.telephoneAsporto)).getText().toString());
        // With delivery chosen, the customer's address is used and the street number follows it
        // after a comma, giving "Via Roma 1, Parma,5".
        form.findViewById(R.id.button_popup_consegna).performClick();
        type(form, R.id.numCivicoAsporto, "5");
        type(form, R.id.noteAsporto, "citofono rotto");
        form.findViewById(R.id.buttonPaymentTypeCreditCard).performClick();
        form.findViewById(R.id.button_popup_save_asporto).performClick();
        assertEquals(CassaActivity.class.getName(), started(form).getComponent().getClassName());

        until(() -> !received("ORD").isEmpty());
        // The first line buffer of the first ORD body is the header row, which holds both the
        // article and the takeaway's fields.
        TerminalBaseOrderItem header = TerminalBaseOrderItem.fromLineBuffer(received("ORD").get(0));
        assertEquals(1, header.isNewDelivera);
        assertEquals("Bruschetta", header.Description);
        assertEquals(today + " 12:00", header.deliveraFrom);
        assertEquals("Rossi Srl", header.mobile_user_first_name);
        assertEquals("Via Roma 1, Parma,5", header.shippingAddress);
        assertEquals(2, header.shippingMethod); // delivery
        assertEquals(1, header.paymentMethod); // card
        assertEquals(3, header.asportoStatus); // confirmed
        assertEquals("citofono rotto", header.notes);

        // Opening the view again reloads it, so the saved order shows in its 12:00 slot.
        TavoliActivity later = takeaways(cash);
        assertEquals(Arrays.asList("Rossi Srl"), names(later, "12:00"));
    }

    @Test
    public void takeawaysShowByTimeSlotDateAndFilter() throws Exception {
        CassaActivity cash = cash();
        onlineOrder("Bianchi", "12:00", 0);
        onlineOrder("Verdi", "12:10", 2);
        onlineOrder("Neri", "19:30", 0);
        // The three online orders take the table ids after the catalogue's tables, in the order
        // they were sent: Bianchi tables+1, Verdi tables+2, Neri tables+3.
        int tables = station.station.catalogue.tables.size(); // the takeaways get the next table ids
        station.station.takeawayStatus(tables + 3, 7); // Neri's is completed
        TavoliActivity map = takeaways(cash);
        // 10:00 to 15:00 gives 20 slots (10:00 to 14:45) and 15:00 to 23:00 gives 32 (15:00 to
        // 22:45), so 52 in all, with the end times themselves excluded.
        List<String> slots = slots(map).getData(); // no service hours set: 10-15 and 15-23, by 15 minutes
        assertEquals(52, slots.size());
        assertEquals("10:00", slots.get(0));
        assertEquals("22:45", slots.get(51));
        assertEquals(Arrays.asList("Bianchi", "Verdi"), names(map, "12:00"));
        assertEquals(Arrays.asList("Neri"), names(map, "19:30"));

        // The delivery filter keeps shipping 2 (Verdi) and the takeaway filter keeps shipping 0.
        // The in-progress filter replaces the previous one and hides Neri's completed order.
        map.findViewById(R.id.textVDelivera_del).performClick();
        assertEquals(Arrays.asList("Verdi"), names(map, "12:00"));
        assertEquals(Arrays.asList(), names(map, "19:30"));
        map.findViewById(R.id.textVDelivera_asp).performClick();
        assertEquals(Arrays.asList("Bianchi"), names(map, "12:00"));
        assertEquals(Arrays.asList("Neri"), names(map, "19:30"));
        map.findViewById(R.id.textVDelivera_inLav).performClick();
        assertEquals(Arrays.asList("Bianchi", "Verdi"), names(map, "12:00"));
        assertEquals(Arrays.asList(), names(map, "19:30"));
        map.findViewById(R.id.textVDelivera_inLav).performClick(); // again: no filter
        assertEquals(Arrays.asList("Neri"), names(map, "19:30"));

        // The picker's result is handed back to the map by hand with receiveResult.
        map.findViewById(R.id.textVDelivera_goDate).performClick();
        Intent choose = started(map);
        CustomDatePicker picker = open(CustomDatePicker.class, choose);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) picker.findViewById(R.id.pren_date_datePicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        button(picker.getWindow().getDecorView(), "Conferma").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(map).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(((TextView) map.findViewById(R.id.textViewDateDelivera)).getText().toString()
                .endsWith(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime())));
        // The orders are all for today, so tomorrow's 12:00 slot is empty.
        assertEquals(Arrays.asList(), names(map, "12:00"));
    }

    /**
     * Searches the view tree depth first for a TextView, buttons included, whose text equals the
     * given one exactly. It returns the first match in child order, or null if there is none.
     */
    private static View button(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void timeSlotsComeFromTheServiceHoursAndTheSlotLength() throws Exception {
        // Service A, 11:00 to 12:00 with 20-minute slots, gives 11:00, 11:20 and 11:40. Service B
        // runs from 23:00 to a bare "00:00", which ends at midnight and gives 23:00, 23:20 and
        // 23:40.
        CassaActivity cash = cash(option("Delivera_startServiceA", "2024-01-01 11:00"), option("Delivera_endServiceA", "2024-01-01 12:00"),
                option("Delivera_startServiceB", "2024-01-01 23:00"), option("Delivera_endServiceB", "00:00"), option("TimeSlotDelivera", "20"));
        assertEquals(Arrays.asList("11:00", "11:20", "11:40", "23:00", "23:20", "23:40"), slots(takeaways(cash)).getData());
    }

    /** The popup of the takeaway card of a slot, opened by a tap, with its orders loaded. */
    private static PopupMenuTable card(TavoliActivity map, String time) throws Exception {
        RecyclerView cards = slot(map, time).findViewById(R.id.gridViewOrderList);
        idle();
        // Draining the queue of started screens lets started() after the tap return the popup and
        // nothing older.
        while (shadowOf(map).getNextStartedActivity() != null)
            ; // the screens started before the tap
        // The tap on the slot's first card starts nothing at once: the popup starts only after the
        // statuses are fetched off the main thread, which settled waits for.
        cards.getChildAt(0).performClick();
        assertNull("the tap waits for the statuses off the screen's thread", shadowOf(map).peekNextStartedActivity());
        PopupMenuTable popup = open(PopupMenuTable.class, started(settled(map)));
        until(() -> !popup.orders.isEmpty());
        return popup;
    }

    @Test
    public void existingTakeawayIsEditedReprintedAndOpened() throws Exception {
        CassaActivity cash = cash();
        onlineOrder("Bianchi", "12:00", 0);
        PopupMenuTable popup = card(takeaways(cash), "12:00");
        int id = (int) popup.table.getId();
        // Opening an existing takeaway locks its table on the station.
        assertTrue(station.station.lockOwner(id) != null);
        assertEquals("Bianchi", ((TextView) popup.findViewById(R.id.nominativoAsporto)).getText().toString());
        type(popup, R.id.noteAsporto, "senza glutine");
        assertEquals(View.VISIBLE, popup.findViewById(R.id.button_popup_save_asporto).getVisibility());
        popup.findViewById(R.id.button_popup_save_asporto).performClick();
        // The edit is sent as a second ORD body with toUpdate 1, aimed at the takeaway's table id.
        until(() -> received("ORD").size() == 2);
        TerminalBaseOrderItem edit = TerminalBaseOrderItem.fromLineBuffer(received("ORD").get(1));
        assertEquals(1, edit.toUpdate);
        assertEquals(id, edit.idContiAperti); // the takeaway's table

        popup = card(takeaways(cash), "12:00");
        assertEquals("senza glutine", ((TextView) popup.findViewById(R.id.noteAsporto)).getText().toString());
        popup.findViewById(R.id.button_popup_ristampa).performClick();
        // The reprint sends a third ORD body starting with the order's article, and afterwards the
        // table is no longer locked.
        until(() -> received("ORD").size() == 3);
        assertEquals("Bruschetta", TerminalBaseOrderItem.fromLineBuffer(received("ORD").get(2)).Description);
        assertEquals(null, station.station.lockOwner(id));

        popup = card(takeaways(cash), "12:00");
        // Opening the order starts the cash register with the table id as SOURCE_TABLE_ID, and the
        // ticket is loaded with its rows.
        popup.findViewById(R.id.button_popup_apri).performClick();
        Intent ticket = started(popup);
        assertEquals(id, ticket.getIntExtra("SOURCE_TABLE_ID", 0));
        assertEquals("Bruschetta", open(CassaActivity.class, ticket).orders.get(0).getDescription());
    }
}

/*
 * Drives the payment screen end to end under Robolectric. Each test has the station hold a table's
 * orders, walks from the waiter's home screen through the table grid and the bill to the payment
 * screen, then taps through it and checks both the screen and what the station recorded. The
 * fields keep every activity and intent on that path so that results can be fed back to the
 * screens that launched them. `pay` must run before anything else. Station calls run off the main
 * thread, so the tests poll with `until` instead of asserting at once.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPayment;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.ui.zxing.CustomFidelityCaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The waiter's payment of a table on the handheld (PaymentActivity), against the stand-in central station. */
public class TablePaymentTest extends AppTestBase {
    /**
     * The home screen after the second login; `openBill` starts from it.
     */
    private MainActivity home;
    private SelectTableActivity tables;
    private ViewTablesOrderActivity bill;
    /**
     * The intents that started the bill and the payment screen, kept so that a result can be
     * handed back to the screen that launched each one.
     */
    private Intent toBill, toPay;
    /**
     * When set, `openBill` locks the table under this owner after the bill is shown, so only the
     * payment screen's own lock request meets a held table.
     */
    private String otherTerminal;
    /**
     * Null until `openBill` builds the payment screen.
     */
    private ActivityController<PaymentActivity> screen;
    private PaymentActivity pay;

    /**
     * Destroys the payment screen unless the test already did, so its lock renewal does not carry
     * on into the next test. The null check covers a test that fails before the screen is built.
     */
    @After
    public void closeScreen() {
        if (screen != null && !pay.isDestroyed())
            screen.destroy();
    }

    @Test
    public void wholeTableByCardLockedWhilePayingClosedByTheStationAndTheTableScreensReturn() throws Exception {
        pay(1, 3, 2, 5, 1); // 2 x 8.00 + 2.00
        assertEquals(money(18), pay.totalTextView.getText().toString());
        // While the payment screen is open, the station shows the table as locked by this
        // terminal.
        assertNotNull(station.station.lockOwner(1));

        tap(pay.paymentTypeButton);
        tap(pay.creditCardButton);
        assertEquals(pay.getString(R.string.payment_met_cc), text(R.id.payment_content_txt));
        confirmReceipt();
        // The payment goes to the station in the background, and the screen finishes only once the
        // station has answered.
        until(pay::isFinishing);

        TerminalPayment paid = paid(0);
        assertEquals(18, paid.amount_creditcard, 0.001);
        assertEquals(0, paid.amount_cash, 0.001);
        assertEquals(1, paid.Id_Table);
        assertEquals(1, paid.Clerk);
        // A whole-table payment sends no list of orders, so the station clears every order the
        // table holds.
        assertTrue(station.station.ordersOf(1).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // Handing RESULT_OK back to the bill releases the lock and finishes the bill; the bill's
        // own result then finishes the table grid.
        returnToTheBill(Activity.RESULT_OK);
        assertNull(station.station.lockOwner(1));
        assertTrue(bill.isFinishing());
        shadowOf(tables).receiveResult(toBill, Activity.RESULT_OK, null);
        assertTrue(tables.isFinishing());
    }

    @Test
    public void goDutchShowsTheStationsSharesAndPaysTheTableInThatManyParts() throws Exception {
        pay(2, 3, 2, 5, 2); // 20.00
        tap(pay.buttonGoToDutch);
        tap(pay.goToDutchPlusButton);
        assertEquals("3", pay.goToDutchEditText.getText().toString());
        tap(pay.goToDutchConfirmButton);
        until(() -> pay.dutchParts != null && !pay.progressDialog.isShowing());
        // The station splits 20.00 as floor(2000 / 3) / 100 = 6.66 for the first two shares, and
        // the last share takes 20 − 13.32 = 6.68. The screen shows the first share.
        until(() -> money(6.66).equals(pay.totalTextView.getText().toString()));
        assertEquals(3, pay.dutchParts.size());
        assertEquals(20, pay.dutchParts.get(0) + pay.dutchParts.get(1) + pay.dutchParts.get(2), 0.001);
        assertEquals(pay.getString(R.string.customers_maiu) + ": 3", text(R.id.payment_txtpp));

        confirmReceipt();
        until(pay::isFinishing);
        assertEquals(3, paid(0).goToDutch);
        assertEquals(20, paid(0).amount_cash, 0.001);
        // A Go-Dutch payment carrying the whole 20.00 leaves nothing remaining, so the station
        // closes the table.
        assertEquals(0, station.station.totalOf(2), 0.001);
    }

    @Test
    public void analyticalPaymentPaysTheChosenRowsAndLeavesTheRestToTheNextCustomer() throws Exception {
        pay(3, 3, 2, 5, 1); // 2 x 8.00 + 2.00
        tap(pay.buttonAnalytical);
        pickRow(0); // one of the two spaghetti
        tap(pay.analyticalConfirmButton);
        // Only the chosen unit is priced: one spaghetti at 8.00.
        until(() -> money(8).equals(pay.totalTextView.getText().toString()) && !pay.progressDialog.isShowing());

        confirmReceipt();
        // The partial payment takes that unit off the station's orders, leaving 18 − 8 = 10.00 for
        // the table.
        assertEquals(1, station.station.received("AGPA").size());
        assertEquals(10, station.station.totalOf(3), 0.001);
        assertEquals(10, pay.total, 0.001);
        // After a partial payment the screen moves on to the second customer instead of finishing.
        assertEquals(2, pay.dutchIndex);
        assertEquals(pay.getString(R.string.payment_goto_cust) + " 2", text(R.id.payment_txtpplist));
        assertFalse(pay.isFinishing());

        pickRow(0);
        pickRow(0); // the rest: one spaghetti, one water
        tap(pay.analyticalConfirmButton);
        until(() -> money(10).equals(pay.totalTextView.getText().toString()) && !pay.progressDialog.isShowing());
        confirmReceipt();
        // The second pick pays everything that is left, so the station empties the table and the
        // screen closes with OK.
        assertTrue(station.station.ordersOf(3).isEmpty());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void discountIsCheckedByTheStationAndRefusedWhenNotValid() throws Exception {
        pay(1, 3, 2, 5, 1);
        tap(pay.discountLayout);
        type("5000");
        tap(applyButton()); // 50.00 off an 18.00 bill
        // An amount off larger than the 18.00 bill is refused with a toast, and the total is
        // unchanged.
        assertEquals(pay.getString(R.string.importo_sconto_troppo_elevato), ShadowToast.getTextOfLatestToast());
        assertEquals(money(18), pay.totalTextView.getText().toString());

        tap(pay.discountLayout);
        // The percent kind is applied to the same typed value, read as 50.00 %: 18.00 × 0.5 =
        // 9.00.
        tap(pay.findViewById(R.id.discount_Sconto));
        tap(applyButton()); // 50 % off
        assertEquals(money(9), pay.totalTextView.getText().toString());
        assertEquals("- 50.00 %", text(R.id.disc_price));

        confirmReceipt();
        until(pay::isFinishing);
        // The cash amount is the discounted total.
        assertEquals(9, paid(0).amount_cash, 0.001);
    }

    @Test
    public void customerFromTheListGetsTheStationsPriceAndIsOnThePayment() throws Exception {
        pay(2, 3, 2, 5, 1);
        tap(pay.customerLayout);
        pickCustomer("Verdi Anna"); // 10 % customer discount at the station
        // The station takes the customer's 10 % off what is left: 18.00 − 1.80 = 16.20.
        until(() -> money(16.2).equals(pay.totalTextView.getText().toString()) && !pay.progressDialog.isShowing());
        assertEquals("Verdi Anna", pay.customerTextView.getText().toString());
        // Picking a customer hides the list.
        assertEquals(View.GONE, pay.findViewById(R.id.cont_customers).getVisibility());

        tap(pay.customerLayout);
        pickCustomer("Rossi Srl"); // a credit customer: the payment type is credit and locked
        // This customer gets no discount, so the total goes back to 18.00.
        until(() -> money(18).equals(pay.totalTextView.getText().toString()) && !pay.progressDialog.isShowing());
        assertFalse(pay.paymentTypeButton.isEnabled());
        assertEquals(pay.getString(R.string.payment_met_cr), text(R.id.payment_content_txt));
        confirmReceipt();
        until(pay::isFinishing);
        assertEquals(1, paid(0).Id_Customer);
        assertEquals(18, paid(0).amount_credit, 0.001);
    }

    @Test
    public void fidelityCardScanKeepsAValidCodeAndRefusesAnInvalidOne() throws Exception {
        pay(1, 3, 1);
        tap(pay.fidelityButton);
        // The fidelity button starts the scanner for a result; the test delivers each scan result
        // itself.
        Intent scan = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(CustomFidelityCaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12AB5678"));
        idle();
        assertEquals(pay.getString(R.string.fidelity_code_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The first code is refused with an alert and is not kept.
        assertEquals("", pay.getFidelityCode());

        shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8001234567890"));
        idle();
        assertEquals("8001234567890", text(R.id.fidelity_content_txt));
        confirmReceipt();
        until(pay::isFinishing);
        // An accepted code is shown on the screen and travels as the payment's Description.
        assertEquals("8001234567890", paid(0).Description);
    }

    @Test
    public void qrReceiptShowsTheRouteTheStationAnswers() throws Exception {
        pay(3, 4, 1);
        TerminalOptions demat = new TerminalOptions();
        demat.Description = "dematerialized_ticket";
        demat.Value = "TRUE";
        // The option goes into the local database after the sync, so the receipt offers the
        // dematerialized choice.
        DAL.insertOptionsList(Collections.singletonList(demat));

        confirmReceipt();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.dematerialized_choice_view).getVisibility());
        tap(pay.openQrcodeButton);
        until(() -> pay.findViewById(R.id.dematerialize_qrcode).getVisibility() == View.VISIBLE);
        // The DEMA body is split back on "$"; the third field is the print flag.
        assertEquals("1", station.station.received("DEMA").get(0).body.split("\\$")[2]); // print flag: QR
        // The station answers "receipt/" plus its receipt counter, and the QR must encode exactly
        // that text.
        String route = "receipt/" + station.station.received("DEMA").get(0).seq;
        Bitmap qr = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.dematerialize_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The shown bitmap's pixels are decoded back into text with ZXing.
        assertEquals(route, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

        tap(pay.qrcodeBackButton);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void theLockRenewalRunsWhileOpenStopsWithTheScreenAndBackReleasesTheTable() throws Exception {
        pay(3, 5, 1);
        assertNotNull(station.station.lockOwner(3));
        // While the screen is open, some thread is inside `keepTableLocked`.
        assertTrue(renewing());

        tap(pay.buttonBack);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        screen.destroy();
        until(() -> !renewing()); // the renewal loop looks at its flag every 2 s
        // An order placed at the station after the payment screen is gone. The bill rereads the
        // table and finds 2.00 + 2.00 = 4.00.
        order(3, 5, 1); // meanwhile another water
        // A cancelled payment still releases the lock, but the bill stays open.
        returnToTheBill(Activity.RESULT_CANCELED);
        assertNull(station.station.lockOwner(3));
        until(() -> !bill.progressDialog.isShowing());
        assertFalse(bill.isFinishing()); // the bill stays and is read again
        assertEquals(4, ViewTablesOrderActivity.tableAmount, 0.001);
    }

    @Test
    public void aTableAnotherTerminalIsPayingCannotBeOpened() throws Exception {
        otherTerminal = "another terminal"; // takes the table while its bill is on the waiter's screen
        pay(2, 5, 1);
        // `openBill` stops waiting once the lock-refused alert is up, since the total never loads.
        assertTrue(lockRefused());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Closing the alert ends the screen with the communication-error result, and no renewal
        // thread is left running.
        assertEquals(PaymentActivity.RESULT_PAYMENT_COMMUNICATION_ERROR, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertFalse(renewing());
    }

    @Test
    public void anInvoiceWithoutACustomerIsNotSent() throws Exception {
        pay(1, 5, 1);
        tap(pay.buttonInvoice);
        assertEquals(pay.getString(R.string.select_customer), ShadowToast.getTextOfLatestToast());
        assertTrue(station.station.received("DEMA").isEmpty());
        // No customer means only a toast: nothing goes to the station and the screen stays open.
        assertFalse(pay.isFinishing());
    }

    // ---------------------------------------------------------------- the way there

    /**
     * ADMIN syncs, the waiter Mario logs in; the table holds the given articles (plu, quantity pairs) at the station;
     * then home, tables, the table's bill and its pay button, waiting for the bill to be loaded and the table locked.
     */
    private void pay(int table, int... articles) throws Exception {
        waiter(table, articles);
        openBill(table);
    }

    private void waiter(int table, int... articles) throws Exception {
        startStation();
        LoginActivity login = open(LoginActivity.class, launch());
        home = WaiterTestBase.login(login, "ADMIN", "3174");
        syncAll(home);
        tap(home.findViewById(R.id.buttonChangeOperator));
        home = WaiterTestBase.login(open(LoginActivity.class, started(home)), "Mario", "1111");
        // Articles are read as pairs of plu and quantity. An odd count makes `articles[i + 1]`
        // throw.
        for (int i = 0; i < articles.length; i += 2)
            order(table, articles[i], articles[i + 1]);
    }

    private void openBill(int table) {
        tap(home.findViewById(R.id.buttonViewTablesStatus));
        tables = open(SelectTableActivity.class, started(home));
        GridView grid = tables.findViewById(R.id.tablesgridview);
        // The grid is filled from the station in the background.
        until(() -> grid.getAdapter().getCount() > 0);
        // Grid position table − 1 is tapped; the assertion below checks that the bill's intent
        // carries the same table id.
        grid.performItemClick(cell(grid, table - 1), table - 1, 0);
        // The grid turns disabled once the tap has fetched the table's status.
        until(() -> !grid.isEnabled());
        toBill = started(tables);
        assertEquals(table, toBill.getIntExtra("SELECTED_TABLE_ID_PARAM", 0));
        // The bill is only created at first, so its loading dialog can be waited on before the
        // screen is started and shown.
        ActivityController<ViewTablesOrderActivity> billScreen = Robolectric.buildActivity(ViewTablesOrderActivity.class, toBill).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> !loading.isShowing()); // its orders are loaded before it is laid out (see the report)
        bill = billScreen.start().resume().visible().get();
        if (otherTerminal != null)
            station.station.lockTable(table, otherTerminal);
        tap(bill.findViewById(R.id.buttonPayment));
        toPay = started(bill);
        // `setup` runs the payment screen through create, start and resume.
        screen = Robolectric.buildActivity(PaymentActivity.class, toPay).setup();
        pay = screen.get();
        until(() -> !pay.progressDialog.isShowing());
        // Waits for either a loaded total or the lock-refused alert, whichever the station's
        // answer leads to.
        until(() -> pay.total > 0 || lockRefused());
    }

    /** An order the waiter Mario took for the table, as the station holds it after C_ORD. */
    private void order(int table, int plu, int quantity) {
        Plu p = DAL.getPlUByID(plu);
        List<Order> rows = new ArrayList<>();
        rows.add(new Order(0, p.getDescription(), (int) p.getDepartmentId(), quantity, plu, table, "", "", false, 0, false, false));
        byte[] body = NETCommunication.serializeBaseOrderItems(Order.toBaseList(rows, 1));
        // The row goes straight into the station as a C_ORD write. There is no serial, so it is
        // recorded with an empty sender, and the station gives it a new row id.
        station.station.dsk_wrblk("1.00-C_ORD", body, 0, body.length, null, 0, 0);
    }

    private void returnToTheBill(int result) {
        // Delivers the payment screen's result to the bill as the system would, then runs the
        // bill's queued work.
        shadowOf(bill).receiveResult(toPay, result, null);
        idle();
    }

    // ---------------------------------------------------------------- on the payment screen

    /** The receipt button and its confirmation. */
    private void confirmReceipt() {
        tap(pay.buttonSF);
        // The receipt asks for confirmation first; its positive button sends the payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Moves one unit of the row at that position of the bill to the share being paid. */
    private void pickRow(int position) {
        ListView rows = pay.totalListView;
        // Lays out the list's child views so `getChildAt` can return the row to click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(position), position, 0);
    }

    private void pickCustomer(String name) {
        ListView list = pay.customersListView;
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (pay.customerAdapter.getItem(i).Description.equals(name)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                idle();
                return;
            }
        }
        // Reached only when no customer's Description matches the name.
        throw new AssertionError("not in the list: " + name);
    }

    /** Keys typed into the discount field, one at a time as a keyboard does. */
    private void type(String keys) {
        EditText field = pay.findViewById(R.id.discountEditText);
        // Each key is appended on its own, so the field's listeners see every step.
        for (char c : keys.toCharArray())
            field.append(String.valueOf(c));
    }

    private View applyButton() {
        // The apply button is taken as the second child of the exit button's parent, so this
        // depends on that layout.
        return ((ViewGroup) pay.findViewById(R.id.discountExit).getParent()).getChildAt(1);
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** The payment the station received with its n-th DEMA request. */
    private TerminalPayment paid(int n) {
        until(() -> station.station.received("DEMA").size() > n);
        // Waits until the n-th DEMA has arrived; the first "$" field of its body is the payment as
        // JSON.
        return new Gson().fromJson(station.station.received("DEMA").get(n).body.split("\\$")[0], TerminalPayment.class);
    }

    private static String money(double v) {
        // Two decimals in the default locale, the same format the totals are compared in.
        return String.format(Locale.getDefault(), "%.2f", v);
    }

    private boolean lockRefused() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // `String.valueOf` turns a missing message into "null", which does not match the lock
        // error.
        return a != null && String.valueOf(shadowOf(a).getMessage()).startsWith(pay.getString(R.string.paymentErrorLock));
    }

    /** Whether a thread is in PaymentActivity's lock renewal loop. */
    private static boolean renewing() {
        // Looks through every live thread's stack for the renewal method.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getMethodName().equals("keepTableLocked"))
                    return true;
        return false;
    }

    private static void tap(View v) {
        // Unlike `WaiterTestBase.click`, this does not check that the view is enabled; it then
        // lets a second of main-looper time run.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

}

/*
 * Drives PagamentiActivity on a table's ticket and checks the payments the station receives. Each
 * confirmation is read back with paid(n), and the raw messages with received by type, such as
 * FRPAY, ROMPAY or RFPA. Most tests put rows on a table, open it from the register and work the
 * payment fields through their buttons and keypad, answering alerts with press. Screens the
 * payment screen starts are opened from their intents, and their results are returned with
 * receiveResult. The checks cover how amounts are filled in, capped and split, and that a fully
 * paid table is emptied and unlocked.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.app2pay.CPayResponseActivity;
import com.custom.android.database.Order;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The register's payment screen: split tender, invoice and non-fiscal receipt, Romana, analytical payment, other
 * payments, Custom Pay, weighed rows; the rules the amounts follow.
 */
public class PaymentScreenTest extends PaymentsTestBase {

    /**
     * Reads the shown message as a string, so a missing message compares as "null".
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Clicks the given button of the newest alert dialog, then runs pending main-looper work so
     * the screen has reacted before the next check.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Builds one "description price;" entry per order, to show the prices after a discount is
     * spread.
     */
    private static String rows(CassaActivity ticket) {
        StringBuilder sb = new StringBuilder();
        for (Order o : ticket.orders)
            sb.append(o.getDescription()).append(' ').append(o.Price).append(';');
        return sb.toString();
    }

    @Test
    public void splitTenderBooksEveryFieldAndClosesTheTable() throws Exception {
        CassaActivity register = register();
        // 4 + 12 + 2 = 18.00 to pay.
        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2));
        CassaActivity ticket = openTable(register, 0);
        // Opening the table locks it, and the end of the test checks that the lock is released.
        assertNotNull(station.station.lockOwner(1));
        PagamentiActivity p = payments(ticket);
        assertEquals("18.00", text(p, R.id.textImportoTotaDaPagare));

        p.findViewById(R.id.button_pagamenti_cc).performClick(); // offers what is left
        assertEquals("18.00", text(p, R.id.text_pagamenti_cc));
        // 5.00 on the card, 4.00 on debit, 2.00 not collected and 1.00 fidelity leave 18 - 12 =
        // 6.00, which the cash button offers.
        keys(p, "c", "5", "0", "0");
        p.findViewById(R.id.button_pagamenti_debit).performClick();
        keys(p, "c", "4", "0", "0");
        p.findViewById(R.id.button_pagamenti_noincasso).performClick();
        keys(p, "c", "2", "0", "0");
        p.findViewById(R.id.button_pagamenti_fidelity).performClick();
        keys(p, "c", "1", "0", "0");
        p.findViewById(R.id.button_pagamenti_contanti).performClick();
        assertEquals("6.00", text(p, R.id.text_pagamenti_contanti));
        keys(p, "c", "1", "0", "0", "0"); // 10,00 handed over: the station gives 4,00 change
        p.findViewById(R.id.button_pagamenti_conferma).performClick();

        TerminalPayment pay = paid(0);
        assertEquals(1, pay.Id_Table);
        assertEquals(7, pay.isSF);
        // The not-collected amount is booked as amount_credit. Cash is booked as the 10.00 handed
        // over, not the 6.00 due.
        assertEquals("10.0 4.0 5.0 2.0 1.0", pay.amount_cash + " " + pay.amount_debit + " " + pay.amount_creditcard + " "
                + pay.amount_credit + " " + pay.amount_fidelity);
        assertTrue(p.isFinishing());
        assertTrue(ticket.orders.isEmpty());
        assertTrue(station.station.ordersOf(1).isEmpty());
        assertNull(station.station.lockOwner(1));
    }

    @Test
    public void invoiceNeedsACustomerAndNonFiscalBooksAllAsCash() throws Exception {
        CassaActivity register = register();
        // Table 1 totals 6 and table 2 totals 2.
        tableOrders(1, row(1, "Bruschetta", 4), row(5, "Acqua naturale", 2));
        tableOrders(2, row(5, "Acqua naturale", 2));
        PagamentiActivity p = payments(openTable(register, 0));
        // An invoice with no customer chosen is refused, and the screen stays open.
        p.findViewById(R.id.button_pagamenti_fattura).performClick();
        assertEquals(p.getString(R.string.Nessun_Cliente), message(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p.isFinishing());

        click(p, "Cliente");
        ListView customers = ShadowDialog.getLatestDialog().findViewById(R.id.lista_clienti);
        shadowOf(customers).performItemClick(1); // after Banco
        assertEquals("Bianchi Luca", text(p, R.id.text_pagamenti_cliente));
        p.findViewById(R.id.button_pagamenti_fattura).performClick();
        TerminalPayment invoice = paid(0);
        // isSF 9 marks the invoice, for customer id 2 on table 1, with the 6.0 total as cash.
        assertEquals("9 2 1 6.0", invoice.isSF + " " + invoice.Id_Customer + " " + invoice.Id_Table + " " + invoice.amount_cash);
        assertTrue(p.isFinishing());

        PagamentiActivity nonFiscal = payments(openTable(register, 1));
        nonFiscal.findViewById(R.id.button_pagamenti_debit).performClick();
        // A long press on confirm switches it to a non-fiscal receipt, as its label then shows.
        nonFiscal.findViewById(R.id.button_pagamenti_conferma).performLongClick();
        assertEquals(p.getString(R.string.stampa_scontrino_non_fiscale), text(nonFiscal, R.id.button_pagamenti_conferma));
        nonFiscal.findViewById(R.id.button_pagamenti_conferma).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // the debit amount goes as cash
        TerminalPayment receipt = paid(1);
        // nonFiscale is 1, and the whole 2.0 is booked as cash with debit at 0.0.
        assertEquals("1 2.0 0.0", receipt.nonFiscale + " " + receipt.amount_cash + " " + receipt.amount_debit);
        assertTrue(nonFiscal.isFinishing());
    }

    @Test
    public void cardsMayNotPayMoreThanTheTotalAndWhatIsMissingIsCash() throws Exception {
        CassaActivity register = register();
        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2));
        PagamentiActivity p = payments(openTable(register, 0));
        p.findViewById(R.id.button_pagamenti_cc).performClick();
        // 20.00 on the card is more than the 18.00 total, so confirming is refused and no FRPAY
        // reaches the station.
        keys(p, "c", "2", "0", "0", "0");
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals(p.getString(R.string.importo_superato), message(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(received("FRPAY").isEmpty());

        // With 5.00 on card and 3.00 on debit, the 4.00 typed for cash is not what gets booked.
        // Cash takes the missing 18 - 5 - 3 = 10.0.
        keys(p, "c", "5", "0", "0");
        p.findViewById(R.id.button_pagamenti_debit).performClick();
        keys(p, "c", "3", "0", "0");
        p.findViewById(R.id.button_pagamenti_contanti).performClick();
        keys(p, "c", "4", "0", "0");
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        TerminalPayment pay = paid(0);
        assertEquals("5.0 3.0 10.0", pay.amount_creditcard + " " + pay.amount_debit + " " + pay.amount_cash);
    }

    @Test
    public void romanaPaysEqualSharesUntilTheTableIsPaid() throws Exception {
        CassaActivity register = register();
        // 4 + 12 + 2 + 5 = 23, split three ways, gives shares of 7.66, with the cents past 23/3 =
        // 7.666… dropped.
        tableOrders(2, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2),
                row(6, "Vino rosso calice", 5));
        CassaActivity ticket = openTable(register, 1);
        PagamentiActivity p = payments(ticket);
        p.findViewById(R.id.pagamenti_DxSide_Romana).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("7.66", text(p, R.id.textImportoTotaDaPagare));

        p.findViewById(R.id.button_pagamenti_debit).performClick();
        keys(p, "c", "5", "0", "0");
        // The first share has 5.00 on debit and the 2.66 left of it as cash. The second, with
        // nothing typed, goes all in cash.
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals("7.66", text(p, R.id.textImportoTotaDaPagare));
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals("7.68", text(p, R.id.textImportoTotaDaPagare)); // the last share takes the cents
        p.findViewById(R.id.button_pagamenti_conferma).performClick();

        double sum = 0;
        StringBuilder shares = new StringBuilder();
        for (com.custom.android.standin.CentralStationCallback.Received r : received("ROMPAY")) {
            TerminalPayment share = TerminalPayment.fromLineBuffer(r.body);
            assertEquals(8, share.isSF);
            shares.append(share.amount_debit).append('+').append(share.amount_cash).append(' ');
            sum += share.amount_debit + share.amount_cash;
        }
        // Each ROMPAY carries isSF 8 and a debit+cash pair, and the three shares add back to 23.
        assertEquals("5.0+2.66 0.0+7.66 0.0+7.68 ", shares.toString());
        assertEquals(23, sum, 0.001);
        assertTrue(p.isFinishing());
        assertTrue(ticket.orders.isEmpty());
        assertTrue(station.station.ordersOf(2).isEmpty());
    }

    @Test
    public void leavingTheAnalyticalPaymentGivesTheChosenRowsBack() throws Exception {
        CassaActivity register = register();
        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2));
        CassaActivity ticket = openTable(register, 0);
        PagamentiActivity p = payments(ticket);
        p.findViewById(R.id.pagamenti_DxSide_Analitica).performClick();
        ListView toPay = p.findViewById(R.id.pagamenti_list_art_sel);
        // Two taps on row 0 move two rows to the chosen list. Leaving puts all three rows back on
        // the ticket.
        shadowOf(toPay).performItemClick(0);
        shadowOf(toPay).performItemClick(0);
        click(p, "Esci");
        assertEquals(3, ticket.orders.size());
    }

    @Test
    public void analyticalPaysTheChosenRowsAfterSpreadingTheDiscount() throws Exception {
        CassaActivity register = register();
        // A -1.8 row flagged isScontoMagg takes 10% off 18, which leaves 16.20.
        TerminalBaseOrderItem discount = row(0, "Sconto 10%", -1.8);
        discount.isScontoMagg = 1;
        tableOrders(3, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2), discount);
        CassaActivity ticket = openTable(register, 2);
        PagamentiActivity p = payments(ticket);
        assertEquals("16.20", text(p, R.id.textImportoTotaDaPagare));
        p.findViewById(R.id.pagamenti_DxSide_Analitica).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // spread the discount over the rows
        // Spreading takes 10% off each row, so 4 becomes 3.6, 12 becomes 10.8 and 2 becomes 1.8,
        // and the discount row leaves the ticket.
        assertEquals("Bruschetta 3.6;Tagliere misto 10.8;Acqua naturale 1.8;", rows(ticket));

        ListView toPay = p.findViewById(R.id.pagamenti_list_art_sel), chosen = p.findViewById(R.id.pagamenti_list_art);
        // Rows are picked by position in the list to pay, which shrinks as rows move. Index 1 is
        // Tagliere misto, and then index 0 is Bruschetta.
        shadowOf(toPay).performItemClick(1);
        shadowOf(toPay).performItemClick(0);
        shadowOf(chosen).performItemClick(1); // Bruschetta goes back
        assertEquals("10.80", text(p, R.id.textImportoTotaDaPagare));
        p.findViewById(R.id.bt_keepUP_analyticsfooter).performClick();
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals(10.8, paid(0).amount_cash, 0.001);
        // The FRPAY body has two lines, the second being the paid Tagliere misto row. The screen
        // stays open, and 3.6 + 1.8 = 5.4 remain on table 3.
        String[] lines = received("FRPAY").get(0).body.split("\n");
        assertEquals(2, lines.length);
        assertEquals("Tagliere misto", TerminalBaseOrderItem.fromLineBuffer(lines[1]).Description);
        assertFalse(p.isFinishing());
        assertEquals(5.4, station.station.totalOf(3), 0.001);

        // The two remaining rows are picked and paid as 5.4 cash, which empties the table and
        // closes the screen.
        shadowOf(toPay).performItemClick(0);
        shadowOf(toPay).performItemClick(0);
        p.findViewById(R.id.bt_keepUP_analyticsfooter).performClick();
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals(5.4, paid(1).amount_cash, 0.001);
        assertTrue(p.isFinishing());
        assertTrue(station.station.ordersOf(3).isEmpty());
    }

    @Test
    public void otherPaymentsComeBackInTheirFields() throws Exception {
        CassaActivity register = register();
        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12), row(5, "Acqua naturale", 2));
        PagamentiActivity p = payments(openTable(register, 0));
        click(p, "Altri pagamenti");
        Intent toOthers = started(p);
        ActivityController<OtherPaymentsActivity> screen = Robolectric.buildActivity(OtherPaymentsActivity.class, toOthers).setup();
        OtherPaymentsActivity others = screen.get();
        // Bonifico offers the whole 18.00, which is then brought down to 5.00 by hand.
        click(others, "Bonifico");
        assertEquals("18.00", text(others, R.id.text_pagamenti_bonifico));
        ((EditText) others.findViewById(R.id.text_pagamenti_bonifico)).setText("5.00");

        others.findViewById(R.id.button_pagamenti_buonipasto).performClick();
        Intent toVouchers = started(others);
        // The other-payments screen is paused while the voucher screen runs and resumed after its
        // result, so its fields are checked after onResume.
        screen.pause();
        BuoniPastoActivity vouchers = open(BuoniPastoActivity.class, toVouchers);
        // 18.00 less the 5.00 bank transfer leaves 13.00 for vouchers.
        assertEquals("13.00 €", text(vouchers, R.id.textBpTotaleDaPagare));
        android.view.ViewGroup companies = vouchers.findViewById(R.id.linearLayoutPagineBuoniPasto);
        companies.getChildAt(1).findViewById(R.id.flat_azienda_bp_button).performClick(); // Day
        android.view.ViewGroup day = vouchers.findViewById(R.id.linearLayoutBuoniPasto);
        day.getChildAt(0).findViewById(R.id.flat_azienda_bp_button).performClick();
        day.getChildAt(0).findViewById(R.id.flat_azienda_bp_button).performClick();
        // Two vouchers from the second company's first row leave 2.42 € unpaid, so together they
        // come to 13.00 - 2.42 = 10.58.
        assertEquals("2.42 €", text(vouchers, R.id.textBpDifferenza));
        click(vouchers, "Conferma");
        shadowOf(others).receiveResult(toVouchers, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
        screen.resume();
        assertEquals("10.58", text(others, R.id.text_pagamenti_buonipasto));
        assertEquals("5.00", text(others, R.id.text_pagamenti_bonifico));

        // Sconto a pagare fills in the 2.42 still missing.
        click(others, "Sconto a pagare");
        assertEquals("2.42", text(others, R.id.text_pagamenti_sconto_a_pagare));
        click(others, "Conferma");
        shadowOf(p).receiveResult(toOthers, Activity.RESULT_OK, shadowOf(others).getResultIntent());
        // Back on the main screen the field shows 18.00, the sum of 5.00 + 10.58 + 2.42, and
        // nothing is left for cash.
        assertEquals("18.00", text(p, R.id.text_pagamenti_buonipasto));
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        TerminalPayment pay = paid(0);
        assertEquals("5.0 10.58 2.42 0.0 2,2", pay.amount_bonifico + " " + pay.amount_buonipasto + " "
                + pay.amount_sconto_pagare + " " + pay.amount_cash + " " + pay.listBP);
    }

    /** Custom Pay answers on the URI it was given, with its JSON in requestData. */
    private static void customPayAnswers(Intent request, long cents) {
        // Checks that the request went to the execute URI with the amount in cents in its JSON. It
        // then answers through CPayResponseActivity on the request's responseURI, with a PERFORMED
        // result for the same amount and a one-row receipt.
        assertEquals("bizcustompay://execute", request.getDataString());
        assertTrue(request.getStringExtra("requestData").contains("\"Amount\":" + cents));
        String answer = "{\"CommandType\":\"Payment\",\"Result\":\"PERFORMED\",\"Amount\":" + cents
                + ",\"Receipt\":{\"Rows\":[{\"Alignment\":\"CENTER\",\"Text\":\"CUSTOM PAY " + cents + "\"}]}}";
        answerFrom("biz.custom.pay", CPayResponseActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(request.getStringExtra("responseURI") + "://")).putExtra("requestData", answer));
    }

    @Test
    public void customPayChargesAloneAndAsTheCardPartOfASplit() throws Exception {
        // Registering the package makes the payment app count as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = "biz.custom.pay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        CassaActivity register = register("DIRECT_PAYMENT_CUSTOM_PAY", "1");
        register.findViewById(R.id.buttonTastierinoFn).performClick();
        RecyclerView tools = register.findViewById(R.id.rv_kp_tools);
        // The tool is found by its description string and scrolled to, so its holder exists before
        // its icon is clicked.
        for (int i = 0; i < CassaActivity.toolsAdapter.getItemCount(); i++) {
            if (CassaActivity.toolsAdapter.getItems().get(i).getDescription() == R.string.custom_pay) {
                tools.scrollToPosition(i);
                idle();
                tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_kp_tools_item).performClick();
            }
        }
        CustomPayActivity charge = open(CustomPayActivity.class, started(register));
        for (String key : new String[] {"1", "2", "5", "0"})
            charge.getWindow().getDecorView().findViewWithTag(key).performClick();
        // 1, 2, 5 and 0 on the pad read as 12,50, which is sent as 1250 cents.
        assertEquals("12,50", text(charge, R.id.txt_custompay_importo));
        click(charge, "Paga");
        customPayAnswers(started(charge), 1250);
        // The answer's receipt text reaches the station in an RFPA message.
        until(() -> received("RFPA").size() == 1);
        assertTrue(received("RFPA").get(0).body.contains("CUSTOM PAY 1250"));
        assertTrue(charge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());

        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12));
        PagamentiActivity p = payments(openTable(register, 0));
        p.findViewById(R.id.button_pagamenti_cpay).performClick();
        // 10.00 of the 16 total goes through the payment app and the 6.0 left is cash, and a
        // second RFPA follows.
        keys(p, "c", "1", "0", "0", "0");
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        customPayAnswers(started(p), 1000);
        TerminalPayment pay = paid(0);
        assertEquals("10.0 6.0", pay.amount_cpay + " " + pay.amount_cash);
        assertEquals(2, received("RFPA").size());
        assertTrue(p.isFinishing());
    }

    @Test
    public void weighedRowsArePricedBeforePaying() throws Exception {
        CassaActivity register = register();
        TerminalBaseOrderItem fish = row(8, "Orata al kg", 40);
        fish.tipoMisura = 1;
        fish.valoreMisura = -1; // weighed later
        fish.prezzoOriginale = 40;
        tableOrders(1, row(1, "Bruschetta", 4), fish);
        PagamentiActivity p = payments(openTable(register, 0));
        // The fish, at valoreMisura -1, has no price yet, so only Bruschetta's 4.00 shows.
        assertEquals("4.00", text(p, R.id.textImportoTotaDaPagare));
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        for (String key : new String[] {"2", "5", "0"})
            weight.getWindow().getDecorView().findViewWithTag(key).performClick();
        // 250 gives 40 × 0.25 = 10.00, which brings the total to 14.00.
        assertEquals("10.00", String.valueOf(((android.widget.TextView) weight.findViewById(R.id.card_number_totale_prezzo_pesoVolume)).getText()));
        weight.findViewById(R.id.button_conferma).performClick();
        assertEquals("14.00", text(p, R.id.textImportoTotaDaPagare));
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        assertEquals(14, paid(0).amount_cash, 0.001);
        // The third line of the FRPAY body, index 2, is the fish row, sent with its measure of
        // 250.
        assertEquals(250, TerminalBaseOrderItem.fromLineBuffer(received("FRPAY").get(0).body.split("\n")[2]).valoreMisura);

        // The shared row object is set back to unweighed before it goes on table 2.
        fish.valoreMisura = -1;
        tableOrders(2, row(1, "Bruschetta", 4), fish);
        PagamentiActivity other = payments(openTable(register, 1));
        click(other, "Altri pagamenti"); // asks the weight first (C_WPRICE)
        AlertDialog grams = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) grams.findViewById(R.id.dialog_peso_volume_edit)).setText("500");
        grams.findViewById(R.id.dialog_bottone_conferma).performClick();
        // 500 gives 40 × 0.5 = 20, so the total is 4 + 20 = 24.00, and the measure is saved on the
        // station's row.
        assertEquals(500, station.station.ordersOf(2).get(1).valoreMisura);
        assertEquals("24.00", text(other, R.id.textImportoTotaDaPagare));
    }
}

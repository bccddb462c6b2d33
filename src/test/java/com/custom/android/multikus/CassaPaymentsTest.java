/*
 * Pays tickets from the register's keypad and checks what reaches the station. Each payment is
 * read back as the n-th FRPAY message the station received and parsed with
 * TerminalPayment.fromLineBuffer, and the ticket must be empty afterwards. Covers cash with keypad
 * input; the debit, credit card and credit buttons; non-fiscal settlement by long press; an
 * operator without the payment right; and the dematerialized receipt choices.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.custom.android.ordermanager.R;
import com.custom.android.standin.Catalogue;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Quick payments from the ticket: they reach the station through the spooler (FRPAY) and clear the ticket. */
public class CassaPaymentsTest extends CassaTestBase {

    /** The n-th payment the station received. */
    private String payment(int n) throws Exception {
        // Waits until at least n FRPAY messages have arrived; n counts from 1 across the whole
        // test, so callers must ask in payment order.
        until(() -> station.station.received("FRPAY").size() >= n);
        return station.station.received("FRPAY").get(n - 1).body;
    }

    @Test
    public void quickPaymentsReachTheStationAndClearTheTicket() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        // After this keypad sequence, the paid ticket holds Bruschetta and Lasagne for 14.0 in
        // cash, as the assertions below check.
        keys(c, "c", "4", "ok");
        c.findViewById(R.id.ButtonContanti).performClick();
        String cash = payment(1);
        TerminalPayment p = TerminalPayment.fromLineBuffer(cash);
        assertEquals(14.0, p.amount_cash, 0);
        // nonFiscale 0 marks this as a fiscal payment; isSF and Clerk are checked against the
        // values expected for RESPONSABILE's cash payment.
        assertEquals(7, p.isSF);
        assertEquals(0, p.nonFiscale);
        assertEquals(3, p.Clerk);
        StringBuilder rows = new StringBuilder();
        // Article rows are the lines starting with X; each is parsed as an order item, and its
        // trimmed description is collected.
        for (String line : cash.split("\n"))
            if (line.startsWith("X"))
                rows.append(TerminalBaseOrderItem.fromLineBuffer(line).Description.trim()).append(',');
        assertEquals("Bruschetta,Lasagne,", rows.toString());
        assertEquals("", ticket(c));

        // Each button pays a ticket built with keys 1 and ok; the 4.0 must land in the amount
        // field for that button, with nothing in cash.
        int[] buttons = {R.id.button_debit, R.id.button_credit_card, R.id.button_credito};
        for (int i = 0; i < buttons.length; i++) {
            keys(c, "1", "ok");
            c.findViewById(buttons[i]).performClick();
            // Payments 2, 3 and 4 follow the first cash payment.
            p = TerminalPayment.fromLineBuffer(payment(2 + i));
            // Picks the amount field matching button i: debit, credit card, then credit.
            assertEquals(4.0, new double[] {p.amount_debit, p.amount_creditcard, p.amount_credit}[i], 0);
            assertEquals(0, p.amount_cash, 0);
        }
        assertEquals("", ticket(c));
    }

    @Test
    public void longPressOnXSettlesTheTicketAsNonFiscal() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        // A long press on X asks for confirmation, then settles the single 4.0 article as a
        // non-fiscal cash payment.
        c.findViewById(R.id.buttonTastierinoX).performLongClick();
        yes(lastAlert());
        TerminalPayment p = TerminalPayment.fromLineBuffer(payment(1));
        assertEquals(1, p.nonFiscale);
        assertEquals(4.0, p.amount_cash, 0);
        assertEquals("", ticket(c));
    }

    @Test
    public void anOperatorWithoutThePaymentRightCannotPay() throws Exception {
        // ANNA lacks the payment right: an alert appears and the ticket keeps its row.
        CassaActivity c = cassa(ANNA);
        tap(c, "Bruschetta");
        c.findViewById(R.id.ButtonContanti).performClick();
        assertEquals(c.getString(R.string.Operatore_non_abilitato), message(lastAlert()));
        assertEquals("Bruschetta 1.0x4.0\n", ticket(c));
    }

    @Test
    public void dematerializedReceiptPrintedSentByEmailOrShownAsQrCode() throws Exception {
        // The option is set on the station's catalogue before cassa(), whose login syncs it to the
        // device.
        Catalogue cat = registerStation();
        option(cat, "dematerialized_ticket", "TRUE");
        CassaActivity c = cassa(RESPONSABILE);
        tap(c, "Bruschetta");
        c.findViewById(R.id.ButtonContanti).performClick();
        // Printing sends dematerialized 0; sending by email sends 1 with the address, which
        // arrives padded and is trimmed before comparison.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_printTicket).performClick();
        assertEquals(0, TerminalPayment.fromLineBuffer(payment(1)).dematerialized);

        tap(c, "Bruschetta");
        c.findViewById(R.id.ButtonContanti).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) choice.findViewById(R.id.actv_emailsearch)).setText("rossi@example.com");
        choice.findViewById(R.id.bt_sendTicket).performClick();
        TerminalPayment p = TerminalPayment.fromLineBuffer(payment(2));
        assertEquals(1, p.dematerialized);
        assertEquals("rossi@example.com", p.dematerializedEmail.trim());
        assertEquals("", ticket(c));

        tap(c, "Bruschetta");
        c.findViewById(R.id.ButtonContanti).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_showQrCode).performClick();
        // Polls until the latest dialog is a DematerializedTicketDialog that is showing the code.
        until(() -> ShadowDialog.getLatestDialog() instanceof DematerializedTicketDialog
                && ((DematerializedTicketDialog) ShadowDialog.getLatestDialog()).showQrCode);
        DematerializedTicketDialog qr = (DematerializedTicketDialog) ShadowDialog.getLatestDialog();
        assertEquals("receipt/1", qr.qrContent);
        // A BitmapDrawable in the image shows that a code image was drawn; closing the dialog
        // leaves the ticket empty.
        assertTrue(((ImageView) qr.findViewById(R.id.imageQRcode)).getDrawable() instanceof BitmapDrawable);
        qr.findViewById(R.id.bt_closeQrCode).performClick();
        assertEquals("", ticket(c));
    }
}

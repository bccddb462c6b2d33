/*
 * Tests the waiter's counter sale end to end. The settings screen, unlocked with a password, adds
 * the counter-sale command to the home screen. The sale is then made: an article, then a payment
 * dialog where the customer and the payment type are picked from list dialogs and the fiscal print
 * is unchecked. Finally the test checks the DORD body the station receives.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.custom.android.terminal.dao.TerminalDirectPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DirectSaleTest extends WaiterTestBase {

    /** Picks the entry with that text in the list dialog the view opens. */
    private static void choose(Dialog dialog, int view, String entry) {
        // Every entry whose adapter item equals the text is clicked, and none is clicked if no
        // entry matches.
        click(dialog.findViewById(view));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = list.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++)
            if (entries.getItem(i).equals(entry))
                shadowOf(list).clickOnItem(i);
    }

    @Test
    public void counterSaleReachesTheStationWithCustomerPaymentTypeAndFiscalFlag() throws Exception {
        MainActivity home = waiterHome();
        // the settings (password 0000) put the counter sale on the home screen
        click(home.findViewById(R.id.showApplicationOptions));
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.editTextDialogUserInput)).setText("0000");
        // In this password dialog the negative button is the one that confirms.
        click(password.getButton(AlertDialog.BUTTON_NEGATIVE));
        OptionActivity options = open(OptionActivity.class, started(home));
        click(options.findViewById(R.id.mainPageCommands));
        // Reopening home with its own intent rebuilds it with the command now shown.
        home = open(MainActivity.class, home.getIntent());

        click(home.findViewById(R.id.buttonDirectOrder));
        NewOrderActivity order = open(NewOrderActivity.class, started(home));
        assertEquals(order.getString(R.string.directOrderLabel), ((android.widget.TextView) order.findViewById(R.id.txtnewOrderTitle)).getText().toString());
        tapArticle(order, "Bruschetta");
        click(order.findViewById(R.id.buttonSendNewOrder));
        // Sending the order opens the payment dialog and does not finish the screen until the
        // confirm button is pressed.
        Dialog payment = ShadowDialog.getLatestDialog();
        choose(payment, R.id.dialog_input_val1, "Rossi Srl");
        choose(payment, R.id.dialog_input_val2, order.getString(R.string.payment_met_cc));
        CheckBox fiscal = payment.findViewById(R.id.isFiscalPrint);
        assertTrue(fiscal.isChecked()); // the setting's default
        click(fiscal);
        click(payment.findViewById(R.id.dialog_input_bt2));
        assertTrue(order.isFinishing());

        until(() -> !station.station.received("DORD").isEmpty());
        String sale = station.station.received("DORD").get(0).body;
        TerminalDirectPayment how = TerminalDirectPayment.fromLineBuffer(sale);
        assertEquals(1, how.Id_Customer);
        assertEquals(3, how.Id_Payment); // the position of the payment type in the list is its code
        // Unchecking the box, which starts checked, gives IsFiscale 0.
        assertEquals(0, how.IsFiscale);
        assertTrue(sale.contains("Bruschetta"));
    }
}

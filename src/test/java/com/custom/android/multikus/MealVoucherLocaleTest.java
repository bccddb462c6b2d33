/*
 * Runs a meal-voucher payment on a register with Italian resources and checks that amounts shown
 * with a decimal comma are booked at their value. The payment, other-payments and voucher screens
 * are opened one by one from the intents each starts. Each result is handed back by hand with
 * receiveResult, since Robolectric does not return it itself.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.custom.android.ordermanager.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Meal vouchers on a register set to Italian: the decimal comma changes no amount (PaymentScreenTest: English). */
@Config(qualifiers = "it-rIT")
public class MealVoucherLocaleTest extends PaymentsTestBase {

    @Test
    public void vouchersComeBackAtTheirValueWithADecimalComma() throws Exception {
        CassaActivity register = register();
        tableOrders(1, row(1, "Bruschetta", 4), row(2, "Tagliere misto", 12));
        PagamentiActivity p = payments(openTable(register, 0));
        // Bruschetta 4 plus Tagliere misto 12 makes 16, shown as 16,00.
        assertEquals("16,00", text(p, R.id.textImportoTotaDaPagare));
        click(p, "Altri pagamenti");
        Intent toOthers = started(p);
        OtherPaymentsActivity others = open(OtherPaymentsActivity.class, toOthers);
        others.findViewById(R.id.button_pagamenti_buonipasto).performClick();
        Intent toVouchers = started(others);
        BuoniPastoActivity vouchers = open(BuoniPastoActivity.class, toVouchers);
        ViewGroup edenred = vouchers.findViewById(R.id.linearLayoutBuoniPasto);
        // The first voucher of the first company shown is worth 7,00 €.
        edenred.getChildAt(0).findViewById(R.id.flat_azienda_bp_button).performClick();
        assertEquals("7,00 €", text(vouchers, R.id.textBpTotaleBp));
        click(vouchers, "Conferma");
        shadowOf(others).receiveResult(toVouchers, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
        click(others, "Conferma");
        shadowOf(p).receiveResult(toOthers, Activity.RESULT_OK, shadowOf(others).getResultIntent());
        assertEquals("7,00", text(p, R.id.text_pagamenti_buonipasto));
        p.findViewById(R.id.button_pagamenti_conferma).performClick();
        // The voucher is booked at 7.0 and the rest of the 16, 9.0, as cash.
        assertEquals("7.0 9.0", paid(0).amount_buonipasto + " " + paid(0).amount_cash);
    }
}

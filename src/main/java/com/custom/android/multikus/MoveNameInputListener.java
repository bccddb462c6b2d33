/*
 * Confirm handler of the table-name popup shown when pending orders move to a free table without a
 * full-table move. A non-empty name is written onto every pending order. A yes/no move
 * confirmation then opens, and its listeners receive this object to reach the target desk and the
 * activity.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.R;

public class MoveNameInputListener implements CustomDialogs.OnClickButtonInputPopup {
    public final TableClickListener clickListener;
    public final TableDesk desk;

    public MoveNameInputListener(final TableClickListener _clickListener, final TableDesk _desk) {
        clickListener = _clickListener;
        desk = _desk;
    }
    @Override
    public void onClickBtInputPopup(View view, Dialog dialog, EditText input) {
        // An empty name returns without changing orders or asking for confirmation.
        if (!input.getText().toString().equals("")) {
            // Assegnamento del nome del tavolo personalizzato
            for (Order o : TavoliActivity.ordersToSend) {
                // Names are set before the confirmation, so they stay on the orders even if the
                // move is then cancelled.
                o.setNomeTavolo(input.getText().toString());
            }
            // chiedo se l'utente ha intenzione di cambiare tavolo
            CustomDialogs.createDialog2Bt(clickListener.adapter.activity,
                    R.string.Attenzione,
                    R.string.avvertenza_sposta_tavolo,
                    R.string.SI,
                    R.string.NO,
                    new ConfirmOrderMoveListener(this),
                    new CancelOrderMoveListener(this));
        }
    }
}

/*
 * Handles YES on the confirmation that follows entering a custom table name. It sends the pending
 * orders, already carrying the new name, from the activity's source table to the chosen desk. It
 * then closes the table screen and clears the receipt.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

import com.custom.android.database.Order;
import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.NETCommunication;

public class ConfirmOrderMoveListener implements CustomDialogs.OnClickButtonPopup {
    public final MoveNameInputListener nameListener;

    public ConfirmOrderMoveListener(final MoveNameInputListener _nameListener) {
        nameListener = _nameListener;
    }

    @Override
    public void onClickBtPopup(View view, Dialog dialog) {
        // Only the selected pending orders move on this path; the whole-table variant is in
        // ConfirmTableMoveListener.
        LibLog.WriteI(String.format("Call NETCommunication ChangeOrdersTable with %d order(s)", TavoliActivity.ordersToSend.size()));
        // sposto l'ordine sul server
        NETCommunication.changeOrdersTable(nameListener.clickListener.adapter.activity.sourceTableId, (int) nameListener.desk.getId(), Order.compressList(TavoliActivity.ordersToSend));
        // chiudo l'activity svuotando lo scontrino
        nameListener.clickListener.adapter.activity.finishWithReceipt();
        dialog.dismiss();
    }
}

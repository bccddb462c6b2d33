/*
 * Handles YES on the move-or-merge confirmation from a table click. When the activity was opened
 * with SEND_FULL_TABLE true, every order of the source table moves to the desk; otherwise only the
 * pending orders, compressed, are sent. Either way the table screen then closes and clears the
 * receipt.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.NETCommunication;

public class ConfirmTableMoveListener implements CustomDialogs.OnClickButtonPopup{
    public final TableClickListener clickListener;
    public final TableDesk desk;

    public ConfirmTableMoveListener(final TableClickListener _clickListener, final TableDesk _desk) {
        clickListener = _clickListener;
        desk = _desk;
    }

    @Override
    public void onClickBtPopup(View view, Dialog dialog) {
        // sendFullTable comes from the SEND_FULL_TABLE extra in onCreate; false means a partial
        // move of the orders passed in ORDER_TO_SEND.
        if (clickListener.adapter.activity.sendFullTable) {
            LibLog.WriteI("Call NETCommunication ChangeAllOrdersTable");
            NETCommunication.changeAllOrdersTable(clickListener.adapter.activity.sourceTableId, (int) desk.getId());
        } else {
            LibLog.WriteI(String.format("Call NETCommunication ChangeOrdersTable with %d order(s)", TavoliActivity.ordersToSend.size()));
            // sposto l'ordine sul server
            NETCommunication.changeOrdersTable(clickListener.adapter.activity.sourceTableId, (int) desk.getId(), Order.compressList(TavoliActivity.ordersToSend));
        }
        // chiudo l'activity svuotando lo scontrino
        clickListener.adapter.activity.finishWithReceipt();
        dialog.dismiss();
    }
}

/*
 * Handles NO on the move-or-merge confirmation opened by a table click; it only dismisses the
 * dialog, so nothing is sent to the server.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

public class CancelTableMoveListener implements CustomDialogs.OnClickButtonPopup{
    public final TableClickListener clickListener;

    public CancelTableMoveListener(final TableClickListener _clickListener) {
        clickListener = _clickListener;
    }

    @Override
    public void onClickBtPopup(View view, Dialog dialog) {
        dialog.dismiss();
    }
}

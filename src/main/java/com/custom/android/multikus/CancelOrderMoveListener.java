/*
 * Handles the NO button of the move confirmation that follows name entry; it only dismisses the
 * dialog, so the orders stay on their table.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

public class CancelOrderMoveListener implements CustomDialogs.OnClickButtonPopup {
    public final MoveNameInputListener nameListener;

    public CancelOrderMoveListener(final MoveNameInputListener _nameListener) {
        nameListener = _nameListener;
    }

    @Override
    public void onClickBtPopup(View view, Dialog dialog) {
        dialog.dismiss();
    }
}

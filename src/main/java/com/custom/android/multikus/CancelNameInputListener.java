/*
 * Cancel handler for the table-name popup opened before moving orders to a free table; it only
 * dismisses the dialog and leaves pending orders untouched.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public class CancelNameInputListener implements CustomDialogs.OnClickButtonInputPopup {
    public final TableClickListener clickListener;

    public CancelNameInputListener(final TableClickListener _clickListener) {
        clickListener = _clickListener;
    }

    @Override
    public void onClickBtInputPopup(View view, Dialog dialog, EditText input) {
        dialog.dismiss();
    }
}

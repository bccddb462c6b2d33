/*
 * Cancel action of the remove-line popup: it closes only the popup, leaving the editor dialog open
 * and the line as it was.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

public class RemoveRowDismissListener implements CustomDialogs.OnClickButtonPopup {
    private final EditorTicketLineDialog owner;

    public RemoveRowDismissListener(final EditorTicketLineDialog editor) {
        owner = editor;
    }

    @Override
    public void onClickBtPopup(View v, Dialog d) {
        d.dismiss();
    }
}

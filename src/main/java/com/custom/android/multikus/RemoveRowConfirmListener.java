/*
 * Confirm action of the remove-line popup: it tags the clicked view "cr" and passes it to
 * CassaActivity's keypad handler, then closes both the popup and the editor dialog.
 */
package com.custom.android.multikus;

import android.app.Dialog;
import android.view.View;

public class RemoveRowConfirmListener implements CustomDialogs.OnClickButtonPopup {
    private final EditorTicketLineDialog owner;

    public RemoveRowConfirmListener(final EditorTicketLineDialog editor) {
        owner = editor;
    }

    @Override
    public void onClickBtPopup(View v, Dialog d) {
        v.setTag("cr"); //cancella riga
        CassaActivity.getInstance().clickTastierino(v);
        d.dismiss();
        owner.dismiss();
    }
}

/*
 * Callback for the note dialog: each result refreshes the orders through NewOrderActivity's note
 * click listener. The constructor ignores kind.
 */
package unnamed;

import com.custom.android.ordermanager.NewOrderActivity;
import com.custom.android.ordermanager.NoteDialogKom;

public final class NoteResult implements NoteDialogKom.DialogResult {
    public NoteResult(int kind) {
    }

    @Override
    public final void onDialogResult() {
        NewOrderActivity.OrderNoteClickListener.refreshOrders();
    }
}

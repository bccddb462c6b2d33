/*
 * Callback for the variant dialog: each result refreshes the orders through NewOrderActivity's
 * changes click listener. The constructor does not keep kind.
 */
package unnamed;

import com.custom.android.ordermanager.NewOrderActivity;
import com.custom.android.ordermanager.VariantiCottureDialogKom;

public final class VariantiResult implements VariantiCottureDialogKom.DialogResult {
    public VariantiResult(int kind) {
    }

    @Override
    public final void onDialogResult() {
        NewOrderActivity.OrderChangesClickListener.refreshOrders();
    }
}

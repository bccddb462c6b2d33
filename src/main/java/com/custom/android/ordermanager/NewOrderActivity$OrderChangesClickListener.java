package com.custom.android.ordermanager;

import android.view.View;

import com.custom.android.database.Order;
import com.custom.android.multikus.onOneClick;

import unnamed.VariantiResult;

public class NewOrderActivity$OrderChangesClickListener extends onOneClick {
    public final NewOrderActivity activity;

    public NewOrderActivity$OrderChangesClickListener(final NewOrderActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Lets a dialog refresh the order list after it edits a row.
     */
    public static void refreshOrders() {
        notifyOrdersChanged();
    }

    private static void notifyOrdersChanged() {
        NewOrderActivity.getOrderAdapter().notifyDataSetChanged();
    }

    /**
     * Opens the variants and cooking dialog for the selected row. Follow, GO and menu rows have no
     * variants, so they are skipped.
     */
    @Override
    public void onOneClick(View view) {
        if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0
                && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
            Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
            if (!order.getIsFollowCommand() && !order.getIsGoCommand() && !order.getIsMenu()) {
                new VariantiCottureDialogKom(activity, order, new VariantiResult(0)).show();
            }
        }
    }
}

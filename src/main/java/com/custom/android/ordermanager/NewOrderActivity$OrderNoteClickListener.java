package com.custom.android.ordermanager;

import android.view.View;

import com.custom.android.database.Order;
import com.custom.android.multikus.onOneClick;

import unnamed.NoteResult;

public class NewOrderActivity$OrderNoteClickListener extends onOneClick {
    public final NewOrderActivity activity;

    public NewOrderActivity$OrderNoteClickListener(final NewOrderActivity activity) {
        super();
        this.activity = activity;
    }

    public static void refreshOrders() {
        notifyOrdersChanged();
    }

    private static void notifyOrdersChanged() {
        NewOrderActivity.getOrderAdapter().notifyDataSetChanged();
    }

    /**
     * Opens the note dialog for the selected row. Follow and GO rows are skipped, while menu rows,
     * unlike with variants, may take a note.
     */
    @Override
    public void onOneClick(View view) {
        if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0
                && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
            Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
            if (!order.getIsFollowCommand() && !order.getIsGoCommand()) {
                new NoteDialogKom(activity, order, new NoteResult(0)).show();
            }
        }
    }
}

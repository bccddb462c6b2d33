/*
 * RecyclerView adapter that shows one card per TableDesk, taking the customer name, shipping type,
 * payment or completion label and the table's total from the table's DeliveraOrderRI. The tables
 * list is the caller's instance and is changed in place by addData and clearData. A card that
 * binds without error carries its TableDesk as its tag and shares the single click listener passed
 * in, so the listener finds the table from the clicked view's tag.
 */
package com.custom.android.multikus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.R;

import java.util.LinkedList;

public class DeliveraTablesAdapter extends RecyclerView.Adapter<DeliveraTablesAdapter.DeliveraTablesAdapterViewHolder> {
    public final View.OnClickListener clickListener;
    public final Context context;
    public final LinkedList<TableDesk> tables;

    public DeliveraTablesAdapter(Context context, LinkedList<TableDesk> tables, View.OnClickListener listener) {
        this.context = context;
        this.tables = tables;
        this.clickListener = listener;
    }

    public void addData(LinkedList<TableDesk> itemList) {
        tables.addAll(itemList);
    }

    public void clearData() {
        tables.clear();
    }

    public int getCount() {
        return tables.size();
    }

    public LinkedList<TableDesk> getData() {
        return tables;
    }

    public TableDesk getItem(int position) {
        return tables.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, unlike getCount and the other accessors.
        return this.tables != null ? this.tables.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from TableDesk.getId, so each row reports its table's id.
        return tables.get(position).getId();
    }

    @Override
    public void onBindViewHolder(DeliveraTablesAdapterViewHolder holder, int position) {
        TableDesk table = tables.get(position);
        View itemView = holder.itemView;

        // If this is null, the first call below throws and the catch ends the bind there, so that
        // row gets neither a tag nor a click listener.
        DeliveraOrderRI deliveraOrder = table.getDeliveraOrder();

        // Example of the label outcome: an unpaid cash order that is not completed shows not-paid,
        // an unpaid credit-card order shows paid, and any completed order shows completed with the
        // card deactivated.
        try {
            ((TextView) itemView.findViewById(R.id.textCustomerView)).setText(deliveraOrder.getMobile_user_first_name());
            ((TextView) itemView.findViewById(R.id.imageShippingTypeView)).setVisibility(View.VISIBLE);


            // Pickup and home delivery get short text labels. A served order hides the label with
            // INVISIBLE, which keeps its space, and any other code leaves the label visible with
            // its current text.
            if(deliveraOrder.getShipping_method() == DeliveraOrderRI.ShippingType.RITIRO.getValue()) {
                ((TextView) itemView.findViewById(R.id.imageShippingTypeView)).setText(context.getResources().getString(R.string.Ritiro));
            } else if(deliveraOrder.getShipping_method() == DeliveraOrderRI.ShippingType.DOMICILIO.getValue()) {
                ((TextView) itemView.findViewById(R.id.imageShippingTypeView)).setText(context.getResources().getString(R.string.delivera_shipping_deliveryshort));
            } else if(deliveraOrder.getShipping_method() == DeliveraOrderRI.ShippingType.SERVITO.getValue()) {
                ((TextView) itemView.findViewById(R.id.imageShippingTypeView)).setVisibility(View.INVISIBLE);
            }

            // Pagamento online
            if (deliveraOrder.isIs_payed() == false) {
                ((RelativeLayout) itemView.findViewById(R.id.buttonTavoloAsporto)).setActivated(true);
                ((TextView) itemView.findViewById(R.id.imagePaymentTypeView)).setText(context.getResources().getString(R.string.delivera_not_payed));
            }

            // This runs after the not-paid block, so it overrides it: a completed order is
            // deactivated and labelled completed, and otherwise a paid flag or payment method
            // CREDITCARD is labelled paid.
            if(deliveraOrder.getStatus() == DeliveraOrderRI.StatusType.COMPLETATO.getValue()) {
                ((TextView) itemView.findViewById(R.id.imagePaymentTypeView)).setText(context.getResources().getString(R.string.completato));
                ((RelativeLayout) itemView.findViewById(R.id.buttonTavoloAsporto)).setActivated(false);
            } else if ((deliveraOrder.isIs_payed() == true || deliveraOrder.getPayment_method() == DeliveraOrderRI.PaymentType.CREDITCARD.getValue())) {
                ((RelativeLayout) itemView.findViewById(R.id.buttonTavoloAsporto)).setActivated(true);
                ((TextView) itemView.findViewById(R.id.imagePaymentTypeView)).setText(context.getResources().getString(R.string.delivera_payed));
            }

            ((TextView) itemView.findViewById(R.id.textOrderTot)).setText(String.format("%.2f",(table.getAmount())) + " " + context.getResources().getString(R.string.valuta));
            // Reached only when every step above succeeded; the tag lets the shared listener find
            // this table.
            itemView.setTag(table);
            itemView.setOnClickListener(clickListener);
        } catch (Exception ex) {
            // The message is read and dropped; nothing is logged or shown.
            ex.getMessage();
        }
    }

    @Override
    public DeliveraTablesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the parent's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.delivera_tables_item_adapterview, parent, false);
        return new DeliveraTablesAdapterViewHolder(view);
    }

    /**
     * Holds no view references; onBindViewHolder looks up each child on every bind.
     */
    public class DeliveraTablesAdapterViewHolder extends RecyclerView.ViewHolder {

        public DeliveraTablesAdapterViewHolder(View itemView) {
            super(itemView);
        }
    }

}

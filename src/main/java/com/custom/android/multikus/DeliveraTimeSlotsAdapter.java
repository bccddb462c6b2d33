/*
 * Feeds a RecyclerView with one row per time-slot string and looks up the tables booked in each
 * slot in a map keyed by the same string. Each bound row runs in one of two modes. When the orders
 * list is non-empty it shows only a tappable add-order panel with the slot's table count;
 * otherwise it fills a nested grid with that slot's tables whose order status has reached the
 * confirmed level. The slot list and the map are the caller's own objects, changed in place by
 * clearData and addData, and one click listener is shared by the add-order panels and the nested
 * grids.
 */
package com.custom.android.multikus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DeliveraTimeSlotsAdapter extends RecyclerView.Adapter<DeliveraTimeSlotsAdapter.DeliveraTimeSlotsAdapterViewHolder> {
    public final View.OnClickListener itemClickListener;
    public final Context context;
    public final List<String> timeSlots;
    /**
     * Keyed by the exact strings in timeSlots; a slot with no key or an empty list counts as zero
     * orders and gets an empty grid.
     */
    public final HashMap<String, LinkedList<TableDesk>> ordersBySlot;
    /**
     * Only whether this is null or empty is read: a non-empty list switches every row to the
     * add-order mode.
     */
    public List<Order> orders;

    /**
     * Neither this nor addData calls a notify method, so the rows on screen change only once the
     * adapter is notified or rebinds.
     */
    public void clearData() {
        timeSlots.clear();
        ordersBySlot.clear();
    }

    public List<String> getData() {
        return timeSlots;
    }

    /**
     * New slots are appended after the existing ones, and putAll replaces the table list of any
     * slot key already present.
     */
    public void addData(List<String> fasce, HashMap<String, LinkedList<TableDesk>> orderBySlot) {
        timeSlots.addAll(fasce);
        ordersBySlot.putAll(orderBySlot);
    }

    public DeliveraTimeSlotsAdapter(Context context, List<String> timeSlots, HashMap<String, LinkedList<TableDesk>> ordersBySlot, View.OnClickListener itemClickListener, List <Order> orders) {
        this.context = context;
        this.timeSlots = timeSlots;
        this.ordersBySlot = ordersBySlot;
        this.itemClickListener = itemClickListener;
        this.orders = orders;
    }

    public int getCount() {
        return timeSlots.size();
    }

    public String getItem(int position) {
        return timeSlots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public void onBindViewHolder(DeliveraTimeSlotsAdapterViewHolder holder, int position) {
        String fasciaOraria = timeSlots.get(position);

        View convertView = holder.itemView;

        holder.timeText.setText(fasciaOraria);
        LinkedList<TableDesk> tables = new LinkedList<>();

        int ordersCount = 0;

        // Example: a slot mapped to three tables gives 3, which then takes the plural label; a
        // missing or empty entry stays 0.
        if((ordersBySlot.get(fasciaOraria) != null) && (ordersBySlot.get(fasciaOraria).size() > 0)) {
            ordersCount = ordersBySlot.get(fasciaOraria).size();
        }

        if (orders != null && !orders.isEmpty()) { // showAddOrders
            LinearLayout addOrderLayout = convertView.findViewById(R.id.layoutAddOrder);
            addOrderLayout.setVisibility(View.VISIBLE);

            RecyclerView grdLista = convertView.findViewById(R.id.gridViewOrderList);
            grdLista.setVisibility(View.GONE);

            // A count of exactly one picks the singular string resource, and any other count, zero
            // included, picks the plural one.
            String lblOrdini = (ordersCount == 1) ? context.getResources().getString(R.string.ordine) : context.getResources().getString(R.string.ordini);

            ((TextView)convertView.findViewById(R.id.textOrderCounter)).setText((ordersCount + " " + lblOrdini));

            // The slot string travels on the panel's tag under the key "fasciaOraria", so the
            // shared click listener can tell which slot was tapped.
            HashMap<String, String> tag = new HashMap<>();
            tag.put("fasciaOraria", fasciaOraria);

            addOrderLayout.setTag(tag);

            addOrderLayout.setOnClickListener(itemClickListener);
        } else {
            if((ordersBySlot.get(fasciaOraria) != null) && (ordersBySlot.get(fasciaOraria).size() > 0)) {
                for (TableDesk t : ordersBySlot.get(fasciaOraria)) {
                    // Keeps only tables whose order status value is at least that of CONFERMATO,
                    // so lower-status tables are left out of the grid.
                    if(t.getDeliveraOrder().getStatus() >= DeliveraOrderRI.StatusType.CONFERMATO.getValue())
                        tables.add(t);
                }
            }

            RecyclerView grdLista = convertView.findViewById(R.id.gridViewOrderList);

            int lColsNum = context.getResources().getInteger(R.integer.num_cols_asporto);
            // A new GridLayoutManager and DeliveraTablesAdapter are built on every bind, with the
            // column count read from an integer resource.
            grdLista.setLayoutManager(new GridLayoutManager(context, lColsNum));
            // Both visibilities are set in each mode because a recycled row may last have been
            // bound in the other mode.
            convertView.findViewById(R.id.gridViewOrderList).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layoutAddOrder).setVisibility(View.GONE);

            DeliveraTablesAdapter deliveraTablesAdapter = new DeliveraTablesAdapter(context, tables, itemClickListener);

            grdLista.setAdapter(deliveraTablesAdapter);
        }
    }

    @Override
    public DeliveraTimeSlotsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.delivera_tables_adapterview, parent, false);

        return new DeliveraTimeSlotsAdapterViewHolder(view);
    }

    public class DeliveraTimeSlotsAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;

        public DeliveraTimeSlotsAdapterViewHolder(View view){
            super(view);
            timeText = view.findViewById(R.id.textOrderTime);
        }
    }
}

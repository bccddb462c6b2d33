/*
 * ListView adapter that shows one row per Order with its multiplier, description and line total.
 * It also reads a separately set receipt list at the same positions and shows any menu components
 * and a weight or volume note. The orders list is the caller's own instance, so addData and
 * clearData change it directly. Rows reuse the view the list passes back when there is one.
 */
package com.custom.android.multikus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.util.ArrayList;
import java.util.List;

public class DeliveraOrderItemAdapter extends BaseAdapter {
    public final Context context;
    public final List<Order> orders;
    /**
     * Parallel to orders by position; it may be null or shorter, and rows beyond its size show
     * neither menu components nor a measure.
     */
    public ArrayList<Order> receipt;

    public DeliveraOrderItemAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void addData(ArrayList<Order> items) {
        orders.addAll(items);
    }

    public void clearData() {
        orders.clear();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public List<Order> getData() {
        return orders;
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);
        final View viewToUse;

        if (convertView == null) {
            viewToUse = LayoutInflater.from(context).inflate(R.layout.delivera_ordeitem_adapterview, null);
        } else {
            viewToUse = convertView;
        }

        TextView textTimeView = viewToUse.findViewById(R.id.textTimeView);
        TextView textCustomerView = viewToUse.findViewById(R.id.textCustomerView);
        TextView textPriceView = viewToUse.findViewById(R.id.textPriceView);

        // Whole multipliers show without decimals: 2.0 displays as "2" and 1.5 as "1.5".
        if((order.getMultiplier() % 1) == 0) {
            textTimeView.setText("" + (int) (order.getMultiplier()));
        } else {
            textTimeView.setText("" + (order.getMultiplier()));
        }

        textCustomerView.setText(order.getDescription());
        // The line total is Price times the multiplier with two decimals in the default locale,
        // e.g. 2.5 times 3 prints "7.50", or "7,50" in a comma locale, followed by the currency
        // string.
        textPriceView.setText(String.format("%.2f", (order.Price * order.getMultiplier())) + " " + context.getString(R.string.valuta));
        viewToUse.setTag(order);

        LinearLayout lv = viewToUse.findViewById(R.id.lvMenu);

        // A reused row still holds the previous row's menu children, so they are cleared before
        // each bind.
        lv.removeAllViews();

        // Each PLU in every section of the menu order becomes one grey line, with price and
        // quantity hidden by INVISIBLE, which keeps their space.
        if (receipt != null && receipt.size() > position && receipt.get(position).getIsMenu()) {
            lv.setVisibility(View.VISIBLE);
            for (MenuSection section : receipt.get(position).getListMenu()) {
                for (Plu plu : section.getListArts()) {
                    View child = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.riga_menu_componibili, lv, false);

                    TextView textView = child.findViewById(R.id.scontrono_textDesc12);
                    TextView textViewPrice = (TextView) child.findViewById(R.id.scontrono_textPrz13);
                    TextView textViewQty = (TextView) child.findViewById(R.id.scontrono_textQta11);

                    textViewPrice.setVisibility(View.INVISIBLE);
                    textViewQty.setVisibility(View.INVISIBLE);

                    textView.setText(plu.getDescription());
                    textView.setTextColor(context.getColor(R.color.kp_sdgrey));

                    lv.addView(child);
                }
            }
        } else {
            lv.setVisibility(View.GONE);
        }

        TextView textViewPesoVolume = (TextView) viewToUse.findViewById(R.id.scontrono_textPesoVolume);
        // Shown only when both the measure type and the value are positive. Values under 1000
        // print as grams and larger ones as kilograms divided by 1000: 500 gives "500.0 g" and
        // 1500 gives "1.5Kg". Type 2 uses ml and L instead.
        if(receipt != null && receipt.size() > position && receipt.get(position).tipoMisura > 0 && receipt.get(position).valoreMisura > 0) {
            String valore;

            if(receipt.get(position).valoreMisura < 1000)
                valore = (double) receipt.get(position).valoreMisura + " g";
            else valore = (((double)receipt.get(position).valoreMisura / 1000)) + "Kg";

            // 2 = volume
            if(receipt.get(position).tipoMisura == 2) {
                if(receipt.get(position).valoreMisura < 1000)
                    valore = (double) receipt.get(position).valoreMisura + " ml";
                else valore = (((double)receipt.get(position).valoreMisura / 1000)) + "L";
            }

            // The receipt line's Price follows the quantity, rounded by Converti.ArrotondaEccesso.
            textViewPesoVolume.setText("(" + valore + " x " + Converti.ArrotondaEccesso(receipt.get(position).Price) + " " + context.getString(R.string.valuta) + ")");

            textViewPesoVolume.setVisibility(View.VISIBLE);
        } else {
            textViewPesoVolume.setVisibility(View.GONE);
        }

        return viewToUse;
    }

    public void setScontrino(ArrayList<Order> receipt) {
        this.receipt = receipt;
    }
}

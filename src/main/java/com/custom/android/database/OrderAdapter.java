/*
 * Binds Order items from the adapter's list to rows of layout_order. Each row's child views are
 * cached in an OrderViewHolder kept as the row's tag, so recycled rows skip the lookups. getView
 * delegates to getViewOptimize, which resets the background and styles the text by whether the
 * order is in the old order. It then replaces the text for follow and go commands, shows the
 * change, cooking and note labels, and finally decides the ID and multiplier columns. Follow rows
 * are tinted by selectColorForFollowItem from their follow counter. Because rows are reused, the
 * background, typefaces, colors and visibilities are set again at every bind.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Order> {

    private Context context;

    public OrderAdapter(Context context, int resourceId, List<Order> items) {
        super(context, resourceId, items);

        this.context = context;
    }

    /**
     * Picks one color resource for each follow counter from 1 to 5, so a counter of 3 gives
     * tableRound3. A counter of 0, 6 or a negative value fails the range check and leaves the
     * background as it was.
     */
    private void selectColorForFollowItem(int followCounter, OrderViewHolder viewHolder) {
        if (followCounter >= 1 && followCounter <= 5) {
            switch (followCounter) {
                case 1:
                    viewHolder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound1));
                    break;
                case 2:
                    viewHolder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound2));
                    break;
                case 3:
                    viewHolder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound3));
                    break;
                case 4:
                    viewHolder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound4));
                    break;
                case 5:
                    viewHolder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound5));
                    break;
                default:
                    viewHolder.orderLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Child views are found once, when a row is inflated, and reused from the view tag on every
     * later bind of that row.
     */
    public class OrderViewHolder {
        public TextView multiplierView;
        public TextView descriptionView;
        public TextView idView;
        public TextView changesLabelView;
        public TextView cookingLabelView;
        public TextView notesLabelView;
        public LinearLayout orderLayout;
    }

    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_order, null);

            holder = new OrderViewHolder();

            holder.multiplierView = convertView.findViewById(R.id.textViewPluMultiplier);
            holder.descriptionView = convertView.findViewById(R.id.textViewPluDescription);
            holder.idView = convertView.findViewById(R.id.textViewPluId);
            holder.changesLabelView = convertView.findViewById(R.id.textViewHasChangesLabel);
            holder.cookingLabelView = convertView.findViewById(R.id.textViewHasCookingLabel);
            holder.notesLabelView = convertView.findViewById(R.id.textViewHasNotesLabel);
            holder.orderLayout = convertView.findViewById(R.id.linearLayoutOrder);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set when it was inflated in the branch
            // above.
            holder = (OrderViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        holder.descriptionView.setText(order.getDescription());

        // setBackgroundColor replaces any drawable or follow tint left on a recycled row by the
        // order it showed before. The old-order branch below may then put its own drawable back.
        holder.orderLayout.setBackgroundColor(Color.TRANSPARENT);

        // Old-order rows get italic, translucent text on a drawable background, and new rows get
        // bold, opaque text. Both branches set the typeface and color, so a recycled row never
        // keeps the other style.
        if (order.isInOldOrder) {
            // Order è nel vecchio conto
            holder.descriptionView.setTypeface(null, Typeface.ITALIC);
            holder.multiplierView.setTypeface(null, Typeface.ITALIC);
            holder.orderLayout.setBackground(getContext().getResources().getDrawable(R.drawable.action_button_5_trasparent));
            holder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.customBlueTrasparent));
            holder.multiplierView.setTextColor(getContext().getResources().getColor(R.color.customBlueTrasparent));
        }
        else {
            // Order è nuova ordinazione
            holder.descriptionView.setTypeface(null, Typeface.BOLD);
            holder.multiplierView.setTypeface(null, Typeface.BOLD);
            holder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.customBlue));
            holder.multiplierView.setTextColor(getContext().getResources().getColor(R.color.customBlue));
        }

        // Follow rows show the follow label in place of the description, and their background
        // comes from the counter; for example, a counter of 2 gives tableRound2.
        if (order.isFollowCommand) {
            holder.idView.setVisibility(View.INVISIBLE);
            holder.multiplierView.setVisibility(View.INVISIBLE);

            // Imposto il testo al follow item
            holder.descriptionView.setText(getContext().getResources().getString(R.string.followLabel));
            holder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.customBlue));

            // Seleziono il colore di sfondo per il follow
            selectColorForFollowItem(order.getFollowCounter(), holder);
        }

        // Se è un comando *go* nascondo la colonna con l'ID dell'articolo
        if (order.isGoCommand == true) {
            // Imposto il testo al go item
            holder.idView.setVisibility(View.GONE);
            holder.multiplierView.setVisibility(View.INVISIBLE);
            holder.descriptionView.setText(context.getResources().getString(R.string.goLabel));
            holder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.customBlue));
        }

        // Abilito la visualizzazione delle etichette in base al numero di *variante*/*cottura*
        holder.changesLabelView.setVisibility(View.GONE);
        holder.cookingLabelView.setVisibility(View.GONE);

        for (int i = 0; i < order.ChangesList.size(); i++) {
            if (order.ChangesList.get(i).isCooking == true) {
                holder.cookingLabelView.setVisibility(View.VISIBLE);
            } else {
                holder.changesLabelView.setVisibility(View.VISIBLE);
            }
        }

        // Abilito la visualizzazione dell'etichetta *note* se ci sono delle note su quell'ordine
        if (order.note.isEmpty()) {
            holder.notesLabelView.setVisibility(View.GONE);
        } else {
            holder.notesLabelView.setVisibility(View.VISIBLE);
        }

        // Abilito la visualizzazione delle rispettive colonne
        if (order.isFollowCommand == true) {
            holder.idView.setVisibility(View.GONE);
            holder.multiplierView.setVisibility(View.INVISIBLE);
        } else if (order.isGoCommand == true) {
            holder.idView.setVisibility(View.INVISIBLE);
            holder.multiplierView.setVisibility(View.INVISIBLE);
        } else {
            holder.idView.setVisibility(View.GONE);
            holder.multiplierView.setVisibility(View.VISIBLE);
            holder.multiplierView.setText(String.valueOf(order.getMultiplier()));
        }

        return convertView;
    }
}

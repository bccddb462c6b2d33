/*
 * Binds Order items to layout_order rows exactly like the plain order adapter, using its own
 * cached OrderDetailsViewHolder. After the usual styling and column decisions, it adds a review
 * section driven by the order's isVN value. That section shows a review tab, hides the quantity
 * column and restores at most one review label. For isVN 1 it may also prefix the description with
 * a minus sign. When isVN is 0, the review views are hidden again, so recycled rows never keep a
 * previous order's review state.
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

public class OrderAdapterDetails extends ArrayAdapter<Order> {

    private Context context;

    public OrderAdapterDetails(Context context, int resourceId, List<Order> items) {
        super(context, resourceId, items);

        this.context = context;
    }

    /**
     * Counters 1 to 5 map to tableRound1 through tableRound5. Any other counter leaves the
     * background as it was.
     */
    private void selectColorForFollowItem(int followCounter, OrderAdapterDetails.OrderDetailsViewHolder viewHolder) {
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
     * Holds the child views found once at inflation. The review views are not cached here and are
     * looked up on each bind.
     */
    public class OrderDetailsViewHolder {
        public TextView multiplierView;
        public TextView descriptionView;
        public TextView idView;
        public TextView changesLabelView;
        public TextView cookingLabelView;
        public TextView notesLabelView;
        public LinearLayout orderLayout;
    }

    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        OrderAdapterDetails.OrderDetailsViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_order, null);

            holder = new OrderAdapterDetails.OrderDetailsViewHolder();

            holder.multiplierView = convertView.findViewById(R.id.textViewPluMultiplier);
            holder.descriptionView = convertView.findViewById(R.id.textViewPluDescription);
            holder.idView = convertView.findViewById(R.id.textViewPluId);
            holder.changesLabelView = convertView.findViewById(R.id.textViewHasChangesLabel);
            holder.cookingLabelView = convertView.findViewById(R.id.textViewHasCookingLabel);
            holder.notesLabelView = convertView.findViewById(R.id.textViewHasNotesLabel);
            holder.orderLayout = convertView.findViewById(R.id.linearLayoutOrder);

            convertView.setTag(holder);
        } else {
            holder = (OrderAdapterDetails.OrderDetailsViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        holder.descriptionView.setText(order.getDescription());

        // Clears a tint or drawable left on a recycled row by its previous order before any new
        // styling is applied.
        holder.orderLayout.setBackgroundColor(Color.TRANSPARENT);

        // Both branches set the typeface and text color, so rows switching between old and new
        // orders are always restyled.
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

        // Replaces the description with the follow label and tints the row by follow counter, for
        // example 4 gives tableRound4.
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

        // IF per visualizzare campi totali di preconto in base ad eventuali review
        if (order.isVN != 0) {
            // Any nonzero isVN shows the review tab and hides the multiplier, overriding the
            // column block above. These views are looked up on each bind and used without null
            // checks, so layout_order must contain them.
            LinearLayout l_review = convertView.findViewById(R.id.note_opt_tab);
            l_review.setVisibility(View.VISIBLE);

            // Tolgo le quantità dello scontrino
            holder.multiplierView.setVisibility(View.GONE);

            // Elimino Dicitura variante/Cottura ed altre note
            TextView review_change = convertView.findViewById(R.id.textViewHasChangesLabel0);
            // Both review labels are hidden first, and then at most one is restored by value. isVN
            // 1 shows the change label, 2 shows the note label, and any other nonzero value shows
            // neither.
            review_change.setVisibility(View.GONE);
            TextView review_note = convertView.findViewById(R.id.textViewHasNotesLabel0);
            review_note.setVisibility(View.GONE);

            // Ripristino se necessario la variante
            if (order.isVN == 1) {
                TextView revision = convertView.findViewById(R.id.textViewHasChangesLabel0);
                revision.setVisibility(View.VISIBLE);

                // Se necessario salvo ed applico i segni
                if(order.getMultiplier() < 0)
                {
                    // Prefixes whatever text is already set. A multiplier of -2 on a row reading
                    // "Water" displays "- Water"; a zero or positive multiplier leaves the text
                    // unchanged.
                    String desc=holder.descriptionView.getText().toString();
                    String null_desc= "- "+desc;
                    holder.descriptionView.setText(null_desc);
                }
            }

            // Ripristino se necessario la nota
            if (order.isVN == 2) {
                TextView revision = convertView.findViewById(R.id.textViewHasNotesLabel0);
                revision.setVisibility(View.VISIBLE);

            }
        } else {
            // With isVN 0, the tab and both review labels are hidden. A recycled row may have
            // shown them for a previous review order.
            LinearLayout l_review = convertView.findViewById(R.id.note_opt_tab);
            l_review.setVisibility(View.GONE);

            // Elimino Dicitura variante/Cottura ed altre note
            TextView review_change = convertView.findViewById(R.id.textViewHasChangesLabel0);
            review_change.setVisibility(View.GONE);
            TextView review_note = convertView.findViewById(R.id.textViewHasNotesLabel0);
            review_note.setVisibility(View.GONE);
        }

        return convertView;
    }
}

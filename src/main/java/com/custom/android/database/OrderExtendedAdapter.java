/*
 * Binds a list of Order objects to rows of an extended order layout, and reuses each row's
 * inflated views through a holder kept in the row's tag. getView delegates to getViewOptimize,
 * which resets the recycled widgets and fills them from the Order: price, selection checkbox,
 * change/cooking/note markers, follow or go command styling, measure details and menu contents.
 * The checkbox writes its state back into the Order and calls notifyDataSetChanged, so every
 * visible row rebinds. During that rebind an isScontoMaggiorazione row copies the selection of the
 * row above it.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import java.util.List;

import unnamed.StringBuilderHelper;

public class OrderExtendedAdapter extends ArrayAdapter<Order> {
    /**
     * Same list handed to the superclass; getItem and getItemId index it directly, so positions
     * must stay within its size.
     */
    private List<Order> orderList;
    /**
     * Unboxed each time a row is bound, so it must not be null.
     */
    private Boolean showCheckSelection;
    /**
     * False when the four-argument constructor is used; even when true, a price is shown only if
     * it is above zero.
     */
    private boolean showPrice;

    public OrderExtendedAdapter(Context context, int textViewResourceId,
                                List<Order> objects, Boolean showCheckSelection) {
        this(context, textViewResourceId, objects, showCheckSelection, false);
    }

    public OrderExtendedAdapter(Context context, int textViewResourceId,
                                List<Order> objects, Boolean showCheckSelection, boolean showPrice) {
        super(context, textViewResourceId, objects);
        this.showPrice = showPrice;
        this.showCheckSelection = showCheckSelection;
        this.orderList = objects;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and read back from the
     * tag on reuse.
     */
    public class OrderViewHolder {
        public TextView multiplierLabel, pluDescription, pluId, hasChangesLabel, hasCookingLabel, hasNotesLabel, priceLabel, pluDetails, menuDetails;
        public CheckBox checkBox;
        public LinearLayout orderLayout, pluDetailsLayout, menuDetailsLayout;
    }

    /**
     * Colors 1 to 5 map to tableRound1 to tableRound5. Any other value returns early, leaving the
     * background getViewOptimize already cleared.
     */
    private void selectColorForFollowItem(int color, OrderViewHolder holder) {
        if (color < 1 || color > 5)
            return;
        switch (color) {
            case 1:
                holder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound1));
                break;

            case 2:
                holder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound2));
                break;

            case 3:
                holder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound3));
                break;

            case 4:
                holder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound4));
                break;

            case 5:
                holder.orderLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tableRound5));
                break;

            default:
                holder.orderLayout.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * Row ids come from the Order's own id rather than its position, so an id stays with its order
     * when the list shifts.
     */
    public long getItemId(int position) {
        return orderList.get(position).getId();
    }

    @Override
    public Order getItem(int i) {
        return orderList.get(i);
    }

    public View getView(final int positionArray, View convertView, ViewGroup parent) {
        return getViewOptimize(positionArray, convertView, parent);
    }

    public View getViewOptimize(final int positionArray, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        Order o = getItem(positionArray);
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.layout_order_extended, null);
            holder = new OrderViewHolder();
            holder.checkBox = convertView.findViewById(R.id.checkBoxOrderSelected);
            holder.multiplierLabel = convertView.findViewById(R.id.textViewPluMultiplier);
            holder.pluDescription = convertView.findViewById(R.id.textViewPluDescription);
            holder.pluId = convertView.findViewById(R.id.textViewPluId);
            holder.hasChangesLabel = convertView.findViewById(R.id.textViewHasChangesLabel);
            holder.hasCookingLabel = convertView.findViewById(R.id.textViewHasCookingLabel);
            holder.hasNotesLabel = convertView.findViewById(R.id.textViewHasNotesLabel);
            holder.orderLayout = convertView.findViewById(R.id.linearLayoutOrder);
            holder.priceLabel = convertView.findViewById(R.id.tv_plu_price);
            holder.pluDetails = convertView.findViewById(R.id.textViewPluDetails);
            holder.pluDetailsLayout = convertView.findViewById(R.id.linearLayoutPluDetails);
            holder.menuDetails = convertView.findViewById(R.id.textViewPluMenuDetails);
            holder.menuDetailsLayout = convertView.findViewById(R.id.linearLayoutPluMenuDetails);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        holder.pluDescription.setText(o.getDescription());

        // Cleared on every bind because a recycled row may still carry a follow color;
        // selectColorForFollowItem sets it again only for follow commands.
        holder.orderLayout.setBackgroundColor(Color.TRANSPARENT);

        double prezzo = o.Price;
        if (prezzo > 0 && showPrice) {
            holder.priceLabel.setVisibility(View.VISIBLE);
            // Formats with two decimals in the default locale and appends the euro sign, so 3.5
            // becomes 3.50€ (3,50€ where the locale uses a decimal comma).
            holder.priceLabel.setText(String.format("%.02f", prezzo) + "€");
        } else {
            holder.priceLabel.setVisibility(View.GONE);
        }

        // Follow commands never show a checkbox. Other rows show it, enabled unless the row is
        // isScontoMaggiorazione with a description not starting with '*'.
        if (showCheckSelection) {
            if (o.isFollowCommand)
                holder.checkBox.setVisibility(View.GONE);
            else
                holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(true);
            if (o.isScontoMaggiorazione && !o.getDescription().startsWith("*")) {
                holder.checkBox.setEnabled(false);
            }
            holder.checkBox.setChecked(o.getSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }
        // A new listener replaces the previous one on each bind, so a recycled checkbox always
        // writes to the Order now shown in that row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                o.setSelected(((CheckBox) v).isChecked());
                notifyDataSetChanged();
            }
        });
        // An isScontoMaggiorazione row without a leading '*' takes the selection of the row
        // directly before it and writes it into its Order; this also runs when checkboxes are
        // hidden. Position 0 is skipped because it has no previous row.
        if (positionArray > 0 && o.isScontoMaggiorazione && !o.getDescription().startsWith("*")) {
            Order orderPrev = getItem(positionArray - 1);
            o.setSelected(orderPrev.getSelected());
            holder.checkBox.setChecked(orderPrev.getSelected());
        }
        // Both markers are reset first. Then any cooking change shows the cooking label and any
        // other change shows the changes label; an empty ChangesList leaves both hidden.
        holder.hasChangesLabel.setVisibility(View.GONE);
        holder.hasCookingLabel.setVisibility(View.GONE);
        for (int i = 0; i < o.ChangesList.size(); i++) {
            if (o.ChangesList.get(i).isCooking)
                holder.hasCookingLabel.setVisibility(View.VISIBLE);
            else
                holder.hasChangesLabel.setVisibility(View.VISIBLE);
        }
        // note must be non-null here, since isEmpty is called on it directly.
        if (o.note.isEmpty()) {
            holder.hasNotesLabel.setVisibility(View.GONE);
        } else {
            holder.hasNotesLabel.setVisibility(View.VISIBLE);
        }
        if (o.isFollowCommand) {
            holder.pluId.setVisibility(View.INVISIBLE);
            holder.multiplierLabel.setVisibility(View.INVISIBLE);
            holder.pluDescription.setText(getContext().getResources().getString(R.string.followLabel));
            // A counter of 0 gives color 1 (tableRound1) and 4 gives tableRound5; higher counters
            // leave the background transparent as cleared above.
            selectColorForFollowItem((o.getFollowCounter() + 1), holder);
        } else if (o.isGoCommand) {
            holder.pluId.setVisibility(View.GONE);
            holder.multiplierLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.pluId.setVisibility(View.GONE);
            holder.multiplierLabel.setVisibility(View.VISIBLE);
            // Plain rows show the multiplier after passing it through Order.arrotonda and
            // String.valueOf.
            double valCassa = Order.arrotonda(o.getMultiplier());
            holder.multiplierLabel.setText(String.valueOf(valCassa));
        }
        // Values under 1000 use the small unit; larger ones are divided by 1000 and use the large
        // unit. tipoMisura 2 overwrites the weight text with volume text, so 500 gives the value
        // plus " ml" and 1500 gives 1500 / 1000 plus "L". Any other positive tipoMisura uses
        // grams, and a valoreMisura of zero or less shows "-".
        if (o.tipoMisura > 0) {
            holder.pluDetailsLayout.setVisibility(View.VISIBLE);
            String detailsText = "";
            //CASO PESO
            if (o.valoreMisura > 0) {
                if (o.valoreMisura < 1000) {
                    detailsText = o.valoreMisura + " g";
                } else
                    detailsText = (o.valoreMisura / 1000) + "Kg";
                //CASO VOLUME
                if (o.tipoMisura == 2) {
                    if (o.valoreMisura < 1000) {
                        detailsText = o.valoreMisura + " ml";
                    } else
                        detailsText = (o.valoreMisura / 1000) + "L";
                }
            } else
                detailsText = "-";
            holder.pluDetails.setText(detailsText);
        } else
            holder.pluDetailsLayout.setVisibility(View.GONE);
        // Each menu entry that has articles contributes the description of its first article.
        // Entries are separated by newlines, and the separator depends only on the index, not on
        // whether later entries add text.
        if (o.listMenu.size() > 0) {
            holder.menuDetailsLayout.setVisibility(View.VISIBLE);
            String menuDetails = "";
            for (int p = 0; p < o.listMenu.size(); p++) {
                if (o.listMenu.get(p).getListArts().size() > 0) {
                    menuDetails = StringBuilderHelper.of(menuDetails).append(o.listMenu.get(p).getListArts().get(0).getDescription()).toString();
                    // With entries A, B and a last entry without articles, the text ends with a
                    // newline after B.
                    if (!menuDetails.equals("") && p < (o.listMenu.size() - 1))
                        menuDetails = menuDetails.concat("\n");
                }
            }
            holder.menuDetails.setText(menuDetails);
        } else
            holder.menuDetailsLayout.setVisibility(View.GONE);
        return convertView;
    }
}

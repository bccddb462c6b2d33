/*
 * Shows an editable list of DepartmentChange items. Each row has a remove button and, for
 * non-cooking changes, a control that flips the change between positive and negative. The multiKus
 * flag picks one of two row layouts and control styles: a sign ImageButton, or a toggle Button
 * with a separate sign image. Clicks edit the shared list or the change in place, then call
 * notifyDataSetChanged so rows are rebound from the updated data.
 */
package com.custom.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.custom.android.ordermanager.R;

import java.util.List;

public class OrderChangesExtendedAdapter extends ArrayAdapter<DepartmentChange> {

    /**
     * The same list object passed to ArrayAdapter, so removing an item from it changes what the
     * adapter shows.
     */
    private List<DepartmentChange> listOrderChange;
    private Context context;
    private boolean multiKus;

    public OrderChangesExtendedAdapter(Context context, int resourceId, List<DepartmentChange> items, boolean multiKus) {
        super(context, resourceId, items);

        this.listOrderChange = items;
        this.context = context;
        this.multiKus = multiKus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Only the fields for the inflated layout are filled. multiKus rows leave signButton null, and
     * other rows leave toggleButton and signImage null.
     */
    public class ChangeViewHolder {
        public Button toggleButton;
        public ImageView signImage;
        public ImageButton signButton;
        public ImageButton removeButton;
        public TextView descriptionView;
    }

    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        OrderChangesExtendedAdapter.ChangeViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // multiKus is fixed per adapter, so a recycled row always has the layout that matches
            // the branch used further down.
            if (multiKus) {
                convertView = inflater.inflate(R.layout.list_varianti_exp, null);

                holder = new OrderChangesExtendedAdapter.ChangeViewHolder();

                holder.descriptionView = convertView.findViewById(R.id.textViewOrderChangeDescription);
                holder.removeButton = convertView.findViewById(R.id.buttonRemoveOrderChange);
                holder.signImage = convertView.findViewById(R.id.imageSignOrderChange);
                holder.toggleButton = convertView.findViewById(R.id.buttonSignOrderChange);

                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.layout_order_change_extended, null);

                holder = new OrderChangesExtendedAdapter.ChangeViewHolder();

                holder.descriptionView = convertView.findViewById(R.id.textViewOrderChangeDescription);
                holder.removeButton =  convertView.findViewById(R.id.buttonRemoveOrderChange);
                holder.signButton =  convertView.findViewById(R.id.buttonSignOrderChange);

                convertView.setTag(holder);
            }
        } else {
            holder = (OrderChangesExtendedAdapter.ChangeViewHolder) convertView.getTag();
        }

        DepartmentChange change = getItem(position);
        holder.descriptionView.setText(change.getDescription());

        // The tag is refreshed on each bind, so the listener removes the change this row shows
        // now, not the one it was created for. remove drops the first element equal to it.
        holder.removeButton.setTag(change);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepartmentChange change = (DepartmentChange) view.getTag();

                listOrderChange.remove(change);

                notifyDataSetChanged();
            }
        });

        if (!multiKus) {
            // Cooking changes hide the sign button. Non-cooking ones get the change as tag and a
            // minus or plus icon chosen by the negative flag.
            if (change.isCooking == false) {
                holder.signButton.setTag(change);
                if (change.negative)
                    holder.signButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_math_minus));
                else
                    holder.signButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_math_add));
                holder.signButton.setVisibility(View.VISIBLE);
            } else {
                holder.signButton.setVisibility(View.INVISIBLE);
            }

            // Flips negative on the tagged change, writes it back at the index indexOf finds, and
            // refreshes. For example, a positive change becomes negative and is redrawn with the
            // minus icon.
            holder.signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DepartmentChange change = (DepartmentChange) view.getTag();

                    int position = listOrderChange.indexOf(change);
                    change.setNegative(!change.getNegative());
                    listOrderChange.set(position, change);

                    notifyDataSetChanged();
                }
            });
        } else {
            // Cooking rows hide both controls and keep whatever click listener the recycled row
            // already had; a GONE button receives no clicks.
            if (change.getIsCooking()) {
                holder.toggleButton.setVisibility(View.GONE);
                holder.signImage.setVisibility(View.GONE);
            } else {
                // A recycled row may have been hidden for a cooking change
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.signImage.setVisibility(View.VISIBLE);

                if (change.getNegative())
                    holder.signImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_black));
                else
                    holder.signImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_black));

                // The listener captures this bind's change and holder, and it is replaced on every
                // bind, so it follows the row's current item. The icon is updated at once, and
                // notifyDataSetChanged then rebinds the rows from the data.
                final OrderChangesExtendedAdapter.ChangeViewHolder finalHolder = holder;

                holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (change.getNegative()) {
                            finalHolder.signImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_black));
                            change.setNegative(Boolean.FALSE);
                        } else {
                            finalHolder.signImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_black));
                            change.setNegative(Boolean.TRUE);
                        }

                        notifyDataSetChanged();
                    }
                });
            }
        }

        return convertView;
    }
}

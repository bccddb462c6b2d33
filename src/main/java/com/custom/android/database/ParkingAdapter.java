/*
 * Binds ParkingOrder objects to rows inflated from the layout resource given to the constructor,
 * and caches each row's views in a holder stored as the view tag. getView delegates to
 * getViewOptimize. It creates the holder and its touch listener only when a row is first inflated,
 * and otherwise just refills the recycled row with id, table, operator and time.
 */
package com.custom.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.ordermanager.CustomLinearTouchListener;
import com.custom.android.ordermanager.R;

import java.util.List;

public class ParkingAdapter extends ArrayAdapter<ParkingOrder> {
    private Context context;
    /**
     * Layout inflated for each new row; it is the same id passed to the superclass.
     */
    private int res;

    public ParkingAdapter(Context context, int textViewResourceId, List<ParkingOrder> objects) {
        super(context, textViewResourceId, objects);
        this.res = textViewResourceId;
        this.context = context;
    }

    public class ParkingViewHolder {
        public TextView roomId, roomDescription, roomOperator, roomDate;
        public View roomDivider;
        public LinearLayout roomLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    public View getViewOptimize(int position, View view, ViewGroup parent) {
        ParkingViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(res, null);
            holder = new ParkingViewHolder();
            holder.roomId = view.findViewById(R.id.roomId);
            holder.roomDescription = view.findViewById(R.id.roomDescription);
            holder.roomOperator = view.findViewById(R.id.roomOperator);
            holder.roomDate = view.findViewById(R.id.roomDate);
            holder.roomDivider = view.findViewById(R.id.roomDivi);
            holder.roomLayout = view.findViewById(R.id.roomLin);
            // Attached once per inflated row, so recycled rows keep the same listener.
            holder.roomLayout.setOnTouchListener(new CustomLinearTouchListener());
            view.setTag(holder);
        } else {
            holder = (ParkingViewHolder) view.getTag();
        }
        ParkingOrder o = getItem(position);
        // The id is shown with a '#' prefix, so 12 becomes "#12".
        holder.roomId.setText("#" + o.getId());
        // A null table description falls back to the emptyTable string resource.
        if (o.getTableDesc() == null)
            holder.roomDescription.setText(R.string.emptyTable);
        else
            holder.roomDescription.setText(o.getTableDesc());
        holder.roomOperator.setText(o.getOperatorDesc());
        holder.roomDate.setText(o.getdTime());
        // The divider shows on every row except the first. It is set on each bind because a
        // recycled row may come from any position.
        if (position != 0) {
            holder.roomDivider.setVisibility(View.VISIBLE);
        } else
            holder.roomDivider.setVisibility(View.GONE);
        return view;
    }
}

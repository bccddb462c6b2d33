/*
 * Binds Room objects to rows inflated from the layout resource given to the constructor, and shows
 * only each room's description. getView delegates to getViewOptimize. It looks up the description
 * view and attaches its touch listener once per inflated row, keeps that view in a holder stored
 * as the tag, and only resets the text on recycled rows.
 */
package com.custom.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.android.ordermanager.CustomLinearTouchListener;
import com.custom.android.ordermanager.R;

import java.util.List;

public class RoomAdapter extends ArrayAdapter<Room> {
    private Context context;
    /**
     * Layout resource inflated for new rows; it is the same id given to the superclass.
     */
    private int res;

    public RoomAdapter(Context context, int textViewResourceId, List<Room> objects) {
        super(context, textViewResourceId, objects);
        this.res = textViewResourceId;
        this.context = context;
    }

    public class RoomViewHolder {
        public TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    public View getViewOptimize(int position, View view, ViewGroup parent) {
        RoomViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(res, null);
            holder = new RoomViewHolder();
            holder.description = view.findViewById(R.id.roomDescription);
            // The listener goes on the description text view, not the whole row, and is set only
            // once, when the row is created.
            holder.description.setOnTouchListener(new CustomLinearTouchListener());
            view.setTag(holder);
        } else {
            holder = (RoomViewHolder) view.getTag();
        }
        Room room = getItem(position);
        holder.description.setText(room.getDescription());
        return view;
    }
}

/*
 * Binds a list of TableDesk items to rows. Each row shows one item's description as blue text in a
 * single TextView. Rows are recycled through a ViewHolder stored as the view's tag. The item count
 * comes from the ArrayAdapter base, which is handed the same list.
 */
package com.custom.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import java.util.List;

import unnamed.ViewColorHelper;

public class TableArrayAdapter extends ArrayAdapter<TableDesk> {
    private Context context;
    private List<TableDesk> tableDesk;

    /**
     * Caches the row's TextView so findViewById runs only once per inflated row. Recycled rows get
     * the holder back from their tag.
     */
    public static class ViewHolder {
        public TextView button;
    }

    public TableArrayAdapter(Context context,List<TableDesk> tableDesk) {
        // Resource id 0 is passed because getView below inflates its own layout, so the base class
        // never inflates from it.
        super(context, 0, tableDesk);
        this.context = context;
       this.tableDesk = tableDesk;
    }

    /**
     * it is called get the view that is visibile * then the exiting view is
     * store in the concept view variable.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;

        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.layout_table_list, null);
            // configure view holder
            holder.button = (TextView) rowView.findViewById(R.id.buttonTableList);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // fill data
        TableDesk table = getItem(position);
        holder.button.setText(table.getDescription());
        ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
        return rowView;
    }

    @Override
    public TableDesk getItem(int i) {
        // An index at or past the list size gives null instead of throwing.
        if(tableDesk.size() > i) {
            return tableDesk.get(i);
        } else {
            return null;
        }
    }


}

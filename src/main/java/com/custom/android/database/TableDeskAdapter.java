/*
 * Supplies grid cells for TableDesk items, each a TextView styled by the item's status code.
 * getView recycles rows through a ViewHolder tag and reads the item through getItem. It then
 * shortens long descriptions, prefers subDescr when it is present, and picks the background and
 * text color from the status. swapItems replaces the backing list and asks attached views to
 * redraw.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import java.util.List;

import unnamed.ViewColorHelper;

public class TableDeskAdapter extends BaseAdapter {

	private Context context;
	private List<TableDesk> gridValues;

	public static class ViewHolder {
		public TextView button;
	}

	public TableDeskAdapter(Context context,
							List<TableDesk> gridValues) {
		this.context = context;
		this.gridValues = gridValues;
	}

	@Override
	public int getCount() {
		return gridValues.size();
	}

	@Override
	public Object getItem(int i) {
		if(gridValues.size() > i) {
			return gridValues.get(i);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// A position past the end yields id 0 rather than an exception.
		if(gridValues.size() > position) {
			return gridValues.get(position).getId();
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		// reuse views
		if (rowView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.layout_table, null);
			// configure view holder
			holder.button = (TextView) rowView.findViewById(R.id.buttonTable);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// fill data
		TableDesk t = (TableDesk) getItem(position);

		// A position past the list leaves the recycled row as it was, with its earlier text and
		// colors.
		if (	t == null) {
			return rowView;
		}

		// The shortened text is written back into the item, so it stays shortened. A 35-character
		// description becomes its first 27 characters plus "...", 30 in all. On the next call that
		// 30-character string is cut to the same value, so the result is stable.
		if (t.getDescription().length() >= 30) {
			String shorted = t.getDescription().substring(0, 27) + "...";
			t.setDescription(shorted);
		}

		holder.button.setText(t.getDescription());
		// A non-empty subDescr replaces the description as the shown text.
		if(t.subDescr != null && !t.subDescr.isEmpty()) {
			holder.button.setText(t.subDescr);
		}

		// Every branch sets both the background and the text color, so a recycled cell never keeps
		// the previous item's style. Statuses 1 and 2 get white text. Statuses 11 to 15 each get
		// their own background with blue text. Any other value gets the blue border.
		switch (t.getStatus()) {
		case 1: {
			holder.button.setBackgroundResource((R.drawable.rounded_corner_occupied));
			holder.button.setTextColor(Color.WHITE);
		}
			break;

		case 2: {
			holder.button.setBackgroundResource((R.drawable.rounded_corner_busy_cs));
			holder.button.setTextColor(Color.WHITE);
		}
			break;

		case 11:
			holder.button.setBackgroundResource((R.drawable.rounded_corner_rnd_1));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
			break;

		case 12:
			holder.button.setBackgroundResource((R.drawable.rounded_corner_rnd_2));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
			break;

		case 13:
			holder.button.setBackgroundResource((R.drawable.rounded_corner_rnd_3));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
			break;

		case 14:
			holder.button.setBackgroundResource((R.drawable.rounded_corner_rnd_4));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
			break;

		case 15:
			holder.button.setBackgroundResource((R.drawable.rounded_corner_rnd_5));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
			break;
		default: {
			holder.button.setBackgroundResource((R.drawable.border_blue_rounded));
			ViewColorHelper.setTextColor(context, R.color.customBlue,holder.button);
		}
			break;
		}

		return rowView;
	}

	public void swapItems(List<TableDesk> items){
		// Only the reference is replaced, and the caller's list is used directly from here on.
		this.gridValues = items;
		notifyDataSetChanged();
	}

}

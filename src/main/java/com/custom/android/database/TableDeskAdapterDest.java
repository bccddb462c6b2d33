/*
 * Grid adapter for choosing a destination table, built the same way as TableDeskAdapter. Statuses
 * 11 to 15 share one grey style, other unknown statuses get a grey border, and the table whose id
 * equals SelectDestinationTableActivity.sourceTableID is highlighted in orange. That static field
 * is read on each getView call, so it must be set before the grid draws. A later change shows only
 * after a redraw such as swapItems.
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
import com.custom.android.ordermanager.SelectDestinationTableActivity;

import java.util.List;

import unnamed.ViewColorHelper;

public class TableDeskAdapterDest extends BaseAdapter {

	private Context context;
	private List<TableDesk> gridValues;

	public static class ViewHolder {
		public TextView button;
	}

	public TableDeskAdapterDest(Context context,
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
		// The description is shown in full here; there is no truncation and subDescr is not used.
		holder.button.setText(t.getDescription());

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

		// These five statuses fall through to one shared grey style with white text.
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			holder.button.setBackgroundResource(R.drawable.grey_rounded);
			ViewColorHelper.setTextColor(context, android.R.color.white,holder.button);
			break;
		default: {
			holder.button.setBackgroundResource((R.drawable.border_grey2_rounded));
			ViewColorHelper.setTextColor(context, R.color.customGrey, holder.button);
		}
			break;
		}

		// Runs after the switch, so the source-table highlight overrides whatever style the status
		// chose.
		if(t.getId() == SelectDestinationTableActivity.sourceTableID) {
			holder.button.setBackgroundResource(R.drawable.orange_rounded);
			ViewColorHelper.setTextColor(context, android.R.color.white,holder.button);
		}

		return rowView;
	}

	public void swapItems(List<TableDesk> items){
		// Replaces the list reference and triggers a redraw of the grid.
		this.gridValues = items;
		notifyDataSetChanged();
	}

}

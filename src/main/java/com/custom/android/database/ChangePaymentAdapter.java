/*
 * Binds a list of DepartmentChange entries to rows that show "+" or "-" followed by the
 * description. It uses the view-holder pattern: the TextView is looked up once per inflated row
 * and then kept in the view's tag. Item ids come from each entry's own id.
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

public class ChangePaymentAdapter  extends ArrayAdapter<DepartmentChange>{
	
	/**
	 * The same list reference given to super. getItem and getItemId index it directly.
	 */
	private List<DepartmentChange>orderList;	

	public ChangePaymentAdapter(Context context, int textViewResourceId, List<DepartmentChange>  orderList) {
		super(context, textViewResourceId,orderList );
		this.orderList = orderList;
	}
	
	@Override
	public long getItemId (int position)	{
		return  orderList.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewOptimize(position, convertView, parent);

	}
	
	public class ViewHolder {
		public TextView textView;
	}
	
	//AUMENTO performance!!!!
	public View getViewOptimize(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		DepartmentChange order  = getItem(position);
		// A fresh row gets its holder attached through setTag. A recycled row is assumed to carry
		// one, so every convertView must come from this adapter.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_change_payment, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView .findViewById(R.id.textView);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		// getNegative returns a Boolean that is unboxed here, so it must be non-null; the no-arg
		// constructor sets it to false.
		String negString = order.getNegative() ? "-" : "+"; 
		holder.textView.setText(negString+" "+order .getDescription());
		return convertView;
	}

	@Override
	public DepartmentChange getItem(int position) {
		return this.orderList.get(position);
	}
}

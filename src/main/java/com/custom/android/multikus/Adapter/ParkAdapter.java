/*
 * Lists parked orders one per row, showing the bill name, a rounded total price and an item count
 * summed over each order's data entries. Rows are recycled through a ViewHolder kept in the row's
 * tag, so the three text views are looked up only when a row is first inflated; getView simply
 * delegates to getViewOptimize.
 */
package com.custom.android.multikus.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.android.database.ParkingOrder;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.util.List;

public class ParkAdapter extends ArrayAdapter<ParkingOrder>
{
    public List<ParkingOrder> orders;
    public Context context;

    public ParkAdapter(Context context, List<ParkingOrder> orders)
    {
        super(context, R.layout.keepup_search_ticket_item, orders);

        this.orders = orders;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getViewOptimize(position, convertView, parent);
    }
    
    // holds the row's views so they are looked up only once
	private class ViewHolder
	{
		public TextView nameText;
		public TextView totalText;
		public TextView countText;
	}
    
    public View getViewOptimize(int position, View convertView, ViewGroup parent)
    {
    	View v = convertView;

    	ViewHolder holder;
    	
        //first check to see if the view is null. if so, we have to inflate it.
        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            v = inflater.inflate(R.layout.keepup_search_ticket_item, null);
            
            holder = new ViewHolder();
            
        	holder.nameText = (TextView)v.findViewById(R.id.txt_listitem);
            holder.totalText = (TextView)v.findViewById(R.id.txt_listitem2);
            holder.countText = (TextView)v.findViewById(R.id.txt_listitem3);
            
            // The tag must be set here because the else branch reads the holder back from the
            // recycled row's tag.
            v.setTag(holder);
        }
        else
        	holder = (ViewHolder)v.getTag();
        
        ParkingOrder p = getItem(position);
        
        holder.nameText.setText(p.getNameBill());
        
        // Both sums start at zero, so an order with no data entries shows 0.0 items and the
        // rounded form of 0.
        double count = 0;
        double total = 0;
        
        // Example: entries with Price 2.5 and 1.0 and multipliers 1 and 2 give total 3.5 and count
        // 3.0; because count is a double it displays as "3.0", not "3".
        for(int i = 0; i < p.getData().size(); i++)
        {
        	total += p.getData().get(i).Price;
        	count += p.getData().get(i).getMultiplier();
        }
        
        // Only the total goes through Converti.ArrotondaEccessoDouble; the count is shown as
        // summed.
        double s = Converti.ArrotondaEccessoDouble(total);
        
        holder.totalText.setText(String.valueOf(s));
        holder.countText.setText(String.valueOf(count));
            
        return v;
    }
}

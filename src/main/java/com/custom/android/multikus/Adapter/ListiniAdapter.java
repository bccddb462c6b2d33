/*
 * Shows a list of names inside a popup dialog and lets the user pick one. Each row's text view
 * carries its 1-based position as a tag. A tap writes that number into CassaActivity's selected
 * value and dismisses the dialog held by this adapter. A row whose number equals the current
 * selection is disabled when it is first inflated.
 */
package com.custom.android.multikus.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.multikus.CassaActivity;
import com.custom.android.ordermanager.R;

import java.util.List;

public class ListiniAdapter extends ArrayAdapter<String>
{
	public Dialog dialog;
	public ListView listView;
	public int layoutId;
	
	/**
	 * Static accessor the row click listener uses to reach the dialog of the adapter that built
	 * the row.
	 */
	public static Dialog getDialog(ListiniAdapter adapter)
	{
		return adapter.dialog;
	}
	
	public ListiniAdapter(Context context,int layout, List<String> objects, ListView list, Dialog popup)
	{
		super(context,layout,objects);

		this.layoutId = layout;
		this.dialog = popup;
	}
	
	public ListiniAdapter(Context context,int layout, int textViewResourceId, ListView list, Dialog popup)
	{
		super(context,layout);
		
		this.listView = list;
		this.dialog = popup;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        
        if(v==null)
        {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(layoutId, null);
            
            v.setBackground(getContext().getDrawable(R.drawable.keepup_button_text_grey));
            // Rows are numbered from 1, so when getListinoSelected returns 1 the row at position 0
            // is the one disabled; this runs only when a new row is inflated.
            v.setEnabled(CassaActivity.getInstance().getListinoSelected() != (position+1));
        }
        
        final String p = getItem(position);
        
        if(p!=null)
        {
            final TextView textView = (TextView)v.findViewById(R.id.text1);
            textView.setText(p);
            textView.setTag(position+1);
            textView.setAllCaps(true);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(getContext().getResources().getColor(R.color.kp_black));
            
            textView.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View v)
            	{
            		// The tag is boxed as an Integer, so the cast unboxes it back to the int the
            		// setter takes.
            		CassaActivity.getInstance().setListinoSelected((int)textView.getTag());
	    			getDialog(ListiniAdapter.this).dismiss();
            	}
            });
        }
        
        return v;
    }
}

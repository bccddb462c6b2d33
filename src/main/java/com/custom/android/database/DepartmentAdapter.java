/*
 * Feeds an expandable list in which each group is a Department and its children are the Plu
 * entries in its PluList. Group rows cut long descriptions to a fixed character count and swap
 * colors between the expanded and collapsed states. Child rows shrink the PLU description by
 * measuring it against a pixel width held in a static field of NewOrderActivity. Both kinds of row
 * reuse convertView when it is given, but look up the TextView again on every call.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.custom.android.ordermanager.NewOrderActivity;
import com.custom.android.ordermanager.R;

import java.util.List;

import unnamed.ViewColorHelper;

public class DepartmentAdapter extends BaseExpandableListAdapter 
{
	
	private Context context;
	public LayoutInflater inflater;
	public List<Department> deptGroups;
	
	public DepartmentAdapter(Context context, List<Department> deptGroups) {
		this.context = context;
		this.deptGroups = deptGroups;
	}

	// Shortens the text until it fits the given width; a shortened text ends with ".."
	private String	 getStringSize (String s, TextView label,int Width){
	
		boolean f= false;
		while (true){
		// The measurement depends on the label's current text size and typeface, so those must be
		// set before this is called.
		Rect textBounds = new Rect();
		label.getPaint().getTextBounds(s, 0, s.length(), textBounds);
		if (textBounds.width() <= Width)
			break;
		s =s.substring(0,s.length()-1);
		
		f=true;
		}
		if (f)
			s = s.substring(0,s.length()-5) + "..";
		return s;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		
		// Indexes straight into the department's PluList.
		return deptGroups.get(groupPosition).PluList.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		Department  d = deptGroups.get(groupPosition);
		// A null department yields id 0 without any lookup.
		if (d==null || d.PluList.size() < childPosition)
			return 0;
		
		return deptGroups.get(groupPosition).PluList.get(childPosition).getId();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) 
	{		
		Plu plu = (Plu) getChild(groupPosition, childPosition);			
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
	    if (convertView == null)
	        convertView = inflater.inflate(R.layout.layout_plu, null);
	    
		TextView textView = null;
		textView = (TextView) convertView.findViewById(R.id.textViewPluDescription);
		
		// The pixel width is whatever NewOrderActivity.tViewStaticWidth holds when the row is
		// bound.
		textView.setText(getStringSize(plu.getDescription(),textView,NewOrderActivity.tViewStaticWidth));
		
		return convertView;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{

		return deptGroups.get(groupPosition).PluList.size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		
		return deptGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
	
		return deptGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
	
		return deptGroups.get(groupPosition).getId();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
	
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
	    if (convertView == null)
	        convertView = inflater.inflate(R.layout.layout_department, null);
	    
	    
		Department department = (Department) getGroup(groupPosition);

		TextView textView = null;
		textView = (TextView) convertView.findViewById(R.id.textViewDepartment);

		// Recycled group views may arrive in either state, so both branches set the text color and
		// the background.
		if (isExpanded)
		{
			ViewColorHelper.setTextColor(context, R.color.customDarkBlue, textView);
			textView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		else
		{
			ViewColorHelper.setTextColor(context, android.R.color.white, textView);
			textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		String description = department.getDescription();
		// A 20-character name shows its first 18 characters plus "..", and one of exactly 18
		// characters shows all 18 plus "..".
		if (description.length() >= 18)
		description = description.substring(0, 18) + "..";
		
		textView.setText(description );
		return convertView;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) 
	{
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) 
	{
		super.onGroupExpanded(groupPosition);
	}
	
	@Override
	public boolean hasStableIds() 
	{
		// Ids are not promised to stay the same across data changes.
		return false;
	}
}

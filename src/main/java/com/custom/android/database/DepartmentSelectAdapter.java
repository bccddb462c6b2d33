/*
 * Shows a list of Departments, one row per description, in white text on a transparent background.
 * Item ids are the department ids.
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

public class DepartmentSelectAdapter extends ArrayAdapter<Department> 
{
	private List<Department>departmentList;
	private Context ctx;

	public DepartmentSelectAdapter(Context ctx, int textViewResourceId, List<Department> list) 
	{
		super(ctx, textViewResourceId, list);
		
		this.ctx = ctx;
		this.departmentList = list;
	}
	
	@Override
	public long getItemId(int position)	
	{
		return departmentList.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The row is reused when convertView is given. The colors are set on every bind, so a
		// recycled row always shows the same look.
		LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
	    if (convertView == null)
	        convertView = inflater.inflate(R.layout.layout_select_department, null);
		
		Department  department = getItem(position);
		
		TextView textView = null;
		textView = (TextView) convertView.findViewById(R.id.textViewDepartment);
		
		ViewColorHelper.setTextColor(ctx, android.R.color.white, textView);
		textView.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));

		textView.setText(department.getDescription());
		return convertView;
	}


	@Override
	public Department getItem(int position) 
	{
		return this.departmentList.get(position);
	}

}

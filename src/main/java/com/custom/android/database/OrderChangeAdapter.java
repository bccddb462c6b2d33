/*
 * Feeds an expandable list with departments as groups and each department's DepartmentChangeList
 * entries as children. It inflates layout_department and layout_order_change rows, reusing
 * convertView when one is given. The multiKus flag, fixed at construction, switches both row kinds
 * to a fixed dark text color and larger text sizes. Without it, group text is white and child rows
 * keep their layout's styling. Group and child ids come from the model objects' getId, and
 * getGroupPosition maps an id back to a group index.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

import java.util.List;

public class OrderChangeAdapter extends BaseExpandableListAdapter {
    public LayoutInflater inflater;
    private Context context;
    private final List<Department> deptGroups;
    /**
     * Set once per adapter, so every recycled row goes through the same styling branch and the
     * multiKus styles never need to be undone.
     */
    private boolean multiKus;

    public OrderChangeAdapter(Context context, List<Department> deptGroups, boolean multiKus) {
        this.context = context;
        this.deptGroups = deptGroups;
        this.multiKus = multiKus;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Both positions must be valid for deptGroups and for that department's list; List.get
        // throws otherwise.
        DepartmentChange orderChange = deptGroups.get(groupPosition).DepartmentChangeList.get(childPosititon);
        return orderChange;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Stays 0 when the department entry is null.
        long orderChangeId = 0;

        Department department = deptGroups.get(groupPosition);
        if (department != null && department.DepartmentChangeList.size() >= childPosition) {
            DepartmentChange orderChange = department.DepartmentChangeList.get(childPosition);
            orderChangeId = orderChange.getId();
        }

        return orderChangeId;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return deptGroups.get(groupPosition).DepartmentChangeList.size();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DepartmentChange orderChange = (DepartmentChange) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_order_change, null);
        }

        TextView descriptionView = convertView
                .findViewById(R.id.textViewOrderChangeDescription);
        descriptionView.setText(orderChange.getDescription());

        if (this.multiKus) {
            descriptionView.setTextColor(Color.parseColor("#F2000029"));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.kp_text_24));
            // One dimension serves as both top and bottom padding, and left and right padding are
            // zero.
            int horizontal = (int) context.getResources().getDimension(R.dimen.kp_margin_5);
            int vertical = horizontal;
            descriptionView.setPadding(0, horizontal, 0, vertical);
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deptGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return deptGroups.get(groupPosition).getId();
    }

    /**
     * Linear scan that returns the first group whose id matches, or -1. Groups with ids 7, 3, 3
     * give 1 for id 3 and -1 for id 5.
     */
    public int getGroupPosition(long departmentID) {
        for (int i = 0; i < deptGroups.size(); i++) {
            if (deptGroups.get(i).getId() == departmentID) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_department, null);
        }

        Department department = (Department) getGroup(groupPosition);

        TextView descriptionView = convertView.findViewById(R.id.textViewDepartment);
        descriptionView.setText(department.getDescription());

        // The text color is set in both branches, while the larger group text size is applied only
        // under multiKus.
        if (this.multiKus) {
            descriptionView.setTextColor(Color.parseColor("#F2000029"));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.kp_text_28));
        } else {
            descriptionView.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so child click listeners on the expandable list
        // receive taps.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}

/*
 * Lets the user build the list of department changes (modifiers) for one order passed as
 * ORDER_TO_CHANGE. Two lists share the static changes list: the extended adapter shows the changes
 * already chosen, and the expandable list shows the changes each department offers. Tapping an
 * offered change appends a clone and refreshes the chosen list. Confirm passes the order id and
 * the list to NewOrderActivity's main instance; cancel and back just finish. State lives in static
 * fields reached through static getters, and onDestroy clears each adapter field only while it
 * still belongs to this instance's views.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.custom.android.database.Department;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Order;
import com.custom.android.database.OrderChangeAdapter;
import com.custom.android.database.OrderChangesExtendedAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderChangesActivity extends Activity {

    /**
     * Replaced on each onCreate with the order read from the intent.
     */
    public static Order currentOrder;
    public static Order getCurrentOrder() {
        return currentOrder;
    }

    /**
     * This is the order's own ChangesList object when that is non-null, so the appends in
     * onChildClick land in that list.
     */
    public static List<DepartmentChange> changes =new ArrayList<>();
    public static List getChanges() {
        return changes;
    }

    public NewOrderActivity newOrderActivity;
    public static NewOrderActivity getNewOrderActivity(OrderChangesActivity activity) {
        return activity.newOrderActivity;
    }

    /**
     * All departments from DAL, reduced in onCreate to those that offer at least one change.
     */
    public static List <Department> departments;

    public static OrderChangeAdapter changeAdapter;
    public static OrderChangeAdapter getChangeAdapter() {
        return changeAdapter;
    }

    public static OrderChangesExtendedAdapter extendedAdapter;
    public static OrderChangesExtendedAdapter getExtendedAdapter(){
        return extendedAdapter;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_order_changes);
        currentOrder = (Order) getIntent().getSerializableExtra("ORDER_TO_CHANGE");
        newOrderActivity = NewOrderActivity.getMainInstance();
        changes = (currentOrder.ChangesList != null) ? currentOrder.ChangesList : new ArrayList<DepartmentChange>();
        departments = DAL.getAllDepartments(true);
        if (departments != null) {
            // rimuovo i reparti senza modificatori disponibili
            for (int i = departments.size() - 1; i >= 0; i--) {
                if ((departments.get(i).DepartmentChangeList == null) || (departments.get(i).DepartmentChangeList.size() < 1)) {
                    departments.remove(i);
                }
            }
        }
        Button confirmButton = findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is handed over, including entries appended by clicks in this
                // activity.
                getNewOrderActivity(OrderChangesActivity.this).setOrderChanges((int)currentOrder.getId(), changes);
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The chosen-changes adapter wraps the same changes list, so notifyDataSetChanged after an
        // append is enough to show it.
        extendedAdapter = new OrderChangesExtendedAdapter(this, R.layout.layout_order_change_extended, changes, false);
        final ListView listView = (ListView)findViewById(R.id.listViewOrderChanges);
        listView.setAdapter(extendedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        changeAdapter = new OrderChangeAdapter(this, departments, false);
        ExpandableListView changeListView = findViewById(R.id.listViewDepartmentChanges);
        changeListView.setAdapter(changeAdapter);
        changeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child comes from the department change list of the tapped group.
                final DepartmentChange change = (DepartmentChange) getChangeAdapter().getChild(groupPosition, childPosition);

                // The result of Clone is added rather than the department's own entry.
                DepartmentChange newChange = change.Clone();

                changes.add(newChange);
                getExtendedAdapter().notifyDataSetChanged();
                // Scrolls to the index of the entry just appended.
                listView.smoothScrollToPosition(changes.size() - 1);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        //Apre il gruppo
        int defaultGroupId = getChangeAdapter().getGroupPosition(currentOrder.getDepartmentId());
        if ((defaultGroupId >= 0) && (getChangeAdapter().getGroupCount()> 0) && (getChangeAdapter().getGroupCount() > defaultGroupId)){
           changeListView.expandGroup(defaultGroupId);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        if (getIntent().getExtras().getBoolean("fromCooking")) {
            if (getChangeAdapter().getGroupCount()>0) {
                boolean hasCookings = false;
                for (int i = 0; i < departments.get(0).DepartmentChangeList.size(); i++) {
                    if (departments.get(0).DepartmentChangeList.get(i).getIsCooking()) {
                        hasCookings = true;
                        break;
                    }
                }
                if (hasCookings) {
                    changeListView.expandGroup(0);

                    if ((defaultGroupId >= 0) && (getChangeAdapter().getGroupCount() > 0) && (getChangeAdapter().getGroupCount() > defaultGroupId)) {
                        changeListView.collapseGroup(defaultGroupId);
                    }
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_changes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Adds CALL_ON_ROTATION as true to every saved state.
        savedInstanceState.putBoolean("CALL_ON_ROTATION", true);
    }

    @Override
    protected void onDestroy() {
        // The static adapters may already belong to a newer instance, so each is cleared only
        // while this activity's list still uses it.
        ListView listView = (ListView) findViewById(R.id.listViewOrderChanges);
        if (listView != null && listView.getAdapter() == extendedAdapter) {
            extendedAdapter = null;
        }
        ExpandableListView changeListView = findViewById(R.id.listViewDepartmentChanges);
        if (changeListView != null && changeListView.getExpandableListAdapter() == changeAdapter) {
            changeAdapter = null;
        }
        super.onDestroy();
    }
}

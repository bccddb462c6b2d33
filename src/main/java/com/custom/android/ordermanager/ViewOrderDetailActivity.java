/*
 * Shows a table's orders, each followed by rows for its variants and its note. onCreate reads the
 * table data and the order lists from the intent extras and flags the earlier orders as old. It
 * then appends the new orders and expands everything into one flat list bound to
 * OrderAdapterDetails. The list, the adapter and the table data are static, and TableOrdersTask
 * reaches them through getAllOrders and getOrderAdapter to reload the orders in the background and
 * refresh the view.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.custom.android.database.Order;
import com.custom.android.database.OrderAdapterDetails;
import com.custom.android.utils.ErrorManager;

import java.util.ArrayList;
import java.util.List;

public class ViewOrderDetailActivity extends Activity {

    /**
     * Static, so these values persist beyond this instance and are shared with TableOrdersTask and
     * any other reader of the class.
     */
    public static List<Order> newOrders;
    public static List<Order> allOrders;
    public static OrderAdapterDetails orderAdapter;
    public static int tableId;
    public static String tableName;
    public static double tableAmount;

    public static OrderAdapterDetails getOrderAdapter() {
        return orderAdapter;
    }

    public static List getAllOrders() {
        return allOrders;
    }

    /**
     * Shows a non-cancellable progress dialog in onPreExecute, runs the table request in the
     * background, then dismisses the dialog in onPostExecute and refreshes the list or reports the
     * error.
     */
    public class TableOrdersTask extends AsyncTask<Void, Void, Integer> {

        public Context context;
        public ProgressDialog progressDialog;

        public int tableId;

        public TableOrdersTask(Context context, int tableId){
            this.context = context;
            this.tableId = tableId;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // Passes the shared order list and the task's table id to getTableDeskOrders and
            // returns its status code, where 0 is treated as success.
            return NETCommunication.getTableDeskOrders(tableId, getAllOrders());
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if(progressDialog != null)
                progressDialog.dismiss();
            if(result == 0){
                getOrderAdapter().notifyDataSetChanged();
            }
            else{
                // The error toast shows both the numeric code and the text that
                // ErrorManager.decodeError gives for it.
                Toast.makeText(context,String.format(getString(R.string.get_table_status_error), result, ErrorManager.decodeError(context, result)), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getText(R.string.waitingLabel));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        Button button = this.findViewById(R.id.buttonBack);
        button.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order_detail);

        // Leggi i parametri passati all'activity
        Bundle b = getIntent().getExtras();
        tableId = b.getInt("SELECTED_TABLE_ID_PARAM");
        tableAmount = b.getDouble("SELECTED_TABLE_AMOUNT_PARAM");
        tableName = b.getString("SELECTED_TABLE_NAME_PARAM");

        newOrders = (ArrayList) b.getSerializable("ORDER_LIST_PARAM");
        // Earlier orders are flagged isInOldOrder before the new ones are appended after them, so
        // the old orders come first in the list.
        if(b.containsKey("ORDER_LIST_PARAM_OLD")) {
            allOrders = (ArrayList) b.getSerializable("ORDER_LIST_PARAM_OLD");
        } else {
            allOrders = null;
        }
        if(allOrders != null){
            for(int i = 0; i<allOrders.size(); i++)
                allOrders.get(i).isInOldOrder = true;

            allOrders.addAll(newOrders);
        }
        else
            allOrders = newOrders;

        setTitle(String.format(getString(R.string.title_activity_view_order_detail), tableName, tableAmount));

        // When neither list was passed, the screen shows an empty list.
        if(allOrders == null)
            allOrders = new ArrayList();

        Button button = this.findViewById(R.id.buttonBack);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Inserisce dopo ogni ordine le righe delle varianti e della nota
        int last;
        // last ends on the final row inserted for order i, so the next pass skips the inserted
        // rows. Example: [A with 2 changes and a note, B] becomes A, change, change, note, B; i
        // goes from 0 to 4.
        for(int i = 0; i<allOrders.size(); i = last + 1){
            last = i;
            if(allOrders.get(i).ChangesList != null && allOrders.get(i).ChangesList.size() > 0){
                    for(int j = 0; j < allOrders.get(i).ChangesList.size(); j++){
                        Order order = new Order();
                        order.setDescription(allOrders.get(i).ChangesList.get(j).getDescription());
                        // Negative changes get multiplier -1.0, all others 1.0.
                        order.setMultiplier(allOrders.get(i).ChangesList.get(j).getNegative() ? -1.0 : 1.0);
                        order.isInOldOrder = allOrders.get(i).isInOldOrder;
                        // isVN 1 marks a variant row and 2 a note row; each copies the parent's
                        // isInOldOrder flag.
                        order.isVN = 1;

                        allOrders.add(++last, order);
                    }
            }
            // A note row is added only when the note is not the empty string.
            if(!allOrders.get(i).getNote().equals("")) {
                Order order = new Order();
                order.setDescription(allOrders.get(i).getNote());
                order.isVN = 2;
                order.isInOldOrder = allOrders.get(i).isInOldOrder;

                allOrders.add(++last, order);
            }
        }

        orderAdapter = new OrderAdapterDetails(this, R.layout.layout_order, allOrders);

        // Attach the adapter to a ListView
        ListView listView = findViewById(R.id.listViewOrders);

        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {


                return false;
            }
        });

        // Posted to run after onCreate returns and the list has its rows, then selects the last
        // row so the newest entries are visible.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}

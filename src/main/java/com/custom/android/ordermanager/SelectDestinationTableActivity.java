/*
 * Lets the user pick the table that orders from a source table are moved to. onCreate reads the
 * source table id, the orders and a full-table flag from the intent. It loads rooms and the
 * selected room's tables into static fields and binds them to a grid through a shared adapter,
 * then a background task fetches every table's status. Tapping the room header opens a room picker
 * that reloads tables through setNewRoom. Tapping a table other than the source either asks for a
 * table name, moves every order of the table, or moves the given orders, and then finishes the
 * activity.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.Order;
import com.custom.android.database.Room;
import com.custom.android.database.RoomAdapter;
import com.custom.android.database.TableDesk;
import com.custom.android.database.TableDeskAdapterDest;
import com.custom.android.log.LibLog;
import com.custom.android.utils.ErrorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectDestinationTableActivity extends Activity {

	/**
	 * Static so the room picker callback and other code can reach the live instance; onDestroy
	 * clears it only when it still points at the instance being destroyed.
	 */
	public static SelectDestinationTableActivity mainInstance;
	public static DatabaseHelper dbHelper;
	public static List<Room> rooms;
	/**
	 * Tables of the selected room, or of every room when none are defined; replaced by loadTables
	 * and read by the adapter, the click handler and the status task.
	 */
	public static List<TableDesk> tables;
	public static TableDeskAdapterDest tableAdapter;
	/**
	 * Id supplied by the caller; choosing a destination with this same id is refused with a toast.
	 */
	public static int sourceTableID;
	/**
	 * Orders read from the intent; when a name is typed, only the first of them carries it.
	 */
	public static List<Order> ordersToSend;
	/**
	 * When true, the whole source table is moved by id and no name is asked for.
	 */
	public static Boolean sendFullTable;
	/**
	 * Name prompt dialog, kept in a field so both of its buttons can cancel it after creation.
	 */
	public AlertDialog dialog = null;
	/**
	 * Filled by the name dialog; names of 40 or more characters are cut to 38 characters plus two
	 * dots.
	 */
	@SuppressWarnings("unused") // It is changed in an inner class. Lint produces false positive.
	public String tableName = "";

	/**
	 * Returns a raw List, so callers cast items to TableDesk.
	 */
	public static List getTables(){
		return tables;
	}

    public static Boolean getSendFullTable(){
        return sendFullTable;
    }

	public static SelectDestinationTableActivity getActivity(){
		return mainInstance;
	}

	public final static String getTableName(SelectDestinationTableActivity t){
		return t.tableName;
	}

	public final static String setTableName(SelectDestinationTableActivity t, String str){
		t.tableName = str;
		return str;
	}


	/**
	 * Concatenates the string form of s onto the current name and returns the result.
	 */
	public final static String appendTableName(SelectDestinationTableActivity t, Object s){
		t.tableName = t.tableName + s;
		return t.tableName;
	}

	public final static AlertDialog getDialog(SelectDestinationTableActivity t){
		return t.dialog;
	}

    public static SelectDestinationTableActivity getMainInstance(){
        return mainInstance;
    }

    public final static AlertDialog setDialog(SelectDestinationTableActivity t, AlertDialog d){
        t.dialog = d;
        return d;
    }

    public static List getOrdersToSend(){
        return ordersToSend;
    }

    public static TableDeskAdapterDest getTableAdapter(){
        return tableAdapter;
    }

	/**
	 * Common actions to do after rooms are loaded.
	 */
	public final void loadTables(){
		//	Load tables
		if(rooms.size()==0){
			// With no rooms defined, tables of every room are loaded and no room is selected, so
			// the label below is left unchanged.
			tables = DAL.getAllTables();
		} else {
			// The first room becomes the default when MyContext holds no selection; it is stored
			// there, so later loads reuse it.
			if(MyContext.SELECTED_ROOM_ID==null){
				MyContext.SELECTED_ROOM_ID = rooms.get(0);
				tables = DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
			} else {
				tables = DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
			}
		}

		//Set labels
		if(MyContext.SELECTED_ROOM_ID != null){
			((TextView) findViewById(R.id.textViewRoomName)).setText(MyContext.SELECTED_ROOM_ID.getDescription());
		}//if
	}
    
    @Override
    public void onBackPressed() {
        // Leaves without moving anything; orders are only sent from the table click handler.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still refers to this one.
        if (mainInstance == this) {
            mainInstance = null;
        }
        super.onDestroy();
    }
    
    //Called when activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination_table);
        
        //Save instance for later use
        mainInstance = this;

        //	Get intent data
        Bundle data = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so callers must supply them; a
        // missing int or boolean reads as 0 or false.
        sourceTableID = data.getInt("SOURCE_TABLE_ID");
        // The list must be an ArrayList of Order; its size is read whenever a single-order move
        // happens.
        ordersToSend = (ArrayList<Order>) data.getSerializable("ORDER_TO_SEND");
        sendFullTable = data.getBoolean("SEND_FULL_TABLE");

        //Get rooms and tables
        rooms = DAL.getAllRooms();
        // Must follow the rooms load, since loadTables reads rooms, and precede the adapter, which
        // is built from tables.
        loadTables();

        //Create adapter
        tableAdapter = new TableDeskAdapterDest(this, tables);

        // Tapping the room header lists rooms fetched again from DAL, separately from the rooms
        // field.
        LinearLayout secondData = (LinearLayout) findViewById(R.id.linearLayoutRoomName);
        secondData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Create the list of room
                final List<Room> rooms = DAL.getAllRooms();

                //Room selection popup
                RoomAdapter adapter = new RoomAdapter(SelectDestinationTableActivity.this,
                        R.layout.select_dialog_item_bluetext_center_room, rooms);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        SelectDestinationTableActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in that freshly fetched list, so the chosen Room
                        // comes from it.
                        MyContext.SELECTED_ROOM_ID = rooms.get(which);

						// Goes through the static instance and skips the reload if the activity
						// was destroyed while the picker was open.
						SelectDestinationTableActivity s = SelectDestinationTableActivity.getMainInstance();
                        if(s != null){
							s.setNewRoom();
                        }
                    }//onClick event
                });

                builder.create().show();
            }
        });
        
        //Handle tables
        final GridView tableView = (GridView) findViewById(R.id.tablesgridview);
        tableView.setAdapter(tableAdapter);
        tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

				//	Do nothing with busy tables
				if(((TableDesk) getTables().get(position)).getStatus() == 2){
					// Status 2 marks a busy table; it cannot receive orders and the screen stays
					// open.
					Toast.makeText(SelectDestinationTableActivity.this,getString(R.string.tableStatusBusy),Toast.LENGTH_SHORT).show();
				} else {
					//Check if we have to handle the order
					final int selectedTableID = (int) tables.get(position).getId();
					// Status 0 is the free state that can trigger the name prompt below.
					int currentTableStatus = tables.get(position).getStatus();

					//		The source table can't be the destination.
					final boolean IS_SOURCE_TABLE = (selectedTableID==sourceTableID);

					//	Check if destination table has to be opened
					if(!IS_SOURCE_TABLE){
						// Three outcomes: a name prompt when the option is on, only some orders
						// move and the table is free; a whole-table move when sendFullTable is
						// set; otherwise an immediate move of ordersToSend. Example: option on,
						// sendFullTable false, status 1 skips the prompt and moves the orders at
						// once.
						boolean asksForTableName = DAL.getOptionValueB("ChiediNomeTavolo");
						// If destination table is free ask for a table name
						if (asksForTableName && !sendFullTable && currentTableStatus == 0) {
							// Inflate the table name dialog
							LayoutInflater layoutInflaterAndroid = LayoutInflater.from(SelectDestinationTableActivity.this);
							View promptView = layoutInflaterAndroid.inflate(R.layout.dialog_nome_tavolo, null);

							final EditText nameTavoloEditText = (EditText) promptView.findViewById(R.id.dialog_nome_tavolo_edit);
							AlertDialog.Builder alertDialogBuilderAddOrder = new AlertDialog.Builder(mainInstance);

							Button button = (Button) promptView.findViewById(R.id.dialog_nome_tavolo_button);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// An empty name does nothing; the dialog stays open because it
									// cannot be dismissed except by its buttons.
									if (nameTavoloEditText.getText().toString().length() > 0) {
										setTableName(SelectDestinationTableActivity.this, nameTavoloEditText.getText().toString());

										// Example: a 45-character name becomes its first 38
										// characters plus "..", 40 in all; a name of exactly 40 is
										// cut the same way.
										if(SelectDestinationTableActivity.this.getTableName(SelectDestinationTableActivity.this).length() >= 40){
											SelectDestinationTableActivity.this.tableName = SelectDestinationTableActivity.this.tableName.substring(0,38);
											SelectDestinationTableActivity.this.appendTableName(SelectDestinationTableActivity.this , "..");
										}

										// Dismissed before finish so the dialog window is not left
										// attached to a finished activity.
										getDialog(SelectDestinationTableActivity.this).cancel();

										// Only the first order gets the name; with an empty list
										// nothing is named and the move is still requested.
										if(getOrdersToSend().size() > 0){
											Order o = (Order) getOrdersToSend().get(0);

											// Set table name before send.
											o.setNomeTavolo(getTableName(SelectDestinationTableActivity.this));
										}

										//	Perform transaction
										LibLog.WriteI(String.format("Call NETCommunication ChangeOrdersTable with %d order(s)",getOrdersToSend().size()));

										NETCommunication.changeOrdersTable(sourceTableID, selectedTableID, Order.compressList(getOrdersToSend()));

										//The activity has done its job it can be finished
										finish();
									}

								}
							});

							// Second button abandons the move and closes the screen without
							// sending anything.
							Button button2 = (Button) promptView.findViewById(R.id.dialog_nome_tavolo_button2);
							button2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (getDialog(SelectDestinationTableActivity.this) != null) {
										getDialog(SelectDestinationTableActivity.this).cancel();
										finish();
									}
								}
							});

							// Not cancelable, so back presses and outside taps cannot close it;
							// only the two buttons do.
							alertDialogBuilderAddOrder.setView(promptView);
							alertDialogBuilderAddOrder.setCancelable(false);


							// Stored first because both button listeners fetch it through
							// getDialog when they are clicked.
							setDialog(SelectDestinationTableActivity.this,alertDialogBuilderAddOrder.create());
							// Resize mode lets the dialog shrink when the keyboard opens so the
							// text field and buttons stay on screen.
							getDialog(SelectDestinationTableActivity.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							getDialog(SelectDestinationTableActivity.this).show();

						} else if (sendFullTable) {

                            //Change all orders table
                            LibLog.WriteI("Call NETCommunication ChangeAllOrdersTable");
                            // Only the two table ids are sent on this path; ordersToSend is not
                            // used.
                            NETCommunication.changeAllOrdersTable(sourceTableID, (int) tables.get(position).getId());

                            //The activity has done its job it can be finished
                            finish();

                        } else {

							//Perform transaction
							LibLog.WriteI(String.format("Call NETCommunication ChangeOrdersTable with %d order(s)",getOrdersToSend().size()));

							NETCommunication.changeOrdersTable(sourceTableID, selectedTableID, Order.compressList(getOrdersToSend()));

							//The activity has done its job it can be finished
							finish();
						}
						
					} else {
						// The source table cannot be its own destination; the screen stays open
						// for another choice.
						Toast.makeText(SelectDestinationTableActivity.this, getString(R.string.tableDestinationError), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Runs after every branch, even after finish was requested, repainting the tapped
				// cell from its status: 1 and 2 get their own backgrounds, any other value the
				// grey border.
				switch (tables.get(position).getStatus()) {
					case 1:
						v.setBackgroundResource(R.drawable.rounded_corner_occupied);
						break;

					case 2:
						v.setBackgroundResource(R.drawable.rounded_corner_busy_cs);
						break;
							
					default:
						v.setBackgroundResource(R.drawable.border_grey_rounded);
				}//switch
				
			}//onItemClick
        });
        
        //Add listener for the refresh table button
		Button refresh = (Button) findViewById(R.id.buttonRefresh);
		// Each click starts a new status task; the programmatic click below does the first load as
		// soon as the screen is built.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Move to backgound thread
				new GetTableStatusTask(SelectDestinationTableActivity.this).execute();
				
			}//onClick
		});
		
		//Automatic input of data tables
		refresh.performClick();
		
		//Add listener for the back button
		Button back = (Button) findViewById(R.id.buttonBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Goodby!
				finish();
				
			}//onClick
		});


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_destination_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //select_room
        if(id==R.id.actionSelectRoom){

        	// Build the intent
    	    Intent selectRoom = new Intent(this, SelectRoomActivity.class);
    		Bundle b = new Bundle();
    		// Tells SelectRoomActivity which screen opened it, using code 5.
    		b.putInt("PREVIOUS_ACTIVITY_ID",5);
    		selectRoom.putExtras(b);
    		startActivity(selectRoom);
    	    return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
//      ------------------------------ UTILITIES ------------------------------------
	/**
	 * Perform operations needed to update interface when a new Room is selected.
	 */
	public void setNewRoom(){

		//	Modify current room and load all tables into it.
		loadTables();
		// The adapter may not exist yet when this runs; the refresh click then fetches statuses
		// for the newly loaded tables.
		if(tableAdapter != null)
            tableAdapter.swapItems(tables);
		
		//Get the refresh table button
		Button refresh = (Button) findViewById(R.id.buttonRefresh);
		
		//	Automatic input of data tables
		refresh.performClick();
		
	}//setNewRoom
	

//  ------------------------------ CLASSES ------------------------------------
	/**
	 * Execute an asynch task for getting status of all table desks
	 */
	public class GetTableStatusTask extends AsyncTask <Void, Void, Integer> {
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
		 * screen is blocked while statuses load.
		 */
		public ProgressDialog progressDialog;
		public Context context;
		
		public GetTableStatusTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		public Integer doInBackground(Void... arg0) {
			// Runs off the main thread on the shared table list; the int returned is 0 on success
			// and anything else is an error code shown to the user.
			return NETCommunication.getTableDeskStatus(getTables());
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(progressDialog != null){
				progressDialog.dismiss();
			}//if
			
			// On failure every table is reset to status 0 and amount 0 instead of keeping older
			// values.
			if(result != 0){
				
				for(TableDesk td : (List<TableDesk>) getTables()){
					td.setStatus(0);
					td.setAmount(0);
				}//for
				
				// Fills the error string with the numeric code and the text ErrorManager decodes
				// for it.
				Toast.makeText(SelectDestinationTableActivity.this, String.format(getString(R.string.get_table_status_error), result,ErrorManager.decodeError(SelectDestinationTableActivity.this, result)), Toast.LENGTH_LONG).show();
			}//if
			
			// Called on success and failure alike so the grid redraws from the current list.
			getTableAdapter().notifyDataSetChanged();
		}//onPostExecute

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage(context.getText(R.string.waitingLabel));
			progressDialog.setCancelable(false);
			progressDialog.show();
			
		}//onPreExecute
	}//GetTableStatusTask

	/**
	 * Retrieves table orders
	 */
	public class GetTableOrdersTask extends AsyncTask <Void, Void, Integer> {

		public ProgressDialog progressDialog;
		public Context context;
		/**
		 * Filled by getTableDeskOrders in the background, then passed on as an extra.
		 */
		public List<Order> orders;
		public int tableId;
		public double amount;
		
		/**
		 * tableId selects whose orders are fetched; amount is only forwarded to the next screen.
		 */
		public GetTableOrdersTask(Context context, int tableId, double amount) {
			super();
			this.context = context;
			this.tableId = tableId;
			this.amount = amount;
			this.orders = new ArrayList<Order>();
		}//GetTableOrdersTask(int)
		
		@Override
		public Integer doInBackground(Void... arg0) {
			return NETCommunication.getTableDeskOrders(tableId, orders);
		}//doInBackground

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// On success the next screen receives the table id, its amount, the fetched orders and
			// the fixed codes 1 and 3 under the option and previous-screen keys.
			if(result == 0){
				// Build the intent
				Intent viewTableOrder = new Intent(context, ViewTablesOrderActivity.class);
				
				Bundle b = new Bundle();
				b.putInt("SELECT_TABLE_OPT", 1);
				b.putInt("SELECTED_TABLE_ID_PARAM", tableId);
				b.putDouble("SELECTED_TABLE_AMOUNT_PARAM", amount);
				b.putInt("PREVIOUS_ACTIVITY_ID", 3);
				// The list was created as an ArrayList in the constructor, so the Serializable
				// cast holds.
				b.putSerializable("ORDER_LIST_PARAM", (Serializable) orders);
				
				viewTableOrder.putExtras(b);

				// Start commanded activity
				startActivity(viewTableOrder);
				
			}else{
				Toast.makeText(SelectDestinationTableActivity.this, String.format(getString(R.string.get_table_status_error), result,ErrorManager.decodeError(context, result)), Toast.LENGTH_LONG).show();
			}//if
			
			// Dismissed on both outcomes, after the toast or the activity start.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			
		}//onPostExecute

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setMessage(context.getText(R.string.waitingLabel));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}//onPreExecute
	}//class GetTableOrdersTask
	
}//SelectDestinationTableActivity

/*
 * Shows the tables of the selected room in a grid and sends a tap on a table either to order entry
 * or to payment, depending on the SELECT_TABLE_OPT extra kept in the static selectTableOpt. The
 * table list, room list and grid adapter are static and shared with the nested tasks.
 * TableStatusTask clears the statuses and waits on syncLock until the permission thread started in
 * onCreate has set permitted. It then resyncs and reloads the room's tables when permitted,
 * fetches the statuses and repaints the grid through the adapter. Parked orders are counted on
 * each resume and can be reopened on their table or, when that table is not in the list, moved or
 * deleted. onResume refreshes by clicking the refresh button, so onCreate must have wired that
 * button's listener first.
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.Order;
import com.custom.android.database.ParkingAdapter;
import com.custom.android.database.ParkingOrder;
import com.custom.android.database.Room;
import com.custom.android.database.RoomAdapter;
import com.custom.android.database.TableArrayAdapter;
import com.custom.android.database.TableDesk;
import com.custom.android.database.TableDeskAdapter;
import com.custom.android.utils.ErrorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectTableActivity extends Activity {
	/**
	 * True while the permission thread started in onCreate is querying; TableStatusTask blocks on
	 * syncLock for as long as this stays true.
	 */
	public boolean waitingSync = false;
	/**
	 * Monitor for the wait/notify handshake between the permission thread and the status tasks.
	 */
	public Object syncLock = new Object();
	public Object dataLock = new Object();
	/**
	 * Outcome of the permission query: when false, the status task skips the resync and reload,
	 * and a long press offers no split.
	 */
	public boolean permitted = false;
		  
	//Intent codes
	public final static int RESULT_CODE_OK_DTAB = 5;
	public final static int CODE_REQUEST_PAYMENT = 10;
	
	/**
	 * Shared list of the current room's tables. The grid adapter holds this same list object, and
	 * TableStatusTask refills it in place. When loadRoomTables assigns a new list, setNewRoom
	 * hands that list to the adapter with swapItems.
	 */
	public static List<TableDesk> tables;
	public static List<Room> rooms;
	public static TableDeskAdapter tableAdapter;
	/**
	 * Any value other than these two makes a table tap show an "Option NOT VALID" toast.
	 */
	public static int selectTableOpt;	//0=New Order, 1=Pagamento
	/**
	 * Set in onCreate and read by the room dialog and the split task to reach the live activity.
	 */
	public static SelectTableActivity mainInstance = null;
	
	public static SelectTableActivity getMainInstance(){
		return SelectTableActivity.mainInstance;
	}
	
	public static int getSelectTableOpt(){
		return SelectTableActivity.selectTableOpt;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so an older instance being destroyed
		// never wipes the registration of a newer one.
		if (SelectTableActivity.mainInstance == this) {
			SelectTableActivity.mainInstance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Finishes without calling setResult, so an activity that started this one for a result
		// receives RESULT_CANCELED.
		finish(); 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_table, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionSelectRoom) {
			Intent intent = new Intent(this, SelectRoomActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);
			intent.putExtras(bundle);
			startActivity(intent);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read again on every resume from the launching intent. getExtras() is dereferenced
		// directly, so the activity must be started with a bundle.
		selectTableOpt = this.getIntent().getExtras().getInt("SELECT_TABLE_OPT");
		
		Button buttonRefresh = (Button)findViewById(R.id.buttonRefresh);
		// performClick runs the refresh listener wired in onCreate, which starts a TableStatusTask
		// with its progress dialog.
		buttonRefresh.performClick();	//Refresh Tables!!
		
		// Recounted on each resume so the parked-order badge follows the database.
		updateParkingButton();
	}
	
	/**
	 * The parked-order row is shown only in new-order mode with at least one parked order. Each
	 * call sets a new click listener, replacing the previous one. A tap opens a single parked
	 * order directly, or lists two or more in a dialog so the user can pick one.
	 */
	public final void updateParkingButton() {
		//Mostra il bottone se c'è almeno un ordine in parcheggio
		long numeroOrdiniParcheggio = DAL.getCountOrderFromParking();
		// For example, a count of 3 in mode 0 shows "3", while the same count in payment mode 1
		// hides the row.
		if ((numeroOrdiniParcheggio > 0) && (selectTableOpt == 0)) {
			((TextView)findViewById(R.id.numberOrderParking)).setText("" + numeroOrdiniParcheggio);
			((LinearLayout)findViewById(R.id.linearLayoutRoomOrderParking)).setVisibility(View.VISIBLE);

			((LinearLayout)findViewById(R.id.linearLayoutRoomOrderParking)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read at click time rather than when the badge was drawn, so it
					// can differ from the shown count; an empty list does nothing.
					final List<ParkingOrder> orders = DAL.getOrderFromParking();

					if (orders.size() > 0) {
						if (orders.size() > 1) {
							ParkingAdapter parkingAdapter = new ParkingAdapter(SelectTableActivity.this, R.layout.select_dialog_item_bluetext_parking, orders);
							ContextThemeWrapper cw = new ContextThemeWrapper(SelectTableActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
							AlertDialog.Builder builder = new AlertDialog.Builder(cw);
							builder.setAdapter(parkingAdapter, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ParkingOrder order = orders.get(which);
									handleParkingOrder(SelectTableActivity.this, order);
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							handleParkingOrder(SelectTableActivity.this, orders.get(0));
						}
					}
				}
			});
		} else {
			((LinearLayout)findViewById(R.id.linearLayoutRoomOrderParking)).setVisibility(View.GONE);
		}
	}

	public static void handleParkingOrder(SelectTableActivity activity, ParkingOrder order) {
		activity.moveParkingOrder(order);
	}

	/**
	 * A parked order whose table is missing from the current list gets a move-or-delete dialog.
	 * Move lets the user pick a table of the selected room, or of all tables when no room is set,
	 * and reopens the order there. Delete removes the parked record and redraws the badge. A
	 * parked order whose table is in the list reopens directly on that table, but only if the
	 * table is not busy for another operator and the mode is new order.
	 */
	public final void moveParkingOrder(final ParkingOrder order) {
		//Se l'ordine che voglio spostare è ad un tavolo non in lista, allora spostalo a piacimento...
		int indexOfSourceTable = indexOfTable(order.getIdTable());
		// The dialog does not block. Execution continues below while it is shown, and with an
		// index of -1 the later checks fail, so no order is opened from here.
		if (indexOfSourceTable == -1) {
			//Chiedi se spostarlo o cancellarlo!
			new AlertDialog.Builder(SelectTableActivity.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.moveParkedOrderTitle)
            .setMessage(R.string.moveParkedOrderDescr)
            .setPositiveButton(R.string.sposta, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
        			final List<TableDesk> roomTables = (MyContext.SELECTED_ROOM_ID == null) ? DAL.getAllTables() : DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
        			TableArrayAdapter taa = new TableArrayAdapter(SelectTableActivity.this, roomTables);
        			
        			ContextThemeWrapper cw = new ContextThemeWrapper(SelectTableActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        			AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        			builder.setAdapter(taa, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					// which is the row position in roomTables, because the adapter lists
        					// the tables in the same order.
        					TableDesk tableDesk = roomTables.get(which); 
        					// Every order line is retagged with the destination table id before
        					// the lines are passed on, so they no longer carry the old table.
        					for (int o=0; o<order.getData().size(); o++) {
        						((Order)order.getData().get(o)).setTableId((int)tableDesk.getId());
        					}
        					order.setIdTable((int)tableDesk.getId());
        					
        					Intent intent = new Intent(SelectTableActivity.this, NewOrderActivity.class);
        					Bundle bundle = new Bundle();
        				    bundle.putInt("SELECT_TABLE_OPT", 0);
        				    bundle.putInt("SELECTED_TABLE_ID_PARAM", (int)tableDesk.getId());
        				    bundle.putDouble("SELECTED_TABLE_AMOUNT_PARAM", tableDesk.getAmount());
        				    bundle.putString("SELECTED_TABLE_NAME_PARAM", tableDesk.getDescription());
        				    bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);
        				    bundle.putInt("NEW_ORDER_OPT", 0);
        				    // The cast needs the list returned by getData to be Serializable;
        				    // otherwise it throws ClassCastException.
        				    bundle.putSerializable("ORDER_LIST_PARAM_PK", (Serializable)order.getData());
        				    // The parking record id travels with its lines under ORDER_PK_ID.
        				    bundle.putLong("ORDER_PK_ID", order.getId());
        				    intent.putExtras(bundle);
        				    startActivity(intent);
        				}
        			});
        			
        			AlertDialog alert = builder.create();
        			alert.show();
                }
            })
            .setNegativeButton(R.string.elimina, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	//Delete from Database!!! 
                	DAL.deleteOrderParking(order.getId());

					//(Re)Draw the Screen!
                	refreshParkingOrders(SelectTableActivity.this); 
                }
            })
            .show();
		}

		//Devo prima sapere se il tavolo destinazione è in lista dell'ambiente ("tables" in questa Activity)
		final List<TableDesk> roomTables = (MyContext.SELECTED_ROOM_ID == null) ? DAL.getAllTables() : DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
		if (indexOfSourceTable >= 0) {	//Il tavolo sorgente -> è in lista
			for (int t=0; t<roomTables.size(); t++) {
				//Il tavolo destinazione ha !!! -1 come ID !!!
				if ((int)(roomTables.get(indexOfSourceTable).getId()) == -1) {
					return;
				}
			}
		}
		
		//Se il tavolo non è occupato da altri operatori (2) apri il nuovo ordine
		//per aggiungere i piatti (cameriere)! 
		if ((indexOfSourceTable >= 0) && (tables.get(indexOfSourceTable).getStatus() != 2) && (selectTableOpt == 0)) {
			Intent intent = new Intent(SelectTableActivity.this, NewOrderActivity.class);
			Bundle bundle = new Bundle();
		    bundle.putInt("SELECT_TABLE_OPT", 0);

		    // Id, amount and name come from the shared list as last refreshed by a status task.
		    bundle.putInt("SELECTED_TABLE_ID_PARAM", (int)tables.get(indexOfSourceTable).getId());
		    bundle.putDouble("SELECTED_TABLE_AMOUNT_PARAM", tables.get(indexOfSourceTable).getAmount());
		    bundle.putString("SELECTED_TABLE_NAME_PARAM", tables.get(indexOfSourceTable).getDescription());
		    
			bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);	//Da onCreate SelectTable
			bundle.putInt("NEW_ORDER_OPT", 0);	//Da onCreate SelectTable
		    bundle.putSerializable("ORDER_LIST_PARAM_PK", (Serializable)order.getData());
		    bundle.putLong("ORDER_PK_ID", order.getId());		    
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	public static TableDeskAdapter getTableAdapter() {
		return tableAdapter;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A payment returning RESULT_OK resyncs all table data and closes this screen. A payment
		// returning RESULT_CODE_OK_DTAB (5) only reloads the statuses and keeps the screen open.
		// Any other request or result code is ignored.
		if (requestCode == CODE_REQUEST_PAYMENT && resultCode == RESULT_OK) {
			//Update ALL TABLES
			NETCommunication.syncTableDeskData();

			//return to PreviousActivity
			finish();
		} else if (requestCode == CODE_REQUEST_PAYMENT && resultCode == RESULT_CODE_OK_DTAB) {
			//Reload table statuses
			new TableStatusTask(SelectTableActivity.this).execute();
		}
	
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_table);
		// Registration read through getMainInstance by the room dialog and by TableSplitTask.
		SelectTableActivity.mainInstance = this;
		SelectTableActivity.selectTableOpt = this.getIntent().getExtras().getInt("SELECT_TABLE_OPT");
		
		//Load all my rooms and do a select of first one or MyContext or null -> ALL!
		rooms = DAL.getAllRooms();
		loadRoomTables();

		// Queries the permission flag in the background. Status tasks started in the meantime
		// block in doInBackground until this thread notifies syncLock.
		Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	//Signal waiting
                	waitingSync = true;

                	// Only a result of 1 grants permission; every other value leaves permitted
                	// false.
                	if (NETCommunication.syncPermission(100) == 1) {
                    	permitted = true;
                	} else {
                    	permitted = false;
                	}

                	waitingSync = false;

                	// Notifying while holding the lock wakes the waiting task, which then
                	// re-checks waitingSync in its loop.
                	synchronized (syncLock) {
                		syncLock.notify();
    				}
                } catch (Exception e) {
                	//Release the waiting task anyway
                	synchronized (getSyncLock(SelectTableActivity.this)) {
                		waitingSync = false;
                		syncLock.notify();
    				}
                }
            }
        });

        thread.start();

        // Wraps the list object that tables points to right now, so in-place changes appear after
        // notifyDataSetChanged.
        tableAdapter = new TableDeskAdapter(this, tables);

		//Lancia il dialog per chiedere uno dei room presenti
		((LinearLayout)findViewById(R.id.linearLayoutRoomName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<Room> roomList = DAL.getAllRooms();

				RoomAdapter roomAdapter = new RoomAdapter(SelectTableActivity.this, R.layout.select_dialog_item_bluetext_center_room, roomList);
				
				ContextThemeWrapper cw = new ContextThemeWrapper(SelectTableActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(cw);
				builder.setAdapter(roomAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes roomList, the list fetched when the dialog was opened.
						MyContext.SELECTED_ROOM_ID = roomList.get(which);       
						SelectTableActivity sta = SelectTableActivity.getMainInstance();
						if (sta != null) {
							sta.setNewRoom();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		
		//Grid Adapter with tables
		GridView gridView = (GridView)findViewById(R.id.tablesgridview);
		gridView.setAdapter(tableAdapter);

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		    	// Offers a split only for tables outside room 999 and only after the permission
		    	// query granted it.
		    	if ((((int)tables.get(position).getRoomId() != 999) && (permitted == true))) {	//Room 999 -> NO SPLIT!
			    	new AlertDialog.Builder(SelectTableActivity.this)
		            .setIcon(android.R.drawable.ic_dialog_info)
		            .setTitle(R.string.table_split)
		            .setMessage(R.string.separa_split_text)
		            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	// The grid position is passed to the task, which reads the table at
		                	// that index of the shared list in the background.
		                	new TableSplitTask().execute(position);
		                }
		            })
		            .setNegativeButton(R.string.no, null)
		            .show();
		    	}
		    	// Returning true consumes the long press, so the item-click handler does not also
		    	// fire.
		    	return true;	//Stop Event Propagation
		    }
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			    // Each tap first refreshes the statuses from the server, so the checks below never
			    // act on a stale status.
			    TableStatusTask taskCheckTableStatus = new TableStatusTask(SelectTableActivity.this);
			    
			    // The status checks below run from onPostExecute once doInBackground ends, so they
			    // read the statuses just fetched, before the error reset, toast and repaint.
			    taskCheckTableStatus.onDone = new Runnable() {
				@Override
				public void run() {
					
				    final GridView gridView = (GridView)findViewById(R.id.tablesgridview);
				    // The grid is disabled for 750 ms, so taps during the highlight are ignored;
				    // the delayed runnable re-enables it.
				    gridView.setEnabled(false);
				    
				    //Evidenzia il tavolo premuto per 750 ms
				    view.setBackgroundResource(R.drawable.rounded_corner_pressed);

					// The handler is bound to the main looper, so the delayed reset touches views
					// on the UI thread.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						    gridView.setEnabled(true);
		
						    //RESET IN BASE AL TIPO di STATUS
						    switch (tables.get(position).getStatus())
						    {
						    	case 0://FREE
						    	default:
						    		view.setBackgroundResource(R.drawable.border_blue_rounded);
						    		break;
						    	case 1://BUSY
						    		view.setBackgroundResource(R.drawable.rounded_corner_occupied);
						    		break;
						    	case 2://BUSY to Other operator
						    		view.setBackgroundResource(R.drawable.rounded_corner_busy_cs);
						    		break;
						    	case 11://ROUND
						    		view.setBackgroundResource(R.drawable.rounded_corner_rnd_1);
						    		break;
						    	case 12://ROUND
						    		view.setBackgroundResource(R.drawable.rounded_corner_rnd_2);
						    		break;
						    	case 13://ROUND
						    		view.setBackgroundResource(R.drawable.rounded_corner_rnd_3);
						    		break;
						    	case 14://ROUND
						    		view.setBackgroundResource(R.drawable.rounded_corner_rnd_4);
						    		break;
						    	case 15://ROUND
						    		view.setBackgroundResource(R.drawable.rounded_corner_rnd_5);
						    		break;
						    }				    
						}
					}, 750);
				    
				    //Incluso un GET dalla Dashboard, ho un tavolo aggiornato con lo stato del server e posso valutare la condizione...
				    if (tables.get(position).getStatus() != 2) {	//Non occupato da Altri Operatori!
				    	if (SelectTableActivity.selectTableOpt == 0) {
				    		//0=New Order
				    		Intent intent = new Intent(SelectTableActivity.this, NewOrderActivity.class);
				    		Bundle bundle;
				    		
				    		bundle = new Bundle();
						    bundle.putInt("SELECT_TABLE_OPT", 0);

						    bundle.putInt("SELECTED_TABLE_ID_PARAM", (int)tables.get(position).getId());
						    bundle.putDouble("SELECTED_TABLE_AMOUNT_PARAM", tables.get(position).getAmount());
						    bundle.putString("SELECTED_TABLE_NAME_PARAM", tables.get(position).getDescription());
						    
							bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);	//Da onCreate SelectTable
							bundle.putInt("NEW_ORDER_OPT", 0);	//Da onCreate SelectTable
					        
					        // This fetch runs synchronously on the UI thread, because onDone is
					        // invoked from onPostExecute.
					        if (tables.get(position).getStatus() != 0) {	//Tavolo occupato -> Preleva gli ordini in un array e passali a NewOrder...
					        	ArrayList<Order> orders = new ArrayList<Order>(); 
					        	
					        	NETCommunication.getTableDeskOrders((int)tables.get(position).getId(), orders);
					        	
					        	//Recupero della configurazione sul tipo di blocco
						    	boolean enableTableOwnership = DAL.getOptionValueB("BloccoContoConOperatoreCheApre");
								// Only the first order's operator is compared. For example, with
								// the option on, a first order from operator 7 and current
								// operator 4, the user is blocked. With no orders or no selected
								// operator, the order screen opens.
								if (enableTableOwnership && (orders.size() > 0) && (MyContext.SELECTED_OPERATOR_ID != null) && (orders.get(0).getOperatorId() != MyContext.SELECTED_OPERATOR_ID.getId())) {
									//Diverso operatore -> Blocca operazione
					            	new AlertDialog.Builder(SelectTableActivity.this)
						            .setIcon(android.R.drawable.ic_dialog_alert)
						            .setTitle(R.string.error_op_impossible)
						            .setMessage(R.string.operatorBlock)
						            .setCancelable(false)
						            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                }
						            })
						            .show();						// fine dialogo
								} else {
									// Only occupied tables pass ORDER_LIST_PARAM; a free table
									// opens NewOrderActivity without it.
									bundle.putSerializable("ORDER_LIST_PARAM", orders);
									intent.putExtras(bundle);
									SelectTableActivity.this.startActivity(intent);
								}
					        } else {
					        	intent.putExtras(bundle);
					        	SelectTableActivity.this.startActivity(intent);
					        }
				    	} else if (SelectTableActivity.selectTableOpt == 1) {
				    		//1=Pagamento

				        	//Recupero della configurazione sul tipo di blocco
					    	boolean enableTableOwnership = DAL.getOptionValueB("BloccoContoConOperatoreCheApre");
							// In payment mode, orders are fetched only when the ownership option
							// is on. The return skips the payment screen when the operators
							// differ.
							if (enableTableOwnership) {
				        		ArrayList<Order> orders = new ArrayList<Order>(); 
					        	NETCommunication.getTableDeskOrders((int)tables.get(position).getId(), orders);
					        	if ((orders.size() > 0) && (MyContext.SELECTED_OPERATOR_ID != null) && (orders.get(0).getOperatorId() != MyContext.SELECTED_OPERATOR_ID.getId())) {
									//Diverso operatore -> Blocca operazione
					            	new AlertDialog.Builder(SelectTableActivity.this)
						            .setIcon(android.R.drawable.ic_dialog_alert)
						            .setTitle(R.string.error_op_impossible)
						            .setMessage(R.string.operatorBlock)
						            .setCancelable(false)
						            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                }
						            })
						            .show();						// fine dialogo
									return;
					        	}
				        	}
					        
					        // tableName and roomName both take the description. tableLabel falls
					        // back to it when getSubDescr() returns null or "".
					        String tableName = tables.get(position).getDescription();
					        int tableBackendId = (int)tables.get(position).getId();
					        double amount = tables.get(position).getAmount();
					        String roomName = tables.get(position).getDescription();
					        String tableLabel = tables.get(position).getSubDescr();
					        if ((tableLabel == null) || (tableLabel.equals(""))) {
					        	tableLabel = tableName;
					        }
					        
						    Intent intent = new Intent(SelectTableActivity.this, ViewTablesOrderActivity.class);
						    Bundle bundle = new Bundle();
						    bundle.putInt("SELECT_TABLE_OPT", 1);

						    bundle.putInt("SELECTED_TABLE_ID_PARAM", tableBackendId);
						    bundle.putDouble("SELECTED_TABLE_AMOUNT_PARAM", amount);
						    bundle.putString("SELECTED_TABLE_NAME_PARAM", roomName);

						    bundle.putString("CUSTOMER_TABLE_NAME", tableLabel);
						    bundle.putInt("SELECTED_TABLE_STATUS", tables.get(position).getStatus());  //0 -> FREE, 1 -> BUSY
						    
						    bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);	//Da onCreate SelectTable
						    
						    intent.putExtras(bundle);
						    
						    // The outcome returns through onActivityResult under
						    // CODE_REQUEST_PAYMENT.
						    startActivityForResult(intent, CODE_REQUEST_PAYMENT); // codice richiesta CODE_REQUEST_PAYMENT
				    	} else {
				    		Toast.makeText(SelectTableActivity.this, "Option NOT VALID", Toast.LENGTH_SHORT).show();
				    	}
				    } else {
				    	//Notifica che il tavolo è occupato da altro Operatore
				    	Toast.makeText(SelectTableActivity.this, getString(R.string.tableStatusBusy), Toast.LENGTH_SHORT).show();
				    }
				}
			    };
			    // onPreExecute shows the progress dialog before the background status fetch
			    // starts.
			    taskCheckTableStatus.execute();
			}
	    });
		
		Button buttonRefresh = (Button)findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The refresh button is the single entry point for a status reload; onResume and
				// setNewRoom both trigger it with performClick.
				loadTableStatus();
			}
		});
		
		Button buttonShowLegend = (Button)findViewById(R.id.buttonShowLegend);
		buttonShowLegend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	Intent intent = new Intent(SelectTableActivity.this, RoundLegendActivity.class);
       			Bundle bundle = new Bundle();
       			bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);
               	intent.putExtras(bundle);
                startActivity(intent);
			}
		});
		
		Button buttonHome = (Button)findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	Intent intent = new Intent(SelectTableActivity.this, MainActivity.class);
       			Bundle bundle = new Bundle();
   			    bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);
               	intent.putExtras(bundle);
                startActivity(intent);
			}
		});
		
		updateParkingButton();
	}	

	/**
	 * With no rooms, every table is loaded. With rooms but none selected, the first room becomes
	 * the selection in MyContext and its tables are loaded. Otherwise the selected room's tables
	 * are loaded. tables is always reassigned to a new list, which the adapter does not see until
	 * setNewRoom swaps it in.
	 */
	public final void loadRoomTables() {
		if (rooms.size() == 0) {
			//Load ALL
			tables = DAL.getAllTables();
		} else if (MyContext.SELECTED_ROOM_ID == null) {
			//Load per room
			MyContext.SELECTED_ROOM_ID = rooms.get(0);
			tables = DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
		} else {
			//Load per room
			tables = DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId());
		}
		
		// The label and title change only when a room is selected, so with zero rooms they keep
		// their layout values.
		if (MyContext.SELECTED_ROOM_ID != null) {
			//Set Label -> MyContext
			((TextView)findViewById(R.id.textViewRoomName)).setText(MyContext.SELECTED_ROOM_ID.getDescription());
			setTitle(MyContext.SELECTED_ROOM_ID.getDescription() + " - " + getString(R.string.title_activity_select_table));
		}
	}
	
	public static List getTables() {
		return tables;
	}
	
	public static Object getSyncLock(SelectTableActivity instance) {
		return instance.syncLock;
	}
	
	public static boolean isWaitingSync(SelectTableActivity instance) {
		return instance.waitingSync;
	}
	
	public static List getRooms() {
		return rooms;
	}

    /**
     * The assignment expression returns the new value.
     */
    public static boolean setWaitingSync(SelectTableActivity instance, boolean waitingSync) {
        return instance.waitingSync = waitingSync;
    }
	
	public static boolean isPermitted(SelectTableActivity instance) {
		return instance.permitted;
	}

    public static boolean setPermitted(SelectTableActivity instance, boolean permitted) {
        return instance.permitted = permitted;
    }
	
	/**
	 * Order matters: reload the list, swap it into the adapter, then refresh, so the status task
	 * fills the list the grid is showing.
	 */
	public void setNewRoom() {
		loadRoomTables();
	    if (tableAdapter != null)
		{
			tableAdapter.swapItems(tables);
		}
		
		//Fai Refresh intanto...
		Button buttonRefresh = (Button)findViewById(R.id.buttonRefresh);
		buttonRefresh.performClick();	//Refresh Tables
	}


	public static void refreshParkingOrders(SelectTableActivity sta) {
		sta.updateParkingButton();
	}

	//Index of the table in the current list, -1 if not found
	public final int indexOfTable(long tableId) {
		int index = -1;
		
		for (int i=0; i<tables.size(); i++) {
			if (tables.get(i).getId() == tableId) {
				index = i;
				break;
			}
		}
		
		return index;
	}

	public final void loadTableStatus() {
		TableStatusTask taskCheckTableStatus = new TableStatusTask(SelectTableActivity.this);
		taskCheckTableStatus.execute();
	}
	
	/**
	 * Every table's status goes back to 0 while the amount is left unchanged; a null list is
	 * skipped.
	 */
	public final void resetStatuses() {
		//Se ho delle nuove tabelle, allora tora a zero i precedenti stati!
		if (tables != null)
		{
			Iterator<TableDesk> iterator = tables.iterator();
			while(iterator.hasNext()){
				(iterator.next()).setStatus(0);
			}
		}
	}

	public static void resetTableStatuses(SelectTableActivity instance) {
		instance.resetStatuses();
	}
	
	/**
	 * Runs on a background thread: it clears the statuses and waits for the permission thread.
	 * When permitted, it resyncs table data and reloads the current room's tables into a private
	 * list. It then fetches the statuses either for that list or for the shared list. On the UI
	 * thread it copies the loaded tables into the shared list, runs onDone, and clears everything
	 * if the result is non-zero. It repaints the grid last.
	 */
	public class TableStatusTask extends AsyncTask<Void, Void, Integer> {
		public Context context;
		/**
		 * Set by a grid tap; it runs on the UI thread after the list is refilled and before any
		 * error reset.
		 */
		private Runnable onDone;
		/**
		 * Stays null when not permitted, so the status fetch then writes into the shared list
		 * directly.
		 */
		private List<TableDesk> loadedTables;
		public ProgressDialog dialog;

		public TableStatusTask(Context context) {
			this.context = context;
		}

		@Override
		public Integer doInBackground(Void... params) {
			//Se ho già caricato e perso i precedenti stati!
			SelectTableActivity.resetTableStatuses(SelectTableActivity.this);

			//Aspetto TableDeskSync
			synchronized (syncLock) {
				// The loop re-checks the flag after each wake-up, so a spurious wake-up cannot end
				// the wait early.
				while (waitingSync) {
					try {
						syncLock.wait();
					} catch (InterruptedException e) {
						// An interrupt while waiting becomes an unchecked exception, which ends
						// the task with a crash instead of going on without the permission result.
						throw new RuntimeException (e);
					}
				}
			} 

        	Log.d("Dario", "Feature enabled è pari a" + permitted);

        	// 0 counts as success. A non-zero resync code skips the status fetch and becomes the
        	// task result.
        	int syncResult = 0;
			if (permitted) {
		    	syncResult = NETCommunication.syncTableDeskData();
	        	//devo refreshare i tavoli in "tables" in base a room attuale

	        	loadedTables = new ArrayList<TableDesk>();
				if (rooms.size() == 0) {
					//Load ALL
					loadedTables.addAll(DAL.getAllTables());
				} else if (MyContext.SELECTED_ROOM_ID == null) {
					//Load per room
					MyContext.SELECTED_ROOM_ID = rooms.get(0);
					loadedTables.addAll(DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId()));
				} else {
					//Load per room
					loadedTables.addAll(DAL.getAllTables((int)MyContext.SELECTED_ROOM_ID.getId()));
				}
			}
			
			// For example, a resync returning 0 leads to fetching statuses for loadedTables, while
			// a resync returning 3 returns 3 directly. When not permitted, syncResult stays 0 and
			// the shared tables are used.
			return (syncResult == 0 ? NETCommunication.getTableDeskStatus(loadedTables != null ? loadedTables : tables) : syncResult);
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute((Integer)result);
			
			if (dialog != null) { 
				dialog.dismiss();
			}
			
			// Clearing and refilling keeps the same list object that the adapter holds.
			if (loadedTables != null) {
				tables.clear();
				tables.addAll(loadedTables);
			}
			
			if (onDone != null) {
				onDone.run();
			}
			
			// Any non-zero code zeroes both status and amount on all tables, then shows the code
			// together with its decoded text.
			if (result != 0) {
				//Azzera stato e importo di tutti i tavoli
				Iterator<TableDesk> iterator = SelectTableActivity.getTables().iterator();
				while(iterator.hasNext()){
					TableDesk td = iterator.next();
					td.setStatus(0);
					td.setAmount(0.0);
				}
				
				Toast.makeText(SelectTableActivity.this, 
						String.format(SelectTableActivity.this.getString(R.string.get_table_status_error), 
								result, 
								ErrorManager.decodeError(SelectTableActivity.this, result)) , 
								Toast.LENGTH_LONG).show();
			}
			
			//Refresh event
			getTableAdapter().notifyDataSetChanged();
			
			Log.d("GetTableStatusAsyncTask", "StopTask");
		}

		@Override
		public void onPreExecute() {
			Log.d("GetTableStatusAsyncTask", "StartTask");
			super.onPreExecute();
			
			// The dialog cannot be cancelled; it stays on screen until onPostExecute dismisses it.
			this.dialog = new ProgressDialog(this.context);
			this.dialog.setMessage(this.context.getText(R.string.waitingLabel));
			this.dialog.setCancelable(false); 
			this.dialog.show();
		}
	}
	
	
	/**
	 * Fetches one table's orders in the background. On result 0 it opens ViewTablesOrderActivity
	 * with those orders and the table data. Any other result shows the error toast.
	 */
	public class TableOrdersTask extends AsyncTask<Void, Void, Integer> {
		public Context context;
		public ProgressDialog dialog;
		
		public List<Order> orders;
		public int tableId;
		public double amount;
		public String tableName;
    
		public TableOrdersTask(Context ctx, int tableId, double amount, String tableName) {
			context = ctx;
			this.tableId = tableId;
			this.amount = amount;
			this.tableName = tableName;
			// Starts empty; getTableDeskOrders fills it in place during doInBackground.
			this.orders = new ArrayList<Order>();
		}
		
		@Override
		public Integer doInBackground(Void... params) {
			
			//Recupero degli ordini di questo tavolo[tableId=...]
			return (NETCommunication.getTableDeskOrders(tableId, orders));
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
			    Intent intent = new Intent(context, ViewTablesOrderActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putInt("SELECT_TABLE_OPT", 1);
			    bundle.putInt("SELECTED_TABLE_ID_PARAM", tableId);
			    bundle.putDouble("SELECTED_TABLE_AMOUNT_PARAM", amount);
			    bundle.putString("SELECTED_TABLE_NAME_PARAM", tableName);
			    bundle.putInt("PREVIOUS_ACTIVITY_ID", 3);	//Da onCreate SelectTable
			    bundle.putSerializable("ORDER_LIST_PARAM", (Serializable)orders);
			    intent.putExtras(bundle);
			    
			    startActivity(intent);
			} else {

				Toast.makeText(SelectTableActivity.this, 
						String.format(SelectTableActivity.this.getString(R.string.get_table_status_error), 
								result, ErrorManager.decodeError(SelectTableActivity.this, result)) , 
								Toast.LENGTH_LONG).show();
			}
			
			// The dialog is dismissed after the launch or the toast.
			if (dialog != null) { 
				dialog.dismiss();
			}
			Log.d("GetTableOrdersAsyncTask","StopTask");
		}

		@Override
		public void onPreExecute() {
			Log.d("GetTableOrdersAsyncTask","StartTask");
			super.onPreExecute();
			
			this.dialog = new ProgressDialog(this.context);
			this.dialog.setMessage(this.context.getText(R.string.waitingLabel));
			this.dialog.setCancelable(false); 
			this.dialog.show();
		}
	}


	/**
	 * Sends a split request for the table at the given grid position. Only result 0 triggers
	 * setNewRoom on the current main instance, which reloads and refreshes the grid. Other results
	 * are only logged.
	 */
	public class TableSplitTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		public Integer doInBackground(Integer... params) {
        	// The table is looked up by position in the shared list at the moment the background
        	// work runs.
        	return NETCommunication.syncTableDeskDataSplit((int) ((TableDesk) getTables().get(params[0])).getId());
		}

		@Override
		public void onPostExecute(Integer result) {

			if (result == 0) {
				//Successo! Lancia un Refresh su SelectTable...
				SelectTableActivity sta = SelectTableActivity.getMainInstance();
				if (sta != null) {
					sta.setNewRoom();
				}
			}
			    
			Log.d("TaskTablesSplit","StopTask");
		}


		public void reportProgress(Void... progress){
		}

		@Override
		public void onPreExecute() {
			Log.d("TaskTablesSplit","StartTask");
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}
}

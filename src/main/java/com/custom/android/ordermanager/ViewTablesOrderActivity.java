/*
 * Shows one table's orders and lets the operator move them, void them, pay, print a summary or
 * send a 'go' command. onCreate reads the table id, name, amount, status and order list from the
 * intent extras into static fields. It binds the list view to comandaRows, wires the buttons, and
 * starts LoadTableOrdersTask to refetch the orders from the server. The task, the click handlers
 * and the sync thread share state only through those static fields. Transfer and void go through
 * updateOrderView with mode 1 or 2, after which the send button acts on the rows selected in
 * expandedOrders.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.Order;
import com.custom.android.database.OrderExtendedAdapter;
import com.custom.android.log.LibLog;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.ErrorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewTablesOrderActivity extends Activity {

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CODE_REQUEST_PAYMENT = 10;
	public static final int CODE_REQUEST_MOVETB = 11;

	/**
	 * orders holds the table's rows as received from the server or the intent; expandedOrders is
	 * what Order.expandList builds from it and is the list the selection modes work on.
	 */
	public static List<Order> orders, expandedOrders;
	/**
	 * The list view is bound to this exact list object in onCreate, so every update clears and
	 * refills it instead of assigning a new list.
	 */
	public static List<Order> comandaRows = new ArrayList<Order>();
	public static int selectedTableId, selectedTableStatus;
	public static double tableAmount;
	public static String tableName;
	/**
	 * 0 is normal, 1 transfer, 2 void; it is set before updateOrderView and read by the send
	 * button to choose the action.
	 */
	public static int mode;
	public static OrderExtendedAdapter orderAdapter;
	public static ListView orderListView;
	public static ImageButton sendGoButton;
	/**
	 * Set by LoadTableOrdersTask when a row came back flagged as an error response; onCreate hides
	 * payment and summary when it is still true from an earlier load.
	 */
	public static boolean hasErrorOrders = false;

	/**
	 * Both are created by syncTableDataInBackground and stay null until it first runs.
	 */
	public Handler handler;
	public ProgressDialog progressDialog;

	/**
	 * Counts the rows of ordd that are not 'follow' commands and reports whether the selection is
	 * at least that large. For example, 5 rows with 1 follow command gives 4, so a selection of 4
	 * returns true. The send button already leaves follow commands out of the selection, so true
	 * means every ordinary row was picked. An empty ordd counts 0, so any selection returns true.
	 */
	public static boolean checkAllSelected(List<Order> selectedOrr, List<Order> ordd) {
		Order current;
		boolean result;
		int rows = 0;
		for (int i = 0; i < ordd.size(); i++) {
			current = ordd.get(i);
			/*
			 * Exclude 'follow' commands rows from count
			 */
			if (!current.getIsFollowCommand()) {
				rows++;
			}
		}
		result = (selectedOrr.size() >= rows);
		return result;
	}

	public static OrderExtendedAdapter getOrderAdapter() {
		return orderAdapter;
	}

	public static ImageButton getSendGoButton() {
		return sendGoButton;
	}

	/**
	 * This setter and the others here return the value they store.
	 */
	public static boolean setHasErrorOrders(boolean hasErrorOrders) {
		ViewTablesOrderActivity.hasErrorOrders = hasErrorOrders;
		return hasErrorOrders;
	}

	/**
	 * These static accessors take the instance so the anonymous runnables in
	 * syncTableDataInBackground can reach the dialog and handler.
	 */
	public static ProgressDialog getProgressDialog(ViewTablesOrderActivity instance) {
		return instance.progressDialog;
	}

	public static Handler getHandler(ViewTablesOrderActivity instance) {
		return instance.handler;
	}

	public static double getTableAmount() {
		return tableAmount;
	}

	public static double setTableAmount(double a) {
		tableAmount = a;
		return a;
	}

	public static List getOrders() {
		return orders;
	}

	public static int getMode() {
		return mode;
	}

	public static int setMode(int i) {
		mode = i;
		return i;
	}

	public static void refreshOrderView(ViewTablesOrderActivity instance, boolean showSelection, boolean selectAll,
			int mode) {
		instance.updateOrderView(showSelection, selectAll, mode);
	}

	public static List getExpandedOrders() {
		return expandedOrders;
	}

	public static List setExpandedOrders(List r) {
		ViewTablesOrderActivity.expandedOrders = r;
		return r;
	}

	public static int getSelectedTableId() {
		return selectedTableId;
	}

	public static List getComandaRows() {
		return comandaRows;
	}

	public static int getSelectedTableStatus() {
		return selectedTableStatus;
	}

	public static String getTableName() {
		return tableName;
	}

	/*
	 * Mode 1: transfer, mode 2: cancellation, otherwise normal
	 */
	public final void updateOrderView(boolean showSelection, boolean selectAll, int mode) {
		// Puts a new adapter over expandedOrders on the list view, with checkboxes when
		// showSelection is true, and makes it the shared orderAdapter that later
		// notifyDataSetChanged calls refresh.
		OrderExtendedAdapter adapter = new OrderExtendedAdapter(this, R.layout.layout_order_extended, expandedOrders,
				showSelection);
		orderListView.setAdapter(adapter);
		orderAdapter = adapter;
		// In transfer and void modes, rows whose getIsScontoMaggiorazione is true and whose
		// description starts with '*' are removed. The loop steps i back after a removal so the
		// row that shifts into slot i is still checked: removing index 2 of [a, b, *c, d] moves d
		// to index 2, and d is examined next.
		if (mode == 1 || mode == 2) {
			for (int i = 0; i < expandedOrders.size(); i++) {
				Order o = expandedOrders.get(i);
				if (o.getIsScontoMaggiorazione() && o.getDescription().startsWith("*")) {
					expandedOrders.remove(expandedOrders.get(i));
					i--;
				}

			}


		}
		// Every remaining row gets the same selection: callers pass true for transfer and false
		// for void.
		for (Order order : expandedOrders) {
			order.setSelected(selectAll);
		}

		orderAdapter.notifyDataSetChanged();
		Button bsa = (Button) findViewById(R.id.buttonSelectAll);
		Button bs = (Button) findViewById(R.id.buttonSend);
		CheckBox cb = (CheckBox) findViewById(R.id.checkBoxTableAll);
		// All three branches use the same drawable; only the send button's label differs between
		// move, void and send.
		if (mode == 1) {
			bsa.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setText(R.string.moveLabel);
		} else if (mode == 2) {
			bsa.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setText(R.string.voidLabel);
		} else {
			bsa.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			bs.setText(R.string.sendLabel);
		}
		LinearLayout selectOptBox = (LinearLayout) findViewById(R.id.linearLayoutChangeTableFunctions);
		// In selection mode the select-all box starts checked, except in void mode, and payment
		// and summary are hidden while rows are being picked.
		if (showSelection) {
			if (mode == 2) {
				cb.setChecked(false);
			} else {
				cb.setChecked(true);
			}
			cb.setVisibility(View.VISIBLE);
			selectOptBox.setVisibility(View.VISIBLE);
			/*
			 * Hide payment button
			 */
			Button payBtn = (Button) findViewById(R.id.buttonPayment);
			payBtn.setVisibility(View.GONE);
			Button pts = (Button) findViewById(R.id.buttonPrintTableSummary);
			pts.setVisibility(View.GONE);

		} else {
			cb.setVisibility(View.INVISIBLE);
			selectOptBox.setVisibility(View.GONE);
			/*
			 * Check almeno un ordine presente
			 */
			if (selectedTableId != 0 && orders.size() > 0) {
				Button payBtn = (Button) findViewById(R.id.buttonPayment);
				payBtn.setVisibility(View.VISIBLE);
				Button pts = (Button) findViewById(R.id.buttonPrintTableSummary);
				pts.setVisibility(View.VISIBLE);
			}

		}
	}

	/*
	 * RELOAD ORDERS TASK
	 */
	public class LoadTableOrdersTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Refetches the table's orders. onPreExecute shows a non-cancelable spinner,
		 * doInBackground fetches and filters orders off the UI thread, and onPostExecute rebuilds
		 * comandaRows and sets the buttons from the operator's permissions and any error rows.
		 */
		public Context context;
		public ProgressDialog progressDialog;
		public int tableId;
		/**
		 * Written in doInBackground and read in onPostExecute; errorDescription keeps the
		 * description of the last error row found.
		 */
		public boolean hasErrorOrder = false;
		public String errorDescription = "";

		public LoadTableOrdersTask(Context context, int tableId) {
			this.context = context;
			this.tableId = tableId;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getText(R.string.waitingLabel));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public Integer doInBackground(Void... voids) {
			int nRet = 0;
			errorDescription = "";
			// The shared orders list is handed to getTableDeskOrders together with the table id.
			// Its return code becomes the task result, and onPostExecute treats 0 as success.
			nRet = NETCommunication.getTableDeskOrders(this.tableId, getOrders());

			/*
			 * Remove and signal potential error rows
			 */
			List<Order> updatedList = new ArrayList<Order>();
			Order currOr = null;
			// Rows flagged as error responses are dropped and recorded, 'go' command rows are
			// dropped silently, and all other rows are kept in their order.
			for (int f = 0; f < orders.size(); f++) {

				currOr = orders.get(f);
				if (currOr.getErrorResponse() == false) {

					if (!currOr.getIsGoCommand()) {
						updatedList.add(currOr);
					}
				} else {
					errorDescription = currOr.getDescription();
					hasErrorOrder = true;
				}
			}
			// Clear and refill in place instead of reassigning. expandedOrders is replaced with a
			// new list, but comandaRows must be refilled in place, on the UI thread (onPostExecute),
			// because the list view from onCreate shows it.
			orders.clear();
			orders.addAll(updatedList);
			setExpandedOrders(Order.expandList(orders));
			return nRet;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			comandaRows.clear();
			comandaRows.addAll(Order.getRigheComanda(orders));
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// With payment permission, the buttons are first hidden and enabled, then shown if the
			// table has orders, then hidden and disabled again if an error row was found. The
			// error check runs last, so it wins. Without permission both buttons stay hidden and
			// payment is disabled.
			if (MyContext.SELECTED_OPERATOR_ID.getPaymentOperationEnabled()) {
				((Button) findViewById(R.id.buttonPayment)).setVisibility(View.GONE);
				((Button) findViewById(R.id.buttonPrintTableSummary)).setVisibility(View.GONE);
				((Button) findViewById(R.id.buttonPayment)).setEnabled(true);

				if (getSelectedTableId() != 0 && orders.size() > 0) {
					((Button) findViewById(R.id.buttonPayment)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.buttonPrintTableSummary)).setVisibility(View.VISIBLE);


				}
				if (hasErrorOrder) {
					((Button) findViewById(R.id.buttonPayment)).setEnabled(false);
					((Button) findViewById(R.id.buttonPayment)).setVisibility(View.GONE);
					((Button) findViewById(R.id.buttonPrintTableSummary)).setVisibility(View.GONE);
				}
			} else {
				((Button) findViewById(R.id.buttonPayment)).setEnabled(false);
				((Button) findViewById(R.id.buttonPayment)).setVisibility(View.GONE);
				((Button) findViewById(R.id.buttonPrintTableSummary)).setVisibility(View.GONE);
			}
			// Publishes the outcome to the static flag that onCreate checks on later openings.
			setHasErrorOrders(hasErrorOrder);

			// A nonzero result only shows a toast with the code and ErrorManager's text for it;
			// the list is not refreshed.
			if (result == 0) {
				orderAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(context, String.format(getString(R.string.get_table_status_error), result,
						ErrorManager.decodeError(context, result)), Toast.LENGTH_LONG).show();
			}


			// The 'go' button, hidden in onCreate, is shown if any comanda row is a 'follow'
			// command; nothing in this method hides it again.
			for (Order order : comandaRows) {

				if (order.getIsFollowCommand()) {

					((ImageButton) findViewById(R.id.buttonSendGo)).setVisibility(View.VISIBLE);
				}
			}

			/*
			 * Empty table whose name contains '/': show the delete button
			 */
			Button buttonEliminaComandeAnnullate = (Button) findViewById(R.id.buttonCancel);
			// An empty table whose name contains a slash gets the delete button. Deleting sends
			// isSF 4, returns RESULT_CODE_OK_DTAB to the caller and closes this screen.
			if (orders != null && orders.size() == 0 && tableName != null && tableName.contains("/")) {
				buttonEliminaComandeAnnullate.setVisibility(View.VISIBLE);
				buttonEliminaComandeAnnullate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TerminalPayment currPayment = new TerminalPayment();
						currPayment.Id_Table = ViewTablesOrderActivity.getSelectedTableId();
						currPayment.isSF = 4;
						currPayment.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
						NETCommunication.deletedTable(currPayment);
						setResult(SelectTableActivity.RESULT_CODE_OK_DTAB);
						finish();
					}
				});
			}
		}

	}

	/*
	 * END LOAD ORDERS TASK
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from payment, whatever its result, first calls syncLockTable with the table
		// id and 0.
		if (requestCode == CODE_REQUEST_PAYMENT) {
			NETCommunication.syncLockTable(selectedTableId, 0);
		}
		/*
		 * Payment option
		 */
		if (requestCode == CODE_REQUEST_PAYMENT && resultCode == RESULT_OK) {
			// Paid: RESULT_OK is passed up and this screen closes.
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == CODE_REQUEST_PAYMENT && resultCode == RESULT_CANCELED) {
			// Payment cancelled: the screen stays open and reloads desk data, amount and orders
			// with refresh mode 3.
			syncTableDataInBackground(3);
		} else if (requestCode == CODE_REQUEST_PAYMENT && resultCode == PaymentActivity.RESULT_PAYMENT_COMMUNICATION_ERROR) {
			// A payment communication error also closes with RESULT_OK; any other result code
			// leaves the screen open without a reload.
			setResult(RESULT_OK);
			finish();
		}
		// Coming back from destination-table selection closes this screen, whatever the result.
		if (requestCode == CODE_REQUEST_MOVETB) {
			finish();
		}
	}

	/**
	 * Back goes through the back button's listener, which only calls finish().
	 */
	@Override
	public void onBackPressed() {
		((Button) findViewById(R.id.buttonBack)).performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_tables_order);

		/*
		 * Load data
		 */
		mode = 0;
		// The caller must supply extras, since b is used without a null check; mode was reset just
		// above because, being static, it would otherwise keep the value from an earlier instance.
		Bundle b = getIntent().getExtras();

		selectedTableId = b.getInt("SELECTED_TABLE_ID_PARAM");
		tableAmount = b.getDouble("SELECTED_TABLE_AMOUNT_PARAM");
		tableName = b.getString("SELECTED_TABLE_NAME_PARAM");
		selectedTableStatus = b.getInt("SELECTED_TABLE_STATUS");
		// If ORDER_LIST_PARAM is missing, orders becomes an empty list a few lines below.
		orders = (ArrayList<Order>) b.getSerializable("ORDER_LIST_PARAM");

		/*
		 * Send 'go' button
		 */
		sendGoButton = (ImageButton) findViewById(R.id.buttonSendGo);
		// When present, CUSTOMER_TABLE_NAME replaces the name used in the titles and in the
		// delete-button check.
		if (b.containsKey("CUSTOMER_TABLE_NAME")) {
			tableName = b.getString("CUSTOMER_TABLE_NAME");
		}

		if (orders == null) {
			orders = new ArrayList<Order>();

		}


		/*
		 * Load expanded data rows
		 */
		expandedOrders = Order.expandList(orders);

		// The title format gets the name and amount; the same text goes on the header view, whose
		// click runs logRows.
		setTitle(String.format(getString(R.string.title_activity_view_tables_order), tableName, tableAmount));
		((TextView) findViewById(R.id.textViewTableName)).setText(String
				.format(getString(R.string.title_activity_view_tables_order), tableName, tableAmount));

		((TextView) findViewById(R.id.textViewTableName)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				logRows();
			}
		});



		/*
		 * Check if some error has been found in present orders
		 */
		if (hasErrorOrders) {
			((Button) findViewById(R.id.buttonPayment)).setVisibility(View.GONE);
			((Button) findViewById(R.id.buttonPrintTableSummary)).setVisibility(View.GONE);
		}

		/*
		 * Try to get orders summary
		 */
		new LoadTableOrdersTask(this, selectedTableId).execute();

		// The selection options stay hidden until transfer or void mode is entered.
		LinearLayout selectOptBox = (LinearLayout) findViewById(R.id.linearLayoutChangeTableFunctions);

		selectOptBox.setVisibility(View.GONE);
		/*
		 * Update table in order activity
		 */
		orderAdapter = new OrderExtendedAdapter(this, R.layout.layout_order_extended, (List<Order>) comandaRows, false);
		// The list starts on comandaRows, which is still empty. onPostExecute of the task started
		// above can only run after onCreate returns, so orderAdapter is already set when it calls
		// notifyDataSetChanged.
		orderListView = (ListView) findViewById(R.id.listViewOrders);
		orderListView.setAdapter(orderAdapter);

		// The delivery room hides the whole options bar.
		if (MyContext.SELECTED_ROOM_ID != null && MyContext.SELECTED_ROOM_ID.getId() == Costanti.DELIVERY_ROOM_ID) {
			((LinearLayout) findViewById(R.id.linearLayoutBarOption)).setVisibility(View.GONE);
		}
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
		orderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				/*
				 * Open details activity
				 */
				Intent openDetailsIntent = null;
				Bundle sendBundle = null;
				// The row comes from whichever adapter is current: comandaRows normally, or
				// expandedOrders in a selection mode. Returning false leaves the long click
				// unconsumed.
				Order o = (Order) getOrderAdapter().getItem(position);


				openDetailsIntent = new Intent(ViewTablesOrderActivity.this, OrderDetailActivity.class);
				sendBundle = new Bundle();
				sendBundle.putInt("PREVIOUS_ACTIVITY_ID", 4);

				sendBundle.putSerializable("SELECTED_ORDER", o);
				openDetailsIntent.putExtras(sendBundle);
				startActivity(openDetailsIntent);
				return false;
			}
		});
		((Button) findViewById(R.id.buttonMove)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Move hides the 'go' button and enters transfer mode with every row preselected;
				// an empty table only gets a toast.
				sendGoButton.setVisibility(View.INVISIBLE);

				if (orders != null && orders.size() > 0) {
					// transfer mode
					setMode(1);
					updateOrderView(true, true, 1);
					((LinearLayout) findViewById(R.id.linearLayoutBarOption)).setVisibility(View.GONE);
				} else {
					Toast.makeText(ViewTablesOrderActivity.this, R.string.empty_order_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		Button cancelB = (Button) findViewById(R.id.buttonStr);
		cancelB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Void works like move but starts with no rows selected.
				sendGoButton.setVisibility(View.INVISIBLE);
				if (orders != null && orders.size() > 0) {
					// cancellation mode
					setMode(2);
					updateOrderView(true, false, 2);
					((LinearLayout) findViewById(R.id.linearLayoutBarOption)).setVisibility(View.GONE);
				} else {
					Toast.makeText(ViewTablesOrderActivity.this, R.string.empty_order_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		// Operators without void permission lose the button; the send button checks the permission
		// again.
		if (!MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
			cancelB.setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.buttonFree)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty table gets a toast; a table with orders gets no action from this
				// button.
				if (orders == null || orders.size() <= 0) {
					Toast.makeText(ViewTablesOrderActivity.this, R.string.empty_order_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		((Button) findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		((Button) findViewById(R.id.buttonHome)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainActivityIntent = new Intent(ViewTablesOrderActivity.this, MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("PREVIOUS_ACTIVITY_ID", 4);
				mainActivityIntent.putExtras(b);
				startActivity(mainActivityIntent);
			}
		});
		((CheckBox) findViewById(R.id.checkBoxTableAll)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking selects every expanded row. Unchecking instead flips each row's own
					// state, so [on, off, on] becomes [off, on, off].
					for (Order or : (List<Order>) getExpandedOrders()) {
						or.setSelected(true);
					}
				} else {
					for (Order or : (List<Order>) getExpandedOrders()) {
						or.setSelected(!or.getSelected());

					}

				}
				getOrderAdapter().notifyDataSetChanged();
			}
		});
		((Button) findViewById(R.id.buttonSend)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only selected rows that are not 'follow' commands are acted on, in both transfer
				// and void.
				List<Order> subOrders = new ArrayList<Order>();
				/*
				 * Collect selected rows, 'follow' commands excluded
				 */

				for (Order o : (List<Order>) getExpandedOrders()) {
					if (o.getSelected() && !o.getIsFollowCommand()) {
						subOrders.add(o);
					}
				}

				if (mode == 1) {
					if (subOrders.size() > 0) {
						Intent destTableActivityIntent = new Intent(ViewTablesOrderActivity.this,
								SelectDestinationTableActivity.class);
						Bundle b = new Bundle();
						b.putInt("PREVIOUS_ACTIVITY_ID", 4);
						b.putInt("SOURCE_TABLE_ID", selectedTableId);
						checkAllSelected(subOrders, expandedOrders);
						// SEND_FULL_TABLE tells the destination screen whether every ordinary row
						// of the table was chosen.
						b.putBoolean("SEND_FULL_TABLE", checkAllSelected(subOrders, expandedOrders));
						b.putSerializable("ORDER_TO_SEND", (ArrayList<Order>) subOrders);
						destTableActivityIntent.putExtras(b);
						// onActivityResult closes this screen once the destination screen returns.
						startActivityForResult(destTableActivityIntent, CODE_REQUEST_MOVETB);
					} else {
						Toast.makeText(ViewTablesOrderActivity.this,
								ViewTablesOrderActivity.this.getString(R.string.ordersListEmpty), Toast.LENGTH_SHORT)
								.show();
					}

				} else if (mode == 2) {
					// The permission is checked again at send time, because the menu item can
					// enter void mode even when the button is hidden.
					if (!MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
						Toast.makeText(ViewTablesOrderActivity.this,
								ViewTablesOrderActivity.this.getString(R.string.operatorBlock), Toast.LENGTH_SHORT)
								.show();
					} else {

						if (subOrders.size() > 0) {
						/*
						 * Modify multiplier
						 */
							for (int i = 0; i < subOrders.size(); i++) {
								// A void is sent with the multiplier negated, so 2.0 becomes -2.0.
								// Copies are negated, so the rows held in expandedOrders keep
								// their values.
								Order o = subOrders.get(i).Clone();
								o.setMultiplier(o.getMultiplier() * (-1.0));
								subOrders.set(i, o);
							}
							// The negated copies pass through Order.compressList, are queued with
							// addOrdersToOrderToSendList, and then MainActivity opens with
							// previous id 1.
							subOrders = Order.compressList(subOrders);
							NETCommunication.addOrdersToOrderToSendList(subOrders);
							Intent mainActivityIntent = new Intent(ViewTablesOrderActivity.this, MainActivity.class);
							Bundle b = new Bundle();
							b.putInt("PREVIOUS_ACTIVITY_ID", 1);
							mainActivityIntent.putExtras(b);
							startActivity(mainActivityIntent);
						} else {
							Toast.makeText(ViewTablesOrderActivity.this,
									ViewTablesOrderActivity.this.getString(R.string.ordersListEmpty), Toast.LENGTH_SHORT)
									.show();
						}

					}

				} else {
					// In normal mode the send button has no action and only shows a toast.
					Toast.makeText(ViewTablesOrderActivity.this, ViewTablesOrderActivity.this.getText(R.string.optionNotPresent),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		Button btn1 = (Button) findViewById(R.id.buttonPayment);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Payment needs a real table, at least one order and payment permission. The whole
				// orders list is passed, and the result comes back to onActivityResult under
				// CODE_REQUEST_PAYMENT.
				if (getSelectedTableId() != 0 && orders.size() > 0) {
					if (MyContext.SELECTED_OPERATOR_ID.getPaymentOperationEnabled()) {
						Intent paymentActivityIntent = new Intent(ViewTablesOrderActivity.this, PaymentActivity.class);
						/*
						 * Switch to payment view
						 */
						Bundle b = new Bundle();
						b.putInt("SELECTED_TABLE_ID_PARAM", selectedTableId);
						b.putSerializable("ORDER_LIST_PARAM", (Serializable) orders);
						paymentActivityIntent.putExtras(b);
						startActivityForResult(paymentActivityIntent, CODE_REQUEST_PAYMENT);

					}

				}
			}
		});
		// Without permission the button starts hidden; LoadTableOrdersTask also keeps it hidden.
		if (!MyContext.SELECTED_OPERATOR_ID.getPaymentOperationEnabled()) {
			btn1.setVisibility(View.GONE);
		}

		/*
		 * Print table summary
		 */
		Button pts = (Button) findViewById(R.id.buttonPrintTableSummary);
		pts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/*
				 * Prepare print table data
				 */
				new AlertDialog.Builder(ViewTablesOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
						R.string.confirmDialogTitle).setMessage(R.string.confirmTableSummaryDialog).setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// After confirmation, a TerminalPayment with the table, isSF 3,
								// nonFiscale 1 and the operator id is sent with
								// syncTablePrintSummary inside the dialog's click callback. A
								// nonzero return is shown as a toast with the phase, the code and
								// the decoded text.
								TerminalPayment terminalPayment = new TerminalPayment();
								terminalPayment.Id_Table = selectedTableId;
								terminalPayment.isSF = 3;
								terminalPayment.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
								terminalPayment.nonFiscale = 1;

								int nRet = NETCommunication.syncTablePrintSummary(terminalPayment);
								if (nRet != 0) {
									String errorMessage = ErrorManager.decodeError(ViewTablesOrderActivity.this, nRet);
									errorMessage = String.format(getString(R.string.sync_error),
											getString(R.string.paymentPhase), nRet, errorMessage);
									/*
									 * Show error message on toast box
									 */
									Toast.makeText(ViewTablesOrderActivity.this, errorMessage, Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.no, null).show();


			}
		});

		// Starts hidden; LoadTableOrdersTask shows it when a comanda row is a 'follow' command.
		sendGoButton.setVisibility(View.INVISIBLE);
		sendGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getComandaRows() != null && comandaRows.size() > 0) {
					/**
					 * Controllo se la comanda è stata stampata
					 */

					int goCategory = 0;

					// Table status 12, 13, 14 or 15 maps to category 1, 2, 3 or 4; any other
					// status leaves 0.
					switch (selectedTableStatus) {

						case 12:
							goCategory = 1;
							break;
						case 13:
							goCategory = 2;
							break;
						case 14:
							goCategory = 3;
							break;
						case 15:
							goCategory = 4;
							break;
					}


					for (Order order : comandaRows) {
						/**
						 * Se c'è almeno il segue per quella categoria
						 */
						if (goCategory == 0 || (goCategory > 0 && order.getIsFollowCommand() && order.getFollowCounter() > goCategory)) {
							// The 'go' order is built from orders.size(), the table id and name,
							// and the go label, and every existing row is deselected before it is
							// queued.
							Order firstComOrder = new Order(orders.size(), selectedTableId, tableName, false, true,
									getString(R.string.goLabel));
							List<Order> orderToSend = new ArrayList<Order>();
							for (Order o : orders) {
								o.setSelected(false);
							}

							firstComOrder.setListino(DAL.getIDListiniDef());

							// The cover count is copied from the first order only when positive,
							// and the table note only when non-empty.
							int coperti = orders.get(0).getCopertiObl();
							String note = orders.get(0).getNomeTavolo();
							if (coperti > 0) {
								firstComOrder.setCopertiObl(coperti);
							}
							if (!note.isEmpty()) {
								firstComOrder.setNomeTavolo(note);
							}
							/*
							 * Manually add 'go' command order
							 */
							orderToSend.add(firstComOrder);
							// The single 'go' order is queued, MainActivity opens with previous id
							// 1, and this screen closes.
							NETCommunication.addOrdersToOrderToSendList(orderToSend);

							Intent mainActivityIntent = new Intent(ViewTablesOrderActivity.this, MainActivity.class);
							Bundle b = new Bundle();
							b.putInt("PREVIOUS_ACTIVITY_ID", 1);
							mainActivityIntent.putExtras(b);
							startActivity(mainActivityIntent);
							finish();
							return;
						}

					}
					// Reached only when no comanda row qualified for the table's category.
					Toast.makeText(ViewTablesOrderActivity.this, R.string.ultimo_segue_gia_stampato, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The menu items do the same as the move and void buttons, and an empty table gets the
		// same toast.
		if (orders != null && orders.size() > 0) {
			if (id == R.id.actionTransferOrder) {
				// transfer mode
				setMode(1);
				updateOrderView(true, true, 1);
				((LinearLayout) findViewById(R.id.linearLayoutBarOption)).setVisibility(View.GONE);
			} else if (id == R.id.actionCancellationOrder) {
				// cancellation mode
				setMode(2);
				updateOrderView(true, false, 2);
				((LinearLayout) findViewById(R.id.linearLayoutBarOption)).setVisibility(View.GONE);


			}
		} else {
			Toast.makeText(ViewTablesOrderActivity.this, R.string.empty_order_error, Toast.LENGTH_LONG).show();
		}
		return super.onOptionsItemSelected(item);
	}

	public void logRows() {
		// Builds the comanda rows without keeping them, then prints an empty line to standard
		// output.
		Order.getRigheComanda(orders);


		System.out.println();
	}

	public final void onTableNameClicked(View v) {
		logRows();
	}

	/*
	 * Reloads table data from the server in background (refresh mode 3 also reloads amount and orders)
	 */
	public final void syncTableDataInBackground(final int refreshMode) {
		// The handler is bound to the calling thread's looper, so this must be called on the UI
		// thread for the posted progress and dialog updates to reach it. The progress bar has
		// three steps.
		handler = new Handler();
		/*
		 * Prepare progress dialog
		 */
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.paymentRetrieveData));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(3);
		progressDialog.setCancelable(false);
		progressDialog.show();
		/*
		 * Fire communication procedure
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorSyncMessage = "";
				String secondErrorSyncMessage = "";
				// errorCode starts at -1, so an exception before the first network call still
				// counts as a failure.
				int errorCode = -1;
				int[] errorInt = new int[1];
				String errorDescription = "";
				String message = "";
				try {
					message = getString(R.string.paymentErrorCommunication);
					/*
					 * Start synchronization procedure
					 */
					errorCode = NETCommunication.syncTableDeskData();

					if (errorCode != 0) {
						errorDescription = ErrorManager.decodeError(ViewTablesOrderActivity.this, errorCode);
						errorSyncMessage = String.format(getString(R.string.sync_error),
								getString(R.string.downloadTableDeskProgress), errorCode, errorDescription);
					}
					/*
					 * Error 21 skips the remaining steps
					 */
					if (errorCode != 21) {
						// Progress updates are posted to the handler because the dialog belongs to
						// the UI thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								getProgressDialog(ViewTablesOrderActivity.this).incrementProgressBy(1);
							}
						});
						// Refresh mode 3 also fetches the amount. A negative result is a failure
						// whose code comes from errorInt[0], or 24 when that is 0; for example, -1
						// with errorInt[0] at 0 gives 24.
						if (refreshMode == 3) {

							tableAmount = 0.0d;
							double result = NETCommunication.syncResultCustomersPriceData(selectedTableId,
									0, errorInt);
							int sErrCode;
							if (result >= 0.0d) {
								tableAmount = result;
								handler.post(new Runnable() {
									@Override
									public void run() {
										getProgressDialog(ViewTablesOrderActivity.this).incrementProgressBy(1);
									}
								});
								sErrCode = 0;
							} else {
								sErrCode = errorInt[0];
								if (sErrCode == 0) {
									sErrCode = 24;
								}
								errorDescription = ErrorManager.decodeError(ViewTablesOrderActivity.this, sErrCode);
								errorSyncMessage = String.format(getString(R.string.sync_error),
										getString(R.string.tableLockPhase), sErrCode, errorDescription);
							}

							if (sErrCode == 0) {
								// With the amount fetched, orders are refetched and filtered as in
								// LoadTableOrdersTask, except that error rows are dropped without
								// being recorded.
								sErrCode = NETCommunication.getTableDeskOrders(selectedTableId, orders);
								if (sErrCode == 0) {
									List<Order> updatedList = new ArrayList<Order>();
									Order currOr = null;
									for (int f = 0; f < orders.size(); f++) {
										currOr = orders.get(f);
										if (currOr.getErrorResponse() == false && !currOr.getIsGoCommand()) {
											updatedList.add(currOr);
										}
									}
									orders.clear();
									orders.addAll(updatedList);
									expandedOrders = Order.expandList(orders);
								} else {
									errorDescription = ErrorManager.decodeError(ViewTablesOrderActivity.this, sErrCode);
									errorSyncMessage = String.format(getString(R.string.sync_error),
											getString(R.string.tableLockPhase), sErrCode, errorDescription);
								}
							}
							// In mode 3 the later steps' code replaces the desk-sync code, so a
							// nonzero desk-sync code other than 21 becomes 0 if amount and orders
							// both succeed. In other modes the desk-sync code stands.
							errorCode = sErrCode;
						}
					}
					// On success the bar is set to its maximum of 3 and the thread sleeps 500 ms
					// before the dialog is dismissed.
					if (errorCode == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								getProgressDialog(ViewTablesOrderActivity.this).setProgress(3);
							}
						});
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The last decoded error text, if any, is added in brackets to the exit
					// dialog's message.
					if (!errorDescription.isEmpty()) {
						secondErrorSyncMessage = "[" + errorDescription + "]\n";
					}
				} catch (Exception ex) {
					// Any exception is logged and reported as failure -1.
					LibLog.WriteE(ex.getMessage());
					errorCode = -1;
				} finally {
					// The dialog is dismissed whatever the outcome. Failure shows a toast and an
					// alert whose OK returns RESULT_OK and closes the screen; success updates the
					// title with the new amount and refills the list on the UI thread.
					getProgressDialog(ViewTablesOrderActivity.this).dismiss();
					/*
					 * Show message dialog and terminate, or update table title
					 */
					if (errorCode != 0) {
						final String f = message + "\n" + secondErrorSyncMessage
								+ getString(R.string.paymentErrorExitDialog);
						final String fT = errorSyncMessage;

						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ViewTablesOrderActivity.this, fT, Toast.LENGTH_LONG).show();
								new AlertDialog.Builder(ViewTablesOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.confirmDialogTitle).setMessage(f).setCancelable(false)
										.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(RESULT_OK);
										finish();
									}
								}).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Set table title
								setTitle(String.format(getString(R.string.title_activity_view_tables_order), getTableName(),
										tableAmount));
								((TextView) findViewById(R.id.textViewTableName)).setText(String
										.format(getString(R.string.title_activity_view_tables_order), tableName, tableAmount));
								// comandaRows is refilled inside runOnUiThread, so the list bound
								// to the adapter only changes on the UI thread.
								comandaRows.clear();
								comandaRows.addAll(Order.getRigheComanda(orders));
								orderAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}).start();
	}
}

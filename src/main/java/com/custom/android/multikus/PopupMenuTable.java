/*
 * Shows a popup Activity for one table: a form for a new asporto order, the details of an existing
 * asporto table, or a panel with the table's timer, totals, segue state buttons and a move list.
 * onCreate reads the intent extras and picks one of these three layouts. For an existing table it
 * starts TableOrdersLoader, whose background step fills orders, rows and (through onPostExecute)
 * splitOrders before the asporto fields or segue buttons are drawn. Buttons route through onClick
 * by a tag Object[] whose first element names the action. The selected flags, splitOrders and the
 * ListAdapter are shared between the move panel, changeSelectAll and the list's item clicks, and
 * sposta_pre must create them before the other two run.
 */
package com.custom.android.multikus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.custom.android.database.DepartmentChange;
import com.custom.android.database.NewOrderAdapter;
import com.custom.android.database.Order;
import com.custom.android.database.OrderExtendedAdapter;
import com.custom.android.database.Plu;
import com.custom.android.database.TableDesk;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.multikus.dao.StatoTavolo;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.ViewTablesOrderActivity;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.Converti;
import com.custom.android.utils.ErrorManager;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PopupMenuTable extends Activity implements OnClickListener
{
	/**
	 * Rows of the table as returned by the loader through setOrderList. "apri" and "ristampa" send
	 * this list, and "sollecito" reads covers and table name from its first row.
	 */
	List<Order> orders = new ArrayList<Order>();
	/**
	 * Orders handed in through the "orderListAsporto" extra. A non-empty list selects the
	 * new-asporto form, and "salva" attaches the order header to its first element.
	 */
	List<Order> asportoOrders = new ArrayList<>();
	/**
	 * Expanded rows (Order.expandList) that back the move list. Each Order's own selected flag is
	 * what "sposta" reads to build the orders to move.
	 */
	List<Order> splitOrders = new ArrayList<Order>();
	TableDesk table;
	/**
	 * Flag lists created by sposta_pre with one entry per splitOrders row. Entry i of selected
	 * mirrors splitOrders.get(i).getSelected() and drives the check icon in ListAdapter.
	 */
	List<Boolean> selected, selectedSplit;
	ListAdapter adapter;
	/**
	 * True when every move-list row is checked. changeSelectAll and the item click listener flip
	 * it and keep the select-all button label in step with it.
	 */
	boolean allSelected = false;
	/**
	 * -1 means no customer was passed. "apri" forwards the id and name only when the value is
	 * above 0.
	 */
	private int customerTableId = -1;
	private String customerAddress="", customerPhone="", customerName="";
	final int refreshDelay = 1000;
	/**
	 * Milliseconds added to the elapsed time shown by the chronometer, so the displayed time can
	 * be offset from the device clock.
	 */
	private long diffDataDiBase = 0;
	String startTime = "";
	String asportoDate = "";
	/**
	 * resetTask runs on this handler one second after "salva" or "sollecito" and clears the shared
	 * static pendingReset flag.
	 */
	private Handler handler = new Handler();
	private Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			pendingReset = false;
		}
	};
	public static Boolean pendingReset = false;
	public static OrderExtendedAdapter orderAdapter;
	/**
	 * Replaced in the loader's background step by Order.getRigheComanda. drawSegueButtons scans it
	 * for the highest follow counter.
	 */
	private List<Order> rows = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value is read only when its key is present, so missing keys leave the field
		// defaults above in place: empty strings, -1, 0 and a null table.
		Bundle b = getIntent().getExtras();

		if (b.containsKey("tavolo"))
			table = (TableDesk) b.getSerializable("tavolo");

		if(b.containsKey("orderListAsporto"))
			asportoOrders = (ArrayList<Order>) b.getSerializable("orderListAsporto");
		
		if(b.containsKey("timeToStart"))
			startTime = b.getString("timeToStart");

		if (b.containsKey("dataAsporto"))
			asportoDate = b.getString("dataAsporto");

		if (b.containsKey("diffDataDiBase"))
			this.diffDataDiBase = b.getLong("diffDataDiBase");

		if (b.containsKey("CUSTOMER_TABLE_ID"))
			this.customerTableId = b.getInt("CUSTOMER_TABLE_ID");

		if (b.containsKey("CUSTOMER_TABLE_TEL_FISSO"))
			this.customerPhone = b.getString("CUSTOMER_TABLE_TEL_FISSO");

		if (b.containsKey("CUSTOMER_TABLE_ADDRESS"))
			this.customerAddress = b.getString("CUSTOMER_TABLE_ADDRESS");

		if (b.containsKey("CUSTOMER_TABLE_NAME"))
			this.customerName = b.getString("CUSTOMER_TABLE_NAME");
		
		// Layout choice: a non-empty asportoOrders list gives the new-asporto form, an asporto
		// table gives the same layout filled from its order, and any other case gives the table
		// panel. The last branch needs a non-null table.
		if (!asportoOrders.isEmpty()) {
			setContentView(R.layout.asporto_dialog_new);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}else if (table != null && table.isAsporto()) {
			setContentView(R.layout.asporto_dialog_new);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// A shipping method matching none of the three known values leaves the type label
			// empty.
			DeliveraOrderRI deliveraOrderInfo = table.getDeliveraOrder();
			
			String shipping = "";
			
			if(deliveraOrderInfo.getShipping_method() == DeliveraOrderRI.ShippingType.RITIRO.getValue()) {
				shipping = getResString(R.string.delivera_shipping_asp);
             } else if(deliveraOrderInfo.getShipping_method() == DeliveraOrderRI.ShippingType.DOMICILIO.getValue()) {
            	 shipping = getResString(R.string.delivera_shipping_delivery);
             } else if(deliveraOrderInfo.getShipping_method() == DeliveraOrderRI.ShippingType.SERVITO.getValue()) {
            	 shipping = getResString(R.string.delivera_shipping_served);
             }
			
			((TextView) findViewById(R.id.textOpenTable_type)).setText(shipping);
			
			// The open button is relabelled when the order is already paid or its payment method
			// equals 1.
			if(deliveraOrderInfo.isIs_payed() || deliveraOrderInfo.getPaymentMethod() == 1)
				((Button) findViewById(R.id.button_popup_apri)).setText(getResString(R.string.Cassa)); 
			
			// table is assigned only from this extra, so this check holds whenever this branch
			// runs, and the new-asporto buttons are hidden.
			if (b.containsKey("tavolo"))
				((LinearLayout) findViewById(R.id.buttonsNewAsporto)).setVisibility(View.GONE);
			
			Button save = (Button) findViewById(R.id.button_popup_save_asporto);
			save.setTag(new Object[] { "salva" });
			save.setOnClickListener(this);
		}		
		else {
			setContentView(R.layout.activity_popup_menu_table_new);
			getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// The popup is shrunk only when the screen is shorter than popup_tavolo_h. For
			// example, a 700 px screen against an 800 px dimension gives ll_master a height of 650
			// px.
			if (size.y < getResources().getDimension(R.dimen.popup_tavolo_h)) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((LinearLayout) findViewById(R.id.ll_master))
						.getLayoutParams();
				layoutParams.height = size.y - 50;

				((LinearLayout) findViewById(R.id.ll_master))
						.setLayoutParams(layoutParams);
			}

			((LinearLayout) findViewById(R.id.table_recipe))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.table_option))
					.setVisibility(View.VISIBLE);

			TextView txtNomeCliente, txtTOT, txtCoperti, txtName;
			TextView txtNumeroCoperti;

			txtTOT = ((TextView) findViewById(R.id.buttonTavoloTextTot));
			txtCoperti = ((TextView) findViewById(R.id.buttonTavoloTextPax));
			txtName = ((TextView) findViewById(R.id.popover_tavoli_title1));
			txtNomeCliente = ((TextView) findViewById(R.id.buttonTavoloTextCliente));
			txtNumeroCoperti = ((TextView) findViewById(R.id.buttonTavoloTextNomeTavolo));

			Chronometer cm = ((Chronometer) findViewById(R.id.chronometerTavolo));

			// A negative opening time hides the timer. Otherwise the opening Date is kept in the
			// chronometer's tag and read on every tick.
			if (table.getOraAperturaTavolo().getTime() < 0)
				cm.setVisibility(View.INVISIBLE);
			else {
				cm.setText("");
				cm.setTag(table.getOraAperturaTavolo());
				cm.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer c) {
						Date dateStart = (Date) c.getTag();
						Date dateStop = new Date();

						// The shown time is now minus opening time plus diffDataDiBase. For
						// example, 93,784,000 ms gives 93784 s, so 4 s, 1563 min, 3 min, 26 h, 2 h
						// and 1 day, shown as "1 02:03:04 ".
						long elapsed = dateStop.getTime() - dateStart.getTime()
								+ diffDataDiBase;

						int totalSeconds = (int) (elapsed / 1000);
						int diffSeconds = totalSeconds % 60;
						int diffMinutes = 0, diffHours = 0, diffDays = 0;
						int totalMinutes = totalSeconds / 60;
						if (totalMinutes > 0) {
							diffMinutes = totalMinutes % 60;
							int totalHours = totalMinutes / 60;
							if (totalHours > 0) {
								diffHours = totalHours % 24;
								diffDays = totalHours / 24;
							}
						}

						// The day count appears only when it is above 0. Hours, minutes and
						// seconds are each zero-padded to two digits, and the text ends with a
						// space.
						String text = "";
						if (diffDays > 0) {
							text += Integer.toString(diffDays) + " ";
						}
						String append = Integer.toString(diffHours);
						if (append.length() == 1)
							append = "0" + append;
						text += append + ":";
						append = Integer.toString(diffMinutes);
						if (append.length() == 1)
							append = "0" + append;
						text += append + ":";
						append = Integer.toString(diffSeconds);
						if (append.length() == 1)
							append = "0" + append;
						text += append + " ";

						c.setText(text);
					}
				});

				cm.start();
			}

			RelativeLayout btnTavolo = (RelativeLayout) findViewById(R.id.buttonTavolo);

			txtNumeroCoperti.setText(table.getDescription());

			// A total of 0 or less shows blank. Otherwise it is rounded by
			// Converti.ArrotondaEccessoDouble and formatted with two decimals, using the default
			// locale's decimal separator.
			if (table.getAmount() > 0)
				txtTOT.setText(String.format("%.2f",
						Converti.ArrotondaEccessoDouble(table.getAmount()))
						+ " " + getString(R.string.valuta));
			else
				txtTOT.setText("");

			if (table.getPAX() > 0)
				txtCoperti.setText((table.getPAX()) + "");
			else
				txtCoperti.setText("");

			// Names longer than 10 characters are cut to their first 10 followed by "..". A
			// 12-character name therefore shows 10 characters plus "..".
			if (table.getSubDescr() != null) {
				String txt = table.getSubDescr();
				txtNomeCliente.setText(txt.length() > 10 ? txt
						.substring(0, 10) + ".." : txt);
			} else
				txtNomeCliente.setText("");
			// Color.parseColor needs a valid color string here. The tag keeps the color, and the
			// border drawable is picked by matching one of the five STATO_TAVOLO constants. Any
			// other color keeps the layout's default background.
			String colore = table.getBackgroundColor();
			GradientDrawable shape = (GradientDrawable) getResources()
					.getDrawable(R.drawable.tags_rounded_corners).mutate();
			shape.setColor(Color.parseColor(colore));
			shape.setStroke(1, Color.parseColor(colore));
			btnTavolo.setTag(colore);

			if (colore.equals(Costanti.STATO_TAVOLO_1)) {
				btnTavolo.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts1));
			} else if (colore.equals(Costanti.STATO_TAVOLO_2)) {
				btnTavolo.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts2));
			} else if (colore.equals(Costanti.STATO_TAVOLO_3)) {
				btnTavolo.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts3));
			} else if (colore.equals(Costanti.STATO_TAVOLO_4)) {
				btnTavolo.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts4));
			} else if (colore.equals(Costanti.STATO_TAVOLO_5)) {
				btnTavolo.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts5));
			}
					
			// The move and summary buttons exist only in the table panel layout, so they are wired
			// only in this branch.
			Button b1 = (Button) findViewById(R.id.button_popup_sposta);
			b1.setTag(new Object[] { "sposta_pre" });
			b1.setOnClickListener(this);

			b1 = (Button) findViewById(R.id.button_popup_preconto);
			b1.setTag(new Object[] { "resoconto" });
			b1.setOnClickListener(this);
		}

		// The open button is present in every layout and is wired for all three cases.
		Button b1 = (Button) findViewById(R.id.button_popup_apri);
		b1.setTag(new Object[] { "apri" });
		b1.setOnClickListener(this);

		if (table != null && table.isAsporto()) {
			b1 = (Button) findViewById(R.id.button_popup_ristampa);
			b1.setTag(new Object[] { "ristampa" });
			b1.setOnClickListener(this);
		}

		// New-asporto form defaults: the order list, payment panel, reprint and open buttons are
		// hidden, and save is shown. Cash and ritiro start activated, and the address fields start
		// dimmed and disabled.
		if (!asportoOrders.isEmpty()) {
			findViewById(R.id.button_popup_save_asporto).setVisibility(View.VISIBLE);
			findViewById(R.id.button_popup_apri).setVisibility(View.GONE);
			findViewById(R.id.buttonsNewAsporto).setVisibility(View.VISIBLE);
			findViewById(R.id.expandAllDataAsporto).setVisibility(View.GONE);
			findViewById(R.id.orderList).setVisibility(View.GONE);
			findViewById(R.id.allDataPaymentAsporto).setVisibility(View.GONE);
			findViewById(R.id.allDataAsporto).setVisibility(View.VISIBLE);
			findViewById(R.id.button_popup_ristampa).setVisibility(View.GONE);

			((Button) findViewById(R.id.buttonPaymentTypeCash)).setActivated(true);

			((Button) findViewById(R.id.buttonPaymentTypeCash)).setOnClickListener(new OnClickListener() {
				// The cash and credit card buttons form an exclusive pair. "salva" reads only
				// whether the credit card button is activated to choose the payment method.
				@Override
				public void onClick(View v) {
					((Button) findViewById(R.id.buttonPaymentTypeCash)).setActivated(true);
					((Button) findViewById(R.id.buttonPaymentTypeCreditCard)).setActivated(false);
				}
			});

			((Button) findViewById(R.id.buttonPaymentTypeCreditCard)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button) findViewById(R.id.buttonPaymentTypeCash)).setActivated(false);
					((Button) findViewById(R.id.buttonPaymentTypeCreditCard)).setActivated(true);
				}
			});

			((TextView) findViewById(R.id.orderTitle)).setText(getString(R.string.ordine) + " " + startTime);
			((Button)findViewById(R.id.button_popup_ritiro)).setActivated(true);
			((LinearLayout)findViewById(R.id.layoutViaAsporto)).setAlpha(0.2f);
			((LinearLayout)findViewById(R.id.layoutNumCivicoAsporto)).setAlpha(0.2f);
			((EditText )findViewById(R.id.viaAsporto)).setEnabled(false);
			((EditText )findViewById(R.id.numCivicoAsporto)).setEnabled(false);

			((Button)findViewById(R.id.button_popup_ritiro)).setOnClickListener(new OnClickListener() {
				// The ritiro and consegna buttons form an exclusive pair. Only consegna enables
				// the street and number fields, and "salva" reads consegna's activated state to
				// choose the shipping method.
				@Override
				public void onClick(View v) {
					((Button)findViewById(R.id.button_popup_ritiro)).setActivated(true);
					((Button)findViewById(R.id.button_popup_consegna)).setActivated(false);

					((LinearLayout)findViewById(R.id.layoutViaAsporto)).setAlpha(0.2f);
					((LinearLayout)findViewById(R.id.layoutNumCivicoAsporto)).setAlpha(0.2f);

					((EditText)findViewById(R.id.viaAsporto)).setEnabled(false);
					((EditText)findViewById(R.id.numCivicoAsporto)).setEnabled(false);
				}
			});

			((Button)findViewById(R.id.button_popup_consegna)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button)findViewById(R.id.button_popup_ritiro)).setActivated(false);
					((Button)findViewById(R.id.button_popup_consegna)).setActivated(true);

					((LinearLayout)findViewById(R.id.layoutViaAsporto)).setAlpha(1f);
					((LinearLayout)findViewById(R.id.layoutNumCivicoAsporto)).setAlpha(1f);

					((EditText)findViewById(R.id.viaAsporto)).setEnabled(true);
					((EditText)findViewById(R.id.numCivicoAsporto)).setEnabled(true);
				}
			});

			b1 = (Button) findViewById(R.id.button_popup_save_asporto);
			b1.setTag(new Object[] { "salva" });
			b1.setOnClickListener(this);

			// This one list serves both as the adapter's data and as the source fillCustomerFields
			// indexes into. The cast below requires DAL to return an ArrayList.
			List<TerminalCustomer> cliInfo = DAL.getCustomersByID(0);

			findViewById(R.id.ib_clear_search).setOnClickListener((view) -> {
				 clearAsportoFields(view);
			});

			AutoCompleteTextView nomeInfoView = (AutoCompleteTextView) findViewById(R.id.nominativoAsporto);
			nomeInfoView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				//Clear Search Field Button Show / Hide
				public void afterTextChanged(Editable editable)
				{
					// The clear button is shown only while the name field holds text.
					final View b = (ImageButton)findViewById(R.id.ib_clear_search);
					if (editable.toString().equals("") && b.getVisibility()!=View.GONE)
						b.setVisibility(View.GONE);
					else if (!editable.toString().equals("") && b.getVisibility()==View.GONE)
						b.setVisibility(View.VISIBLE);
				}
			});
			// Suggestions start after the first typed character.
			nomeInfoView.setThreshold(1);

			// The adapter's shown list is this same cliInfo object, and publishResults clears and
			// refills it. The index that fillCustomerFields receives therefore refers to the
			// current filtered list.
			CustomerAdapter adataper = new CustomerAdapter(this, R.layout.keepup_spinner_item, (ArrayList<TerminalCustomer>) cliInfo);
			nomeInfoView.setAdapter(adataper);

			nomeInfoView.setOnItemClickListener((adapterView, view, i, l) -> {
				fillCustomerFields(cliInfo, adapterView, view, i, l);
			});

			// Customer data passed in the extras pre-fills the form only when it is non-empty.
			if (!customerName.equals(""))
				((EditText) findViewById(R.id.nominativoAsporto)).setText(customerName);

			if (!customerAddress.equals(""))
				((EditText) findViewById(R.id.viaAsporto)).setText(customerAddress);

			if (!customerPhone.equals(""))
				((EditText) findViewById(R.id.telephoneAsporto)).setText(customerPhone);

		} else {
			// Existing tables get their rows from the server in the background. The views filled
			// after loading depend on table.isAsporto().
			new TableOrdersLoader(this, (int) table.getId(), table.isAsporto())
					.execute();
		}

		((Button) findViewById(R.id.button_popup_close))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing goes through exitView, which also releases the table lock.
						exitView(null);
					}
				});
	}

	/**
	 * i is the position in cliInfo, which matches the filtered suggestions. The name is always
	 * written. The phone is written only when non-null and non-empty, and the address whenever it
	 * is non-null, including an empty one.
	 */
	private void fillCustomerFields(List<TerminalCustomer> cliInfo, AdapterView<?> adapterView, View view, int i, long l) {
		TextView nomeVew = (TextView) findViewById(R.id.nominativoAsporto);
		nomeVew.setText(cliInfo.get(i).Description);

		if (cliInfo.get(i).TelFisso != null && !cliInfo.get(i).TelFisso.isEmpty()) {
			((TextView) findViewById(R.id.telephoneAsporto)).setText(cliInfo.get(i).TelFisso);
		}

		if (cliInfo.get(i).Indirizzo != null) {
			((TextView) findViewById(R.id.viaAsporto)).setText(cliInfo.get(i).Indirizzo);
		}
	}

	/**
	 * Clears name, phone and street only. The street number and notes keep their text.
	 */
	private void clearAsportoFields(View view) {
		((AutoCompleteTextView) findViewById(R.id.nominativoAsporto)).setText("");
		((TextView) findViewById(R.id.telephoneAsporto)).setText("");
		((TextView) findViewById(R.id.viaAsporto)).setText("");
	}

	/**
	 * Autocomplete adapter for customers. allCustomers is a snapshot taken at construction, so
	 * every filter pass searches the full list even after the shown list has been rewritten by
	 * earlier passes.
	 */
	public class CustomerAdapter extends ArrayAdapter<TerminalCustomer> {
		/** Contiene tutte le righe */
		private ArrayList<TerminalCustomer> allCustomers;

		/** Contiene le righe effettivamente visualizzate */
		private ArrayList<TerminalCustomer> shownCustomers;

		/** Contiene le righe filtrate */
		private ArrayList<TerminalCustomer> filteredCustomers;

		private int layoutResource;

		public CustomerAdapter(Context context, int layoutResource,
							   ArrayList<TerminalCustomer> customers) {
			super(context, layoutResource, customers);

			this.layoutResource = layoutResource;

			// clone is a shallow copy: the snapshot holds the same TerminalCustomer objects in a
			// separate list.
			allCustomers = (ArrayList<TerminalCustomer>) customers.clone();
			shownCustomers = customers;
			filteredCustomers = new ArrayList<>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = ((LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(layoutResource, null);

			// Each suggestion row shows the Description and Email on two lines. The inflated
			// layout must be a TextView.
			TerminalCustomer c = shownCustomers.get(position);

			if (shownCustomers != null) {
				TextView textView = (TextView) convertView;
				String textToDisplay = "";

				textToDisplay += c.Description;
				textToDisplay += "\n";
				textToDisplay += c.Email;

				textView.setText(textToDisplay);
			}

			return convertView;
		}

		@NonNull
		@Override
		public Filter getFilter() {
			// The Email is what the filter reports as the chosen value's text. fillCustomerFields,
			// run on item click, writes the Description into the name field.
			Filter filtro = new Filter() {
				@Override
				public String convertResultToString(Object resultValue) {
					// restituisce il campo corretto su cui fare
					// l'autocompletamento
					return ((TerminalCustomer) (resultValue)).Email;
				}

				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					// A null prefix returns an empty result with count 0, which publishResults
					// treats as "keep the current list".
					if (prefix == null)
						return new FilterResults();

					filteredCustomers = new ArrayList<>();
					Log.d("performFiltering", new Gson().toJson(allCustomers));

					// Case-insensitive substring match on either Description or Email, so "ros"
					// matches a Description "Rossi". Both fields must be non-null.
					for (TerminalCustomer customer : allCustomers) {
						if (customer.Description.toLowerCase().contains(prefix.toString().toLowerCase()) ||
								customer.Email.toLowerCase().contains(prefix.toString().toLowerCase())) {
							filteredCustomers.add(customer);
						}
					}

					FilterResults result = new FilterResults();
					// Each filtering pass builds a new list, so the published result is not changed afterwards.
					result.values = filteredCustomers;
					result.count = filteredCustomers.size();
					return result;
				}

				@SuppressWarnings("rawtypes")
				@Override
				protected void publishResults(CharSequence constraint,
											  FilterResults results) {
					ArrayList filteredCustomers = (ArrayList) results.values;

					// The shown list is replaced only when something matched. With no matches, the
					// previous suggestions stay in the adapter. The local filteredCustomers here
					// shadows the field.
					if (results.count > 0) {
						clear();

						for (Iterator customerIterator = filteredCustomers.iterator(); customerIterator
								.hasNext(); ) {
							TerminalCustomer customer = (TerminalCustomer) customerIterator.next();

							add(customer);
						}

						notifyDataSetChanged();
					}
				}
			};

			return filtro;
		}
	}

	/**
	 * Flips the select-all state for the move list, updating both the parallel selected flags and
	 * each splitOrders Order, then relabels the button. selected and adapter must already exist,
	 * which means sposta_pre must have run first.
	 */
	public void changeSelectAll(View v) {
		if (!allSelected) {
			for (int i = 0; i < selected.size(); i++) {
				selected.set(i, true);
			}
			allSelected = true;
			((Button) findViewById(R.id.table_recipe_select_all))
					.setText(getResources().getString(
							R.string.deseleziona_tutto));
		} else {
			for (int i = 0; i < selected.size(); i++) {
				selected.set(i, false);
			}
			allSelected = false;
			((Button) findViewById(R.id.table_recipe_select_all))
					.setText(getResources().getString(
							R.string.seleziona_tutto));
		}

		for (Order order : splitOrders) {
			order.setSelected(allSelected);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * The lock is released for every regular table and for asporto tables whose order is not
	 * COMPLETATO. A non-zero result is decoded by ErrorManager and shown as a toast. The popup
	 * then finishes with RESULT_CANCELED either way.
	 */
	@SuppressLint("DefaultLocale")
	public void exitView(View v) {

		// Sblocco il tavolo, salvo che sia un asporto completato
		if (table != null && (!table.isAsporto() || table.getDeliveraOrder().getStatus() != DeliveraOrderRI.StatusType.COMPLETATO.getValue())) {
			String errDescr;
			int err;
			err = NETCommunication
					.syncLockTable((int) table.getId(), 0);
			if (err != 0) {
				errDescr = ErrorManager.decodeError(this, err);

				Toast.makeText(
						this,
						String.format(getString(R.string.sync_error), getString(R.string.tableLockPhase),
								err, errDescr), Toast.LENGTH_LONG).show();
			}
		}
		setResult(RESULT_CANCELED,null);
		finish();
	}

	private String getResString(int resId) {
		return this.getResources().getString(resId);
	}

	public void setOrderList(List<Order> ol) {
		orders = ol;
	}

	public void setOrderListSplitted(List<Order> ol) {
		splitOrders = ol;
	}

	/**
	 * Adds one button per table state, in list order, up to one step past the highest follow
	 * counter among rows. For example, with a highest counter of 2, states with IDs up to 3 are
	 * drawn.
	 */
	public void drawSegueButtons() {
		int rId = R.id.popover_tavoli_row_stati;
		ViewGroup rowLO = (ViewGroup) findViewById(rId);

		int i = 0;
		int next = 0;
		
		// Trovo il follow piu' avanzato sulle righe
		for(Order r : rows) {
			if(r.getFollowCounter() > next)
				next = r.getFollowCounter();
		}

		// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so these are the
		// dimension pixel sizes rounded. Padding reuses the margin dimension.
		int dpSegueMenuTavoliMargin = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.segue_menu_tavoli_margin), getResources().getDisplayMetrics()));
		int dpSegueMenuTavoliPadding = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.segue_menu_tavoli_margin), getResources().getDisplayMetrics()));
		int dpSegueMenuTavoliPaddingLato = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.segue_menu_tavoli_margin_lato), getResources().getDisplayMetrics()));

		for (StatoTavolo s : MyContext.ListaStatoTavoli) {
			// The loop stops at the first state whose ID exceeds next + 1, so ListaStatoTavoli is
			// expected in ascending ID order.
			if (s.getID_StatoTavoli() > next + 1)
				break;
			Button bSegue = new Button(this);

			// A null or blank state color falls back to Costanti.COLORE_BASE_TAVOLO before the
			// drawable is matched.
			String coloreTavolo;
			if(s.getColore() != null && !s.getColore().trim().equals(""))
				coloreTavolo = s.getColore();
			else
				coloreTavolo = Costanti.COLORE_BASE_TAVOLO;

			if (coloreTavolo.equals(Costanti.STATO_TAVOLO_1)) {
				bSegue.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts1));
			} else if (coloreTavolo.equals(Costanti.STATO_TAVOLO_2)) {
				bSegue.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts2));
			} else if (coloreTavolo.equals(Costanti.STATO_TAVOLO_3)) {
				bSegue.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts3));
			} else if (coloreTavolo.equals(Costanti.STATO_TAVOLO_4)) {
				bSegue.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts4));
			} else if (coloreTavolo.equals(Costanti.STATO_TAVOLO_5)) {
				bSegue.setBackground(getDrawable(R.drawable.keepup_borderrounded_ts5));
			}
			// The button is added first so that the row gives it LinearLayout.LayoutParams, which
			// are then edited. Without a prior addView, getLayoutParams would have nothing to
			// cast.
			rowLO.addView(bSegue);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) bSegue
					.getLayoutParams();
			layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layout.setMargins(dpSegueMenuTavoliPaddingLato, dpSegueMenuTavoliMargin, dpSegueMenuTavoliPaddingLato, dpSegueMenuTavoliMargin);
			bSegue.setLayoutParams(layout);
			bSegue.setPadding(dpSegueMenuTavoliPadding, dpSegueMenuTavoliPaddingLato, dpSegueMenuTavoliPadding, dpSegueMenuTavoliPaddingLato);
			// The state object travels in the tag, and the "sollecito" case reads it back as
			// obj[1].
			bSegue.setTag(new Object[]{"sollecito", s});
			bSegue.setOnClickListener(this);
			// i counts the buttons drawn so far, starting at 0. isSegueEnabled compares it with
			// the table's current color.
			bSegue.setClickable(isSegueEnabled(table.getBackgroundColor(), i++));
			bSegue.setText("" + getResString(R.string.stato_tavoli_des) + " "
					+ s.getID_StatoTavoli());
			bSegue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_popover_tavoli_legend1));
		}
	}

	@Override
	public void onClick(View v) {
		// Cases that return skip the final finish. "salva" and "apri" break out instead, and only
		// "apri" clears clicked, so after "apri" this popup is not finished here.
		int clicked = 1;
		setResult(RESULT_CANCELED,null);
		Object[] obj = (Object[]) v.getTag();
		Intent intent;
		switch ((String) obj[0]) {
			case "sposta":
				// Only checked rows that are not follow commands are moved.
				List<Order> selectedOrders = new ArrayList<Order>();

				for (Order order : splitOrders) {
					if (order.getSelected() && !order.getIsFollowCommand())
						selectedOrders.add(order);
				}

				// While a move is under way, the back button's listener does nothing. If nothing
				// is selected, it is pointed back at this activity, where the "sposta_back" tag
				// set by sposta_pre applies.
				Button back = (Button) findViewById(R.id.button_popup_sposta_back);
				back.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
					}});
				
				if (selectedOrders.size() > 0) {
					String errDescr;
					int err;

					// The source table's lock is released before handing over to TavoliActivity. A
					// lock error only shows a toast and the move continues.
					if (table != null) {
						err = NETCommunication.syncLockTable((int) table.getId(), 0);
						if (err != 0) {
							errDescr = ErrorManager.decodeError(this, err);

							Toast.makeText(
									this,
									String.format(getString(R.string.sync_error), getString(R.string.tableLockPhase),
											err, errDescr), Toast.LENGTH_LONG).show();
						}
					}
					// SEND_FULL_TABLE tells TavoliActivity whether the selection covers every row
					// of splitOrders. This activity returns result 100 and finishes before the
					// next screen starts.
					intent = new Intent(this, TavoliActivity.class);

					Bundle b = new Bundle();
					b.putInt("PREVIOUS_ACTIVITY_ID", 4);
					b.putInt("SOURCE_TABLE_ID", (int) table.getId());
					ViewTablesOrderActivity.checkAllSelected(selectedOrders, splitOrders);
					b.putBoolean("SEND_FULL_TABLE", ViewTablesOrderActivity.checkAllSelected(selectedOrders, splitOrders));
					b.putSerializable("ORDER_TO_SEND",
							(ArrayList<Order>) selectedOrders);
					intent.putExtras(b);
					setResult(100);
					finish();
					startActivity(intent);
				} else {
					back.setOnClickListener(this);
					Toast.makeText(this, getString(R.string.ordersListEmpty),
							Toast.LENGTH_SHORT).show();
				}
				return;
			// Builds a confirmed DeliveraOrderRI from the form. The address is stored as street
			// and number joined by a comma, so "Main St" and "12" become "Main St,12". The loader
			// later splits this at the last comma.
			case "salva":
				DeliveraOrderRI deliveraOrder = new DeliveraOrderRI();
				deliveraOrder.setShipping_method(findViewById(R.id.button_popup_consegna).isActivated() ?
						DeliveraOrderRI.ShippingType.DOMICILIO.getValue() : DeliveraOrderRI.ShippingType.RITIRO.getValue());
				deliveraOrder.setStatus(DeliveraOrderRI.StatusType.CONFERMATO.getValue());
				deliveraOrder.setMobile_user_first_name(String.valueOf(((EditText) findViewById(R.id.nominativoAsporto)).getText()));
				deliveraOrder.setMobile_user_phone_number(String.valueOf(((EditText) findViewById(R.id.telephoneAsporto)).getText()));
				deliveraOrder.setShipping_address(((EditText) findViewById(R.id.viaAsporto)).getText() + "," + ((EditText) findViewById(R.id.numCivicoAsporto)).getText());
				deliveraOrder.setNotes(String.valueOf(((EditText) findViewById(R.id.noteAsporto)).getText()));
				deliveraOrder.setPaymentMethod(findViewById(R.id.buttonPaymentTypeCreditCard).isActivated() ?
						DeliveraOrderRI.PaymentType.CREDITCARD.getValue() : DeliveraOrderRI.PaymentType.CASH.getValue());
				deliveraOrder.setIs_payed(false);
				// An existing asporto table keeps its stored shipping method over the toggle, so
				// the checks below use that stored method.
				if(table != null && table.getDeliveraOrder() != null)
					deliveraOrder.setShipping_method(table.getDeliveraOrder().getShipping_method());

				// errori gathers the labels of missing fields. A name is required for every
				// shipping method.
				List<String> errori = new ArrayList<>();

				if (deliveraOrder.getMobile_user_first_name().isEmpty()) {
					errori.add(getResources().getString(R.string.prenota_string_input_name));
				}

				// Shipping method RITIRO requires a phone number. Any other method requires both
				// street and street number instead.
				if(deliveraOrder.getShipping_method() == DeliveraOrderRI.ShippingType.RITIRO.getValue()) {
					if (deliveraOrder.getMobile_user_phone_number().isEmpty()) {
						errori.add(getResources().getString(R.string.monoSetting_txt6_lbl));
					}
				} else {
					if (String.valueOf(((EditText)findViewById(R.id.viaAsporto)).getText()).isEmpty()) {
						errori.add(getResources().getString(R.string.via));
					}
					if (String.valueOf(((EditText)findViewById(R.id.numCivicoAsporto)).getText()).isEmpty()) {
						errori.add(getResources().getString(R.string.num_civico));
					}
				}

				// Any missing field shows one toast listing them, and nothing is queued.
				if(!errori.isEmpty()){
					Toast.makeText(
							getBaseContext(),
							getString(R.string.configurazione_guidata_mex5_2) + ": " + String.join(",", errori),
							Toast.LENGTH_LONG).show();
					return;
				}

				// An existing table with no passed orders gets an empty Order with setToUpdate(1)
				// and the table id, so that the header has a row to travel on.
				if (asportoOrders.isEmpty()) {
					Order o = new Order();
					o.setToUpdate(1);
					o.setId((int) table.getId());
					asportoOrders.add(o);
				}

				// The header sits only on the first order. Its shipping type is stored as a
				// string, which the loader reads back with Integer.valueOf.
				TableDesk orderHeader = new TableDesk();
				orderHeader.setDeliveraFrom(this.asportoDate);
				orderHeader.setDeliveraShippingType(String.valueOf(deliveraOrder.getShipping_method()));

				orderHeader.setDeliveraOrder(deliveraOrder);
				asportoOrders.get(0).setOrderHeader(orderHeader);
				asportoOrders.get(0).setNewDelivera(1);

				// The orders are queued for sending and the cash screen is opened. resetTask
				// clears pendingReset one second later.
				NETCommunication.addOrdersToOrderToSendList(asportoOrders);

				intent = new Intent(getBaseContext(), CassaActivity.class);
				startActivity(intent);

				handler.postDelayed(resetTask, 1000);
				finish();
				break;
			case "ristampa":
				// Reloads the rows first. The base onPostExecute runs setOrderList, so orders is
				// current when it is queued. On a load error the popup stays open, and the base
				// class has already shown the toast.
				new TableOrdersLoader(this, (int) table.getId(), table.isAsporto()) {
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if (result != 0)
							return;
						NETCommunication.addOrdersToOrderToSendList(orders);

						NETCommunication.syncLockTable((int) table.getId(), 0);

						PopupMenuTable.this.setResult(100);
						PopupMenuTable.this.finish();
					}
				}.execute();
				return;

			case "sposta_pre":
				// Entering the move panel clears every row's selection and swaps the option panel
				// for the recipe list.
				for (Order order : splitOrders) {
					order.setSelected(false);
				}

				((LinearLayout) findViewById(R.id.table_recipe))
						.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.table_option))
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.table_recipe_title))
						.setText(table.getDescription());

				Button b = (Button) findViewById(R.id.button_popup_sposta_ok);
				b.setTag(new Object[] { "sposta" });
				b.setOnClickListener(this);

				b = (Button) findViewById(R.id.button_popup_sposta_back);
				b.setTag(new Object[] { "sposta_back" });
				b.setOnClickListener(this);

				allSelected = false;

				((Button) findViewById(R.id.table_recipe_select_all))
						.setText(getResources().getString(
								R.string.seleziona_tutto));

				// Both flag lists start all false with one entry per splitOrders row. For example,
				// 3 rows give [false, false, false].
				selected = new ArrayList<Boolean>(Arrays.asList(new Boolean[splitOrders.size()]));
				Collections.fill(selected, false);
				selectedSplit = new ArrayList<Boolean>(Arrays.asList(new Boolean[splitOrders.size()]));
				Collections.fill(selectedSplit, false);

				// The adapter holds the same selected list object, so the flags changed by item
				// clicks show on the next notifyDataSetChanged.
				adapter = new ListAdapter(this, R.layout.row_tavolo_recipe_blue,
						splitOrders, selected);

				adapter.notifyDataSetChanged();

				((ListView) findViewById(R.id.table_recipe_list))
						.setAdapter(adapter);

				ListView lv = (ListView) findViewById(R.id.table_recipe_list);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Toggling writes the new flag both into selected and into the Order
						// itself, because "sposta" reads the Order's flag.
						selected.set(position, !selected.get(position));
						Order orderAfterSelection = splitOrders.get(position);
						orderAfterSelection.setSelected(selected.get(position));
						splitOrders.set(position, orderAfterSelection);

						// This local shadows the field: 0 means every flag is true, and 1 means at
						// least one is false.
						int allSelected = 0;

						// Verifica se tutte le righe sono spuntate
						for (int i = 0; i < selected.size(); i++) {
							if (!selected.get(i)) {
								allSelected = 1;
								break;
							}
						}

						/* verify the split rows too */
						if (allSelected != 0) {
							for (int i = 0; i < selectedSplit.size(); i++) {
								if (!selectedSplit.get(i)) {
									allSelected = 1;
									break;
								}
							}
						}

						// Se sono tutte quante spuntate, spunta anche il pulsante "tutti"
						if (allSelected == 0) {
							// The field is updated here so that the next changeSelectAll press
							// flips from the right state.
							PopupMenuTable.this.allSelected = true;
							((Button) findViewById(R.id.table_recipe_select_all))
									.setText(getResources().getString(
											R.string.deseleziona_tutto));

						}else {
							PopupMenuTable.this.allSelected = false;
							((Button) findViewById(R.id.table_recipe_select_all))
									.setText(getResources().getString(
											R.string.seleziona_tutto));
						}

						adapter.notifyDataSetChanged();
					}
				});
				return;
			case "sposta_back":
				((LinearLayout) findViewById(R.id.table_recipe))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.table_option))
						.setVisibility(View.VISIBLE);
				return;
			case "sollecito":
				StatoTavolo getStatoTavoli = (StatoTavolo) obj[1];
				// States below the table's current segue are rejected with a toast and nothing is
				// sent.
				if (getStatoTavoli.getID_StatoTavoli() < table.getSegueAttuale()) {
					Toast.makeText(this, R.string.old_segue, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// The new order takes orders.size() as its first argument, plus the table id and
				// description, and goLabel as its text.
				Order newOrd = new Order(orders.size(), (int) table.getId(),table.getDescription(),
						false, true, getString(R.string.goLabel));
				List<Order> ol = new ArrayList<Order>();

				for (Order order : orders) {
					order.setSelected(false);
				}

				// The new order gets the default price list from DAL.getIDListiniDef().
				newOrd.setListino(DAL.getIDListiniDef());

				// Covers and table name are read from the first row, if any, and copied to the
				// new order only when present.
				int oldCoperti = orders.isEmpty() ? 0 : orders.get(0).getCopertiObl();
				String nomeTavolo = orders.isEmpty() ? "" : orders.get(0).getNomeTavolo();

				if (oldCoperti > 0) {
					newOrd.setCopertiObl(oldCoperti);
				}

				if (!nomeTavolo.isEmpty()) {
					newOrd.setNomeTavolo(nomeTavolo);
				}

				ol.add(newOrd);

				// The lock is released before the order is queued with the chosen state's ID. The
				// cash screen then opens and the popup finishes.
				NETCommunication.syncLockTable((int) table.getId(), 0);
				NETCommunication.addOrdersToOrderToSendList_CustomSegue(ol,
						getStatoTavoli.getID_StatoTavoli());

				intent = new Intent(getBaseContext(), CassaActivity.class);
				startActivity(intent);

				handler.postDelayed(resetTask, 1000);
				finish();
				return;
			case "resoconto":
				// Asks the server to print a summary for this table, with the selected operator as
				// clerk. A non-zero result is decoded and shown. The return keeps the popup open.
				TerminalPayment info = new TerminalPayment();
				info.Id_Table = (int) table.getId();
				info.isSF = 3;
				info.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
				info.nonFiscale = 1;

				int counterError = NETCommunication.syncTablePrintSummary(info);

				if (counterError != 0) {
					String errDescr = ErrorManager.decodeError(this, counterError);

					Toast.makeText(
							this,
							String.format(getString(R.string.sync_error), getString(R.string.paymentPhase),
									counterError, errDescr), Toast.LENGTH_LONG).show();

				}
				return;
			case "apri":
				// Coming from the delivery room switches the selected room back to the room stored
				// in SELECTED_ROOM_ID_PRE before opening the cash screen.
				if (MyContext.SELECTED_ROOM_ID != null && MyContext.SELECTED_ROOM_ID.getId() == Costanti.DELIVERY_ROOM_ID)
					MyContext.SELECTED_ROOM_ID = MyContext.SELECTED_ROOM_ID_PRE;

				intent = new Intent(this, CassaActivity.class);
				Bundle bundle = new Bundle();

				// Rows are sent unselected and stamped with the table description. The customer id
				// and name are added only when one was passed in.
				for(Order order : orders) {
					order.setSelected(false);
					order.setNomeTavolo(table.getDescription());
				}

				bundle.putSerializable("ORDER_LIST_PARAM", (Serializable) orders);
				bundle.putInt("SOURCE_TABLE_ID", (int) table.getId());

				if(customerTableId > 0) {
					bundle.putInt("CUSTOMER_TABLE_ID", customerTableId);
					bundle.putString("CUSTOMER_TABLE_NAME", customerName);
				}

				intent.putExtras(bundle);
				startActivity(intent);
				clicked = 0;
				break;
		}

		if (clicked == 1)
			finish();
	}

	@SuppressLint("InflateParams") 
	class ListAdapter extends ArrayAdapter<Order> {
		private int layoutResource;
		List<Boolean> selected;

		public ListAdapter(Context context, int layoutResource, List<Order> vv, List<Boolean> selected) {
			super(context, layoutResource, vv);

			this.layoutResource = layoutResource;
			this.selected = selected;
		}

		public ListAdapter(Context context, int layoutResource) {
			super(context, layoutResource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Order vol = getItem(position);

			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(
						layoutResource, null);

			if (vol != null) {
				// Follow-command rows show the second layout, and their flag is forced to false
				// each time they are drawn.
				if (!vol.getIsFollowCommand()) {
					((LinearLayout) convertView.findViewById(R.id.row_tavolo_recipe_l1))
							.setVisibility(View.VISIBLE);
					((LinearLayout) convertView.findViewById(R.id.row_tavolo_recipe_l2))
							.setVisibility(View.GONE);

					ImageView imgV = (ImageView) convertView.findViewById(R.id.table_recipe_check);
					TextView textQ = (TextView) convertView.findViewById(R.id.table_recipe_qnt);
					TextView textD = (TextView) convertView.findViewById(R.id.table_recipe_des);

					LinearLayout l1 = convertView.findViewById(R.id.lvMenu);
					// Recycled views may still hold menu lines from an earlier row, so the
					// container is emptied before use.
					l1.removeAllViews();
					View v1 = convertView.findViewById(R.id.divider);

					// Bis and tris rows hide the check icon, divider and quantity.
					if (vol.isBis || vol.isTris) {
						imgV.setVisibility(View.INVISIBLE);
						v1.setVisibility(View.INVISIBLE);
						textQ.setText("");
					} else {
						imgV.setVisibility(View.VISIBLE);
						v1.setVisibility(View.VISIBLE);

						if (selected.get(position))
							imgV.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
						else
							imgV.setImageDrawable(getResources().getDrawable(R.drawable.ic_unchecked));

						// The quantity is the multiplier truncated to an int, so 2.5 shows as "2".
						textQ.setText("" + (int) vol.getMultiplier());
					}

					// Each department change adds one line under the description.
					String dsc = vol.getDescription();

					if (vol.ChangesList.size() != 0) {
						for (final DepartmentChange htcC : vol.ChangesList) {
							dsc += "\n" + htcC.getDescription();
						}
					}

					textD.setText(dsc);

					// Menu rows get one grey line per article in each menu section, with price and
					// quantity hidden.
					if (vol.getIsMenu()) {
						l1.setVisibility(View.VISIBLE);

						List<MenuSection> menuSections = vol.getListMenu();

						for (MenuSection ms : menuSections) {
							List<Plu> arts = ms.getListArts();
							for (Plu plu : arts) {
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.riga_menu_componibili, l1, false);

								TextView t1 = view
										.findViewById(R.id.scontrono_textDesc12);
								TextView t2 = view.findViewById(R.id.scontrono_textPrz13);
								TextView t3 = view.findViewById(R.id.scontrono_textQta11);

								t2.setVisibility(View.GONE);
								t3.setVisibility(View.INVISIBLE);

								t1.setText(plu.getDescription());
								t1.setTextColor(getColor(R.color.kp_sdgrey));

								l1.addView(view);
							}
						}
					} else
						l1.setVisibility(View.GONE);

					TextView text = (TextView) convertView.findViewById(R.id.scontrono_textPesoVolume);
					// Values under 1000 keep grams and values of 1000 or more are divided by 1000
					// and shown in Kg, so 1500 shows as 1.5Kg. tipoMisura 2 uses ml and L with the
					// same cut-off. The original price follows, rounded by
					// Converti.ArrotondaEccesso.
					if (vol.tipoMisura > 0 && vol.valoreMisura > 0) {
						String cString = vol.valoreMisura < 1000 ? " g" : "Kg";
						Double conversione = (double) vol.valoreMisura < 1000 ? vol.valoreMisura : vol.valoreMisura / 1000.0;
						String Qta = String.valueOf(conversione) + cString;

						 if (vol.tipoMisura == 2) {
							 String cString2 = vol.valoreMisura < 1000 ? " ml" : "L";
							 Double conversione2 = (double) vol.valoreMisura < 1000 ? vol.valoreMisura : vol.valoreMisura / 1000.0;
							 Qta = String.valueOf(conversione2) + cString2;
						}

						text.setText("(" + Qta + " x " + Converti.ArrotondaEccesso(vol.prezzoOriginale) + " " + getString(R.string.valuta) + ")");
						text.setVisibility(View.VISIBLE);
					} else
						text.setVisibility(View.GONE);
				} else {
					((LinearLayout) convertView.findViewById(R.id.row_tavolo_recipe_l2)).setVisibility(View.VISIBLE);
					((LinearLayout) convertView.findViewById(R.id.row_tavolo_recipe_l1)).setVisibility(View.GONE);

					selected.set(position, false);
				}
			}

			// The row's Order is kept in the view tag, even when it is null.
			convertView.setTag(vol);

			return convertView;
		}
	}

	/**
	 * Loads a table's rows. onPreExecute shows a non-cancelable progress dialog, doInBackground
	 * fetches and filters, and onPostExecute fills the views on the main thread. The "ristampa"
	 * case subclasses it to send the rows once they are loaded.
	 */
	class TableOrdersLoader extends AsyncTask<Void, Void, Integer> {
		boolean hasError = false, failed = false;
		int tableId = 0;
		String errorMessage = "";
		Context context;
		ProgressDialog pd;
		List<Order> al = new ArrayList<Order>();
		List<Order> al_explode = new ArrayList<Order>();
		boolean isAsporto;

		public TableOrdersLoader(Context ctx, int tableId, boolean isAsporto) {
			super();

			context = ctx;
			this.tableId = tableId;
			this.isAsporto = isAsporto;
		}

		@Override
		protected Integer doInBackground(Void... prms) {
			errorMessage = "";
			// NETCommunication.getTableDeskOrders fills al and returns a code. 0 means success,
			// and any other value is shown as an error toast in onPostExecute.
			int res = NETCommunication.getTableDeskOrders(tableId, al);

			List<Order> orderList = new ArrayList<>();

			for (int i = 0; i < al.size(); i++) {
				Order sc = al.get(i);

				// Rows flagged as error responses are dropped, and the last one's description is
				// kept in errorMessage. For asporto tables, go commands and rows with a non-zero
				// follow counter are also skipped.
				if (!sc.getErrorResponse()) {
					if (isAsporto) {
						if (sc.getIsGoCommand() || sc.getFollowCounter() != 0)
							continue;
					}
					orderList.add(sc);
				} else {
					errorMessage = sc.getDescription();
					hasError = true;
				}
			}

			// al is rebuilt in place, so anything holding this list sees only the kept rows.
			al.clear();
			al.addAll(orderList);

			al_explode = Order.expandList(al);

			// rows is replaced on the background thread and read by drawSegueButtons in
			// onPostExecute.
			rows.clear();
			rows = Order.getRigheComanda(al);

			return res;
		}

		@SuppressLint("DefaultLocale") 
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (pd != null)
				pd.dismiss();

			failed = hasError;

			// On success, orders is set for every table type. Asporto tables fill the form from
			// their order, and other tables get splitOrders and the segue buttons.
			if (result == 0) {
				setOrderList(al);

				if (table.isAsporto()) {
					// The stored shipping type must be a numeric string, as written by "salva".
					int st = Integer.valueOf(table.getDeliveraShippingType());

					String shipping = "";

					if (st == (DeliveraOrderRI.ShippingType.RITIRO.getValue()))
						shipping = getResources().getString(R.string.delivera_shipping_asp);
					else if (st == (DeliveraOrderRI.ShippingType.DOMICILIO.getValue()))
						shipping = getResources().getString(R.string.delivera_shipping_deliveryshort);
					else if (st == (DeliveraOrderRI.ShippingType.SERVITO.getValue()))
						shipping = getResources().getString(R.string.delivera_shipping_served);

					((TextView) findViewById(R.id.textOpenTable_type)).setText(shipping);

					((TextView) findViewById(R.id.orderTitle)).setText(getString(R.string.ordine) + " " + table.getDeliveraOrder().getLookapp_id());
					((EditText) findViewById(R.id.nominativoAsporto)).setText(table.getDeliveraOrder().getMobile_user_first_name());

					// The payment label says paid for credit card and not paid otherwise. A paid
					// order overrides it with "completato", hides the action buttons and locks
					// every field.
					if (table.getDeliveraOrder().getPayment_method() == DeliveraOrderRI.PaymentType.CREDITCARD.getValue()) {
						((TextView) findViewById(R.id.statoPagamentoAsporto)).setText(getString(R.string.delivera_payed));
					}
					else
						((TextView) findViewById(R.id.statoPagamentoAsporto)).setText(getString(R.string.delivera_not_payed));

					if (table.getDeliveraOrder().isIs_payed()) {
						((TextView) findViewById(R.id.statoPagamentoAsporto)).setText(getString(R.string.completato));

						//GONE Buttons and fields
						findViewById(R.id.buttonsAsportoOpened).setVisibility(View.GONE);
						((EditText) findViewById(R.id.nominativoAsporto)).setEnabled(false);
						((EditText) findViewById(R.id.telephoneAsporto)).setEnabled(false);
						((EditText) findViewById(R.id.viaAsporto)).setEnabled(false);
						((EditText) findViewById(R.id.numCivicoAsporto)).setEnabled(false);
						((EditText) findViewById(R.id.noteAsporto)).setEnabled(false);
					}

					((EditText) findViewById(R.id.telephoneAsporto)).setText(table.getDeliveraOrder().getMobile_user_phone_number());

					// The address is split at the last comma, so "Main St, 5,12" gives street
					// "Main St, 5" and number "12". Without a comma the whole text goes into the
					// street field.
					if (table.getDeliveraOrder().getShipping_address() != null && !table.getDeliveraOrder().getShipping_address().isEmpty()) {
						if (table.getDeliveraOrder().getShipping_address().contains(",")) {
							((EditText) findViewById(R.id.viaAsporto)).setText(
									table.getDeliveraOrder().getShipping_address().substring(0,
											table.getDeliveraOrder().getShipping_address().lastIndexOf(",")));
							((EditText) findViewById(R.id.numCivicoAsporto)).setText(
									table.getDeliveraOrder().getShipping_address().substring(
											table.getDeliveraOrder().getShipping_address().lastIndexOf(",") + 1,
											table.getDeliveraOrder().getShipping_address().length()));
						} else {
							((EditText) findViewById(R.id.viaAsporto)).setText(table.getDeliveraOrder().getShipping_address());
						}
					}

					((EditText) findViewById(R.id.noteAsporto)).setText(table.getDeliveraOrder().getNotes());

					// The label toggles the full-data section between visible and gone, and its
					// text switches between "comprimi" and "espandi".
					TextView label = (TextView) findViewById(R.id.expandAllDataAsporto);
					label.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (findViewById(R.id.allDataAsporto).getVisibility() == View.GONE) {
								((TextView) findViewById(R.id.expandAllDataAsporto)).setText(getResources().getString(R.string.comprimi));	
								findViewById(R.id.allDataAsporto).setVisibility(View.VISIBLE);
							} else {
								((TextView) findViewById(R.id.expandAllDataAsporto)).setText(getResources().getString(R.string.espandi));
								findViewById(R.id.allDataAsporto).setVisibility(View.GONE);
							}
						}
					});

					// if the asporto already has orders or a status, disable name editing and show the order list
					if ((al.size() != 0 || table.getDeliveraOrder().getStatus() != 0)) {
						((EditText) findViewById(R.id.nominativoAsporto)).setEnabled(false);

						findViewById(R.id.buttonsNewAsporto).setVisibility(View.GONE); //hide the new asporto buttons

						((TextView) findViewById(R.id.textOpenTable_totalPrice)).setText(String.format("%.2f", table.getAmount()) + " " + getString(R.string.valuta));
						
						NewOrderAdapter adapter = new NewOrderAdapter(PopupMenuTable.this, R.layout.layout_new_order, al, true);
						ListView listView = (ListView) findViewById(R.id.listViewOrderDelivera);
						listView.setAdapter(adapter);

						// Measuring with UNSPECIFIED gives the height of one row. The list is then
						// set to n rows plus n-1 dividers, so 3 rows of 80 px with 2 px dividers
						// give 244 px.
						listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						int height = listView.getMeasuredHeight();
						int divider = listView.getDividerHeight();

						int tot = al.size() * height + (al.size() - 1) * divider;

						android.view.ViewGroup.LayoutParams param = listView.getLayoutParams();
						param.height = tot;
						((ListView) findViewById(R.id.listViewOrderDelivera)).setLayoutParams(param);

						adapter.notifyDataSetChanged();

						/**
						 * Rendo visibile il bottone di salvataggio se cambio uno qualunque dei campi
						 */
						TextWatcher t = new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								findViewById(R.id.button_popup_save_asporto).setVisibility(View.VISIBLE);
							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						};

						((EditText) findViewById(R.id.numCivicoAsporto)).addTextChangedListener(t);
						((EditText) findViewById(R.id.viaAsporto)).addTextChangedListener(t);
						((EditText) findViewById(R.id.noteAsporto)).addTextChangedListener(t);
						((EditText) findViewById(R.id.telephoneAsporto)).addTextChangedListener(t);
					}
				} else {
					// Tables that are not asporto get the expanded rows for the move list and
					// their segue buttons.
					setOrderListSplitted(Order.expandList(al));
					drawSegueButtons();
				}
			}
			else
				Toast.makeText(PopupMenuTable.this, String.format(
						getString(R.string.get_table_status_error), result,
						ErrorManager.decodeError(context, result)),
						Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is dismissed at the start of onPostExecute.
			pd = new ProgressDialog(context);
			pd.setMessage(context.getText(R.string.waitingLabel));
			pd.setCancelable(false);
			pd.show();
		}
	}

	/**
	 * Compares the table's color with the first five state colors. The base color enables every
	 * button. A color matching state index k enables only buttons at position k or later, so index
	 * 2 disables positions 0 and 1. An unmatched color disables all buttons. The list must hold
	 * enough states for the comparisons reached.
	 */
	public boolean isSegueEnabled(String coloreIniziale, int positionOfClickedButton) {
		if(coloreIniziale.equals(MyContext.ListaStatoTavoli.get(0).getColore())) { // Colore base
			return true;
		} else if(coloreIniziale.equals(MyContext.ListaStatoTavoli.get(1).getColore())) { // Colore passo successivo 1
			return positionOfClickedButton > 0;
		} else if(coloreIniziale.equals(MyContext.ListaStatoTavoli.get(2).getColore())) { // Colore passo successivo 2
			return positionOfClickedButton > 1;
		} else if(coloreIniziale.equals(MyContext.ListaStatoTavoli.get(3).getColore())) { // Colore passo successivo 3
			return positionOfClickedButton > 2;
		} else if(coloreIniziale.equals(MyContext.ListaStatoTavoli.get(4).getColore())) { // Colore passo successivo 4
			return positionOfClickedButton > 3;
		}

		return false;
	}

}

/*
 * Turns cash-register button presses into edits of an order list and into the text shown on the
 * numeric keypad, and opens the dialogs for parked orders, variants, price lists, customers and
 * settings. Keypad state lives in inputBuffer and digitCount: clickTastierino rebuilds the keypad
 * text on each key and stores it back in inputBuffer, and clickArticolo and the ok key later read
 * that text as a price or as "quantity x price" and then clear it. Results go back to the caller
 * through a ClickHandlerResult callback, while many steps also read or change the CassaActivity
 * instance returned by getInstance(), such as its order list, selected row, bis/tris counters,
 * price list and totals. Discount and surcharge rows are ordinary Order rows with pluId 0, placed
 * either right after the article they belong to or at the end of the list. The removal,
 * recalculation and insertion helpers depend on that layout.
 */
package com.custom.android.multikus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Listini;
import com.custom.android.database.Order;
import com.custom.android.database.OrderChangesExtendedAdapter;
import com.custom.android.database.ParkingOrder;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.Adapter.ListiniAdapter;
import com.custom.android.multikus.Adapter.ParkAdapter;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.utils.Converti;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ClickHandler 
{
	/**
	 * Every dialog, resource string, database helper and system service in this class is obtained
	 * through this context, so it must be an Activity-capable context for the dialogs to show.
	 */
	public Context context;
	
	/**
	 * Counts keys typed since the last reset; clickTastierino drops further digits once it passes
	 * 9, and lowers it on back, -, +, cr and a rejected dot, so it can go negative.
	 */
	public int digitCount = 0;
	
	public static Order selectedOrder;
	
	/**
	 * Keypad text carried between calls: clickTastierino ends by storing the shown text here,
	 * clickStb stores a "*value -> " prefix, and clickArticolo, the ok key and fn read it and then
	 * clear it.
	 */
	public String inputBuffer = "";
	/**
	 * Reset to false at the start of every clickTastierino call and passed to the callback as
	 * ordineCambiato, so it only reflects the last key.
	 */
	public boolean orderChanged = false;
	
	/**
	 * Guards against a second composable-menu dialog: set just before that dialog is built and
	 * cleared by resetMenuDialogFlag when it is dismissed.
	 */
	public boolean menuDialogOpen = false;
	
	public static OrderChangesExtendedAdapter orderChangesAdapter;
	
	public static List<DepartmentChange> departmentChanges = new ArrayList<DepartmentChange>();
	public static List<DepartmentChange> pendingDepartmentChanges = new ArrayList<DepartmentChange>();
	
	
	public int selectedPosition=-1;
	
	public int pendingCount = 0;
	
	public PagamentiActivity pagamentiActivity = new PagamentiActivity();
	
	/**
	 * Assigned by createDialogCustomers; the item-click listener reads the tapped customer from it
	 * through getCustomerList.
	 */
	public ListView customerList;
	
	/**
	 * Assigned by createDialogCustomers; closeKeyboarAndroid checks whether it is shown to choose
	 * between hiding and toggling the keyboard.
	 */
	public EditText searchCustomerEdit;
	
	public TextWatcher searchTextWatcher;
	
	/**
	 * Replaced on every clickPark call that has parked orders, so it always wraps the most
	 * recently shown list.
	 */
	public static ParkAdapter parkAdapter;
	
	/**
	 * Static accessor taking an instance, used from the anonymous listener via ClickHandler.this.
	 */
	public static ListView getCustomerList(ClickHandler handler)
	{
		return handler.customerList;
	}
	
	/**
	 * Stays null until createDialogCustomers builds it; the search text watcher filters through it
	 * on each change.
	 */
	public PagamentiActivity.ArrayAdapterC customerAdapter = null;
	
	public static PagamentiActivity.ArrayAdapterC getCustomerAdapter(ClickHandler handler)
	{
		return handler.customerAdapter;
	}
	
	/**
	 * Has the (view, dialog) shape of CustomDialogs.OnClickButtonPopup so it can be passed as a
	 * method reference, as the NO button of the stock-force dialog does; the view is ignored.
	 */
	public static void dismissOnClick(View view, Dialog dialog)
	{
		dialog.dismiss();
	}
	
	public static void dismissOnCancel(View view, Dialog dialog)
	{
		dialog.dismiss();
	}
	
	/**
	 * Single callback for every click method: errore is true only for a wrong settings password,
	 * messaggio_tastierino is the new keypad label, order_result the added or edited row, v the
	 * clicked view and the last argument a chosen customer.
	 */
	public interface ClickHandlerResult
	{
		public void onClickResult(boolean errore, String messaggio, String messaggio_tastierino, Order order_result, boolean ordineCambiato, View v, TerminalCustomer TerminalCustomerSelected);
	}
	
	public ClickHandler(Context context)
	{
		this.context = context;
	}
	
	
//CLICK TASTIERINO	
	public void clickTastierino (String key, String messaggio_tastierino, List<Order> orderList, int selectedPos, boolean PrezzoIsOpen, boolean ListinoSelected_IsPromo, double Total_Price_Promo, ClickHandlerResult clickHandlerResult) 
	{
		// true se il tasto premuto e' una singola cifra
		Boolean key_isnumeric = key.matches("[0-9]");
		
		// Dispatches on key: "c" clears, "cr" deletes a row, "back" deletes a character, "-" and
		// "+" change quantity, "M"/"S" add a value surcharge/discount, "M%"/"S%" a percentage one,
		// "ok" applies quantity and price or adds an article by code, "fn" sends a proforma, and
		// anything else is typed text. Paths that reach the end store tastierinoText in
		// inputBuffer and report it; the early returns skip both, so the keypad keeps its old
		// text.
		orderChanged = false;				// verifica se ho cambiato ordine
		String tastierinoText = "";		// cio' che comparira' nel label del tastierino
		// An empty buffer means the previous entry was consumed (for example by an article or the
		// ok key), so the caller's label is dropped and typing starts from nothing.
		if(inputBuffer.equals("")){
			messaggio_tastierino = "";
		}
		
		
		// The keypad empties because tastierinoText stays ""; orderChanged is raised only when a
		// row is selected.
		if (key.equals("c")) {	
			if (orderList.size() > 0 && selectedPos > -1) {
				orderChanged = true;
			}
			digitCount = 0;			
		}
		else if (key.equals("cr")){  //close rows
			// eliminando l'articolo si eliminano anche gli art-bis, art-tris e sconti/maggiorazioni che lo seguono
			int indexBis = selectedPos+1;
			// The loop runs three times but always looks at selectedPos+1, because each removal
			// shifts the next row into that slot. With rows [A, A-bis, sconto, B] and A selected,
			// pass one removes A-bis, pass two the sconto, pass three sees B and keeps it; then
			// the selected row itself is removed, which needs selectedPos to be a valid index.
			int indexScontoMaggiorazionePrecedente = 3;
			int arr =0;
			while (arr < indexScontoMaggiorazionePrecedente )
			{
				if (orderList.size() > indexBis)
				{
					if (orderList.get(indexBis).isBis){
						orderList.remove(orderList.get(indexBis));
					}
					else if (orderList.get(indexBis).isTris){
						orderList.remove(orderList.get(indexBis));
						
					}
					else if (orderList.get(indexBis).getIsScontoMaggiorazione()){
						orderList.remove(orderList.get(indexBis));
						
					}
				}
				arr ++;
			}
			orderList.remove(orderList.get(selectedPos));
			orderChanged = true;
			// The keypad text is kept, so a pending entry survives the row deletion.
			digitCount --;			
			tastierinoText = messaggio_tastierino;
		}
		else if (key.equals("back")) {
			// After cutting the last character an open-price entry is reformatted so the comma
			// moves back, e.g. "1,25" becomes "1,2", which formatPriceInput turns into "0,12".
			if (!messaggio_tastierino.isEmpty()) {
				digitCount --;
				tastierinoText = messaggio_tastierino.substring(0, messaggio_tastierino.length() - 1);
				if (PrezzoIsOpen){
					tastierinoText = formatPriceInput(tastierinoText);
				}	
			}			
		//**********tasto meno ******//
		} else if (key.equals("-")) { 
			if (orderList.size() > 0) {
				if (selectedPos > -1) {
					
					// Blocks the key when the row belongs to a table (tableId > 0) and the
					// operator may not void, or the row is on a proforma (document type 1, set by
					// the fn key) and the operator may not cancel proformas; && binds tighter than
					// ||.
					if(orderList.get(selectedPos).getTableId()>0 && !MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled() || orderList.get(selectedPos).getTipoDocumeto()==1 && !MyContext.SELECTED_OPERATOR_ID.getProformaCancOperationEnable()) {
						
						String message = context.getResources().getString(R.string.Operatore_non_abilitato);
						CustomDialogs.createDialog1Bt(context,
								R.string.Attenzione, 
								message,
								R.string.Annulla,
								new CustomDialogs.OnClickButtonPopup() {
									@Override
									public void onClickBtPopup(View view, Dialog dialog) {
										dialog.dismiss();
									}
								
								});
						return;
					}
			
					
					
						// Bis and tris rows go away only together with their main article, through
						// removeBisTrisFollowing below or the cr key.
						if(orderList.get(selectedPos).isTris  || orderList.get(selectedPos).isBis  ){										
							String message = context.getResources().getString(R.string.art_bis_tris_not_remove_single);
							CustomDialogs
							.createDialog1Bt(
									context,
									R.string.Attenzione,
									message,
									R.string.Annulla,
									new CustomDialogs.OnClickButtonPopup() {
										@Override
										public void onClickBtPopup(
												View view,
												Dialog dialog) {
											dialog.dismiss();
										}

									});
							return;
						}
					// Read before the row can be removed, since the follow counters below are
					// adjusted afterwards.
					boolean isFollow = orderList.get(selectedPos).getIsFollowCommand();
					double d = orderList.get(selectedPos).getMultiplier();
					// Above 1 the quantity drops by one and percentage discounts after it are
					// rescaled; at 1 or below the row is deleted. Bis/tris rows are removed first
					// so that discount rows lying after them move up to selectedPos+1, which is
					// where removeDiscountsFollowing starts looking.
					if (d > 1) {
						orderList.get(selectedPos).setMultiplier(d - 1);						
						updateDiscountPrices(orderList, selectedPos,  orderList.get(selectedPos).Price);							
					} else {	
						removeBisTrisFollowing(orderList, selectedPos);						
						removeDiscountsFollowing(orderList, selectedPos);
						orderList.remove(orderList.get(selectedPos));
						orderChanged = true;
					}
					
				
					// se l'articolo era a seguire decrementa il contatore delle righe a seguire
					if (isFollow){					    
						// Every follow-command row in the order loses one from its counter, not
						// only rows near the removed one.
						for (Order item : orderList) {	
							if (item.getIsFollowCommand()){
								item.setFollowCounter((item.getFollowCounter()-1));
								}
						}
					}									
				}
			}
			// Decremented even when nothing was selected or changed.
			digitCount --;
			tastierinoText = messaggio_tastierino;
		} 
		//**********tasto piu' ******//
		else if (key.equals("+")) {
					
			if (orderList.size() > 0){				
				if (selectedPos > -1) {
					// The PLU is looked up among plain articles first and among menu articles if
					// not found; the database is opened and closed around the two lookups only.
					DatabaseHelper db = new DatabaseHelper(context);
					db.openDataBase();
					
					int pluId = (int) orderList.get(selectedPos).getPluId();
					
					Plu plu = db.getPluByID(pluId);
										
					if(plu == null){
						plu = db.getMenuPluByID(pluId);										

					}
					db.close();
					double d = orderList.get(selectedPos).getMultiplier();
					d = d + 1.0;	
					// The quantity rises only if the PLU exists and the stock check passes; the
					// short overload used here shows no force dialog. Discounts are recomputed
					// either way, e.g. a row at 2 checked as 2 existing + 1 requested.
					if (plu != null && checkGiacenzaAndAddPlu(plu, d)){
						orderList.get(selectedPos).setMultiplier(d);
					}					
					updateDiscountPrices(orderList, selectedPos, orderList.get(selectedPos).Price);
				}
			}
			digitCount --;
			tastierinoText = messaggio_tastierino;			
		} else if (key.equals("M") || key.equals("S")) {
			// With an empty keypad or an empty order nothing is added, yet digitCount is still
			// reset and orderChanged raised.
			if (!messaggio_tastierino.equals("") && orderList.size() > 0) {
				// A selected row without a "*" entry gets the amount right after it; otherwise,
				// with no selection or with the "*value -> amount" form from clickStb, the amount
				// is appended to the end and applies to the whole order.
				if (!inputBuffer.startsWith("*") && selectedPos != -1){
					if (selectedPos>-1){	
						if(orderList.get(selectedPos).isBis  || orderList.get(selectedPos).isTris ){																
							String message = context.getResources().getString(R.string.art_bis_tris_not_discount);
							CustomDialogs
							.createDialog1Bt(
									context,
									R.string.Attenzione,
									message,
									R.string.Annulla,
									new CustomDialogs.OnClickButtonPopup() {
										@Override
										public void onClickBtPopup(
												View view,
												Dialog dialog) {
											dialog.dismiss();
										}

									});
							return;
						}
						
						// This exact text matters: updateDiscountPrices stops at rows containing
						// "sconto valore" or "maggiorazione valore", so value amounts are never
						// rescaled with quantity.
						String message = key.equals("M") ? "maggiorazione valore" : "sconto valore";
						
						// The keypad shows a comma as the decimal mark, which Double.parseDouble
						// would reject.
						String sum = messaggio_tastierino.replace(",", ".");
						// Rejects amounts whose String.valueOf text is longer than nine
						// characters, dot included; e.g. 12.5 gives "12.5" (4) and passes,
						// 12345678.5 gives "1.23456785E7" (12) and fails.
						if (!fitsInNineDigits(Double.parseDouble(sum))){
							String m = "";
							if(key.equals("M"))
								m=context.getResources().getString( R.string.Maggiorazione_non_valida);
							else
								m=context.getResources().getString( R.string.Sconto_non_valido);
							CustomDialogs
									.createDialog1Bt(
											context,
											R.string.Attenzione,
											m,
											R.string.Annulla,
											new CustomDialogs.OnClickButtonPopup() {
												@Override
												public void onClickBtPopup(
														View view,
														Dialog dialog) {
													dialog.dismiss();
												}

											});		
							return;
						}

						// A discount may not exceed the order total (or the promo total for a
						// promo list), and a surcharge may not be above it; each check shows its
						// own dialog when it fails.
						if (key.equals("S")) {
							if(!checkScontoValore(Double.parseDouble(sum), ListinoSelected_IsPromo, Total_Price_Promo)){
								return;
							}
						} else if (key.equals("M")) {
							if(!checkMaggiorazioneValore(Double.parseDouble(sum), ListinoSelected_IsPromo, Total_Price_Promo)){
								return;
							}
						}
						
						// A zero or negative amount is ignored after the checks, leaving the
						// keypad text as it was.
						if (Double.parseDouble(sum) <= 0.0){
							return;
						}

						// The sign comes from the string: "S" with "2,50" parses "-2.50" to -2.5,
						// "M" parses "2.50" to 2.5.
						double total_price = Double.parseDouble(key.equals("M")?sum:"-" + sum);
						
						// Discount rows have pluId 0, department 0 and multiplier 1;
						// getArticoloLastModifier relies on pluId 0 to treat such rows as part of
						// the article above.
						Order scontoSelected = new Order(orderList.size(), message, 0, 1.00, 0, 0,"","",false,0, false, false);
						scontoSelected.setListino(CassaActivity.getInstance().getListinoSelected());
						scontoSelected.Price = total_price;
						scontoSelected.setIsScontoMaggiorazione(true);	
						
						// Inserted straight after the article, so it comes before any discounts
						// already attached to it.
						orderList.add(selectedPos + 1, scontoSelected);
					}
				} else {
					double p = 0.0;
					String[] sposta;
					boolean bisTrisLast = false;
					// For "*12,00 -> 3,00" the amount is the part after " -> " and the row text
					// gets a "*" mark; "*12,00 -> " splits into a single part because split drops
					// the trailing empty string, so nothing is added.
					if (messaggio_tastierino.contains("*") && messaggio_tastierino.contains("->")){	
						sposta = messaggio_tastierino.split(" -> ");
						if (sposta.length > 1){
							String valore = sposta[1];
							p = Double.parseDouble(valore.replace(",", "."));
							bisTrisLast = true;
						}	
						else {
							return;
						}						
					} else {
						p = Double.parseDouble(messaggio_tastierino.replace(",", "."));
					}
					if (!fitsInNineDigits(p)){
						String m = "";
						if(key.equals("M"))
							m=context.getResources().getString( R.string.Maggiorazione_non_valida);
						else
							m=context.getResources().getString( R.string.Sconto_non_valido);
						CustomDialogs
								.createDialog1Bt(
										context,
										R.string.Attenzione,
										m,
										R.string.Annulla,
										new CustomDialogs.OnClickButtonPopup() {
											@Override
											public void onClickBtPopup(
													View view,
													Dialog dialog) {
												dialog.dismiss();
											}

										});		
						return;
					}
					
					if (key.equals("S")) {
						if(!checkScontoValore(p, ListinoSelected_IsPromo, Total_Price_Promo)){
							return;
						}
					} else if (key.equals("M")) {
						if(!checkMaggiorazioneValore(p, ListinoSelected_IsPromo, Total_Price_Promo)){
							return;
						}
					}
					
					if (p <= 0.0){
						return;
					}
					// Negation by string, as in the selected-row branch: 2.5 becomes "-2.5" and
					// then -2.5.
					if (!key.equals("M")){
						p = Double.parseDouble("-" + p);
					}
					String message = key.equals("M") ? "maggiorazione valore" : "sconto valore";
					if (bisTrisLast){
						message = "*".concat(message);
					}
					Order scontoSelected = new Order(orderList.size(), message, 0, 1.00, 0, 0,"","",false,0, false, false);
					scontoSelected.setListino(CassaActivity.getInstance().getListinoSelected());
					scontoSelected.Price = p;
					scontoSelected.setIsScontoMaggiorazione(true);
					// Appended at the end, so it stands after every article in the list.
					orderList.add(scontoSelected);
				}
			}		
			digitCount  = 0;
			orderChanged = true;
			
		} else if (key.equals("M%") || key.equals("S%")) {
			if (!messaggio_tastierino.equals("") && orderList.size() > 0) {
				if (!inputBuffer.startsWith("*") && selectedPos != -1){
					if (selectedPos > -1){
						if(orderList.get(selectedPos).isBis  || orderList.get(selectedPos).isTris ){																
							String message = context.getResources().getString(R.string.art_bis_tris_not_discount);
							CustomDialogs
							.createDialog1Bt(
									context,
									R.string.Attenzione,
									message,
									R.string.Annulla,
									new CustomDialogs.OnClickButtonPopup() {
										@Override
										public void onClickBtPopup(
												View view,
												Dialog dialog) {
											dialog.dismiss();
										}

									});
							return;
						}
						// The base is the selected article's price with its existing discounts, as
						// given by CassaActivity.prezzoArticoloConSconti.
						double tot = CassaActivity.getInstance().prezzoArticoloConSconti(selectedPos);
						double p = Double.parseDouble(messaggio_tastierino.replace(",", "."));
						// Percentages above 100 are refused; exactly 100 is accepted.
						if (p > 100.0) {
							String message = "";
							if(key.equals("M%"))
								message=context.getResources().getString( R.string.Maggiorazione_non_valida);
							else
								message=context.getResources().getString( R.string.Sconto_non_valido);
							CustomDialogs
									.createDialog1Bt(
											context,
											R.string.Attenzione,
											message,
											R.string.Annulla,
											new CustomDialogs.OnClickButtonPopup() {
												@Override
												public void onClickBtPopup(
														View view,
														Dialog dialog) {
													dialog.dismiss();
												}

											});
							return;
						}
						// e.g. a base of 8.00 and "10" gives 0.08 × 10 = 0.80, stored as -0.80 for
						// S% and 0.80 for M%.
						double valore = (tot / 100.0) * p;
						double valoreSC = key.equals("M%") ? valore : (-1.0) * valore;
						// A zero percentage or a zero base ends here without adding a row.
						if (valore <= 0.0){
							return;
						}
						String percentuale = key.equals("M%")?"maggiorazione ":"sconto ";
						// The text becomes e.g. "sconto 10%" or "maggiorazione 10%";
						// updateDiscountPrices later reads the number back starting at character 7
						// or 14, the lengths of "sconto " and "maggiorazione ".
						percentuale = percentuale + messaggio_tastierino + "%";
						Order scontoSelected = new Order(orderList.size(), percentuale, 0, 1.00, 0, 0,"","",false, 0, false, false);
						scontoSelected.setListino(CassaActivity.getInstance().getListinoSelected());
						scontoSelected.Price = valoreSC;
						scontoSelected.setIsScontoMaggiorazione(true);
						// inserisce lo sconto dopo l'ultimo modificatore dell'articolo selezionato
						orderList.add(getArticoloLastModifier(orderList, selectedPos) + 1, scontoSelected);
					}
				} else {
					// Without a selection and without a "*" entry the base is the last article:
					// the loop walks back over trailing discount rows, e.g. [A, B, sconto, magg]
					// stops at B, index 1.
					double tot = 0.0;
					if (selectedPos==-1 && !inputBuffer.startsWith("*")) {
						int finalindex = orderList.size() - 1;
						int divider = 0;						
						while (orderList.size() > divider && orderList.get(finalindex).getIsScontoMaggiorazione()){
							finalindex--;
							divider++;							
						}
						tot = CassaActivity.getInstance().prezzoArticoloConSconti(finalindex);							
					} else {
						// For a "*" entry the base is the whole order total, or the promo total
						// when a promo list is active.
						if (ListinoSelected_IsPromo) {
							tot = Total_Price_Promo;
						} else {
							tot = Double.parseDouble(CassaActivity.getInstance().getTotalPriceOrder().replace(",", "."));
						}
					}
					double p = 0.0;
					String[] sposta;
					boolean bisTrisLast = false;
					if (messaggio_tastierino.contains("*") && messaggio_tastierino.contains("->")){	
						sposta = messaggio_tastierino.split(" -> ");
						if (sposta.length > 1){
							String percentuale = sposta[1];
							p = Double.parseDouble(percentuale.replace(",", "."));
							bisTrisLast = true;
						}	
						else {
							return;
						}						
					} else {
						p = Double.parseDouble(messaggio_tastierino.replace(",", "."));
					}	
					
					if (p > 100.0) {
						String message = "";
						if(key.equals("M%"))
							message=context.getResources().getString( R.string.Maggiorazione_non_valida);
						else
							message=context.getResources().getString( R.string.Sconto_non_valido);
						CustomDialogs
								.createDialog1Bt(
										context,
										R.string.Attenzione,
										message,
										R.string.Annulla,
										new CustomDialogs.OnClickButtonPopup() {
											@Override
											public void onClickBtPopup(
													View view,
													Dialog dialog) {
												dialog.dismiss();
											}

										});
						return;
					}
					double valore = (tot / 100.0) * p;
					if (valore <= 0.0){
						return;
					}
					double valoreSC = !key.equals("M%") ? valore * (-1.0) : valore;
					String percentuale = key.equals("M%")?"maggiorazione ":"sconto ";
					// Here the text is built from the parsed double, so "10" is written as "sconto
					// 10.0%", which updateDiscountPrices still parses.
					percentuale = percentuale  + p + "%";
					if (bisTrisLast){
						percentuale = "*" + percentuale;
					}
					Order scontoSelected = new Order(orderList.size(), percentuale, 0, 1.00, 0, 0,"","",false, 0, false, false);
					scontoSelected.setListino(CassaActivity.getInstance().getListinoSelected());
					scontoSelected.Price = valoreSC;
					scontoSelected.setIsScontoMaggiorazione(true);
					orderList.add(scontoSelected);
				}
			}
			digitCount = 0;
			orderChanged = true;
		}	
		else if (key.equals("ok")){
			// Without change-price permission the ok key does nothing else, not even an article
			// search by code.
			if (!MyContext.SELECTED_OPERATOR_ID.getChangePriceOperationEnabled()) {		
				
				String message = context.getResources().getString(R.string.Operatore_non_abilitato);
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione, 
						message,
						R.string.Annulla,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						
						});
				return;
		}				
			// The keypad "quantity x price" is applied to the selected row, and only non-zero
			// parts overwrite it, e.g. "3x1,50" sets multiplier 3 and price 1.5 while "2x" changes
			// only the multiplier.
			if (orderList.size() > 0 && selectedPos > -1) {				
				String quantita_prezzo = formatPriceAndMultiplier(orderList.get(selectedPos));
				String[] splitString = quantita_prezzo.split("_");				
				String quantita = splitString[0];
				String prezzo = splitString[1];				
				if (!prezzo.equals("0") && !prezzo.equals("0.0")){
					orderList.get(selectedPos).Price = Double.parseDouble(prezzo);
				}	
				if (!quantita.equals("0") && !quantita.equals("0.0")){
					orderList.get(selectedPos).setMultiplier(Double.parseDouble(quantita));
				}			
				inputBuffer = "";
				digitCount = 0;
				// Reports the edited row; the method then goes on to the common callback at the
				// end, which fires again with an empty keypad text.
				clickHandlerResult.onClickResult(false, "", "", orderList.get(selectedPos), orderChanged, null, null);
			}
			// Without a selection the typed digits are a PLU code. A leading "0," is stripped
			// because open-price typing shows a single 5 as "0,05", so "05" parses to 5; a
			// ParseException is rethrown unchecked.
			if (selectedPos<0) {
				if(inputBuffer!=null && !inputBuffer.equals("")) {  // cerca e aggiunge l'articolo tramite il codice digitato
					DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
					format.applyPattern("#,##");
					String SearchText = inputBuffer;
					if (inputBuffer.startsWith("0,")){
						SearchText = inputBuffer.replace("0,", "");
					}
					int id  = -1;
					
					try {
						id =   Integer.parseInt(String.valueOf( format.parse(SearchText)));
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
					// With an "x" the code is the part before it with commas and dots removed,
					// e.g. "1,2x" gives 12.
					if(inputBuffer.indexOf("x") > 0)
					{
						id = Integer.parseInt(SearchText.split("x")[0].replaceAll("[,.]", ""));
					}
					
					DatabaseHelper db = new DatabaseHelper(context);
					db.openDataBase();
					// Only plain articles are searched here, and the keypad is cleared whether or
					// not one was found.
					Plu plu = db.getPluByID(id);										
					db.close();
					inputBuffer = "";
					tastierinoText = "";
					if (plu != null){
						digitCount = 0;
						Order order = new Order(orderList.size(),
								plu.getDescription(),
								(int)plu.getDepartmentId(),
								1.0,
								(int) plu.getId(),
								0,	"","", false, plu.isCoperto, plu.isBis, plu.isTris);
						order.setListino(CassaActivity.getInstance().getListinoSelected());
						order.Price = plu.getPrezzoDaUsare();
						orderList.add(order);
						clickHandlerResult.onClickResult(false, "", "", order, orderChanged, null, null);
					}
				}
			}
		} 
		else if (key.equals("fn")) {  //invio proforma tramite tastierino
			  
			// One-element array handed to NETCommunication.syncProforma together with the table
			// number and the rows.
			int[] number = new int[1];
			
			// A "*" entry is discarded and the method returns without any callback.
			if (inputBuffer.startsWith("*")){
				inputBuffer = "";
				return;
			}
			   
			if (inputBuffer != null && !inputBuffer.equals("")) {

				DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
				format.applyPattern("#,##");
				String SearchText = inputBuffer;
				if (inputBuffer.startsWith("0,")) {
					SearchText = inputBuffer.replace("0,", "");
				}
				// Commas are removed before parsing the table number, e.g. "0,07" becomes "07" and
				// then 7; a ParseException leaves the table as 0.
				SearchText = SearchText.replace(",", "");
				int tavolo = 0;
				try {
					tavolo = Integer.parseInt(String.valueOf(format.parse(SearchText)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// On a zero result every row is marked as document type 1, which the "-" key then
				// checks against the proforma-cancel permission.
				if (NETCommunication.syncProforma(tavolo,orderList,number) == 0) {
					orderChanged = true;
					for (int i = 0; i < orderList.size(); i++) {
						orderList.get(i).setTipoDocumeto(1);
					}
				}
			}

		}		
		else if (!PrezzoIsOpen) {
			// Plain typing: digitCount counts every key here, digits, "x" and "." alike. An "x" is
			// dropped when the text is empty, already has an x after its first character, or is a
			// "*... -> " entry.
			digitCount ++;
			if(key.equals("x")){	
				if (messaggio_tastierino.contains("*") && messaggio_tastierino.indexOf("->") > 0){	
					key = "";
				}
				else if (messaggio_tastierino.indexOf(key.charAt(0)) > 0){ // la x e' gia' presente
					key = "";
				}
				else if (messaggio_tastierino.equals("")) {
					key = "";
				}
				tastierinoText = messaggio_tastierino.concat(key);					
			} 
			else if (key.equals(".")) {
				if (messaggio_tastierino.indexOf("x") > 0){
					
					String[] sposta = messaggio_tastierino.split("x");
					if (sposta.length > 1 && sposta[1].indexOf(".") > 0) {
						key = "";
					}
				}
				else if (messaggio_tastierino.indexOf(".") > 0 || messaggio_tastierino.equals("")){
					key = "";
					digitCount --;
				}
				
				tastierinoText = messaggio_tastierino.concat(key);
			}
			else {
				// Caps: after an x the price part may reach ten characters before keys are dropped
				// and digitCount is reset; without an x the tenth key onward is dropped.
				if (messaggio_tastierino.indexOf("x") > 0){
					String[] sposta = messaggio_tastierino.split("x");
					if (sposta.length > 1 && sposta[1].length() > 9){
						digitCount = 0;
						key = "";
					}
				}
				else if (digitCount > 9){
					key = "";
				}
				tastierinoText = messaggio_tastierino.concat(key);
			}
		}	
		else {
			// Open-price typing: "00" then counts as a digit and is formatted again by the digit
			// block below, together with the text built here.
			if (key.equals("00")){
				key_isnumeric = true;   // il doppio zero viene trattato come una cifra
				if (inputBuffer.equals(""))
				{
					messaggio_tastierino = ",00";
					tastierinoText = ",00";
				}					
				else if (messaggio_tastierino.startsWith("0,0") || messaggio_tastierino.startsWith("0.0")){
					messaggio_tastierino = messaggio_tastierino.substring(3, messaggio_tastierino.length());
					tastierinoText = messaggio_tastierino.concat(",00"); 
				}					
				else {
					if (messaggio_tastierino.length() > 0){							
						messaggio_tastierino.replace(",", "");
						tastierinoText = messaggio_tastierino.concat(",00");
					}
					else {
						tastierinoText = "";
					}
				}					
			} else if (key.equals("x")){  				
				if (messaggio_tastierino.contains("*") && messaggio_tastierino.indexOf("->") > 0){	
					key = "";
				}
				else if (messaggio_tastierino.indexOf(key.charAt(0)) > 0){
					key = "";
				}
				else if (messaggio_tastierino.equals("")) {
					key = "";
				}
				tastierinoText = messaggio_tastierino.concat(key);					
			} else if (key.equals(".")) {
				digitCount --;
				return;
			} else {					
				// Any other key blanks the text first; a digit then rebuilds it in the block
				// below.
				tastierinoText = "";
			}					
			
									
			// Digits are formatted as cents. With an x only the price part is reformatted: "2x" +
			// 5 gives "2x0,05", then + 0 gives "2x0,50". Without an x the whole text is: "0,05" +
			// 2 gives "0,52", then + 3 gives "5,23". A "*... -> " entry formats only the part
			// after the arrow.
			if (key_isnumeric) {				

				digitCount++;					
				if (messaggio_tastierino.indexOf("x") > 0){

					String[] sposta = messaggio_tastierino.split("x");
					if (sposta.length > 1){					
					
						String testo = "";							
						if (sposta[1].length() > 9){
							digitCount = 0;								
						}
						else {
							testo = key;								
						}
						testo = sposta[1] + testo;								
						testo = formatPriceInput(testo);									
						tastierinoText = sposta[0] + "x" + testo;	
					} else {
						tastierinoText = messaggio_tastierino + formatPriceInput(key);
					}
				}					
				else {										
					
					if (digitCount > 9){
						key = "";
					}
					messaggio_tastierino = messaggio_tastierino.concat(key);						
					if (messaggio_tastierino.startsWith("*") && messaggio_tastierino.contains("->")){
						String[] sposta = messaggio_tastierino.split(" -> ");							
						String listino = sposta[0];
						String prezzo = sposta[1];
						prezzo = formatPriceInput(prezzo);
						tastierinoText = listino + " -> " + prezzo;
					}				
					else {
						messaggio_tastierino = formatPriceInput(messaggio_tastierino);
						tastierinoText = messaggio_tastierino;
					}							
				}				
			}					
		}
		// The shown text becomes the buffer that the next key, clickArticolo or the ok key will
		// read.
		inputBuffer=tastierinoText;	
		clickHandlerResult.onClickResult(false, "", tastierinoText, null, orderChanged, null, null);
	}
///////////////////metodi di supporto per clickTastierino ///////////////////////////////////////
	public final void removeDiscountsFollowing(List<Order> lOrder, int selectedPos2) {
		// Deletes consecutive discount rows after selectedPos2 and stops at the first row that is
		// not one; count-- keeps the same index because the list shrinks under it.
		for (int count = 1; count < lOrder.size(); count++) {
			int subindex = selectedPos2 + count;
			if (lOrder.size() > subindex){
				if (!lOrder.get(subindex).getIsScontoMaggiorazione()) {
					return;
				}
				lOrder.remove(lOrder.get(subindex));
				// la riga successiva scala nella stessa posizione
				count--;
			}
		}
	}
	
	/**
	 * Deletes consecutive bis and tris rows right after selectedPos2 and returns at the first
	 * other row. Since count goes back to 1 after each removal, it always inspects selectedPos2+1,
	 * and the loop ends once that index is past the end.
	 */
	public final void removeBisTrisFollowing(List<Order> lOrder, int selectedPos2) {
		for (int count = 1; count < lOrder.size(); count++) {
			if(lOrder.size() > selectedPos2 + 1){
				if (lOrder.get(selectedPos2+count).isBis) {
					lOrder.remove(lOrder.get((selectedPos2+count)));
				}
				else if (lOrder.get(selectedPos2+count).isTris) {
					lOrder.remove(lOrder.get((selectedPos2+count)));
				}
				else {
					return;
				}
				// la riga successiva scala nella stessa posizione
				count--;
			}
		}
	}

	    
	    /**
	     * Rebuilds typed digits as "units,cents" and returns text of 11 or more characters
	     * unchanged. One character gets a "0,0" prefix ("5" gives "0,05"); "d,d" becomes "0,dd"
	     * ("1,2" gives "0,12"); a leading "0,0" is replaced by "0," ("0,052" gives "0,52").
	     * Otherwise the separators are removed, one leading zero is dropped or a two-digit string
	     * is padded, and a comma goes before the last two digits ("0523" gives "5,23", "12" gives
	     * "0,12").
	     */
	    public final String formatPriceInput(String messaggio_tastierino) {
	    	if (messaggio_tastierino.length() < 11){
				if (messaggio_tastierino.length() <= 1){
					messaggio_tastierino = "0,0".concat(messaggio_tastierino);	
				} 
				else if (messaggio_tastierino.length() == 3 && messaggio_tastierino.charAt(1) == ','){
					messaggio_tastierino = messaggio_tastierino.replace(",", ""); // sostituisce le virgole
					messaggio_tastierino = messaggio_tastierino.replace(".", ""); // sostituisce i punti
					messaggio_tastierino = "0," + messaggio_tastierino;
				} 
				else if (messaggio_tastierino.length() >= 2) {									        
					if (messaggio_tastierino.startsWith("0,0") || messaggio_tastierino.startsWith("0.0")){
						messaggio_tastierino = messaggio_tastierino.substring(3, messaggio_tastierino.length());
						messaggio_tastierino = "0," + messaggio_tastierino;
					}								
					else if (messaggio_tastierino.equals("00")) {
					 	messaggio_tastierino = "0,".concat(messaggio_tastierino);//aggiunge la virgola in automatico davanti ai due 00
					}							
					else {				 
						messaggio_tastierino = messaggio_tastierino.replace(",", ""); // sostituisce le virgole
						messaggio_tastierino = messaggio_tastierino.replace(".", ""); // sostituisce i punti			
						if (messaggio_tastierino.startsWith("0") || messaggio_tastierino.startsWith("0")){
							messaggio_tastierino = messaggio_tastierino.substring(1);
						}
						else if (messaggio_tastierino.length() == 2){
							messaggio_tastierino = "0" + messaggio_tastierino; //inserisce 0 davanti alla virgola
						}
						messaggio_tastierino = messaggio_tastierino.substring(0, messaggio_tastierino.length() -2) + "," + messaggio_tastierino.substring(messaggio_tastierino.length() -2);							
					} 
				} else {
					messaggio_tastierino = "";
				}
			}
	    	return messaggio_tastierino;
	}
	
	/**
	 * Measures the length of Double's own string form, so both the dot and an exponent count
	 * toward the nine characters.
	 */
	public final boolean fitsInNineDigits(double value) {	    
		
	    return String.valueOf(value).replace("\\.", "").length() <= 9;
	}
	
	/**
	 * The limit is the promo total or the order total parsed from CassaActivity's comma text; a
	 * value above it shows a dialog and returns false, while a value equal to it passes.
	 */
	public boolean checkMaggiorazioneValore(double value, boolean ListinoSelected_IsPromoTemp, double Total_Price_Promo) {
	
			double tot=0.0;
			if (ListinoSelected_IsPromoTemp){
				tot = Total_Price_Promo;
			}
			else {
				tot = Double.parseDouble(CassaActivity.getInstance().getTotalPriceOrder().replace(",", "."));
			}
			
			
			if (value > tot) {

				String message = context.getResources().getString(R.string.maggiorazione_non_valida);
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione, 
						message,
						R.string.Annulla,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						
						});
				return false;
			} else {
		
				return true;
			}
	}
	
	/**
	 * Fails only when the total minus the discount is negative: with a total of 10, a discount of
	 * 12 gives -2 and is refused, and 10 gives 0 and passes.
	 */
	public boolean checkScontoValore(double value, boolean ListinoSelected_IsPromoTemp, double Total_Price_Promo) {

			double priceTemp;
			if (ListinoSelected_IsPromoTemp){
				priceTemp = Total_Price_Promo;
			}
			else {
				priceTemp = Double.parseDouble(CassaActivity.getInstance().getTotalPriceOrder().replace(",", "."));
			}
			
			double prezzo = priceTemp - value;
			if (prezzo < 0) {

				String message = context.getResources().getString(R.string.Importo_sconto_troppo_elevato);
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione, 
						message,
						R.string.Annulla,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						
						});
				return false;
			} else {
				return true;
			}
	}
	
	/**
	 * Returns the last of the pluId-0 rows directly after index, or index itself if none follow;
	 * e.g. [A(5), sconto(0), var(0), B(7)] from 0 returns 2.
	 */
	public int getArticoloLastModifier(List<Order> orderList, int index) {
		int position;
		// avanza finche' le righe successive sono modificatori (pluId 0)
		do {
			position = index;
			index++;
		} while (index < orderList.size() && orderList.get(index).getPluId() == 0);
		return position;
	}

	/**
	 * A non-zero keypad value becomes "*value -> ", e.g. "12,00" gives "*12,00 -> ", so following
	 * digits form an amount after the arrow and M/S/M%/S% take their "*" branch. An empty or zero
	 * value leaves inputBuffer unchanged and shows an empty keypad.
	 */
	public void clickStb(String messaggio_tastierino, ClickHandlerResult clickHandlerResultTemp) {	
		String tastierinoText = "";			
		if (messaggio_tastierino != null && !messaggio_tastierino.equals("") && !messaggio_tastierino.equals("0.00") && !messaggio_tastierino.equals("0.0") && !messaggio_tastierino.equals("0")){
			messaggio_tastierino = "*" + messaggio_tastierino + " -> ";
			tastierinoText = messaggio_tastierino;		
			inputBuffer = tastierinoText;
		}		
		clickHandlerResultTemp.onClickResult(false, "", tastierinoText, null, orderChanged, null, null);
	}
	
	/**
	 * A null list returns without a callback; otherwise the list is left as it is and only an
	 * empty result is reported.
	 */
	public void clickAnnullaOrder(List<Order> orderList, ClickHandlerResult clickHandlerResult)
	{
		if (orderList == null) {
			return;
		}
		if (orderList.size() > 0) {
			new ArrayList<Order>();
		}
		clickHandlerResult.onClickResult(false, "", "", null, orderChanged, null, null);
	}
	
	/**
	 * The dialog opens only when there are parked orders, and the callback fires at once, before
	 * the user picks anything. Picking one copies its rows (description, department, quantity,
	 * PLU, flags, menu, price) to the end of orderList, removes the parked entry through
	 * CassaActivity, selects the last row, refreshes the display and closes the dialog.
	 */
	public void clickPark(List<Order> orderList, List<ParkingOrder> listParkingOrder, ClickHandlerResult clickHandlerResult)
	{
		if (listParkingOrder != null && listParkingOrder.size() > 0) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.keepup_dialog_park);
			parkAdapter = new ParkAdapter(context, listParkingOrder);
			ListView listView = (ListView) dialog.findViewById(R.id.lista_conti_parcheggiati);
			listView.setAdapter(parkAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ParkingOrder parkingOrder = (ParkingOrder) parent.getItemAtPosition(position);
					// ricarica nella comanda le righe del conto parcheggiato
					for (Order item : parkingOrder.getData()) {
						// Row numbers start from the size of CassaActivity's order list, so
						// orderList is expected to be that same list.
						Order order = new Order(CassaActivity.getInstance().getOrderList().size(),
								item.getDescription(), (int) item.getDepartmentId(), item.getMultiplier(),
								(int) item.getPluId(), 0, "", "", false, item.isCoperto, item.isBis, item.isTris,
								item.getListMenu());
						order.Price = item.Price;
						orderList.add(order);
					}
					CassaActivity.getInstance().removePark(parkingOrder.getId());
					CassaActivity.getInstance().resetElementoSelezionato();
					orderList.get(orderList.size() - 1).setSelected(true);
					CassaActivity.getInstance().setCurrentSelectedItemIndex(orderList.size() - 1);
					CassaActivity.getInstance().ripristinaDisplayString(true);
					CassaActivity.getInstance().visualizzaOrder();
					CassaActivity.getInstance().notifyOrderAdapter();
					dialog.dismiss();
				}
			});
			((Button) dialog.findViewById(R.id.bt_exit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		clickHandlerResult.onClickResult(false, "", "", null, orderChanged, null, null);
	}
	
	/**
	 * Refuses when the row after the selected one is a discount or the selected row is a menu;
	 * otherwise opens the variants/cooking dialog, whose result refreshes the rows and the total.
	 * The callback fires right after the dialog is shown, and only for a non-empty list.
	 */
	public void clickVarianteCottura(List<Order> orderList, boolean isVariante, ClickHandlerResult clickHandlerResult)
	{
		int currentSelectedItemIndex = CassaActivity.getInstance().getCurrentSelectedItemIndex();
		if (orderList != null && orderList.size() > 0) {
			int nextIndex = currentSelectedItemIndex + 1;
			// non si possono aggiungere varianti ad un articolo seguito da sconti o maggiorazioni
			if (nextIndex < orderList.size() && orderList.get(nextIndex) != null && orderList.get(nextIndex).getIsScontoMaggiorazione()) {
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione,
						R.string.No_varianti_su_sconti,
						R.string.Annulla,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						});
				return;
			}
			if (orderList.get(currentSelectedItemIndex).getIsMenu()) {
				// isVariante picks between the variant and the cooking message.
				String message = context.getResources().getString(!isVariante ? R.string.No_cotture_su_menu : R.string.No_varianti_su_menu);
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione,
						message,
						R.string.Annulla,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						});
				return;
			}
			new VariantiCottureDialog(context, orderList, currentSelectedItemIndex, isVariante, new VariantiCottureDialog.DialogResult() {
				@Override
				public void onDialogResult() {
					CassaActivity cassa = CassaActivity.getInstance();
					cassa.notifyOrderAdapter();
					cassa.calculateTotal();
					cassa.getTextImportoTotaleScontrino().setText(cassa.getTotalPriceOrder());
				}
			}).show();
			clickHandlerResult.onClickResult(false, "", "", null, orderChanged, null, null);
		}
	}
	
	/**
	 * Adds the PLU through clickArticolo as a menu article (isFromMenu true), then sets the
	 * requested quantity on the returned row, pushes it into CassaActivity, selects it as the last
	 * row and refreshes the display; nothing happens when the result reports an error.
	 */
	public void clickArticoloControllato (Order orderSelected, ListView listaRighe, Plu p, boolean isFromMenu, double multiplier)
	{
		
		clickArticolo(p, true, new ClickHandlerResult() {	
			public void onClickResult(boolean errore, String messaggio, String messaggio_tastierino,  Order order_result, boolean ordineCambiato, View v, TerminalCustomer TerminalCustomerSelected) {
				if(!errore) {
					order_result.setMultiplier(multiplier);
				
					CassaActivity.getInstance().resetTextOperation();		
					CassaActivity.getInstance().setOrderList(order_result);
					CassaActivity.getInstance().resetElementoSelezionato();
					CassaActivity.getInstance().setCurrentSelectedItemIndex(CassaActivity.getInstance().getOrderList().size() - 1);
					if (CassaActivity.getInstance().getOrderList().size() > 0){
						CassaActivity.getInstance().getOrderList().get(CassaActivity.getInstance().getCurrentSelectedItemIndex()).setSelected(true);
					}			
					CassaActivity.getInstance().ripristinaDisplayString(true);
					CassaActivity.getInstance().visualizzaOrder();
					CassaActivity.getInstance().notifyOrderAdapter();
				}
			
			}
		
		});
	}
	
	
	/**
	 * Same as the four-argument form with applyVDC false, so a stock shortage can still open the
	 * force dialog.
	 */
	public void clickArticolo (Plu p, boolean isFromMenu, ClickHandlerResult clickHandlerResultTemp){
		clickArticolo(p, isFromMenu, clickHandlerResultTemp, false);
	}
	
	/**
	 * When a bis/tris sequence is open (mode and counter above zero), the article becomes a
	 * component row and the counter steps down. Otherwise quantity and price come from the keypad
	 * (if the operator may change prices), stock is checked, a bis/tris sequence may start, and
	 * weighed or composable-menu articles open their dialogs before the row is reported.
	 */
	public void clickArticolo (Plu p, boolean isFromMenu, ClickHandlerResult clickHandlerResult, final boolean applyVDC)
	{
		
		// Snapshot of the keypad taken before it is cleared below; it is passed to the stock-force
		// dialog so that confirmForcedArticle can restore it.
		String messaggio_tastierinoTemp = inputBuffer;	
		String prezzoBase = Converti.doubleToStringDoubleDecimal(p.getPrezzoDaUsare());	
		// -------------Aggiunta vendita BIS - multiplata memorizzata a livello di dipartimento-------------
		if (CassaActivity.getInstance().getIsBisTris() > 0 && CassaActivity.getInstance().getCounterBisTris() > 0) {
			// A new bis/tris article cannot start while an earlier one is not yet complete.
			if (hasIncompleteBisTris() && (p.isBis || p.isTris)) {
				CustomDialogs.createDialog1Bt(context,
						R.string.Attenzione, 
						R.string.bis_tris_not_complete,
						R.string.OK,
						new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						
						});
				return;
			}

			double price_temp = 0.0;		
			//case 2 is bis, case 3 is tris
			
			if (CassaActivity.getInstance().getIsBisTris() == 2) {
				// The component gets a share of its own price only if a zero-priced bis row sits
				// among the last rows, e.g. 7.00 / 2 = 3.5 before Converti rounds it; otherwise
				// its price stays 0.
				if (manageBisOrTrisPriceZero(2)) {
					price_temp = Converti.stringToDouble(Converti.ArrotondaEccesso(p.getPrezzoDaUsare() / 2));// prezzo scorporato dell'articolo bis
				} 
			}
			else if (CassaActivity.getInstance().getIsBisTris() == 3) { 
				if (manageBisOrTrisPriceZero(3)) {
					price_temp = Converti.stringToDouble(Converti.ArrotondaEccesso(p.getPrezzoDaUsare() / 3));// prezzo scorporato dell'articolo tris
				} 
			}
			// A bis article sets the counter to 2 in the other branch, so the next two articles
			// come here: 2 becomes 1, then 1 switches the mode off; a tris allows three.
			if (CassaActivity.getInstance().getCounterBisTris() > 1){
				CassaActivity.getInstance().setCounterBisTris(CassaActivity.getInstance().getCounterBisTris() - 1);
			}
			else {
				CassaActivity.getInstance().setCounterBisTris(0);
				CassaActivity.getInstance().setIsBisTris(0); // spegne art BIS
			}
	
			// Component rows carry neither bis/tris flags nor cover flag, have quantity 1 and skip
			// the stock check.
			Order order = new Order(CassaActivity.getInstance().getOrderList().size(), p.getDescription(), (int)p.getDepartmentId(),
					1.0,	(int) p.getId(), 	0,	"",	"", false, 0 , false, false, p.getMenuSections());
			order.setListino(CassaActivity.getInstance().getListinoSelected());
			order.Price = price_temp;				
			clickHandlerResult.onClickResult(false, "", "", order, orderChanged, null, null);
		} else {
		
			final Order newOrder;				
			
			String multiplier = "1";
			double prezzoArticolo;
			//imposta prezzo inserito con numeri
			if(MyContext.SELECTED_OPERATOR_ID.getChangePriceOperationEnabled()){
				
				// "2x1,50" gives quantity "2" and price "1,50"; "2x" splits into one part, so the
				// price stays the PLU price text. Without an x the whole keypad is the price and
				// the quantity stays 1. Either way the keypad is consumed.
				if (messaggio_tastierinoTemp != null && !messaggio_tastierinoTemp.equals("")) {
					
					if (messaggio_tastierinoTemp.indexOf("x") > 0) {
						String[] sposta = messaggio_tastierinoTemp.split("x");
						if (sposta.length >= 1){
													
							multiplier = sposta[0].replace(",", "."); //recupera il multiplier
							if (sposta.length >=2){
								String sposta2 = sposta[1];
								if (sposta2 != null){								
									prezzoBase = sposta[1];
								}									
							} 
							
							prezzoArticolo = Converti.stringToDouble(prezzoBase); //recupera il prezzo prima della moltiplicazione attraverso l'uso della [x]
							prezzoArticolo = Converti.ArrotondaEccessoDouble(prezzoArticolo);
						} else {
							multiplier = messaggio_tastierinoTemp.replace("x", "");
							multiplier = multiplier.replace(",", ".");
							prezzoArticolo = 0.0;	
						}	
					}
					else {					
						prezzoBase = messaggio_tastierinoTemp;
						prezzoArticolo = Converti.stringToDouble(prezzoBase);
						prezzoArticolo = Converti.ArrotondaEccessoDouble(prezzoArticolo);
					}	
					inputBuffer = "";
					digitCount = 0;
				} else {
					// The price text then comes from plain double concatenation, e.g. "2.5", and
					// is used only in the message and as the base price.
					prezzoArticolo = p.getPrezzoDaUsare();
					prezzoBase = p.getPrezzoDaUsare() + "";			
				}
			} else {
				prezzoArticolo = p.getPrezzoDaUsare();
				prezzoBase = p.getPrezzoDaUsare() + "";
			}
			
			final double prezzoPerPeso = prezzoArticolo;
		
			// Open-price typing shows the digit 5 as "0,05", so "0,05x" gives "0.05", which
			// becomes "05" and is read as quantity 5.
			if (multiplier.startsWith("0.") && messaggio_tastierinoTemp.startsWith("0,")){
				multiplier = multiplier.replace("0.", "");		
			}
			final double d = Double.parseDouble(multiplier); // quantita' dell'articolo
			// e.g. "Acqua 2.0x1,50", sent back as the keypad label.
			String messaggio_sceltarticolo = p.getDescription() + " " + d + "x" + prezzoBase;
			
			// Only plain articles are stock-checked. On failure the method returns without a
			// callback; the force dialog opened by the check can still add the article later
			// through confirmForcedArticle.
			if ((!p.isBis && !p.isTris && !p.isMenuComp()) && !checkGiacenzaAndAddPlu(p, d, isFromMenu, clickHandlerResult, applyVDC, messaggio_tastierinoTemp)) {
				return;
			}
			
			// The same value starts both the mode and the counter: 2 for bis, 3 for tris.
			int BisValue = 3; 
			// imposta i valori di isBis isTris nel dipartimento selezionato 
			if (p.isBis || p.isTris){		
				if (p.isBis) {
					BisValue = 2;			
				}
				CassaActivity.getInstance().setIsBisTris(BisValue);
				CassaActivity.getInstance().setCounterBisTris(BisValue);
			}
			
			newOrder = new Order(CassaActivity.getInstance().getOrderList().size(), p.getDescription(), (int)p.getDepartmentId(),
					d,	(int) p.getId(), 0,	"","", false, p.isCoperto, p.isBis, p.isTris, p.getMenuSections());		
			newOrder.setListino(CassaActivity.getInstance().getListinoSelected());
			//se occorre richiedere un peso il prezzo dell'order viene calcolato dal valore inserito
	
			if (p.getTipoMisura() > 0){
				// Weighed articles open a weight/price dialog and stop here; the callback fires
				// only on confirm. A positive measure sets the price to measure / 1000 × unit
				// price, e.g. 250 × 12.00 / 1000 = 3.00, and the callback passes false as
				// ordineCambiato.
				new DialogPesoPrezzo(this.context, newOrder, p, -1, new DialogPesoPrezzo.DialogResult(){public void onDialogResult(Context context, boolean cancel, String value){
					if (!cancel){	
						
						if (newOrder.valoreMisura>0){
							double prezzo =0.0;
							prezzo = p.getPrezzoDaUsare();
							newOrder.Price= Converti.ArrotondaEccessoDouble((newOrder.valoreMisura / 1000.0) * prezzo);
							newOrder.setPrezzoOriginale(p.getPrezzoDaUsare()); 
						}
						pluCambiaListino(p);
						clickHandlerResult.onClickResult(false, "", "", newOrder, false, null, null);							
					}
				}}).show();	
				return;
			}
			// A composable menu picked outside a menu opens its dialog on a clone of the PLU, at
			// most one at a time. On confirm with sections, the filled PLU gets the keypad or list
			// price and is added through clickArticoloControllato with quantity d; this call's own
			// callback is not used.
			if(p.isMenuComp() && !isFromMenu){ 
				final Plu p2 = p.Clone();
				
				if(menuDialogOpen) return;
				
				menuDialogOpen = true;
				
				Dialog menuDialog = new MenuComponibiliDialogMulticassa(this.context, p2, new MenuComponibiliDialogMulticassa.DialogResult(){

					public void onDialogResult(Context context,
							boolean cancel,
							String input,
							Plu pluprovenienzaMenuAlPad) {

						if(!cancel){	
							
							if(pluprovenienzaMenuAlPad != null) {
								if(pluprovenienzaMenuAlPad.getMenuSections().size() > 0) {
									pluprovenienzaMenuAlPad.setPrezzoDaUsare(prezzoPerPeso);
									clickArticoloControllato(newOrder, CassaActivity.getInstance().getListViewRighe(), pluprovenienzaMenuAlPad, true, d);
								}
							}
							else{
								CassaActivity.getInstance().notifyOrderAdapter();
							}
						}
					
					}});
				menuDialog.setOnDismissListener(this::resetMenuDialogFlag);
				menuDialog.show();
				return;								
			}
		
			// Rows coming from a menu keep only the sections that have articles (id and article
			// list), and their department is set to 0.
			if (isFromMenu) {			
				int index = 0;
				ArrayList<MenuSection> NewMenuSectionList = new ArrayList<MenuSection>();			
				while ( index < p.getMenuSections().size())
				{				
					if (p.getMenuSections().get(index).getListArts() != null)
					{
						if (p.getMenuSections().get(index).getListArts().size() > 0){
							MenuSection NewMenuSectionListItem = new MenuSection();
							NewMenuSectionListItem.setId(p.getMenuSections().get(index).getId());
							NewMenuSectionListItem.setListArts(p.getMenuSections().get(index).getListArts());						
							NewMenuSectionList.add(NewMenuSectionListItem);						
						}
					}
				index++;
				}
				newOrder.setListMenu(NewMenuSectionList);
			
				newOrder.setDepartmentId(0);
			}
															
			// A negative keypad price falls back to the PLU price as the original price, while the
			// row price is the keypad price rounded by Converti.
			newOrder.setPrezzoOriginale(prezzoPerPeso >= 0 ? prezzoPerPeso : p.getPrezzoDaUsare());
			newOrder.Price = Converti.ArrotondaEccessoDouble(prezzoArticolo);
			// Runs after the row took the current price list, so a list switch affects later
			// articles only.
			pluCambiaListino(p);
			clickHandlerResult.onClickResult(false, "", messaggio_sceltarticolo, newOrder, orderChanged, null, null);
		}
				
	}
	
	/**
	 * Without a callback the check counts one more unit rather than quantity and shows no force
	 * dialog; for the "+" key a row at 2 is counted as 2 existing + 1.
	 */
	public boolean checkGiacenzaAndAddPlu(Plu p, double quantity) {
	return checkGiacenzaAndAddPlu(p, quantity, false, null,false, null);
	}
									
	/**
	 * Applies only when a minimum quantity is set; otherwise it returns true. The total is the
	 * quantities of the PLU already in CassaActivity's order, plus the requested quantity (or 1),
	 * plus QuantitaAperta. E.g. stock 10, in order 6, requested 2, open 0 gives 8 and passes, and
	 * with a minimum of 3 the 2 left trigger the low-stock warning.
	 */
	public boolean checkGiacenzaAndAddPlu(final Plu p, final double quantity, final boolean isFromMenu, final ClickHandlerResult clickHandlerResult, final boolean forceonMenu, final String messaggio_tastierinoTemp) {
		if (p.getQuantitaMinima() > 0 ){ // evita acquisti illimitati se non c'e giacenza 
		double totale = 0.0;
			
			for (Order orderItem : CassaActivity.getInstance().getOrderList()) {
				if (orderItem.getPluId() == p.getId()) {
					totale = totale + orderItem.getMultiplier();
				} 
			}
			
			if (clickHandlerResult!=null){
				totale = totale + quantity;
			}
			else {
				totale = totale + 1;
			}
			
			
			totale = totale + p.QuantitaAperta; 
			//+ quantità aperta cioè venduta con altri gestionali
			
			
			if (p.getGiacenza() >= totale) {
				if(p.getGiacenza() - totale <= p.getQuantitaMinima()){ // avvisa che le scorte stanno finendo
					
					CustomDialogs.createDialog1Bt(context, 
							R.string.articlo_sotto_scorta, 
							context.getResources().getString(R.string.attenzione_le_scorte_di) + p.getDescription() + context.getResources().getString(R.string.stanno_finendo), 
							R.string.OK,
							new CustomDialogs.OnClickButtonPopup() {								
								@Override
								public void onClickBtPopup(View view, Dialog dialog) {
									dialog.dismiss();
								}
							});
				}
				return true;
			} else {				
				
				// On a shortage with a callback, an operator allowed to force gets a yes/no dialog
				// whose yes re-runs clickArticolo with forceonMenu true; an operator who is not
				// allowed gets an OK dialog.
				if (clickHandlerResult!=null){						
					if (!forceonMenu && MyContext.SELECTED_OPERATOR_ID.getForceGiacenzaOperationEnabled()){ 
						
						String message = p.getDescription() + ": " + context.getResources().getString(R.string.giacenza_non_sufficienete);
						String MessaggioForzareGiacenza = context.getString(R.string.vuoi_forzare);
						CustomDialogs.createDialog2Bt(context, 
								message, 
								MessaggioForzareGiacenza, 
								context.getString(R.string.SI),
								context.getString(R.string.NO), 
								(view, dialog) -> confirmForcedArticle(messaggio_tastierinoTemp, p, isFromMenu, clickHandlerResult, view, dialog),
								ClickHandler::dismissOnClick);
											
					} else if (!MyContext.SELECTED_OPERATOR_ID.getForceGiacenzaOperationEnabled()) {
						CustomDialogs.createDialog1Bt(context, p.getDescription() + ": " + context.getResources().getString(R.string.giacenza_non_sufficienete), "", context.getString(R.string.OK),							
								new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View view, Dialog dialog) {
								dialog.dismiss();
							}
						});
					}
					// The forced re-run from confirmForcedArticle passes here, so a confirmed
					// shortage adds the article.
					if (forceonMenu) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rescales the percentage rows right after the selected row and stops at the first
	 * non-discount or value row. Each new amount is multiplier × price / 100 × percentage, negated
	 * for "sconto"; e.g. 3 × 2.00 with "sconto 10%" gives 0.6, stored as -0.6.
	 */
	public final void updateDiscountPrices(List<Order> lOrder, int selectedPos2, double price) {
		int valore_percentuale = 0;
		int count = 1;		
		boolean skipCount = false;
		while (count < lOrder.size()){
			if (lOrder.size() > selectedPos2 + count ){
				
				int subindex = selectedPos2 + count;			

				if (!lOrder.get(subindex).getIsScontoMaggiorazione()) {
					return;
				}
				// la percentuale segue il prefisso "sconto " o "maggiorazione " nella descrizione
				if (lOrder.get(subindex).getDescription().contains("sconto")) {
					skipCount = false;
					valore_percentuale = 7;
				} else if (lOrder.get(subindex).getDescription().contains("maggiorazione")) {
					skipCount = true;
					valore_percentuale = 14;
				}
				if(lOrder.get(subindex).getDescription().contains("sconto valore") || lOrder.get(subindex).getDescription().contains("maggiorazione valore")){
					return;
				}
					
				// Reads the number after the prefix, e.g. "maggiorazione 10,5%" from character 14
				// gives "10.5".
				double valoreParsato = Double.parseDouble(lOrder.get(subindex).getDescription().substring(valore_percentuale).replace("%","").replace(",","."));
				valoreParsato = lOrder.get(selectedPos2).getMultiplier() * price / 100 * valoreParsato;
						
				lOrder.get(subindex).Price = (skipCount == false ? Double.parseDouble("-" + valoreParsato) : valoreParsato); 
			}
			count++;
		}
	}
	
	/**
	 * Scans the last multimult+1 rows from the end, e.g. indices 4, 3 and 2 of five rows for a
	 * bis, and returns true if one of them is a bis (2) or tris (3) row with price 0.
	 */
	public boolean manageBisOrTrisPriceZero(int multimult){
		int index = CassaActivity.getInstance().getOrderList().size() - 1;
		while (index >= (CassaActivity.getInstance().getOrderList().size() - 1) - multimult && index >= 0){
			if (multimult == 2 && CassaActivity.getInstance().getOrderList().get(index).isBis ){
				if ( CassaActivity.getInstance().getOrderList().get(index).Price == 0){
					return true;						
				}
			} else if (multimult == 3 && CassaActivity.getInstance().getOrderList().get(index).isTris ){
				if ( CassaActivity.getInstance().getOrderList().get(index).Price == 0){
					return true;						
				}
			} 
			index -- ;
		}
		return false;
	}
	
	// verifica se tra le ultime righe c'e' un art-bis o art-tris non ancora completato
	public final boolean hasIncompleteBisTris(){
		// Returns true if a bis row is among the last two rows or a tris row among the last three;
		// e.g. [Tris, X, Y] gives true, [Bis, X, Y] gives false. Older rows are scanned but can no
		// longer match.
		int index = CassaActivity.getInstance().getOrderList().size() - 1;
		int count = 0;
		while (!CassaActivity.getInstance().getOrderList().isEmpty() && index >= 0){
			if (CassaActivity.getInstance().getOrderList().get(index).isBis && count < 2){
				return true;					
			} else if (CassaActivity.getInstance().getOrderList().get(index).isTris && count < 3){
				return true;
			}
			index -- ;
			count ++;
		}
		return  false;
	}
	
	/**
	 * Has the OnDismissListener shape so the menu dialog can use it as a method reference.
	 */
	public final void resetMenuDialogFlag(DialogInterface dialog)
	{										
		menuDialogOpen = false;										
	}
	
	/**
	 * Restores the keypad snapshot that clickArticolo had cleared, then re-runs it with the force
	 * flag so the stock check returns true without another dialog, and finally closes the question
	 * dialog.
	 */
	public final void confirmForcedArticle(String input, Plu p, boolean isFromMenu, 
			ClickHandlerResult clickHandlerResult, View v, Dialog dialog){
		inputBuffer = input;		
		clickArticolo(p, isFromMenu, clickHandlerResult, true);
		dialog.dismiss();
	}
	
	/**
	 * Reads "quantity x price" from the keypad text and returns "multiplier_unitprice". "3x1,50"
	 * gives "3.0_1.5". "2x" gives "2.0_0.0", so the row keeps its price. Without an x the price
	 * part is "0.0".
	 */
	public final String formatPriceAndMultiplier(Order orderItem){
	   	String prezzoBase = "";		
		double prezzo = orderItem.Price;
		double multiplier = orderItem.getMultiplier();
		double prezzoTempParsed = 0.00;
		String[] quantita_prezzo_temp;
		
		// Only text with an x after its first character is parsed; otherwise the row's current
		// quantity comes back with price 0.0, so the ok key leaves the row as it is.
		if (inputBuffer != null && !inputBuffer.equals("") && inputBuffer.indexOf("x") > 0){			
			String prezzoTempString = inputBuffer;				
			quantita_prezzo_temp = prezzoTempString.split("x");
			if (quantita_prezzo_temp.length >= 2){					
				String multiplier_temp = quantita_prezzo_temp[0];				
				multiplier_temp = multiplier_temp.replace(",", ".");
				// A leading "0," typed as "0,05" becomes "05" and is read as 5; a typed "0.5" stays.
				if (multiplier_temp.startsWith("0.") && inputBuffer.startsWith("0,")){
					multiplier_temp = multiplier_temp.replace("0.", "");
				}				
				multiplier = Double.parseDouble(multiplier_temp);
				
				prezzoBase = quantita_prezzo_temp[1];		
				prezzoBase = prezzoBase.replace(",", ".");
			
				prezzoTempParsed = Double.parseDouble(prezzoBase);
			}
			else {
				double nuovaQuantita = Double.parseDouble(inputBuffer.replace("x", ""));
				multiplier = nuovaQuantita;
			}					
		}
		return multiplier + "_" + prezzoTempParsed;
	}
	
	/**
	 * Does nothing while DAL.itsHappyHourTimeBeatch() is true. listinoOld stores a list index plus
	 * one, so 0 means none is saved. An article with its own list (isChangeList) switches to it
	 * and saves the current one; e.g. from 0 to 2 saves 1. With the ImpostaAutomaticamenteListino1
	 * option, a later article restores 1 - 1 = 0 and saves 1.
	 */
	public void pluCambiaListino(Plu PluSelectedItemTemp) {
		
		if(DAL.itsHappyHourTimeBeatch())
			return;
		
		int listinoCorrente = CassaActivity.getInstance().getListinoSelected();
		int listinoVecchio = CassaActivity.getInstance().getListinoOld();
		
		//Cambio libero listino
		if(PluSelectedItemTemp.isChangeList > 0 && PluSelectedItemTemp.isChangeList != listinoCorrente) {
			CassaActivity.getInstance().setListinoOld(listinoCorrente + 1);
			CassaActivity.getInstance().setListinoSelected(PluSelectedItemTemp.isChangeList);
			CassaActivity.getInstance().refreshListinoNew();
	     } 
	     else if(DAL.getOptionValueB ("ImpostaAutomaticamenteListino1")
	     && listinoVecchio > 0 
	     && listinoCorrente > 0 
	     && listinoCorrente != listinoVecchio){	    	 
	    	 CassaActivity.getInstance().setListinoSelected(listinoVecchio - 1);
	    	 CassaActivity.getInstance().refreshListinoNew();
	    	 CassaActivity.getInstance().setListinoOld(1);
	     }
	}
	
	/**
	 * From API level 30 (Build.VERSION_CODES.R) the display comes from the context; before that it
	 * comes from the WindowManager's default display.
	 */
	public Display getDisplayFromVersionAndroid(){
		Display display;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			display = context.getDisplay();
		}
		else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
		}
		
		return display;
		
	}

	
	
	/**
	 * The negative button (labelled setInLabel) checks the password against a fixed string,
	 * reporting success with the clicked view or errore true with a message. The positive button
	 * (labelled cancelLabel) only closes, with no callback.
	 */
	public void clickSettings(View v, ClickHandlerResult clickHandlerResult) {	
		
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.password_prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set the password prompt layout as the dialog view
		alertDialogBuilder.setView(promptsView);

		final EditText password = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		alertDialogBuilder.setCancelable(false)
				.setNegativeButton(R.string.setInLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								
								String value = password.getText().toString();

								if(value.equals("0000")) 
								{
								
									clickHandlerResult.onClickResult(false, "", "", null, false, v, null);

								}
								else{
									String messaggioError="PASSWORD NOT CORRECT!!!!";
									clickHandlerResult.onClickResult(true, messaggioError, "", null, false, v, null);

								}
								
							}
						})
				.setPositiveButton(R.string.cancelLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		
	}
	
	/**
	 * A fullscreen dialog lists the description of every price list, and ListiniAdapter also
	 * receives the dialog. Its height is cut to the screen height minus 50 pixels when the screen
	 * is shorter than kp_fullscreen_dialog_h. The callback fires on every dismissal, whatever
	 * closed it.
	 */
	public void  clickListino(final ClickHandlerResult clickHandlerResult)
	{
		final Dialog dialog=new Dialog(context);		//creates a new dialog via the readymade Dialog class.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		//Set the window to have no title.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.keepup_dialog_listino);		//sets the custom view for the dialog
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		


		dialog.findViewById(R.id.main_layout).getBackground().setLevel(5000);
		
		Display display=getDisplayFromVersionAndroid();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		float dialogHeight = context.getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);
		if(screenHeight < dialogHeight){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dialog.findViewById(R.id.main_layout).getLayoutParams();
			params.height = screenHeight - 50; 
			dialog.findViewById(R.id.main_layout).setLayoutParams(params);
		}
			
		List<Listini> listini=DAL.getAllListini();
		List<String> strListini=new ArrayList<>();
		
		
		for(Listini list:listini) {
			strListini.add(list.getDescription());
		}
		final ListView listView =(ListView) dialog.findViewById(R.id.listViewListino);
		
		ListiniAdapter adapter =new ListiniAdapter(context, R.layout.select_dialog_item_bluetext_center, strListini,listView, dialog);
		listView.setAdapter(adapter);
		
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				clickHandlerResult.onClickResult(false, "", "", null, false, null, null);
				
			}
		});
		
		final TextView btClose=(TextView)dialog.findViewById(R.id.btDialogListinoCancel);
		btClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();		//starts the dialog
	}
	
	/**
	 * Shows an alert, fires the callback at once, then blocks by running a nested Looper.loop().
	 * OK posts a message whose handler throws exitSignal, which ends the loop and returns. The
	 * no-argument Handler binds to the calling thread's looper, so this must run on a thread that
	 * has one.
	 */
	public void clickShowAlertMsg(String errore, String messaggio, ClickHandlerResult clickHandlerResult)
	{

		final RuntimeException exitSignal = new RuntimeException();
		final Handler mHandlerExit = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
            	   throw exitSignal;
            }
		};
		
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(errore);
		dialog.setMessage(messaggio);
		dialog.setCancelable(false);
		dialog.setNeutralButton("OK",new DialogInterface.OnClickListener(){

        	public void onClick(DialogInterface arg0, int arg1){
            mHandlerExit.sendMessage(mHandlerExit.obtainMessage() );        	
        	
            arg0.dismiss();

        	}});
        dialog.show();
        
        clickHandlerResult.onClickResult(false, "", "", null, orderChanged, null, null);
        // blocca fino alla pressione di OK: l'eccezione lanciata dall'handler interrompe il loop
        try
        {
          Looper.loop();
        }
        catch(RuntimeException e2)
        {
          // Compared by identity, so only the handler's own exception ends the wait and any other
          // error propagates.
          if (e2 != exitSignal)
            throw e2;
        }
	}
	
	/**
	 * When the screen is shorter than kp_fullscreen_dialog_h, the given layout's height becomes
	 * the screen height minus 50 pixels, e.g. 600 becomes 550. Its layout params must be
	 * FrameLayout.LayoutParams.
	 */
	public final void adjustDialogHeight(Dialog dialog, int mainLayoutResId){
		Display display = getDisplayFromVersionAndroid();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		float dialogHeight = context.getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);
		if(screenHeight < dialogHeight){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dialog.findViewById(mainLayoutResId).getLayoutParams();
			params.height = screenHeight - 50;
			dialog.findViewById(mainLayoutResId).setLayoutParams(params);
		}		
	}
					
	/**
	 * When the search field is on screen, the keyboard is hidden from its window; otherwise
	 * toggleSoftInput flips the keyboard, which can also show it.
	 */
	public void closeKeyboarAndroid()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (searchCustomerEdit != null && searchCustomerEdit.isShown()) {
			inputMethodManager.hideSoftInputFromWindow(searchCustomerEdit.getWindowToken(), 0);
		} else {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		}
	}
	
	/**
	 * Lists customers in a fullscreen dialog with a "Banco" entry (id -1) first and a no-customer
	 * entry (id 0) last, marking the current one. The search field filters the list as the user
	 * types. Tapping a customer returns it through the callback and closes keyboard and dialog;
	 * the close button does not call back.
	 */
	public void createDialogCustomers(final ClickHandlerResult clickHandlerResult)
	{
		final Dialog dialog=new Dialog(context);		//creates a new dialog via the readymade Dialog class.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		//Set the window to have no title.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.keepup_dialog_search_customers);		//sets the custom view for the dialog
		
		Button btDialogClose=(Button)dialog.findViewById(R.id.closeDialog);
		
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.findViewById(R.id.ll_master).getBackground().setLevel(5000);
		
		Display display=getDisplayFromVersionAndroid();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		float dialogHeight = context.getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);
		if(screenHeight < dialogHeight){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dialog.findViewById(R.id.ll_master).getLayoutParams();
			params.height = screenHeight - 50; 
			dialog.findViewById(R.id.ll_master).setLayoutParams(params);
		}
		
		List<TerminalCustomer> AllCustomers = DAL.getCustomersOrdered(0);
		
		
		TerminalCustomer bancoTemp = new TerminalCustomer();
		bancoTemp.Id_Customer = -1;
		bancoTemp.Description = context.getResources().getString( R.string.Banco);
		AllCustomers.add(0,bancoTemp );
		
		TerminalCustomer zerotemp = new TerminalCustomer();
		zerotemp.Id_Customer = 0;
		zerotemp.Description = context.getString( R.string.no_customers_label);
		AllCustomers.add(zerotemp);
		
		// Only the first matching id is marked; a current id of -1 fails the test, so Banco is
		// never shown as selected.
		if (CassaActivity.getInstance().getIdCustomerSelected() > -1) {
			int idCustomer = CassaActivity.getInstance().getIdCustomerSelected();
			for (TerminalCustomer terminalCustomer : AllCustomers) {
				if(terminalCustomer.Id_Customer == idCustomer){
					terminalCustomer.selected = true;
					break;
				}
			}
		}

		customerAdapter = new PagamentiActivity.ArrayAdapterC(
				context,
				R.layout.activity_search_cliente_item,
				AllCustomers);
		customerList = (ListView) dialog.findViewById(R.id.lista_clienti);
		customerList.setAdapter(customerAdapter);
		
		customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				
				// The item is read from the ListView at the tapped position, so after filtering it
				// is the filtered entry.
				TerminalCustomer TerminalCustomerSelected = (TerminalCustomer) getCustomerList(ClickHandler.this ).getItemAtPosition(position);					
					clickHandlerResult.onClickResult(false, "", "", null, false, null, TerminalCustomerSelected);
					closeKeyboarAndroid();
					dialog.dismiss();
	
			}

		});
		

		dialog.show();	
		
		// Each text change passes the whole text to the adapter's filter.
		searchTextWatcher = new TextWatcher(){
			
			public void afterTextChanged(Editable s){
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count){
				
				getCustomerAdapter(ClickHandler.this).getFilter().filter(s);
			}
		};
		searchCustomerEdit = (EditText)dialog.findViewById(R.id.edit_search_customer);
		searchCustomerEdit.addTextChangedListener(searchTextWatcher);

		btDialogClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyboarAndroid();
				dialog.dismiss();
			}
		});
	}
	
}

/*
 * Runs the payment screen for one table. It loads the table's orders and totals, then lets the
 * operator settle them in one of three ways: all at once (direct), split into equal shares (go
 * dutch), or order by order for each customer (analytical). The mode buttons call
 * toggleContentType, which swaps the visible panels and resets the customer and payment-type
 * state. refreshData, checkDiscount and the sync calls reach the server, some on the UI thread and
 * some on worker threads. A payment goes straight out through sendPayment or
 * sendAnalyticalPayment, or is first charged through a card app via App2Pay, whose result callback
 * encodes the receipt and then makes the same call. The order lists, totals and the running
 * instance are static, and the receipt, invoice, mode, payment type, discount and fidelity buttons
 * first call showMeasureDialogs and stop while any weighed or volume order still lacks its
 * measure.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.PosExternal.PoSP17Response;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.database.ChangePaymentAdapter;
import com.custom.android.database.Order;
import com.custom.android.database.OrderExtendedAdapter;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.Converti;
import com.custom.android.utils.ErrorManager;
import com.custom.android.utils.QrcodeManager;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.ui.zxing.CustomFidelityCaptureActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.EditTextHelper;

/**
 * Activity started with the table id under SELECTED_TABLE_ID_PARAM and a serializable order list
 * under ORDER_LIST_PARAM. It ends with RESULT_OK once a payment settles the bill or Home is
 * pressed, and with RESULT_CANCELED from the back button.
 */
public class PaymentActivity extends Activity {

	/**
	 * Table total as last stored by refreshPriceData; getActualPrice copies it into actualPrice.
	 * onCreate assigns it from total while total is still 0.0, so it reads 0.0 until
	 * refreshPriceData runs.
	 */
	public static double initialTotal;
	public static final String TAG = "";
	/**
	 * Set in onCreate to the running screen; the QR and mail buttons use it as the context for
	 * their progress dialogs and toasts.
	 */
	public static PaymentActivity mainInstance;
	public static double actualPrice;
	public static double savedPartialTotal;
	/**
	 * Orders still to be paid, shown in the analytical total list. It is static and replaced on
	 * each onCreate, and the list-click handlers change it in place so both adapters stay bound to
	 * the same objects.
	 */
	public static ArrayList<Order> orderList;
	/**
	 * Orders picked for the current analytical customer. The analytical receipt and invoice send
	 * this list, and completeAnalyticalPayment empties it after each paid customer.
	 */
	public static ArrayList<Order> goToDutchOrderList;
	// Orders that follow a command, kept apart from the lists shown
	public static ArrayList<Order> goToDutchOrderListWTO;
	/**
	 * Milliseconds between lock refreshes in keepTableLocked. That loop wakes every 2000 ms, so a
	 * refresh lands on about the fifth wake-up after the previous one.
	 */
	public static final int LOCK_REFRESH_INTERVAL = 10000;
	/**
	 * Activity result code kept apart from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_PAYMENT_COMMUNICATION_ERROR = -2;
	/**
	 * Static handle on the card-payment bridge, rebuilt by the confirmation handlers from the
	 * payment preferences. When none of their branches applies, it keeps its previous value.
	 */
	public static App2Pay app2Payment;

	public Button buttonGoToDutch;
	public Button buttonAnalytical;
	public Button goToDutchConfirmButton;
	public Button goToDutchBackButton;
	public Button goToDutchPlusButton;
	public Button goToDutchMinusButton;
	public Button typeBackButton;
	public Button customersBackButton;
	public Button analyticalConfirmButton;
	public Button analyticalBackButton;
	public Button customersConfirmButton;
	public Button discountExitButton;
	public Button dematerializedBackButton;
	public Button qrcodeBackButton;
	public RelativeLayout fidelityButton;
	public LinearLayout cashButton;
	public LinearLayout creditButton;
	public LinearLayout creditCardButton;
	public LinearLayout debitCardButton;
	public LinearLayout customPayButton;
	public LinearLayout posExternalButton;
	public LinearLayout posAndroidButton;
	public LinearLayout openQrcodeButton;
	public LinearLayout sendMailButton;
	public LinearLayout printTicketButton;
	public LinearLayout paymentTypeButton;
	public EditText goToDutchEditText;
	public EditText customerSearchEditText;
	public ListView customersListView;
	public ListView partialListView;
	public ListView totalListView;

	// Thread
	public ProgressDialog progressDialog;
	/**
	 * Created anew on the calling thread by each refreshData call, before the sync task starts.
	 */
	public Handler handler;

	/**
	 * Share amounts for go dutch, read at index dutchIndex - 1. It is null until filled and is
	 * reset to null whenever direct mode is drawn.
	 */
	public List<Double> dutchParts;
	public TextView totalTextView;
	/**
	 * Amount of the current analytical selection. Analytical payments send it in place of total,
	 * and completeAnalyticalPayment subtracts it from total.
	 */
	public double partialTotal;
	public TextView customerTextView;
	/**
	 * When non-zero and no discount is applied, direct mode shows it in place of total.
	 * toggleContentType zeroes it when a customer is dropped before any payment.
	 */
	public double pendingTotal;
	public TextView headerLabel;
	public TextView analyticalLabel;
	public TextView subTotalTextView;
	public TextView totalPriceTextView;
	public TextView discountPriceTextView;
	public LinearLayout discountLayout;
	public LinearLayout customerLayout;
	public TextWatcher customerFilterWatcher;
	public Button buttonSF;
	/**
	 * Adapter over the customer list, which ends with an id-0 "no customer" entry;
	 * customerFilterWatcher filters it as the user types.
	 */
	public ArrayAdapterC customerAdapter;
	public Button buttonInvoice;
	public Button buttonBack;
	public Button buttonHome;
	public Button buttonDirect;
	/**
	 * Payment held while the ticket delivery choice is shown; the print, QR and mail buttons send
	 * this object.
	 */
	public TerminalPayment pendingPayment;
	/**
	 * 0 means no table. The receipt button then does nothing, and the invoice button at most shows
	 * its missing-customer toast.
	 */
	public int tableId = 0;
	/**
	 * Set by the selector buttons: 1 cash, 2 credit, 3 credit card, 4 debit card, 5
	 * customPayButton, 6 posExternalButton, 7 posAndroidButton. Types 5 to 7 are all first booked
	 * as amount_cpay.
	 */
	public int paymentType = 0;
	/**
	 * 0 means no customer; the invoice button requires a non-zero value.
	 */
	public int customerId = 0;
	/**
	 * 0 direct, 1 go dutch, 2 analytical; only toggleContentType changes it. Panels 3 to 5 open
	 * over the current mode without changing it. It starts at 1, and onCreate's
	 * toggleContentType(0, false) moves it to 0.
	 */
	public int paymentMode = 1;
	public double total = 0.0;
	public double subTotal = 0.0;
	public double discountAmount = 0.0;
	public String discountDescription = "";
	public String discountLabel = "";
	public String extraDescription = "";
	/**
	 * Scanned loyalty code, or empty; each payment sends it in its Description field.
	 */
	public String fidelityCode = "";
	/**
	 * Customer names longer than this are cut in the list; a 25-character name shows as its first
	 * 18 characters plus "...".
	 */
	public int maxDescriptionLength = 18;
	/**
	 * Number of go dutch shares. Direct mode sets it to 0, and the receipt handler sends it as
	 * goToDutch only when it is above 0.
	 */
	public int dutchCount = 2;
	/**
	 * 1-based number of the customer now paying in go dutch or analytical mode;
	 * completeAnalyticalPayment increments it.
	 */
	public int dutchIndex = 1;
	/**
	 * Whether the go dutch amount shows the whole total (true) or the current share; clicking the
	 * total flips it.
	 */
	public boolean showingTotal = true;
	/**
	 * Count of payments finished on this screen. While it is non-zero, a mode switch with a
	 * customer set reloads from the server instead of restoring originalTotal.
	 */
	public int completedPayments = 0;
	/**
	 * Total before any partial payment; toggleContentType restores it when the customer is cleared
	 * before any payment.
	 */
	public double originalTotal = 0.0;
	/**
	 * True when any order carries a discount or surcharge, or doSconto applied one. It blocks
	 * analytical mode and stops pendingTotal from replacing total.
	 */
	public boolean hasDiscount = false;
	/**
	 * True until a customer is picked after direct or analytical mode is drawn; that first pick
	 * stores partialTotal in savedPartialTotal.
	 */
	public boolean firstCustomerSelection = true;
	/**
	 * Loop condition of keepTableLocked; onDestroy clears it, so the loop exits after at most one
	 * more 2000 ms sleep.
	 */
	public boolean lockThreadRunning = false;
	public AlertDialog alertDialog = null;
	/**
	 * 0 or 1, flipped by toggleNonFiscal and sent as nonFiscale on receipt payments. sendPayment
	 * offers ticket delivery only when it is 0.
	 */
	public int nonFiscal = 0;
	/**
	 * Last number parsed from the discount field by doSconto.
	 */
	public double discountValue = 0.0;
	/**
	 * Set while code rewrites discountEditText so that discountWatcher skips those changes;
	 * without it, each setText from the watcher would re-enter the watcher.
	 */
	public boolean ignoreTextChange = false;
	/**
	 * Outcome of the latest card-app payment; syncReceipt finishes the screen only when it is
	 * true.
	 */
	public boolean paymentOK = false;
	public boolean paymentStarted = false;
	/**
	 * True from startQrcode until showQrcode runs; back presses are ignored meanwhile.
	 */
	public boolean qrcodeLoading = false;
	/**
	 * Dialog of order changes opened by a long click in the total list; its buttons dismiss it
	 * through this field.
	 */
	public AlertDialog changesDialog = null;
	/**
	 * Maximum of the refreshData progress bar: 3 for modes 1 and 5, otherwise 2. The QR and mail
	 * progress dialogs reuse whatever value it last had.
	 */
	public int progressMax = 1;
	/**
	 * Routes free typing in the discount field through the keypad logic. Each edit is undone to
	 * the previous text and replayed through clickTastierino, so the field keeps the
	 * formatValueRecharge shape. A drop in length counts as one backspace; otherwise the typed
	 * character is appended, unless the previous text already has 10 or more characters. For
	 * example, with "0,05" showing and 3 typed, the text is reset to "0,05" and
	 * clickTastierino("3") writes "0,53".
	 */
	public TextWatcher discountWatcher = new TextWatcher() {
		int previousLength;
		boolean deleting;
		// Taken in beforeTextChanged, even while ignoring, so afterTextChanged can put back the
		// text as it was just before the edit.
		String previousText = null;
		// Character inserted at the start of the edit, or empty when the edit inserted nothing
		// there, such as a pure deletion.
		String typedChar = "";

		@Override
		public void afterTextChanged(Editable arg0) {
			// The nested setText calls below re-enter this watcher; the flag makes those passes
			// only log.
			if (!ignoreTextChange) {
				// Deletion is judged by length alone, so replacing a selection with shorter text
				// is also handled as a single backspace.
				deleting = previousLength > arg0.length();
				if (deleting) {
					ignoreTextChange = true;
					((EditText) findViewById(R.id.discountEditText)).setText(previousText);
					clickTastierino("m");
					ignoreTextChange = false;
				} else if (!typedChar.equals("")) {
					ignoreTextChange = true;
					EditText discountEditText = (EditText) findViewById(R.id.discountEditText);
					discountEditText.setText(previousText);
					// Appending stops at 10 characters; in that case the edit is dropped and the
					// cursor is placed one before the end.
					if (previousText.length() < 10) {
						clickTastierino(typedChar);
					} else {
						discountEditText.setSelection(previousText.length() - 1);
					}
					ignoreTextChange = false;
				}
			} else {
				Log.d("TextWatcher", "ign3 " + arg0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Recorded before the ignore check, so the snapshot always matches the text just
			// before the latest change, nested ones included.
			previousLength = s.length();
			previousText = String.valueOf(s);
			if (ignoreTextChange) {
				return;
			}
			Log.d("TextWatcher", "ign1");
			// Cleared on each user edit, so an edit that inserts nothing leaves typedChar empty
			// and afterTextChanged appends nothing.
			typedChar = "";
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (ignoreTextChange) {
				return;
			}
			Log.d("TextWatcher", "ign2");
			// start is where the change begins, which for an insertion is where the new character
			// sits. "0,05" becoming "0,053" has start 4, so typedChar is "3".
			if (s.length() > start) {
				typedChar = String.valueOf(s.charAt(start));
			}
		}
	};
	/**
	 * Open measure dialogs keyed by their order's index in orderList, the same key stored in their
	 * buttons' tags. It is rebuilt by each showMeasureDialogs call that finds unmeasured orders.
	 */
	public HashMap<Integer, AlertDialog> measureDialogs = null;

	/**
	 * A loyalty code is valid only when it has 12 or 13 characters and all of them are digits;
	 * Character.isDigit also accepts non-ASCII digits. "123456789012" passes, while null and
	 * "12345678901X" fail.
	 */
	public static boolean isValidFidelityCode(String code) {
		if (code != null && (code.length() == 13 || code.length() == 12)) {
			for (int i = 0; i < code.length(); i++) {
				if (!Character.isDigit(code.charAt(i)))
					return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Hands the clicked discount field to EditTextHelper.prepareInput; the view must be an
	 * EditText or the cast throws ClassCastException.
	 */
	public static void onDiscountFieldClick(View v) {
		EditTextHelper.prepareInput((EditText) v);
	}

	/**
	 * Copies initialTotal into actualPrice and returns it, so reading the price also overwrites
	 * actualPrice.
	 */
	public static double getActualPrice() {
		return actualPrice = initialTotal;
	}

	public static PaymentActivity getMainInstance() {
		return mainInstance;
	}

	/**
	 * Returns the live static list itself, so a caller's changes show up in the analytical total
	 * list.
	 */
	public static ArrayList<Order> getOrderList() {
		return orderList;
	}

	/**
	 * Rounds to the given number of decimals by scaling with a power of ten and using Math.round,
	 * which rounds halves toward positive infinity. round(7.126, 2) scales to 712.6, rounds to
	 * 713, and divides back to 7.13. Negative places throw IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Closes one analytical customer. It counts the payment, empties the partial list, subtracts
	 * partialTotal from total rounded to cents, and finishes with RESULT_OK once nothing is left
	 * to pay. Otherwise it moves on to the next customer and redraws the analytical panel. With
	 * total 50.00 and partialTotal 20.00, 30.00 remains and dutchIndex goes from 1 to 2, which the
	 * header then shows.
	 */
	public final void completeAnalyticalPayment() {
		completedPayments++;
		goToDutchOrderList.clear();
		((OrderExtendedAdapter) partialListView.getAdapter()).notifyDataSetChanged();
		// Rounding keeps floating-point residue out of the test below; for example, 0.30 - 0.10 is
		// 0.19999999999999998 as a double and rounds to 0.20.
		total = round(total - partialTotal, 2);
		if (total <= 0.0) {
			setResult(RESULT_OK);
			finish();
		}
		dutchIndex++;
		// Mode 2 is always redrawn while it is current, so the header picks up the new dutchIndex.
		// Because the mode does not change, the payment type also goes back to cash and its
		// selector is re-enabled.
		toggleContentType(2, false);
		if (orderList.size() == 0) {
			for (int k = goToDutchOrderList.size() - 1; k >= 0; k--) {
				if (goToDutchOrderList.get(k).getIsFollowCommand()) {
					goToDutchOrderListWTO.add(goToDutchOrderList.get(k));
					goToDutchOrderList.remove(k);
					k++;
				}
			}
		}
	}

	/**
	 * Flips nonFiscal between 0 and 1 and relabels the receipt button to match; the receipt
	 * button's long click reaches it when the operator may do proforma operations.
	 */
	public final void toggleNonFiscal() {
		if (nonFiscal == 0) {
			nonFiscal = 1;
			buttonSF.setText(getResources().getString(R.string.payment_btnonsf));
		} else {
			nonFiscal = 0;
			buttonSF.setText(getResources().getString(R.string.payment_btsf));
		}
	}

	/**
	 * Moves every order to the partial list, but only when all of them follow a command. A single
	 * other order leaves both lists untouched, and an empty list changes nothing.
	 */
	public final void moveFollowOrdersToPartial() {
		for (int i = 0; i < orderList.size(); i++) {
			if (!orderList.get(i).getIsFollowCommand()) {
				return;
			}
		}
		goToDutchOrderList.addAll(orderList);
		orderList.clear();
	}

	/**
	 * Mirror of moveFollowOrdersToPartial: moves the whole partial list back only when every order
	 * in it follows a command.
	 */
	public final void moveFollowOrdersToTotal() {
		for (int i = 0; i < goToDutchOrderList.size(); i++) {
			if (!goToDutchOrderList.get(i).getIsFollowCommand()) {
				return;
			}
		}
		orderList.addAll(goToDutchOrderList);
		goToDutchOrderList.clear();
	}

	/**
	 * Asks the weight or volume of the orders that still miss it.
	 *
	 * @return true if at least one dialog was shown
	 */
	public final boolean showMeasureDialogs() {
		// Callers go on only when this returns false, so any order with a positive tipoMisura and
		// a valoreMisura of 0 or less blocks them. Postponing sets valoreMisura to -1, which still
		// counts as missing, so the dialogs return on the next guarded action.
		boolean shown = false;
		if (getUnmeasuredOrders().size() > 0) {
			// Replaced on each call. One non-cancelable dialog per unmeasured order opens at once,
			// and the dialogs stack over each other.
			measureDialogs = new HashMap<>();
			for (Map.Entry<Integer, Order> entry : getUnmeasuredOrders().entrySet()) {
				Integer key = entry.getKey();
				Order order = entry.getValue();
				LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_peso_volume, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// tipoMisura 2 switches the prompt and field name to volume; any other positive
				// value keeps the layout's own texts.
				if (order.tipoMisura == 2) {
					((TextView) dialogView.findViewById(R.id.dialog_info_peso_volume))
							.setText(R.string.indica_volume_prezzo_articolo);
					((TextView) dialogView.findViewById(R.id.dialog_peso_volume)).setText(R.string.volume);
				}
				((TextView) dialogView.findViewById(R.id.dialog_nome_articolo)).setText(order.getDescription());
				EditText valueEditText = (EditText) dialogView.findViewById(R.id.dialog_peso_volume_edit);
				Button confirmButton = (Button) dialogView.findViewById(R.id.dialog_bottone_conferma);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input sets valoreMisura to -1 and leaves the dialog open. Any
						// other input must be a whole number, because Long.parseLong throws
						// NumberFormatException on text such as "1,5".
						String value = String.valueOf(valueEditText.getText());
						if (!value.equals("")) {
							order.valoreMisura = Long.parseLong(value);
							// Sends the measure to the server, then reloads the table's orders
							// into orderList; a 0 result from the reload refreshes total, subtotal
							// and discount from the server.
							NETCommunication.editWPrice(order, tableId);
							if (NETCommunication.getTableDeskOrders(tableId, orderList) == 0) {
								refreshPriceData();
							}
							((TextView) findViewById(R.id.payment_txtpp))
									.setText(getResources().getString(R.string.total_label));
							((TextView) findViewById(R.id.payment_textViewTotal_label))
									.setText(getResources().getString(R.string.total_label));
							((TextView) findViewById(R.id.total_label))
									.setText(getResources().getString(R.string.total_label));
							((TextView) findViewById(R.id.sub_total_labelNoDisc))
									.setText(getResources().getString(R.string.subTotTitle));
							// The tag holds this order's map key, set below, so the handler closes
							// its own dialog.
							measureDialogs.get((Integer) v.getTag()).cancel();
							return;
						}
						order.valoreMisura = -1L;
					}
				});
				confirmButton.setTag(key);
				Button postponeButton = (Button) dialogView.findViewById(R.id.dialog_bottone_posticipa);
				postponeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Postponing marks the measure as -1, which getUnmeasuredOrders still
						// counts as missing, and switches the labels to partial wording.
						order.valoreMisura = -1L;
						((TextView) findViewById(R.id.payment_txtpp))
								.setText(getResources().getString(R.string.partialtotal_label));
						((TextView) findViewById(R.id.payment_textViewTotal_label))
								.setText(getResources().getString(R.string.partialtotal_label));
						((TextView) findViewById(R.id.total_label))
								.setText(getResources().getString(R.string.partialtotal_label));
						((TextView) findViewById(R.id.sub_total_labelNoDisc))
								.setText(getResources().getString(R.string.subTotTitle) + " PARZIALE");
						measureDialogs.get((Integer) v.getTag()).cancel();
					}
				});
				postponeButton.setTag(key);
				builder.setView(dialogView);
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				// ADJUST_RESIZE makes the dialog window resize rather than be covered when the
				// soft keyboard opens for the value field.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				dialog.show();
				measureDialogs.put(key, dialog);
			}
			shown = true;
		}
		return shown;
	}

	public final void clearPendingPayment() {
		pendingPayment = null;
	}

	/**
	 * Leaves the QR view and shows the direct panel again; the QR back button calls it before
	 * finishing or moving on to the next analytical customer.
	 */
	public final void hideQrcodeContainer() {
		LinearLayout qrcode_view = (LinearLayout) findViewById(R.id.dematerialized_container_qrcode);
		LinearLayout direct_view = (LinearLayout) findViewById(R.id.cont_direct);
		qrcode_view.setVisibility(View.GONE);
		direct_view.setVisibility(View.VISIBLE);
	}

	public final void hideDematerializedChoice() {
		LinearLayout choice_view = (LinearLayout) findViewById(R.id.dematerialized_choice_view);
		((LinearLayout) findViewById(R.id.cont_direct)).setVisibility(View.VISIBLE);
		choice_view.setVisibility(View.GONE);
	}

	/**
	 * An isCredito of 1 forces payment type 2 (credit) and locks the type selector; any other
	 * value unlocks it and falls back to cash. Both paths call updatePaymentType(true), which
	 * redraws the current mode through refreshModeView.
	 */
	public final void applyCustomerCredit(int isCredito) {
		if (isCredito == 1) {
			paymentTypeButton.setEnabled(false);
			paymentType = 2;
			updatePaymentType(true);
		} else {
			paymentTypeButton.setEnabled(true);
			paymentType = 1;
			updatePaymentType(true);
		}
	}

	/**
	 * Leaves the customer panel by redrawing the current mode, then clears the search text and the
	 * filter so the next opening lists every customer.
	 */
	public final void closeCustomers() {
		refreshModeView();
		customerSearchEditText.setText("");
		customerAdapter.getFilter().filter("");
		if (customerSearchEditText != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(customerSearchEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Redraws the panel for paymentMode. Go dutch and analytical use their own lighter redraws;
	 * any other mode goes through toggleContentType(mode, true). Panels 3 to 5 never set
	 * paymentMode, so this is how they return to the mode beneath them.
	 */
	public final void refreshModeView() {
		int mode = paymentMode;
		if (mode != 1) {
			if (mode == 2) {
				showAnalyticalView(false);
			} else {
				toggleContentType(mode, true);
			}
		} else {
			showGoToDutchView();
		}
	}

	public final TerminalPayment getPendingPayment() {
		return pendingPayment;
	}

	public final String getFidelityCode() {
		return fidelityCode;
	}

	/**
	 * Collects orders that have a measure type (tipoMisura > 0) but no positive value, keyed by
	 * their index in orderList. The map is new on each call, so its keys go stale if orderList
	 * changes afterwards.
	 */
	public final HashMap<Integer, Order> getUnmeasuredOrders() {
		HashMap<Integer, Order> unmeasured = new HashMap<>();
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).tipoMisura > 0 && orderList.get(i).valoreMisura <= 0L) {
				unmeasured.put(i, orderList.get(i));
			}
		}
		return unmeasured;
	}

	/**
	 * With nothing focused, a new unattached View supplies the token, which is null; any exception
	 * from the keyboard service is swallowed.
	 */
	public final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = getCurrentFocus();
			imm.hideSoftInputFromWindow((currentFocus == null ? new View(this) : currentFocus).getWindowToken(), 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * Runs on the UI thread. It hides the spinner, shows the QR code and its back button, and
	 * clears qrcodeLoading so back presses work again.
	 */
	public final void showQrcode(Bitmap qrimg) {
		findViewById(R.id.pbDema).setVisibility(View.GONE);
		findViewById(R.id.back_btn_from_dematerialized_qrcode_view).setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) findViewById(R.id.dematerialize_qrcode);
		iv.setImageBitmap(qrimg);
		iv.setVisibility(View.VISIBLE);
		qrcodeLoading = false;
	}

	/**
	 * Builds the bitmap on the worker thread started by startQrcode, passing 1200 as the size
	 * argument. It then posts showQrcode to the UI thread, since views may only be touched there.
	 */
	public final void generateQrcode(String QR_barcode) {
		Bitmap qrimg = QrcodeManager.getQrcodeAsBitmap(QR_barcode, 1200);
		runOnUiThread(() -> showQrcode(qrimg));
	}

	/**
	 * Sets only the customer id and label; unlike setCurrentCustomer, it neither applies the
	 * credit flag nor reloads data.
	 */
	public final void selectCustomer(int position, List<TerminalCustomer> list) {
		customerId = list.get(position).Id_Customer;
		customerTextView.setText(list.get(position).Description);
	}

	/**
	 * Shows or hides the subtotal, discount and total rows and the discount button together. Go
	 * dutch and analytical modes hide them; direct mode and the discount panel show them.
	 */
	public final void hideDiscountViews(boolean hide) {
		if (hide) {
			findViewById(R.id.subtLayout).setVisibility(View.GONE);
			findViewById(R.id.disctLayout).setVisibility(View.GONE);
			findViewById(R.id.totalLayout).setVisibility(View.GONE);
			findViewById(R.id.discountLabel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.subtLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.disctLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.totalLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.discountLabel).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the panel of the given mode: 0 direct, 1 go dutch, 2 analytical,
	 * 3 payment type, 4 customers, 5 discount.
	 */
	public final void toggleContentType(int mode, boolean force) {
		// Called with 0 to 2, it switches the payment mode. Called with 3 to 5, it opens a panel
		// over the current mode and leaves paymentMode unchanged.
		int currentMode = paymentMode;
		int retrieveData;
		// A real switch between two of the modes 0 to 2 drops the customer. If a customer was set
		// and nothing has been paid yet, total goes back to originalTotal. If payments were
		// already made, data is reloaded at the end through refreshData(3).
		if (currentMode != mode && mode != 4 && mode != 3 && currentMode != 4 && currentMode != 3 && mode != 5) {
			if (customerId != 0) {
				if (completedPayments != 0) {
					retrieveData = 1;
				} else {
					// The assignment sits inside the test: total is restored first, and
					// pendingTotal is cleared only when the restored total is not negative.
					if ((total = originalTotal) >= 0.0) {
						pendingTotal = 0.0;
					}
					retrieveData = 0;
				}
			} else {
				retrieveData = 0;
			}
			// resetCustomer reaches updatePaymentType(true) through setCurrentCustomer and
			// applyCustomerCredit, so the still-current mode is redrawn before this method goes
			// on.
			resetCustomer();
		} else {
			// Opening or closing a panel, or reselecting the same mode, while in analytical mode
			// resets the payment type to cash and re-enables its selector.
			if (currentMode == 2) {
				paymentTypeButton.setEnabled(true);
				resetPaymentType();
			}
			retrieveData = 0;
		}
		int newMode = paymentMode;
		// Redraws when the mode changes, when forced, or whenever analytical mode is current; a
		// repeat of another mode without force leaves the screen as it is.
		if (newMode != mode || force || newMode == 2) {
			// Every mode button goes back to its idle look and every panel is hidden. The branch
			// below then highlights and shows only what the chosen mode needs.
			buttonDirect.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			buttonDirect.setTextColor(getResources().getColor(R.color.customBlue));

			buttonGoToDutch.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			buttonGoToDutch.setTextColor(getResources().getColor(R.color.customBlue));

			buttonAnalytical.setBackground(getResources().getDrawable(R.drawable.action_button_1));
			buttonAnalytical.setTextColor(getResources().getColor(R.color.customBlue));

			((LinearLayout) findViewById(R.id.cont_direct)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_gotodutch1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_analytical)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_header)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_type)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_customers)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_discount)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cont_selectDiscount)).setVisibility(View.GONE);

			// Direct mode drops any go dutch split (no parts, index 1, count 0) and shows the full
			// amount together with the subtotal.
			if (mode == 0) {
				firstCustomerSelection = true;
				paymentMode = 0;
				dutchParts = null;
				dutchIndex = 1;
				dutchCount = 0;
				hideDiscountViews(false);
				buttonDirect.setBackground(getResources().getDrawable(R.drawable.action_button_border_2));
				buttonDirect.setTextColor(Color.WHITE);
				((LinearLayout) findViewById(R.id.cont_direct)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.cont_header)).setVisibility(View.VISIBLE);
				headerLabel.setVisibility(View.INVISIBLE);
				double pending = pendingTotal;
				// A non-zero pendingTotal replaces total unless a discount is in place; setTotal
				// and the total label below then show the same value.
				if (pending != 0.0 && !hasDiscount) {
					total = pending;
				}
				setTotal(total);
				subTotalTextView.setText(String.format("%.2f", subTotal).concat(" €"));
				totalPriceTextView.setText(String.format("%.2f", total).concat(" €"));
				((TextView) findViewById(R.id.payment_textViewTotal_label))
						.setText(getResources().getString(R.string.total_label));
			} else if (mode == 1) {
				paymentMode = 1;
				buttonGoToDutch.setBackground(getResources().getDrawable(R.drawable.action_button_border_2));
				buttonGoToDutch.setTextColor(Color.WHITE);
				((LinearLayout) findViewById(R.id.cont_gotodutch1)).setVisibility(View.VISIBLE);
				hideDiscountViews(true);
				((TextView) findViewById(R.id.payment_textViewTotal_label))
						.setText(getResources().getString(R.string.partialtotal_label));
			} else if (mode == 2) {
				// Analytical mode shows which customer is paying: the header and the list title
				// each end with dutchIndex, for example 2 for the second customer.
				firstCustomerSelection = true;
				paymentMode = 2;
				hideDiscountViews(true);
				buttonAnalytical.setBackground(getResources().getDrawable(R.drawable.action_button_border_2));
				buttonAnalytical.setTextColor(Color.WHITE);
				((LinearLayout) findViewById(R.id.cont_analytical)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.cont_header)).setVisibility(View.VISIBLE);
				headerLabel.setVisibility(View.VISIBLE);
				headerLabel.setText(getResources().getString(R.string.customers_maiu) + " " + dutchIndex);
				analyticalLabel.setText(getResources().getString(R.string.payment_goto_cust) + " " + dutchIndex);
			} else if (mode == 3) {
				((LinearLayout) findViewById(R.id.cont_type)).setVisibility(View.VISIBLE);
			} else if (mode == 4) {
				((LinearLayout) findViewById(R.id.cont_customers)).setVisibility(View.VISIBLE);
			} else if (mode == 5) {
				((LinearLayout) findViewById(R.id.cont_discount)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.cont_selectDiscount)).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.discountEditText)).requestFocus();
				hideDiscountViews(false);
				// When none of the other three discount types is selected, the amount discount
				// (discount_Abbuono, type 2 in doSconto) is selected as the default.
				if (!findViewById(R.id.discount_Sconto).isSelected()
						&& !findViewById(R.id.discount_MaggPerc).isSelected()
						&& !findViewById(R.id.discount_MaggValore).isSelected()) {
					findViewById(R.id.discount_Abbuono).setSelected(true);
				}
			}
		}
		// While any weighed or volume order lacks its measure, the labels read as partial,
		// whatever mode was just drawn.
		if (getUnmeasuredOrders().size() > 0) {
			((TextView) findViewById(R.id.payment_txtpp))
					.setText(getResources().getString(R.string.partialtotal_label));
			((TextView) findViewById(R.id.payment_textViewTotal_label))
					.setText(getResources().getString(R.string.partialtotal_label));
			((TextView) findViewById(R.id.total_label))
					.setText(getResources().getString(R.string.partialtotal_label));
			((TextView) findViewById(R.id.sub_total_labelNoDisc))
					.setText(getResources().getString(R.string.subTotTitle) + " PARZIALE");
		}
		// Runs after the reset and redraw, and only for a mode switch made with a customer set
		// after at least one completed payment.
		if (retrieveData != 0) {
			refreshData(3);
		}
	}

	/**
	 * Lighter redraw used by refreshModeView. It highlights the analytical button and shows the
	 * direct panel and header with partialTotal as the amount; reset also drops the customer.
	 */
	public final void showAnalyticalView(boolean reset) {
		if (reset) {
			resetCustomer();
		}
		buttonAnalytical.setBackground(getResources().getDrawable(R.drawable.action_button_border_2));
		buttonAnalytical.setTextColor(Color.WHITE);
		((LinearLayout) findViewById(R.id.cont_direct)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.cont_header)).setVisibility(View.VISIBLE);
		headerLabel.setVisibility(View.VISIBLE);
		setTotal(partialTotal);
	}

	/**
	 * Shows the direct panel with the number of shares in the header. When dutchParts has an entry
	 * for dutchIndex, it shows that customer's share: index 1 reads dutchParts.get(0). With
	 * dutchParts null, the amount shown stays as it was.
	 */
	public final void showGoToDutchView() {
		buttonGoToDutch.setBackground(getResources().getDrawable(R.drawable.action_button_border_2));
		buttonGoToDutch.setTextColor(Color.WHITE);
		((LinearLayout) findViewById(R.id.cont_direct)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.cont_header)).setVisibility(View.VISIBLE);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(getResources().getString(R.string.customers_maiu) + ": " + dutchCount);
		List<Double> parts = dutchParts;
		if (parts != null && parts.size() >= 0 && dutchIndex <= dutchParts.size()) {
			((TextView) findViewById(R.id.payment_textViewTotal_label))
					.setText(getResources().getString(R.string.partialtotal_label));
			setTotal(dutchParts.get(dutchIndex - 1));
		}
	}

	/**
	 * Shows a spinner in the QR panel and starts a worker thread that renders the given text as a
	 * QR bitmap. It also switches from the choice view to the QR view. qrcodeLoading blocks the
	 * back button until showQrcode runs.
	 */
	public final void startQrcode(String QR_barcode) {
		qrcodeLoading = true;
		findViewById(R.id.pbDema).setVisibility(View.VISIBLE);
		findViewById(R.id.dematerialize_qrcode).setVisibility(View.GONE);
		findViewById(R.id.back_btn_from_dematerialized_qrcode_view).setVisibility(View.GONE);
		LinearLayout choice_view = (LinearLayout) findViewById(R.id.dematerialized_choice_view);
		LinearLayout qrcode_view = (LinearLayout) findViewById(R.id.dematerialized_container_qrcode);
		new Thread(() -> generateQrcode(QR_barcode)).start();
		choice_view.setVisibility(View.GONE);
		qrcode_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the direct panel and header with the delivery choice and empties the mail field.
	 * The pendingPayment set by the caller then waits for the print, QR or mail button.
	 */
	public final void showDematerializedChoice() {
		LinearLayout choice_view = (LinearLayout) findViewById(R.id.dematerialized_choice_view);
		LinearLayout direct_view = (LinearLayout) findViewById(R.id.cont_direct);
		LinearLayout header_view = (LinearLayout) findViewById(R.id.cont_header);
		((EditText) findViewById(R.id.dematerialized_email_edittext)).setText("");
		direct_view.setVisibility(View.GONE);
		header_view.setVisibility(View.GONE);
		choice_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Keypad entry for the discount field: "m" deletes the last character, "x" clears the field,
	 * and any other key is appended. The result goes through formatValueRecharge and the cursor
	 * moves to the end. For example, "0,05" with key 3 becomes "0,053" and is formatted to "0,53";
	 * a backspace on "0,53" gives "0,5", formatted to "0,05".
	 */
	public void clickTastierino(String k) {
		String v = ((EditText) findViewById(R.id.discountEditText)).getText().toString();
		if (k.equals("m")) {
			// A backspace on an empty field changes nothing, because there is no last character to
			// remove.
			if (!v.equals("")) {
				v = formatValueRecharge(v.substring(0, v.length() - 1));
				((EditText) findViewById(R.id.discountEditText)).setText(v);
			}
		} else if (k.equals("x")) {
			((EditText) findViewById(R.id.discountEditText)).setText("");
		} else {
			v = formatValueRecharge(v + k);
			((EditText) findViewById(R.id.discountEditText)).setText(v);
		}
		EditText discountEditText = (EditText) findViewById(R.id.discountEditText);
		discountEditText.requestFocus();
		discountEditText.setCursorVisible(true);
		discountEditText.setSelection(discountEditText.getText().toString().length());
	}

	public final void close() {
		finish();
	}

	/**
	 * Shows a modal horizontal progress dialog and runs PaymentSyncTask with the given mode on a
	 * new thread. The no-argument Handler needs a looper on the calling thread, which the UI
	 * thread has. Callers use mode 0 to confirm go dutch, 1 for a customer picked outside direct
	 * mode or an analytical confirm, 2 for a customer picked in direct mode, 3 after a mode switch
	 * with payments done, and 5 from onCreate.
	 */
	public final void refreshData(int mode) {
		handler = new Handler();
		ProgressDialog dialog = progressDialog = new ProgressDialog(this);
		progressMax = 2;
		if (mode == 1 || mode == 5) {
			progressMax = 3;
		}
		dialog.setTitle("");
		progressDialog.setMessage(getString(R.string.paymentRetrieveData));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(progressMax);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new PaymentSyncTask(this, mode)).start();
	}

	/**
	 * Applies the number in the discount field as the selected discount type. checkDiscount
	 * validates it on the server, and an "OK" answer returns the new total in amount_cash. Apart
	 * from the early returns below, the method ends by showing the direct panel again.
	 */
	public void doSconto(View view) {
		int[] result = new int[1];
		EditText discountEditText = (EditText) findViewById(R.id.discountEditText);
		TextView lbl_discount = (TextView) findViewById(R.id.disc_price);
		TextView lbl_total = (TextView) findViewById(R.id.total_price);
		if (discountEditText.getText().toString().length() > 0) {
			// Decimal separator forced to a dot
			String value = discountEditText.getText().toString().replace(",", ".");
			TerminalPayment tP = new TerminalPayment();

			// Discount type: 1 percent discount, 2 amount discount, 3 percent surcharge, 4 amount surcharge
			if (findViewById(R.id.discount_Sconto).isSelected()) {
				// In this request nonFiscale carries the discount type, not the fiscal flag; with
				// no type selected, the field is left untouched.
				tP.nonFiscale = 1;
			} else if (findViewById(R.id.discount_Abbuono).isSelected()) {
				tP.nonFiscale = 2;
			} else if (findViewById(R.id.discount_MaggPerc).isSelected()) {
				tP.nonFiscale = 3;
			} else if (findViewById(R.id.discount_MaggValore).isSelected()) {
				tP.nonFiscale = 4;
			}

			discountValue = Double.parseDouble(value);

			// An amount surcharge larger than the subtotal is refused locally, and the discount
			// panel stays open because the method returns before toggleContentType.
			if (discountValue > subTotal && tP.nonFiscale == 4) {
				String description = getString(R.string.ultima_riga_non_valida);
				Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
				return;
			}

			tP.resultPrice = discountValue;
			tP.Id_Table = tableId;
			tP.Id_Customer = customerId;

			// The current total goes into the amount field of the selected payment type, as in the
			// real payment requests.
			if (paymentType == 1) {
				tP.amount_cash = total;
			} else if (paymentType == 2) {
				// Credit is refused when getVersioneCorrispettivi is above 6 and
				// isSameDepartmentTypeForCredit fails for the orders; the panel then stays open.
				if (DAL.getVersioneCorrispettivi() > 6 && !DAL.isSameDepartmentTypeForCredit(orderList)) {
					Toast.makeText(this, getString(R.string.error_goods_services), Toast.LENGTH_LONG).show();
					return;
				}
				tP.amount_credit = total;
			} else if (paymentType == 3) {
				tP.amount_creditcard = total;
			} else if (paymentType == 4) {
				tP.amount_debit = total;
			} else if (paymentType == 5) {
				tP.amount_cpay = total;
			}

			// The server validates the discount
			TerminalPayment checked = NETCommunication.checkDiscount(tP, result);
			// A null answer shows a modal communication error and leaves total as it was.
			if (checked != null) {
				// On success the returned amount_cash becomes the new total. The discount label
				// shows the typed value with the sign and unit of its type, so type 3 with "5.00"
				// reads "+ 5.00 %".
				if (checked.Description.equals("OK")) {
					hasDiscount = true;
					total = checked.amount_cash;
					setTotal(total);
					lbl_total.setText(String.format("%.2f", total).concat(" €"));
					switch (tP.nonFiscale) {
					case 1:
						lbl_discount.setText("- " + value + " %");
						break;
					case 2:
						lbl_discount.setText("- " + value + " " + getString(R.string.valuta));
						break;
					case 3:
						lbl_discount.setText("+ " + value + " %");
						break;
					case 4:
						lbl_discount.setText("+ " + value + " " + getString(R.string.valuta));
						break;
					default:
						break;
					}
				} else {
					String description;
					// Known refusal codes map to their own messages. "discount_removed" instead
					// resets the label, takes the returned total and recomputes hasDiscount from
					// the orders still flagged, without a toast.
					if (checked.Description.equals("ValoreMaggioreImporto")) {
						description = getString(R.string.importo_sconto_troppo_elevato);
					} else if (checked.Description.equals("UltimaRigaNonValida")) {
						description = getString(R.string.ultima_riga_non_valida);
					} else if (checked.Description.equals("ScontoNonValido")) {
						description = getString(R.string.sconto_non_valido);
					} else if (checked.Description.equals("Operazione non eseguibile")) {
						description = getString(R.string.ultima_riga_non_valida);
					} else if (checked.Description.equals("discount_removed")) {
						lbl_discount.setText("+ 0,00 " + getString(R.string.valuta));
						total = checked.amount_cash;
						setTotal(total);
						lbl_total.setText(String.format("%.2f", total).concat(" €"));
						hasDiscount = false;
						if (orderList != null) {
							for (int i = 0; i < orderList.size(); i++) {
								if (orderList.get(i).getIsScontoMaggiorazione()) {
									hasDiscount = true;
									break;
								}
							}
						}
						description = "";
					} else {
						description = getString(R.string.errore_generico);
					}
					if (!checked.Description.equals("discount_removed")) {
						Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				String msg = getString(R.string.paymentErrorCommunication) + "\n"
						+ getString(R.string.error_connect) + "\n"
						+ getString(R.string.discount_not_possible);
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.confirmDialogTitle)
						.setMessage(msg)
						.setCancelable(false)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		}
		toggleContentType(0, true);
	}

	/**
	 * Keeps the table locked on the server while the payment is running.
	 */
	public final void keepTableLocked() {
		// Blocks until lockThreadRunning turns false, so it has to run on its own thread. It locks
		// once right away, then wakes every 2000 ms and resends the lock once at least
		// LOCK_REFRESH_INTERVAL has passed. Starting at t = 0, it wakes at 2, 4, 6, 8 and 10 s and
		// refreshes at 10 s.
		long lastSyncLockTimer = System.currentTimeMillis();
		NETCommunication.syncLockTable(tableId, 2);
		while (lockThreadRunning) {
			try {
				// An interrupt only cuts the sleep short; the loop goes on until the flag is
				// cleared.
				Thread.sleep(2000L);
			} catch (InterruptedException ex) {
			}
			long currentTime = System.currentTimeMillis();
			// The flag is checked again after the sleep, so no lock is sent once onDestroy has
			// cleared it.
			if (lockThreadRunning && currentTime - lastSyncLockTimer >= LOCK_REFRESH_INTERVAL) {
				NETCommunication.syncLockTable(tableId, 2);
				lastSyncLockTimer = currentTime;
			}
		}
	}

	/**
	 * Sends the payment, or asks first how to deliver the ticket when the
	 * dematerialized ticket option is active.
	 */
	public final void sendPayment(TerminalPayment terminalPayment_param) {
		// Offers the delivery choice only for a payment that is not split (goToDutch below 1),
		// with the option on and nonFiscale 0; the chosen button later sends pendingPayment
		// itself. Otherwise the payment is synced with type 0, and the screen finishes with
		// RESULT_OK when the callback runs.
		boolean dematerialize = DAL.getOptionValueB("dematerialized_ticket");
		if (terminalPayment_param.goToDutch < 1 && dematerialize && terminalPayment_param.nonFiscale == 0) {
			pendingPayment = terminalPayment_param;
			showDematerializedChoice();
		} else {
			syncPayment(terminalPayment_param, 0, "", new SendPaymentCallback() {
				@Override
				public void callback(String route) {
					setResult(RESULT_OK);
					finish();
				}
			}, null);
		}
	}

	/**
	 * Analytical counterpart of sendPayment. The choice is offered when the option is on and the
	 * payment is a receipt (isSF 1); an invoice (isSF 0) goes straight to syncAnalyticalPayment
	 * with no mail and no callback.
	 */
	public final void sendAnalyticalPayment(TerminalPayment terminalPayment_param, List<Order> list_param) {
		if (DAL.getOptionValueB("dematerialized_ticket") && terminalPayment_param.isSF == 1) {
			pendingPayment = terminalPayment_param;
			showDematerializedChoice();
		} else {
			syncAnalyticalPayment(terminalPayment_param, list_param, false, "", null);
		}
	}

	/**
	 * Keeps the discount text as an amount with a comma and two decimals, shifting digits in from
	 * the right like a till keypad. Strings of 11 or more characters come back unchanged. For
	 * example, "" gives "0,0" and "5" gives "0,05". "0,053" starts with "0,0" and becomes "0,53".
	 * "0,537" drops its leading 0 to "537" and becomes "5,37", and "5,372" becomes "53,72".
	 */
	public String formatValueRecharge(String value) {
		if (value.length() < 11) {
			if (value.length() <= 1) {
				value = "0,0".concat(value);
			} else if (value.length() == 3 && value.charAt(1) == ',') {
				value = "0," + value.replace(",", "").replace(".", "");
			} else if (value.length() >= 2) {
				// Apart from the "0,0" case, separators are removed and the comma goes back before
				// the last two digits. A leading 0 is removed first, and a two-digit string gets
				// one added, so "12" becomes "012" and then "0,12".
				if (!value.startsWith("0,0") && !value.startsWith("0.0")) {
					value = value.replace(",", "").replace(".", "");
					if (!value.startsWith("0") && !value.startsWith("0")) {
						if (value.length() == 2) {
							value = "0".concat(value);
						}
					} else {
						value = value.substring(1);
					}
					int split = value.length() - 2;
					value = value.substring(0, split) + "," + value.substring(split);
				} else {
					value = "0," + value.substring(3, value.length());
				}
			} else {
				value = "";
			}
		}
		return value;
	}

	/**
	 * Drops the customer: cash payment type, the "no customer" label with id 0, and no loyalty
	 * code. setCurrentCustomer is called without refresh, so no server reload happens here.
	 */
	public final void resetCustomer() {
		customerId = 0;
		paymentType = 1;
		updatePaymentType(false);
		TerminalCustomer tC = new TerminalCustomer();
		tC.Id_Customer = 0;
		tC.Description = getString(R.string.no_customers_label);
		setCurrentCustomer(tC, false);
		setFidelityCode("");
	}

	/**
	 * Synchronous server call that asks only for the table's discount (nonFiscale -99). It stores
	 * amount_cash as subTotal, Description as discountDescription and amount_credit as
	 * discountAmount. With no answer, the previous values stay.
	 */
	public void getTablePriceDiscount() {
		TerminalPayment tempPayment = new TerminalPayment();
		int[] result = new int[1];
		// nonFiscale = -99 gets only the discount price
		tempPayment.nonFiscale = -99;
		tempPayment.Id_Table = tableId;
		tempPayment.Id_Customer = customerId;

		TerminalPayment discount = NETCommunication.checkDiscount(tempPayment, result);

		if (discount != null) {
			subTotal = discount.amount_cash;
			discountDescription = discount.Description;
			discountAmount = discount.amount_credit;
		}
	}

	/**
	 * Back to cash with no loyalty code; since refresh is false, the mode panel is not redrawn.
	 */
	public final void resetPaymentType() {
		paymentType = 1;
		updatePaymentType(false);
		setFidelityCode("");
	}

	/**
	 * Closes the customer and payment-type panels before a confirmed payment starts.
	 */
	public void hideLayouts() {
		((LinearLayout) findViewById(R.id.cont_customers)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.cont_type)).setVisibility(View.GONE);
	}

	/**
	 * Sends the payment to the server in a background thread.
	 */
	public final void syncPayment(TerminalPayment terminalPayment_param, int syncType, String email,
			SendPaymentCallback spc, List<Order> aor) {
		// Returns at once. PaymentSyncThread gets this activity, the sync type, the mail address,
		// an error slot, the order list and the callback. Callers pass type 0 for printing and 1
		// for QR or mail, with a null list outside analytical mode.
		int[] resultError = new int[1];
		new Gson().toJson(terminalPayment_param);
		new PaymentSyncThread(this, terminalPayment_param, syncType, email, resultError, aor, spc).start();
	}

	/**
	 * Sends the analytical payment and, if the sync goes well, moves to the next customer.
	 *
	 * @param terminalPayment_param TerminalPayment to send to server
	 * @param list_param selected orders
	 * @param dematerialize If ticket is dematerialized
	 * @param email Empty if not dematerialize the ticket
	 * @param spc on receiving result method
	 */
	public final void syncAnalyticalPayment(TerminalPayment terminalPayment_param, List<Order> list_param,
			boolean dematerialize, String email, SendPaymentCallback spc) {
		// Without dematerialization, the sync runs here on the calling thread, and the callback
		// fires before the result is checked. A result of 0 then closes the customer through
		// completeAnalyticalPayment, and any other code is shown decoded in a toast. With
		// dematerialization, the work moves to syncPayment type 1 on a worker thread.
		int[] resultError = new int[1];
		terminalPayment_param.dematerializedEmail = email;
		if (!dematerialize) {
			int result = NETCommunication.syncTablePriceAnalytical(terminalPayment_param, list_param, resultError);
			if (spc != null) {
				spc.callback(null);
			}
			if (result == 0) {
				completeAnalyticalPayment();
			} else {
				String messageResult = ErrorManager.decodeError(this, result);
				String messageText = String.format(getString(R.string.sync_error),
						getString(R.string.paymentPhase),
						result, messageResult);
				Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
			}
			return;
		}
		syncPayment(terminalPayment_param, 1, email, spc, list_param);
	}

	/**
	 * Sends a card-app receipt to the server; null is ignored. On success it counts the payment
	 * and sets RESULT_OK, but it finishes only when paymentOK is true and either the mode is not
	 * analytical or nothing is left to pay.
	 */
	public final void syncReceipt(Object result) {
		if (result != null) {
			int resultError = NETCommunication.syncCustomPayReceipt(result);
			if (resultError == 0) {
				completedPayments++;
				setResult(RESULT_OK);
				int mode = paymentMode;
				// Reads as (mode 2 and total <= 0) or mode other than 2, so an analytical bill
				// with 15.00 still due keeps the screen open even after a good receipt.
				if ((mode == 2 && total <= 0.0 || mode != 2) && paymentOK) {
					finish();
				}
			} else {
				String resultErrorString = ErrorManager.decodeError(this, resultError);
				String errorText = String.format(getString(R.string.sync_error),
						getString(R.string.paymentPhase),
						resultError, resultErrorString);
				Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
			}
		}
	}

	public final void setPendingPayment(TerminalPayment tPSF) {
		pendingPayment = tPSF;
	}

	/**
	 * Makes the given customer current and applies its credit flag, which redraws the mode through
	 * updatePaymentType(true). With refreshNeeded, it also closes the customer panel and reloads
	 * data: refreshData(2) in direct mode, refreshData(1) otherwise.
	 */
	public final void setCurrentCustomer(TerminalCustomer paramTerminalCustomer, boolean refreshNeeded) {
		customerId = paramTerminalCustomer.Id_Customer;
		customerTextView.setText(paramTerminalCustomer.Description);
		applyCustomerCredit(paramTerminalCustomer.isCredito);
		if (refreshNeeded) {
			closeCustomers();
			if (paymentMode == 0) {
				refreshData(2);
			} else {
				refreshData(1);
			}
		}
	}

	/**
	 * Radio-button behavior for the four discount types: the clicked one is selected and the other
	 * three are cleared. The sign and unit labels follow: "-" with "%" for a percent discount, "-"
	 * with the currency for an amount discount, and "+" with "%" or the currency for the
	 * surcharges. Any other view id changes nothing.
	 */
	public void manageSconti(View view) {
		if (view.getId() == R.id.discount_Sconto) {
			findViewById(R.id.discount_Abbuono).setSelected(false);
			findViewById(R.id.discount_MaggPerc).setSelected(false);
			findViewById(R.id.discount_MaggValore).setSelected(false);
			findViewById(R.id.discount_Sconto).setSelected(true);
			TextView dsc = (TextView) findViewById(R.id.discountSign);
			dsc.setText("-");
			dsc = (TextView) findViewById(R.id.discountValue);
			dsc.setText("%");

		} else if (view.getId() == R.id.discount_Abbuono) {
			findViewById(R.id.discount_Abbuono).setSelected(true);
			findViewById(R.id.discount_MaggPerc).setSelected(false);
			findViewById(R.id.discount_MaggValore).setSelected(false);
			findViewById(R.id.discount_Sconto).setSelected(false);
			TextView dsc = (TextView) findViewById(R.id.discountSign);
			dsc.setText("-");
			dsc = (TextView) findViewById(R.id.discountValue);
			dsc.setText(R.string.valuta);

		} else if (view.getId() == R.id.discount_MaggPerc) {
			findViewById(R.id.discount_Abbuono).setSelected(false);
			findViewById(R.id.discount_MaggPerc).setSelected(true);
			findViewById(R.id.discount_MaggValore).setSelected(false);
			findViewById(R.id.discount_Sconto).setSelected(false);
			TextView dsc = (TextView) findViewById(R.id.discountSign);
			dsc.setText("+");
			dsc = (TextView) findViewById(R.id.discountValue);
			dsc.setText("%");
		} else if (view.getId() == R.id.discount_MaggValore) {
			findViewById(R.id.discount_Abbuono).setSelected(false);
			findViewById(R.id.discount_MaggPerc).setSelected(false);
			findViewById(R.id.discount_MaggValore).setSelected(true);
			findViewById(R.id.discount_Sconto).setSelected(false);
			TextView dsc = (TextView) findViewById(R.id.discountSign);
			dsc.setText("+");
			dsc = (TextView) findViewById(R.id.discountValue);
			dsc.setText(R.string.valuta);
		}
	}

	/**
	 * A non-empty code is stored and shown with the active icon and blue text; null or empty
	 * clears it and shows the placeholder text.
	 */
	public final void setFidelityCode(String cod) {
		if (cod != null && cod.length() > 0) {
			fidelityCode = cod;
			((ImageView) findViewById(R.id.fidelity_content_img))
					.setImageDrawable(getResources().getDrawable(R.drawable.fidelity_active));
			((TextView) findViewById(R.id.fidelity_content_txt))
					.setTextColor(getResources().getColor(R.color.customBlue));
			((TextView) findViewById(R.id.fidelity_content_txt)).setText(cod);
		} else {
			fidelityCode = "";
			((ImageView) findViewById(R.id.fidelity_content_img))
					.setImageDrawable(getResources().getDrawable(R.drawable.fidelity_inactive));
			((TextView) findViewById(R.id.fidelity_content_txt))
					.setTextColor(getResources().getColor(R.color.customLigthBlue2));
			((TextView) findViewById(R.id.fidelity_content_txt))
					.setText(getResources().getString(R.string.fidelity_card_desc));
		}
	}

	/**
	 * Modal dialog whose single OK button only closes it.
	 */
	public void showMessage(String title, String description) {
		AlertDialog.Builder altbox = new AlertDialog.Builder(this);
		altbox.setTitle(title);
		altbox.setMessage(description);
		altbox.setCancelable(false);
		altbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		altbox.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the scanner's request code is handled; results for other requests are dropped
		// without reaching super.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			String _codFidelity = "";
			boolean success = false;
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			// A scanned code is kept only when it has 12 or 13 digits. An invalid scan, a
			// cancelled scan with no contents, or a result the scanner could not parse all end in
			// setFidelityCode(""), which clears any earlier code.
			if (scanResult != null && scanResult.getContents() != null) {
				_codFidelity = scanResult.getContents();
				if (isValidFidelityCode(_codFidelity))
					success = true;
				else
					showMessage(getString(R.string.fidelity_warning), getString(R.string.fidelity_code_invalid));
			} else if (scanResult == null)
				super.onActivityResult(requestCode, resultCode, intent);
			else
				Toast.makeText(this, getString(R.string.scan_canceled), Toast.LENGTH_SHORT).show();

			if (success)
				setFidelityCode(_codFidelity);
			else
				setFidelityCode("");
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a QR code is being generated, so the screen cannot close before
		// showQrcode runs.
		if (qrcodeLoading) {
			return;
		}
		super.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. Lists and totals are set up and the first server calls made before
		// the views are looked up, and toggleContentType(0, false) runs only after every button it
		// restyles has been assigned.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras: the table id here and, optionally, the order list
		// below.
		tableId = extras.getInt("SELECTED_TABLE_ID_PARAM");
		orderList = (ArrayList<Order>) extras.getSerializable("ORDER_LIST_PARAM");
		// A missing list becomes an empty one, so later loops never meet null.
		if (orderList == null)
			orderList = new ArrayList<>();

		goToDutchOrderList = new ArrayList<>();
		goToDutchOrderListWTO = new ArrayList<>();

		// total is still 0.0 here, so both baselines start at 0.0 until refreshPriceData sets
		// them.
		originalTotal = initialTotal = total;
		completedPayments = 0;
		// Any order already carrying a discount or surcharge marks the bill as discounted, which
		// keeps analytical mode closed.
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getIsScontoMaggiorazione()) {
				hasDiscount = true;
				break;
			}
		}

		// The discount fetch is synchronous, so subTotal and discountDescription hold server
		// values by the time the labels below are built; refreshData(5) then goes on in the
		// background.
		getTablePriceDiscount();
		refreshData(5);

		mainInstance = this;

		totalTextView = (TextView) findViewById(R.id.payment_textViewTotal);
		subTotalTextView = (TextView) findViewById(R.id.sub_total_price);
		discountPriceTextView = (TextView) findViewById(R.id.disc_price);

		// A subtotal of 0 or less leaves the layout's own text in place.
		if (subTotal > 0) {
			subTotalTextView.setText(String.format("%.2f", subTotal).concat(" €"));
		}

		// Builds the discount label from the server description. "sconto" marks a discount, so the
		// amount is negated; "maggiorazione" marks a surcharge. With "%" present, the text from
		// index 9 (or 16) up to the last character is parsed as the percent, and any failure falls
		// back to the raw amount with the currency. Without "%", the amount is shown with two
		// decimals.
		if (!discountDescription.equals("")) {
			if (discountDescription.contains("sconto")) {
				discountAmount = -discountAmount;
				if (discountDescription.contains("%")) {
					String valueS;
					try {
						valueS = discountDescription.substring(9, discountDescription.length() - 1);
						valueS.replace(".", ",");
						discountLabel = "- " + String.format("%.2f", Double.parseDouble(valueS)) + " %";
					} catch (Exception ex) {
						ex.printStackTrace();
						discountLabel = "- " + discountAmount + " " + getString(R.string.valuta);
					}
				} else {
					discountLabel = "- " + String.format("%.2f", discountAmount) + " " + getString(R.string.valuta);
				}
			} else if (discountDescription.contains("maggiorazione")) {
				if (discountDescription.contains("%")) {
					String valueS;
					try {
						valueS = discountDescription.substring(16, discountDescription.length() - 1);
						valueS.replace(".", ",");
						discountLabel = "+ " + String.format("%.2f", Double.parseDouble(valueS)) + " %";
					} catch (Exception ex) {
						ex.printStackTrace();
						discountLabel = "+ " + discountAmount + " " + getString(R.string.valuta);
					}
				} else {
					discountLabel = "+ " + String.format("%.2f", discountAmount) + " " + getString(R.string.valuta);
				}
			}
			discountPriceTextView.setText(discountLabel);
		}

		totalPriceTextView = (TextView) findViewById(R.id.total_price);
		setTotal(total);

		// Switches between the total and the share of the current customer
		totalTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only go dutch reacts. A click flips between the current share, when dutchParts
				// has one for dutchIndex, and the full total, and the label is switched to match.
				if (paymentMode == 1) {
					if (showingTotal) {
						if (dutchParts != null && dutchParts.size() >= 0 && dutchIndex <= dutchParts.size()) {
							TextView tvtitle = (TextView) findViewById(R.id.payment_textViewTotal_label);
							tvtitle.setText(getResources().getString(R.string.partialtotal_label));
							setTotal(dutchParts.get(dutchIndex - 1));
							showingTotal = false;
						}
					} else {
						TextView tvtitle = (TextView) findViewById(R.id.payment_textViewTotal_label);
						tvtitle.setText(getResources().getString(R.string.total_label));
						setTotal(total);
						showingTotal = true;
					}
				}
			}
		});

		customerTextView = (TextView) findViewById(R.id.payment_textViewCustomer);
		customerLayout = (LinearLayout) findViewById(R.id.customerLayout);
		customerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The customer panel is not offered in go dutch mode.
				if (paymentMode != 1) {
					toggleContentType(4, true);
				}
			}
		});
		discountLayout = (LinearLayout) findViewById(R.id.discountLabel);
		discountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The discount panel opens only in direct mode, and only when every measured order
				// has its measure.
				if (!showMeasureDialogs()) {
					if (paymentMode == 0) {
						toggleContentType(5, true);
					}
				}
			}
		});

		this.discountExitButton = (Button) findViewById(R.id.discountExit);
		this.discountExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleContentType(0, true);
			}
		});

		EditText discountEditText = (EditText) findViewById(R.id.discountEditText);
		discountEditText.addTextChangedListener(this.discountWatcher);
		discountEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent evt) {
				// Hardware keys are handled on release: Enter applies the discount, digits go
				// through the keypad logic (ignored once the field holds more than 8 characters),
				// and Delete acts as backspace. Returning true consumes every key, so the field
				// never edits itself from key events; discountWatcher covers text that arrives
				// without them.
				if (keyCode == KeyEvent.KEYCODE_ENTER && evt.getAction() == KeyEvent.ACTION_UP) {
					hideKeyboard();
					doSconto(null);
					return true;
				}
				if (evt.getKeyCode() >= KeyEvent.KEYCODE_0 && evt.getKeyCode() <= KeyEvent.KEYCODE_9
						&& evt.getAction() == KeyEvent.ACTION_UP) {
					String symbol = String.valueOf(evt.getDisplayLabel());
					if (discountEditText.length() > 8) {
						return true;
					}
					// The flag keeps discountWatcher from replaying this keypad edit a second
					// time.
					ignoreTextChange = true;
					clickTastierino(symbol);
					ignoreTextChange = false;
				}
				if (keyCode == KeyEvent.KEYCODE_DEL && evt.getAction() == KeyEvent.ACTION_UP) {
					ignoreTextChange = true;
					clickTastierino("m");
					ignoreTextChange = false;
				}
				return true;
			}
		});

		discountEditText.setOnClickListener(v -> onDiscountFieldClick(v));
		discountEditText.setSelection(discountEditText.getText().toString().length());

		// Checking if service was active for direct payment
		if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0 && !servicePresent(this)) {
			// When the preference is on but servicePresent finds no package with the required
			// name, the preference is written back as "0" and a warning is shown.
			DAL.updateDevicePreference("DIRECT_PAYMENT_CUSTOM_PAY", "0");
			// Warn the user that the service is absent
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.warning)
					.setMessage(R.string.checkServiceCustomPay).setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		// Back button
		this.buttonBack = (Button) findViewById(R.id.payment_buttonBack);
		this.buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Home button
		this.buttonHome = (Button) findViewById(R.id.payment_buttonHome);
		this.buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// Fiscal receipt button
		this.buttonSF = (Button) findViewById(R.id.payment_buttonSF);
		this.buttonSF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Receipt flow: it needs a table and no pending measure, then asks for
				// confirmation. On yes, the table is locked on the server with mode 1, and the
				// payment is built from total, or from partialTotal in analytical mode.
				if (!showMeasureDialogs() && tableId != 0) {
					new AlertDialog.Builder(PaymentActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.confirmDialogTitle)
							.setMessage(R.string.paymentDialog)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									hideLayouts();
									// Set table lock
									int lockResult = NETCommunication.syncLockTable(tableId, 1);
									// A failed lock stops here with the decoded error shown;
									// nothing has been sent yet.
									if (lockResult != 0) {
										String resultErrorString = ErrorManager.decodeError(PaymentActivity.this, lockResult);
										String errorText = String.format(getString(R.string.sync_error),
												getString(R.string.tableLockPhase),
												lockResult, resultErrorString);
										Toast.makeText(PaymentActivity.this, errorText, Toast.LENGTH_LONG).show();
										return;
									}
									if (paymentMode != 2) {
										TerminalPayment tP = new TerminalPayment();
										tP.Id_Table = tableId;
										tP.Id_Customer = customerId;
										// isSF 1 marks a receipt; the invoice handler sends 0.
										tP.isSF = 1;
										tP.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
										tP.nonFiscale = nonFiscal;
										tP.Description = fidelityCode;
										tP.Receipt = "";
										// The amount goes into the field of the selected type.
										// Types 5 to 7 all use amount_cpay, which a card-app
										// result later moves into the card field it reports.
										if (paymentType == 1) {
											tP.amount_cash = total;
										} else if (paymentType == 2) {
											if (DAL.getVersioneCorrispettivi() > 6
													&& !DAL.isSameDepartmentTypeForCredit(orderList)) {
												Toast.makeText(PaymentActivity.this, getString(R.string.error_goods_services),
														Toast.LENGTH_LONG).show();
												return;
											}
											tP.amount_credit = total;
										} else if (paymentType == 3) {
											tP.amount_creditcard = total;
										} else if (paymentType == 4) {
											tP.amount_debit = total;
										} else if (paymentType == 5 || paymentType == 7 || paymentType == 6) {
											tP.amount_cpay = total;
										}

										// goToDutch carries the share count only when dutchCount
										// is above 0, which direct mode's reset to 0 excludes.
										if (dutchCount > 0)
											tP.goToDutch = dutchCount;

										// A card app is used only when the selected type has its
										// preference on: type 5 with the custom pay setting, 7
										// with the in-device setting, and 6 with either external
										// setting. Otherwise, or when the app is not valid on this
										// device, the payment is sent directly.
										if (paymentType == 5 && DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0
												|| paymentType == 7 && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
												|| paymentType == 6 && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
												|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1)) {
											try {
												// The app type comes from the first of these
												// preferences equal to 1, in the order PAX, CUSTOM,
												// POSP17, NEXIA2A; construction errors are only
												// logged.
												if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
												} else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
												} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
												} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											if (app2Payment != null && app2Payment.isValid(PaymentActivity.this)) {
												// Modal wait dialog for the card app; the result
												// callback dismisses it.
												final ProgressDialog _progress = new ProgressDialog(PaymentActivity.this);
												_progress.setMessage(getText(R.string.waitingLabel));
												_progress.setCancelable(false);
												_progress.show();

												// Converti turns the double into the long amount
												// that payCard takes, going through its string form.
												final long _amount_cpay = Converti.stringToLongCPay(Converti.doubleToString(tP.amount_cpay));
												try {
													// Arms the bridge for a fresh result before payCard
													// starts; the callback below carries the flow on
													// from there.
													paymentStarted = true;
													app2Payment.setAlreadyProcessed(false);
													app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
														@Override
														public void onPaymentCompleted(boolean result, Object treceipt) {
															// On success, the receipt is wrapped as {"receipt":
															// <Gson JSON>}, encoded as UTF-8 and stored in
															// Receipt as Base64 without line breaks. Card
															// results move the amount from amount_cpay to the
															// card field they report, and then sendPayment runs
															// as for any other payment.
															_progress.dismiss();
															if (result) {
																try {
																	if (treceipt instanceof CPayServiceRes.Payment) {
																		if (((CPayServiceRes.Payment) treceipt).getReceipt() != null) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((CPayServiceRes.Payment) treceipt).getReceipt()));
																			tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		}
																	} else if (treceipt instanceof PaxResponse) {
																		JSONObject jsonObj = new JSONObject();
																		jsonObj.put("receipt", new Gson().toJson(((PaxResponse) treceipt).getReceiptObj(false).getReceiptService()));
																		// Card type 1 books the amount as credit card; any
																		// other value books it as debit.
																		if (((PaxResponse) treceipt).getCardType() == 1) {
																			tP.amount_creditcard = total;
																			tP.amount_cpay = 0.0;
																		} else {
																			tP.amount_debit = total;
																			tP.amount_cpay = 0.0;
																		}
																		tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	} else if (treceipt instanceof PoSP17Response) {
																		JSONObject jsonObj = new JSONObject();
																		jsonObj.put("receipt", new Gson().toJson(((PoSP17Response) treceipt).getReceipt().getReceiptService()));
																		// Card 1 books the amount into amount_credit; any
																		// other value books it into amount_debit.
																		if (((PoSP17Response) treceipt).getCard() == 1) {
																			tP.amount_credit = total;
																			tP.amount_cpay = 0.0;
																		} else {
																			tP.amount_debit = total;
																			tP.amount_cpay = 0.0;
																		}
																		tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	} else if (treceipt instanceof NexiA2AResult.Payment) {
																		NexiA2AResult.Payment payment = (NexiA2AResult.Payment) treceipt;
																		JSONObject jsonObj = new JSONObject();
																		// A result without a ticket still sends an empty
																		// JSON object as the receipt.
																		if (payment.getPaymentTicket() != null)
																			jsonObj.put("receipt", new Gson().toJson(payment.getPaymentTicket().getReceiptService()));
																		tP.amount_credit = total;
																		tP.amount_cpay = 0.0;
																		tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	}

																	sendPayment(tP);

																	// Set after sendPayment returns, so the syncReceipt
																	// call below already sees it as true.
																	paymentOK = true;
																} catch (Exception e1) {
																	e1.printStackTrace();
																}
															} else {
																// On failure the result text becomes the message,
																// any receipt that came back is still synced, and a
																// warning is shown on the UI thread.
																paymentOK = false;
																String payment_res = treceipt instanceof CPayServiceRes.Payment
																		? ((CPayServiceRes.Payment) treceipt).getResult() : "";
																if (treceipt instanceof PaxResponse) {
																	PaxResponse payment = (PaxResponse) treceipt;
																	payment_res = payment.getResult();
																	if (payment.getReceipt() != null)
																		syncReceipt(payment.getReceiptObj(false).getReceiptService());
																}
																if (treceipt instanceof PoSP17Response) {
																	PoSP17Response payment = (PoSP17Response) treceipt;
																	payment_res = payment.getError();
																	if (payment.getReceipt() != null)
																		syncReceipt(payment.getReceipt().getReceiptService());
																}
																// A NexiA2AResult.Payment carries a string resource
																// id rather than text, so it is resolved with
																// getString.
																final String finalPayment_res = treceipt instanceof NexiA2AResult.Payment
																		? getString(((NexiA2AResult.Payment) treceipt).getResult().getResId())
																		: payment_res;
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		new AlertDialog.Builder(PaymentActivity.this)
																				.setIcon(android.R.drawable.ic_dialog_alert)
																				.setTitle(R.string.warning)
																				.setMessage(finalPayment_res)
																				.setCancelable(false)
																				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(DialogInterface dialog, int which) {
																						_progress.dismiss();
																					}
																				}).show();
																	}
																});
															}
															// Runs after both success and failure: a custom pay
															// receipt with rows is synced, and on success
															// syncReceipt can finish the screen because
															// paymentOK is already true.
															if (treceipt instanceof CPayServiceRes.Payment) {
																CPayServiceRes.Payment paymentRes = (CPayServiceRes.Payment) treceipt;
																if (paymentRes.getReceipt() != null && paymentRes.getReceipt().getRows() != null
																		&& !paymentRes.getReceipt().getRows().isEmpty()) {
																	syncReceipt(paymentRes.getReceipt());
																}
															}
														}
													});
													app2Payment.payCard(PaymentActivity.this, _amount_cpay);
												} catch (Exception ex) {
													// A failure in payCard closes the wait dialog and
													// shows the exception message.
													_progress.dismiss();
													Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
												}
												// Returning skips the customer reset at the end; the
												// result callback carries the flow on.
												return;
											}
										}
										sendPayment(tP);
									} else {
										// In analytical mode, once no unpicked orders remain, the
										// follow-command orders kept aside join this last
										// customer's list.
										if (orderList.size() == 0) {
											goToDutchOrderList.addAll(goToDutchOrderListWTO);
											goToDutchOrderListWTO.clear();
										}
										TerminalPayment tPex = new TerminalPayment();
										tPex.Receipt = "";
										tPex.Id_Table = tableId;
										tPex.Id_Customer = customerId;
										tPex.isSF = 1;
										tPex.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
										tPex.nonFiscale = nonFiscal;
										tPex.Description = fidelityCode;
										if (paymentType == 1) {
											tPex.amount_cash = partialTotal;
										} else if (paymentType == 2) {
											tPex.amount_credit = partialTotal;
										} else if (paymentType == 3) {
											tPex.amount_creditcard = partialTotal;
										} else if (paymentType == 4) {
											tPex.amount_debit = partialTotal;
										} else if (paymentType == 5 || paymentType == 7 || paymentType == 6) {
											tPex.amount_cpay = partialTotal;
										}

										// goToDutch is 0 on the analytical receipt; the analytical
										// invoice sends -1.
										tPex.goToDutch = 0;

										if (paymentType == 5 && DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0
												|| paymentType == 7 && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
												|| paymentType == 6 && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
												|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1)) {
											try {
												if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
												} else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
												} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
												} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
													app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											if (app2Payment != null && app2Payment.isValid(PaymentActivity.this)) {
												long _amount_cpay = Converti.stringToLongCPay(Converti.doubleToString(tPex.amount_cpay));
												try {
													paymentStarted = true;
													app2Payment.setAlreadyProcessed(false);
													app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
														@Override
														public void onPaymentCompleted(boolean result, Object treceipt) {
															if (result) {
																try {
																	if (treceipt instanceof CPayServiceRes.Payment) {
																		paymentOK = true;
																		if (((CPayServiceRes.Payment) treceipt).getReceipt() != null) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((CPayServiceRes.Payment) treceipt).getReceipt()));
																			tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		}
																	} else if (treceipt instanceof PaxResponse) {
																		JSONObject jsonObj = new JSONObject();
																		jsonObj.put("receipt", new Gson().toJson(((PaxResponse) treceipt).getReceiptObj(false).getReceiptService()));
																		if (((PaxResponse) treceipt).getCardType() == 1) {
																			tPex.amount_creditcard = partialTotal;
																			tPex.amount_cpay = 0.0;
																		} else {
																			tPex.amount_debit = partialTotal;
																			tPex.amount_cpay = 0.0;
																		}
																		tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	} else if (treceipt instanceof PoSP17Response) {
																		JSONObject jsonObj = new JSONObject();
																		jsonObj.put("receipt", new Gson().toJson(((PoSP17Response) treceipt).getReceipt().getReceiptService()));
																		if (((PoSP17Response) treceipt).getCard() == 1) {
																			tPex.amount_credit = partialTotal;
																			tPex.amount_cpay = 0.0;
																		} else {
																			tPex.amount_debit = partialTotal;
																			tPex.amount_cpay = 0.0;
																		}
																		tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	} else if (treceipt instanceof NexiA2AResult.Payment) {
																		NexiA2AResult.Payment payment = (NexiA2AResult.Payment) treceipt;
																		JSONObject jsonObj = new JSONObject();
																		if (payment.getPaymentTicket() != null)
																			jsonObj.put("receipt", new Gson().toJson(payment.getPaymentTicket().getReceiptService()));
																		tPex.amount_credit = partialTotal;
																		tPex.amount_cpay = 0.0;
																		tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																	}

																	// This path only sends the analytical payment; the
																	// customer is closed by completeAnalyticalPayment
																	// once that sync succeeds.
																	sendAnalyticalPayment(tPex, goToDutchOrderList);
																} catch (Exception e1) {
																	e1.printStackTrace();
																}
															} else {
																paymentOK = false;
																String payment_res;
																if (treceipt instanceof CPayServiceRes.Payment) {
																	CPayServiceRes.Payment paymentRes = (CPayServiceRes.Payment) treceipt;
																	payment_res = paymentRes.getResult();
																	// The custom pay receipt is synced from the failure
																	// branch too; syncReceipt ignores a null receipt.
																	syncReceipt(paymentRes.getReceipt());
																} else {
																	payment_res = "";
																}
																if (treceipt instanceof PaxResponse) {
																	PaxResponse payment = (PaxResponse) treceipt;
																	payment_res = payment.getResult();
																	if (payment.getReceipt() != null)
																		syncReceipt(payment.getReceiptObj(false).getReceiptService());
																}
																if (treceipt instanceof PoSP17Response) {
																	PoSP17Response payment = (PoSP17Response) treceipt;
																	payment_res = payment.getError();
																	if (payment.getReceipt() != null)
																		syncReceipt(payment.getReceipt().getReceiptService());
																}
																String message = treceipt instanceof NexiA2AResult.Payment
																		? getString(((NexiA2AResult.Payment) treceipt).getResult().getResId())
																		: payment_res;

																new AlertDialog.Builder(PaymentActivity.this)
																		.setIcon(android.R.drawable.ic_dialog_alert)
																		.setTitle(R.string.warning)
																		.setMessage(message)
																		.setCancelable(false)
																		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																			}
																		}).show();
															}
														}
													});
													app2Payment.payCard(PaymentActivity.this, _amount_cpay);
												} catch (Exception ex) {
													Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
												}
												return;
											}
										}
										sendAnalyticalPayment(tPex, goToDutchOrderList);
									}
									// Once a payment is handed off, the customer, its label and
									// the loyalty code are cleared, and subTotal takes the current
									// total.
									customerId = 0;
									customerTextView.setText(getString(R.string.no_customers_label));
									setFidelityCode("");
									subTotal = total;
								}
							}).setNegativeButton(R.string.no, null).show();
				}
			}
		});

		// A long press toggles the non-fiscal flag for operators with proforma rights. Returning
		// false leaves the long press unconsumed, so the platform may still deliver the ordinary
		// click on release.
		buttonSF.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (MyContext.SELECTED_OPERATOR_ID.getProformaOperationEnabled()) {
					toggleNonFiscal();
				}
				return false;
			}
		});
		// Invoice button
		this.buttonInvoice = (Button) findViewById(R.id.payment_buttonFatt);
		this.buttonInvoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invoice flow: the same shape as the receipt flow, but with isSF 0, no non-fiscal
				// flag, goToDutch 0 (-1 in analytical mode) and a required customer.
				if (!showMeasureDialogs()) {
					// Without a customer only a toast explains the refusal; go dutch gets its own
					// message because no customer can be picked there.
					if (tableId != 0 && customerId != 0) {
						new AlertDialog.Builder(PaymentActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.confirmDialogTitle)
								.setMessage(R.string.paymentDialog)
								.setCancelable(false)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										hideLayouts();
										// Set table lock
										int lockResult = NETCommunication.syncLockTable(tableId, 1);
										if (lockResult != 0) {
											String resultErrorString = ErrorManager.decodeError(PaymentActivity.this, lockResult);
											String errorText = String.format(getString(R.string.sync_error),
													getString(R.string.tableLockPhase),
													lockResult, resultErrorString);
											Toast.makeText(PaymentActivity.this, errorText, Toast.LENGTH_LONG).show();
											return;
										}
										if (paymentMode != 2) {
											TerminalPayment tP = new TerminalPayment();
											tP.Id_Table = tableId;
											tP.Id_Customer = customerId;
											tP.isSF = 0;
											tP.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
											tP.Description = fidelityCode;
											tP.goToDutch = 0;
											if (paymentType == 1) {
												tP.amount_cash = total;
											} else if (paymentType == 2) {
												tP.amount_credit = total;
											} else if (paymentType == 3) {
												tP.amount_creditcard = total;
											} else if (paymentType == 4) {
												tP.amount_debit = total;
											} else if (paymentType == 5 || paymentType == 7 || paymentType == 6) {
												tP.amount_cpay = total;
											}

											// Same card-app choice and result handling as in the
											// receipt flow, with the invoice payment.
											if (paymentType == 5 && DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0
													|| paymentType == 7 && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
													|| paymentType == 6 && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
													|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1)) {
												try {
													if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
													} else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
													} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
													} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												if (app2Payment != null && app2Payment.isValid(PaymentActivity.this)) {
													long _amount_cpay = Converti.stringToLongCPay(Converti.doubleToString(tP.amount_cpay));
													try {
														paymentStarted = true;
														app2Payment.setAlreadyProcessed(false);
														app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
															@Override
															public void onPaymentCompleted(boolean result, Object treceipt) {
																if (result) {
																	try {
																		if (treceipt instanceof CPayServiceRes.Payment) {
																			if (((CPayServiceRes.Payment) treceipt).getReceipt() != null) {
																				JSONObject jsonObj = new JSONObject();
																				jsonObj.put("receipt", new Gson().toJson(((CPayServiceRes.Payment) treceipt).getReceipt()));
																				tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																			}
																		} else if (treceipt instanceof PaxResponse) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((PaxResponse) treceipt).getReceiptObj(false).getReceiptService()));
																			if (((PaxResponse) treceipt).getCardType() == 1) {
																				tP.amount_creditcard = total;
																				tP.amount_cpay = 0.0;
																			} else {
																				tP.amount_debit = total;
																				tP.amount_cpay = 0.0;
																			}
																			tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		} else if (treceipt instanceof PoSP17Response) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((PoSP17Response) treceipt).getReceipt().getReceiptService()));
																			if (((PoSP17Response) treceipt).getCard() == 1) {
																				tP.amount_credit = total;
																				tP.amount_cpay = 0.0;
																			} else {
																				tP.amount_debit = total;
																				tP.amount_cpay = 0.0;
																			}
																			tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		} else if (treceipt instanceof NexiA2AResult.Payment) {
																			NexiA2AResult.Payment payment = (NexiA2AResult.Payment) treceipt;
																			JSONObject jsonObj = new JSONObject();
																			if (payment.getPaymentTicket() != null)
																				jsonObj.put("receipt", new Gson().toJson(payment.getPaymentTicket().getReceiptService()));
																			tP.amount_credit = total;
																			tP.amount_cpay = 0.0;
																			tP.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		}

																		sendPayment(tP);
																		paymentOK = true;
																	} catch (Exception e1) {
																		e1.printStackTrace();
																	}
																} else {
																	paymentOK = false;
																	String payment_res;
																	if (treceipt instanceof CPayServiceRes.Payment) {
																		CPayServiceRes.Payment paymentRes = (CPayServiceRes.Payment) treceipt;
																		payment_res = paymentRes.getResult();
																		syncReceipt(paymentRes.getReceipt());
																	} else {
																		payment_res = "";
																	}
																	if (treceipt instanceof PaxResponse) {
																		PaxResponse payment = (PaxResponse) treceipt;
																		payment_res = payment.getResult();
																		if (payment.getReceipt() != null)
																			syncReceipt(payment.getReceiptObj(false).getReceiptService());
																	}
																	if (treceipt instanceof PoSP17Response) {
																		PoSP17Response payment = (PoSP17Response) treceipt;
																		payment_res = payment.getError();
																		if (payment.getReceipt() != null)
																			syncReceipt(payment.getReceipt().getReceiptService());
																	}
																	String message = treceipt instanceof NexiA2AResult.Payment
																			? getString(((NexiA2AResult.Payment) treceipt).getResult().getResId())
																			: payment_res;

																	new AlertDialog.Builder(PaymentActivity.this)
																			.setIcon(android.R.drawable.ic_dialog_alert)
																			.setTitle(R.string.warning)
																			.setMessage(message)
																			.setCancelable(false)
																			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																				}
																			}).show();
																}
															}
														});
														app2Payment.payCard(PaymentActivity.this, _amount_cpay);
													} catch (Exception ex) {
														Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
													}
													return;
												}
											}
											sendPayment(tP);
										} else {
											// Same hand-over of the set-aside follow-command
											// orders as in the analytical receipt.
											if (orderList.size() == 0) {
												goToDutchOrderList.addAll(goToDutchOrderListWTO);
												goToDutchOrderListWTO.clear();
											}
											TerminalPayment tPex = new TerminalPayment();
											tPex.Id_Table = tableId;
											tPex.Id_Customer = customerId;
											tPex.isSF = 0;
											tPex.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
											tPex.Description = fidelityCode;
											if (paymentType == 1) {
												tPex.amount_cash = partialTotal;
											} else if (paymentType == 2) {
												tPex.amount_credit = partialTotal;
											} else if (paymentType == 3) {
												tPex.amount_creditcard = partialTotal;
											} else if (paymentType == 4) {
												tPex.amount_debit = partialTotal;
											} else if (paymentType == 5 || paymentType == 7 || paymentType == 6) {
												tPex.amount_cpay = partialTotal;
											}

											// goToDutch -1 marks the analytical invoice; the
											// analytical receipt uses 0.
											tPex.goToDutch = -1;

											if (paymentType == 5 && DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0
													|| paymentType == 7 && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1
													|| paymentType == 6 && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1
													|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1)) {
												try {
													if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
													} else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
													} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
													} else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
														app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}

												if (app2Payment != null && app2Payment.isValid(PaymentActivity.this)) {
													long _amount_cpay = Converti.stringToLongCPay(Converti.doubleToString(tPex.amount_cpay));
													try {
														paymentStarted = true;
														app2Payment.setAlreadyProcessed(false);
														app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
															@Override
															public void onPaymentCompleted(boolean result, Object treceipt) {
																if (result) {
																	try {
																		if (treceipt instanceof CPayServiceRes.Payment) {
																			if (((CPayServiceRes.Payment) treceipt).getReceipt() != null) {
																				JSONObject jsonObj = new JSONObject();
																				jsonObj.put("receipt", new Gson().toJson(((CPayServiceRes.Payment) treceipt).getReceipt()));
																				tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																			}
																		} else if (treceipt instanceof PaxResponse) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((PaxResponse) treceipt).getReceiptObj(false).getReceiptService()));
																			if (((PaxResponse) treceipt).getCardType() == 1) {
																				tPex.amount_creditcard = partialTotal;
																				tPex.amount_cpay = 0.0;
																			} else {
																				tPex.amount_debit = partialTotal;
																				tPex.amount_cpay = 0.0;
																			}
																			tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		} else if (treceipt instanceof PoSP17Response) {
																			JSONObject jsonObj = new JSONObject();
																			jsonObj.put("receipt", new Gson().toJson(((PoSP17Response) treceipt).getReceipt().getReceiptService()));
																			if (((PoSP17Response) treceipt).getCard() == 1) {
																				tPex.amount_credit = partialTotal;
																				tPex.amount_cpay = 0.0;
																			} else {
																				tPex.amount_debit = partialTotal;
																				tPex.amount_cpay = 0.0;
																			}
																			tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		} else if (treceipt instanceof NexiA2AResult.Payment) {
																			NexiA2AResult.Payment payment = (NexiA2AResult.Payment) treceipt;
																			JSONObject jsonObj = new JSONObject();
																			if (payment.getPaymentTicket() != null)
																				jsonObj.put("receipt", new Gson().toJson(payment.getPaymentTicket().getReceiptService()));
																			tPex.amount_credit = partialTotal;
																			tPex.amount_cpay = 0.0;
																			tPex.Receipt = Base64.encodeToString(jsonObj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
																		}

																		sendAnalyticalPayment(tPex, goToDutchOrderList);
																		paymentOK = true;
																	} catch (Exception e1) {
																		e1.printStackTrace();
																	}
																} else {
																	paymentOK = false;
																	String payment_res;
																	if (treceipt instanceof CPayServiceRes.Payment) {
																		CPayServiceRes.Payment paymentRes = (CPayServiceRes.Payment) treceipt;
																		payment_res = paymentRes.getResult();
																		syncReceipt(paymentRes.getReceipt());
																	} else {
																		payment_res = "";
																	}
																	if (treceipt instanceof PaxResponse) {
																		PaxResponse payment = (PaxResponse) treceipt;
																		payment_res = payment.getResult();
																		if (payment.getReceipt() != null)
																			syncReceipt(payment.getReceiptObj(false).getReceiptService());
																	}
																	if (treceipt instanceof PoSP17Response) {
																		PoSP17Response payment = (PoSP17Response) treceipt;
																		payment_res = payment.getError();
																		if (payment.getReceipt() != null)
																			syncReceipt(payment.getReceipt().getReceiptService());
																	}
																	String message = treceipt instanceof NexiA2AResult.Payment
																			? getString(((NexiA2AResult.Payment) treceipt).getResult().getResId())
																			: payment_res;

																	new AlertDialog.Builder(PaymentActivity.this)
																			.setIcon(android.R.drawable.ic_dialog_alert)
																			.setTitle(R.string.warning)
																			.setMessage(message)
																			.setCancelable(false)
																			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																				}
																			}).show();
																}
															}
														});
														app2Payment.payCard(PaymentActivity.this, _amount_cpay);
													} catch (Exception ex) {
														ex.printStackTrace();
														Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
													}
													return;
												}
											}
											sendAnalyticalPayment(tPex, goToDutchOrderList);
										}
										// Unlike the receipt flow, subTotal is left unchanged
										// here.
										customerId = 0;
										customerTextView.setText(getString(R.string.no_customers_label));
										setFidelityCode("");
									}
								}).setNegativeButton(R.string.no, null).show();
					} else if (customerId == 0) {
						if (paymentMode == 1) {
							Toast.makeText(PaymentActivity.this, getString(R.string.not_possible_indutch),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(PaymentActivity.this, getString(R.string.select_customer),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});

		// Starts on cash; the toggleContentType and updatePaymentType calls below redraw with it.
		paymentType = 1;

		// Direct button
		this.buttonDirect = (Button) findViewById(R.id.payment_buttonDirect);
		this.buttonDirect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to direct mode, unless a measure dialog had to be shown first.
				if (!showMeasureDialogs()) {
					toggleContentType(0, false);
				}
			}
		});
		// Go dutch button
		this.buttonGoToDutch = (Button) findViewById(R.id.payment_buttonGoToDutch);
		this.buttonGoToDutch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showMeasureDialogs()) {
					toggleContentType(1, false);
				}
			}
		});

		this.buttonAnalytical = (Button) findViewById(R.id.payment_buttonAnalytical);
		this.buttonAnalytical.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showMeasureDialogs()) {
					// Analytical mode is refused with a notice while hasDiscount is true.
					if (hasDiscount) {
						new AlertDialog.Builder(PaymentActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.confirmDialogTitle)
								.setMessage(R.string.discountAnalitycalDisabled)
								.setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
						return;
					}
					toggleContentType(2, false);
				}
			}
		});
		// Choose payment type
		this.paymentTypeButton = (LinearLayout) findViewById(R.id.payment_content_btimg);
		this.paymentTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!showMeasureDialogs()) {
					// The payment type cannot be changed in go dutch mode.
					if (paymentMode != 1) {
						toggleContentType(3, false);
					}
				}
			}
		});
		this.fidelityButton = (RelativeLayout) findViewById(R.id.fidelity_content_btimg);
		this.fidelityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the barcode scanner with a custom capture screen; the code comes back in
				// onActivityResult. It is not offered in go dutch mode.
				if (!showMeasureDialogs() && paymentMode != 1) {
					try {
						IntentIntegrator integrator = new IntentIntegrator(PaymentActivity.this);
						integrator.setCaptureActivity(CustomFidelityCaptureActivity.class);
						integrator.initiateScan();
					} catch (Exception ex) {
						showMessage(getString(R.string.error), ex.getMessage());
					}
				}
			}
		});
		this.headerLabel = (TextView) findViewById(R.id.payment_txtpp);
		this.customersListView = (ListView) findViewById(R.id.payment_customers_list);

		this.customersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first pick after direct or analytical mode is drawn saves partialTotal,
				// so later picks do not overwrite it.
				if (firstCustomerSelection) {
					savedPartialTotal = partialTotal;
				}
				firstCustomerSelection = false;
				// The list item is the TerminalCustomer itself; picking the id-0 "no customer"
				// entry clears the customer through the same path.
				setCurrentCustomer((TerminalCustomer) customersListView.getItemAtPosition(position), true);
			}
		});

		// Customers
		List<TerminalCustomer> list = DAL.getCustomers(0);
		// An id-0 entry is appended so the list always offers a way back to no customer; the list
		// from DAL must accept add.
		TerminalCustomer tC = new TerminalCustomer();
		tC.Id_Customer = 0;
		tC.Description = getString(R.string.no_customers_label);
		list.add(tC);
		this.customerAdapter = new ArrayAdapterC(this, R.layout.select_dialog_item_bluetext_center, list);
		customersListView.setAdapter(customerAdapter);
		// Search bar
		this.customerFilterWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a filter pass, which the Filter class runs off the UI
				// thread; the adapter then swaps in the result.
				customerAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		};

		this.customersBackButton = (Button) findViewById(R.id.payment_customers_back);
		this.customersBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeCustomers();
			}
		});

		this.customerSearchEditText = (EditText) findViewById(R.id.payment_customers_txt1);
		this.customerSearchEditText.addTextChangedListener(this.customerFilterWatcher);

		// Back from the payment type panel
		this.typeBackButton = (Button) findViewById(R.id.payment_type_bt2);
		this.typeBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshModeView();
			}
		});
		// Cash button
		this.cashButton = (LinearLayout) findViewById(R.id.payment_btcash);
		this.cashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each type button sets paymentType and redraws. The card-app buttons below are
				// shown and wired only when their preference is non-zero.
				paymentType = 1;
				updatePaymentType(true);
			}
		});
		// Credit button
		this.creditButton = (LinearLayout) findViewById(R.id.payment_btcred);
		this.creditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paymentType = 2;
				updatePaymentType(true);
			}
		});
		// Credit card button
		this.creditCardButton = (LinearLayout) findViewById(R.id.payment_btcredca);
		this.creditCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paymentType = 3;
				updatePaymentType(true);
			}
		});
		// Debit card button
		this.debitCardButton = (LinearLayout) findViewById(R.id.payment_btdebitc);
		this.debitCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paymentType = 4;
				updatePaymentType(true);
			}
		});

		// Hidden by default; shown and set to select type 5 only when the custom pay preference is
		// non-zero.
		this.customPayButton = (LinearLayout) findViewById(R.id.payment_btcpay);
		this.customPayButton.setVisibility(View.GONE);
		// Checking if CPay was active for direct payment
		if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0) {
			this.customPayButton.setVisibility(View.VISIBLE);
			this.customPayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paymentType = 5;
					updatePaymentType(true);
				}
			});
		}

		// Shown when either external POS preference is non-zero, and then selects type 6.
		this.posExternalButton = (LinearLayout) findViewById(R.id.payment_btposExternal);
		this.posExternalButton.setVisibility(View.GONE);
		// Checking if Pax or Nexi was active for direct payment
		if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0
				|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0) {
			this.posExternalButton.setVisibility(View.VISIBLE);
			this.posExternalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paymentType = 6;
					updatePaymentType(true);
				}
			});
		}

		this.posAndroidButton = (LinearLayout) findViewById(R.id.payment_btposAndroid);
		this.posAndroidButton.setVisibility(View.GONE);
		if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0) {
			this.posAndroidButton.setVisibility(View.VISIBLE);
			this.posAndroidButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paymentType = 7;
					updatePaymentType(true);
				}
			});
		}

		this.goToDutchEditText = (EditText) findViewById(R.id.payment_gotodutch1_txt1);
		// Shows the initial count of 2; direct mode later resets dutchCount to 0 without updating
		// this field.
		this.goToDutchEditText.setText("" + dutchCount);
		// Confirm button
		this.goToDutchConfirmButton = (Button) findViewById(R.id.payment_gotodutch1_bt1);
		this.goToDutchConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the share count from the field and caps it at 99, applying only that upper
				// bound; unreadable text gives 2. refreshData(0) then runs with it. For example,
				// "150" becomes 99 and "abc" becomes 2.
				try {
					int count = Integer.parseInt(goToDutchEditText.getText().toString());
					dutchCount = Math.min(99, count);
				} catch (Exception ex) {
					dutchCount = 2;
				}
				refreshData(0);
			}
		});
		// Back button
		this.goToDutchBackButton = (Button) findViewById(R.id.payment_gotodutch1_bt2);
		this.goToDutchBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleContentType(0, false);
			}
		});
		// + button
		this.goToDutchPlusButton = (Button) findViewById(R.id.payment_gotodutch1_bt3);
		this.goToDutchPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the field again first, so typed values count; unreadable text starts from
				// 0 and gives 1. The count stops at 99.
				try {
					dutchCount = Integer.parseInt(goToDutchEditText.getText().toString());
				} catch (Exception ex) {
					dutchCount = 0;
				}
				if (dutchCount < 99) {
					dutchCount++;
				}
				goToDutchEditText.setText("" + dutchCount);
			}
		});
		// - button
		this.goToDutchMinusButton = (Button) findViewById(R.id.payment_gotodutch1_bt4);
		this.goToDutchMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The guard tests the stored dutchCount before the field is read again, so a
				// stored 2 with "5" in the field gives 4.
				if (dutchCount >= 2) {
					try {
						dutchCount = Integer.parseInt(goToDutchEditText.getText().toString());
					} catch (Exception ex) {
						dutchCount = 0;
					}
					dutchCount--;
					goToDutchEditText.setText("" + dutchCount);
				}
			}
		});

		// Starts in direct mode (paymentMode was 1), which also resets the customer and the
		// payment type.
		toggleContentType(0, false);
		// Redraws the type selector and, through refreshModeView, the direct panel once more.
		updatePaymentType(true);

		this.analyticalLabel = (TextView) findViewById(R.id.payment_txtpplist);
		this.totalListView = (ListView) findViewById(R.id.payment_analytical_total);

		// Follow-command orders move from orderList to goToDutchOrderListWTO, and k-- rechecks the
		// index that the removal shifted. For [A, F, B], F is removed at index 1 and B is then
		// tested at index 1.
		for (int k = 0; k < orderList.size(); k++) {
			if (orderList.get(k).getIsFollowCommand()) {
				goToDutchOrderListWTO.add(orderList.get(k));
				orderList.remove(k);
				k--;
			}
		}

		ArrayList<Order> localOrderList = orderList;
		// Both adapters wrap the live lists, so moving units only needs notifyDataSetChanged on
		// each.
		final OrderExtendedAdapter localRemoteAdapter = new OrderExtendedAdapter(
				this, R.layout.layout_order_extended, localOrderList, Boolean.FALSE, true);

		this.partialListView = (ListView) findViewById(R.id.payment_analytical_partial);
		ArrayList<Order> remoteOrderList = goToDutchOrderList;
		final OrderExtendedAdapter remoteAdapter = new OrderExtendedAdapter(
				this, R.layout.layout_order_extended, remoteOrderList, Boolean.FALSE, true);

		this.totalListView.setAdapter(localRemoteAdapter);
		// Moves one unit of the touched order to the partial list
		this.totalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Moves one unit of the order; a fractional quantity below 1, such as a weighed
				// 0.4, moves whole. A row in the partial list with the same id gets the quantity
				// added; otherwise a clone holding just that quantity is appended. For example,
				// 2.5 goes to 1.5, then 0.5, and then the 0.5 moves and the row leaves this list.
				Order _o = orderList.get(position).Clone();

				double m = _o.getMultiplier();
				if (m < 1.0) {
					orderList.get(position).setMultiplier(_o.getMultiplier() - m);
				} else {
					orderList.get(position).setMultiplier(_o.getMultiplier() - 1.0);
				}

				boolean orderNotFound = true;
				for (int k = 0; k < goToDutchOrderList.size(); k++) {
					if (goToDutchOrderList.get(k).getId() == _o.getId()) {
						if (m < 1.0) {
							goToDutchOrderList.get(k).setMultiplier(goToDutchOrderList.get(k).getMultiplier() + m);
						} else {
							goToDutchOrderList.get(k).setMultiplier(goToDutchOrderList.get(k).getMultiplier() + 1.0);
						}
						orderNotFound = false;
						break;
					}
				}
				if (orderNotFound) {
					if (m < 1.0) {
						_o.setMultiplier(m);
					} else {
						_o.setMultiplier(1.0);
					}
					goToDutchOrderList.add(_o);
				}

				// The row goes only at exactly 0.0, which the whole-unit and remainder steps reach
				// from values such as 3 or 2.5.
				if (orderList.get(position).getMultiplier() == 0.0) {
					orderList.remove(position);
				}
				localRemoteAdapter.notifyDataSetChanged();
				remoteAdapter.notifyDataSetChanged();
			}
		});

		// Shows the changes of the order before moving it
		this.totalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A long click opens a dialog only when the order has changes. Its first button
				// moves one unit as a click does, and the second just closes it. When there are no
				// changes, returning false leaves the long press unconsumed, so the normal item
				// click may follow.
				if (orderList.get(position).ChangesList != null && orderList.get(position).ChangesList.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
					View dialogView = getLayoutInflater().inflate(R.layout.dialog_listvaria, null);
					builder.setView(dialogView);

					ChangePaymentAdapter adapterVaria = new ChangePaymentAdapter(getApplicationContext(), 1,
							orderList.get(position).ChangesList);
					ListView cList = (ListView) dialogView.findViewById(R.id.listView1);
					cList.setAdapter(adapterVaria);

					Button dismissButton = (Button) dialogView.findViewById(R.id.dialog_coperti_button);
					dismissButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Order _o = orderList.get(position).Clone();

							double m = _o.getMultiplier();
							if (m < 1.0) {
								orderList.get(position).setMultiplier(_o.getMultiplier() - m);
							} else {
								orderList.get(position).setMultiplier(_o.getMultiplier() - 1.0);
							}

							boolean orderNotFound = true;
							for (int k = 0; k < goToDutchOrderList.size(); k++) {
								if (goToDutchOrderList.get(k).getId() == _o.getId()) {
									if (m < 1.0) {
										goToDutchOrderList.get(k).setMultiplier(goToDutchOrderList.get(k).getMultiplier() + m);
									} else {
										goToDutchOrderList.get(k).setMultiplier(goToDutchOrderList.get(k).getMultiplier() + 1.0);
									}
									orderNotFound = false;
									break;
								}
							}
							if (orderNotFound) {
								if (m < 1.0) {
									_o.setMultiplier(m);
								} else {
									_o.setMultiplier(1.0);
									_o.setMultiplier(1.0);
								}
								goToDutchOrderList.add(_o);
							}

							if (orderList.get(position).getMultiplier() == 0.0) {
								orderList.remove(position);
							}
							// changesDialog is assigned before show, so both buttons can dismiss
							// it through the field.
							changesDialog.dismiss();
							localRemoteAdapter.notifyDataSetChanged();
							remoteAdapter.notifyDataSetChanged();
						}
					});

					Button dismissButton2 = (Button) dialogView.findViewById(R.id.dialog_coperti_button2);
					dismissButton2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changesDialog.dismiss();
						}
					});

					changesDialog = builder.create();
					changesDialog.show();
					return true;
				}
				return false;
			}
		});

		this.partialListView.setAdapter(remoteAdapter);
		// Moves one unit of the touched order back to the total list
		this.partialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Mirror of the total list click: one unit, or the whole fraction, goes back to
				// orderList, merging by id.
				Order _o = goToDutchOrderList.get(position).Clone();

				double m = _o.getMultiplier();
				if (m < 1.0) {
					goToDutchOrderList.get(position).setMultiplier(_o.getMultiplier() - m);
				} else {
					goToDutchOrderList.get(position).setMultiplier(_o.getMultiplier() - 1.0);
				}
				boolean orderNotFound = true;
				for (int k = 0; k < orderList.size(); k++) {
					if (orderList.get(k).getId() == _o.getId()) {
						if (m < 1.0) {
							orderList.get(k).setMultiplier(orderList.get(k).getMultiplier() + m);
						} else {
							orderList.get(k).setMultiplier(orderList.get(k).getMultiplier() + 1.0);
						}
						orderNotFound = false;
						break;
					}
				}
				if (orderNotFound) {
					if (m < 1.0) {
						_o.setMultiplier(m);
					} else {
						_o.setMultiplier(1.0);
					}
					orderList.add(_o);
				}

				if (goToDutchOrderList.get(position).getMultiplier() == 0.0) {
					goToDutchOrderList.remove(position);
				}
				remoteAdapter.notifyDataSetChanged();
				localRemoteAdapter.notifyDataSetChanged();
			}
		});

		this.analyticalConfirmButton = (Button) findViewById(R.id.payment_analytical_bt1);
		this.analyticalConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming an empty selection does nothing; otherwise refreshData(1) runs for
				// the picked orders.
				if (goToDutchOrderList.size() > 0) {
					refreshData(1);
				}
			}
		});

		this.analyticalBackButton = (Button) findViewById(R.id.payment_analytical_bt2);
		this.analyticalBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleContentType(0, false);
			}
		});

		this.dematerializedBackButton = (Button) findViewById(R.id.back_btn_from_dematerialized_view);
		this.dematerializedBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDematerializedChoice();
			}
		});

		this.printTicketButton = (LinearLayout) findViewById(R.id.dematerialized_btn_print_ticket);
		this.printTicketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Print choice. In analytical mode the sync runs synchronously with dematerialized
				// 0, and its callback hides the choice before the result is checked. In other
				// modes the sync runs in the background and the callback finishes the screen.
				TerminalPayment tPP = pendingPayment;
				SendPaymentCallback spc = new SendPaymentCallback() {
					@Override
					public void callback(String route) {
						findViewById(R.id.dematerialized_choice_view).setVisibility(View.GONE);
						if (paymentMode != 2) {
							setResult(RESULT_OK);
							finish();
						}
					}
				};
				if (paymentMode == 2) {
					tPP.dematerialized = 0;
					syncAnalyticalPayment(tPP, goToDutchOrderList, false, "", spc);
				} else {
					syncPayment(tPP, 0, "", spc, null);
				}
			}
		});

		this.openQrcodeButton = (LinearLayout) findViewById(R.id.dematerialized_btn_open_qrcode_container);
		this.openQrcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QR choice: a wait dialog, then a sync of type 1 (in analytical mode, with
				// dematerialized 1 through syncAnalyticalPayment). A non-null route from the
				// callback is rendered as a QR code; a null route ends this customer in analytical
				// mode or finishes the screen otherwise.
				TerminalPayment tPP = pendingPayment;
				// Wait cursor
				progressDialog = new ProgressDialog(mainInstance);
				progressDialog.setTitle(getResources().getString(R.string.operazione_in_corso));
				progressDialog.setMessage(getResources().getString(R.string.elaborazione_documento));
				progressDialog.setMax(progressMax);
				progressDialog.setCancelable(false);
				progressDialog.show();

				SendPaymentCallback spc = new SendPaymentCallback() {
					@Override
					public void callback(String route) {
						progressDialog.dismiss();
						if (route != null) {
							startQrcode(route);
						} else {
							if (paymentMode == 2) {
								completeAnalyticalPayment();
							} else {
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				};
				if (paymentMode == 2) {
					tPP.dematerialized = 1;
					syncAnalyticalPayment(tPP, goToDutchOrderList, true, "", spc);
				} else {
					syncPayment(tPP, 1, "", spc, null);
				}
			}
		});

		this.sendMailButton = (LinearLayout) findViewById(R.id.dematerialized_btn_send_mail);
		this.sendMailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText email = (EditText) findViewById(R.id.dematerialized_email_edittext);
				String mail = email.getText().toString();
				// The address must match the pattern: word characters, dots or dashes, then "@",
				// then one or more dot-terminated labels and a final part of at least two
				// characters. A domain with no dot after "@" therefore fails.
				if (Pattern.compile("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$").matcher(email.getText().toString())
						.matches()) {
					TerminalPayment tPP = pendingPayment;
					SendPaymentCallback spc = new SendPaymentCallback() {
						@Override
						public void callback(String route) {
							progressDialog.dismiss();
							findViewById(R.id.dematerialized_choice_view).setVisibility(View.GONE);
							if (paymentMode == 2) {
								completeAnalyticalPayment();
							} else {
								setResult(RESULT_OK);
								finish();
							}
						}
					};
					progressDialog = new ProgressDialog(mainInstance);
					progressDialog.setTitle(getResources().getString(R.string.operazione_in_corso));
					progressDialog.setMessage(getResources().getString(R.string.elaborazione_documento));
					progressDialog.setMax(progressMax);
					progressDialog.setCancelable(false);
					progressDialog.show();
					if (mail.length() == 0 || !mail.contains("@")) {
						Toast.makeText(mainInstance, "Invalid email", Toast.LENGTH_LONG).show();
						return;
					}
					if (paymentMode == 2) {
						tPP.dematerialized = 1;
						// The dematerialized orders are sent with negative amounts
						for (Order o : goToDutchOrderList) {
							o.setMultiplier(o.getMultiplier() * -1.0);
						}
						syncAnalyticalPayment(tPP, goToDutchOrderList, true, mail, spc);
					} else {
						syncPayment(tPP, 1, mail, spc, null);
					}
				} else {
					Toast.makeText(PaymentActivity.this, R.string.email_format_invalid, Toast.LENGTH_LONG).show();
				}
			}
		});

		this.qrcodeBackButton = (Button) findViewById(R.id.back_btn_from_dematerialized_qrcode_view);
		this.qrcodeBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back from the QR code: analytical mode moves on to the next customer, and other
				// modes finish with RESULT_OK.
				hideQrcodeContainer();
				if (paymentMode != 2) {
					setResult(RESULT_OK);
					finish();
				} else {
					completeAnalyticalPayment();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops keepTableLocked's loop, which exits after its current sleep.
		lockThreadRunning = false;
		super.onDestroy();
		setResult(tableId);
	}

	/**
	 * Resets every type button to white and its default texts and icons. It then highlights the
	 * one matching paymentType with the cyan background and copies its icon and label into the
	 * summary button; types 6 and 7 reuse the custom pay text and image views. With refresh, the
	 * current mode is redrawn through refreshModeView. A value outside 1 to 7 leaves nothing
	 * highlighted.
	 */
	public final void updatePaymentType(boolean refresh) {
		((TextView) findViewById(R.id.payment_textView_ca)).setTextColor(getResources().getColor(R.color.customBlue));
		((TextView) findViewById(R.id.payment_textView_de)).setTextColor(getResources().getColor(R.color.customBlue));
		((TextView) findViewById(R.id.payment_textView_cr)).setTextColor(getResources().getColor(R.color.customBlue));
		((TextView) findViewById(R.id.payment_textView_cc)).setTextColor(getResources().getColor(R.color.customBlue));
		((TextView) findViewById(R.id.payment_textView_cpay)).setTextColor(getResources().getColor(R.color.customBlue));

		cashButton.setBackgroundColor(Color.WHITE);
		creditButton.setBackgroundColor(Color.WHITE);
		creditCardButton.setBackgroundColor(Color.WHITE);
		debitCardButton.setBackgroundColor(Color.WHITE);
		customPayButton.setBackgroundColor(Color.WHITE);
		posExternalButton.setBackgroundColor(Color.WHITE);
		posAndroidButton.setBackgroundColor(Color.WHITE);

		((ImageView) findViewById(R.id.payment_image_ca)).setImageDrawable(getResources().getDrawable(R.drawable.cash_blue));
		((ImageView) findViewById(R.id.payment_image_de)).setImageDrawable(getResources().getDrawable(R.drawable.debitcard_blue));
		((ImageView) findViewById(R.id.payment_image_cr)).setImageDrawable(getResources().getDrawable(R.drawable.credit_blue));
		((ImageView) findViewById(R.id.payment_image_cc)).setImageDrawable(getResources().getDrawable(R.drawable.creditcard_blue));
		((ImageView) findViewById(R.id.payment_image_cpay)).setImageDrawable(getResources().getDrawable(R.drawable.keepup_custom_pay_blu));
		if (paymentType == 1) {
			((TextView) findViewById(R.id.payment_textView_ca)).setTextColor(getResources().getColor(R.color.customBlue));
			cashButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_ca)).setImageDrawable(getResources().getDrawable(R.drawable.cash_blue));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.cash_blue));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.payment_met_ca));
		} else if (paymentType == 2) {
			((TextView) findViewById(R.id.payment_textView_cr)).setTextColor(getResources().getColor(R.color.customBlue));
			creditButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_cr)).setImageDrawable(getResources().getDrawable(R.drawable.credit_blue));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.credit_blue));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.payment_met_cr));
		} else if (paymentType == 3) {
			((TextView) findViewById(R.id.payment_textView_cc)).setTextColor(getResources().getColor(R.color.customBlue));
			creditCardButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_cc)).setImageDrawable(getResources().getDrawable(R.drawable.creditcard_blue));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.creditcard_blue));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.payment_met_cc));
		} else if (paymentType == 4) {
			((TextView) findViewById(R.id.payment_textView_de)).setTextColor(getResources().getColor(R.color.customBlue));
			debitCardButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_de)).setImageDrawable(getResources().getDrawable(R.drawable.debitcard_blue));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.debitcard_blue));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.payment_met_de));
		} else if (paymentType == 5) {
			((TextView) findViewById(R.id.payment_textView_cpay)).setTextColor(getResources().getColor(R.color.customBlue));
			customPayButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_cpay)).setImageDrawable(getResources().getDrawable(R.drawable.keepup_custom_pay_blu));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.keepup_custom_pay_blu));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.payment_met_cpay));
		} else if (paymentType == 6) {
			((TextView) findViewById(R.id.payment_textView_cpay)).setTextColor(getResources().getColor(R.color.customBlue));
			posExternalButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_cpay)).setImageDrawable(getResources().getDrawable(R.drawable.pos_esterno_blu));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.pos_esterno_blu));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.pos_external));
		} else if (paymentType == 7) {
			((TextView) findViewById(R.id.payment_textView_cpay)).setTextColor(getResources().getColor(R.color.customBlue));
			posAndroidButton.setBackgroundColor(getResources().getColor(R.color.customCyano));
			((ImageView) findViewById(R.id.payment_image_cpay)).setImageDrawable(getResources().getDrawable(R.drawable.pos_esterno_blu));
			((ImageView) findViewById(R.id.payment_content_img)).setImageDrawable(getResources().getDrawable(R.drawable.pos_esterno_blu));
			((TextView) findViewById(R.id.payment_content_txt)).setText(getResources().getString(R.string.pos_interno));
		}
		if (refresh) {
			refreshModeView();
		}
	}

	/**
	 * Formats with two decimals in the default locale, so 12.5 shows as "12.50" or "12,50"
	 * depending on the device; no currency is appended here.
	 */
	public final void setTotal(double value) {
		totalTextView.setText(String.format("%.2f", value));
	}

	/**
	 * Synchronous refresh after a measure is entered. The server's table price becomes total and
	 * both labels, the discount fetch updates subTotal (shown when positive, otherwise total), and
	 * the new total becomes both baselines.
	 */
	public void refreshPriceData() {
		int[] result = new int[1];

		double price = NETCommunication.syncResultCustomersPriceData(tableId, 0, result);

		setTotal(price);
		subTotalTextView.setText(String.format("%.2f", price).concat(" €"));
		totalPriceTextView.setText(String.format("%.2f", price).concat(" €"));

		total = price;
		getTablePriceDiscount();
		if (subTotal > 0) {
			subTotalTextView.setText(String.format("%.2f", subTotal).concat(" €"));
		} else {
			subTotalTextView.setText(String.format("%.2f", total).concat(" €"));
		}
		originalTotal = initialTotal = total;
	}

	/**
	 * Looks up an installed package by its fixed name. PackageManager throws NameNotFoundException
	 * when the package is absent, which becomes false.
	 */
	public boolean servicePresent(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("biz.custom.pay", 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Filterable customer adapter with two lists: allItems, the full list given at construction,
	 * and items, the visible subset. getCount, getItem and getView use items, and the filter
	 * replaces it.
	 */
	public class ArrayAdapterC extends ArrayAdapter<TerminalCustomer> {
		public CustomerFilter filter;
		public List<TerminalCustomer> items;
		public List<TerminalCustomer> allItems;
		public int resource;

		/**
		 * This constructor leaves items null, so getCount reports 0.
		 */
		public ArrayAdapterC(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new CustomerFilter();
			}
			return filter;
		}

		/**
		 * Reuses convertView when given and shows the description in text1, cut to
		 * maxDescriptionLength characters plus "..."; the view's tag holds the customer.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(resource, null);
			}
			TerminalCustomer customer = getItem(position);
			if (customer != null) {
				view.setTag(customer);
				TextView t = (TextView) view.findViewById(R.id.text1);
				if (customer.Description.length() > maxDescriptionLength) {
					t.setText(customer.Description.substring(0, maxDescriptionLength) + "...");
				} else {
					t.setText(customer.Description);
				}
			}
			return view;
		}

		@Override
		public TerminalCustomer getItem(int position) {
			return items.get(position);
		}

		public ArrayAdapterC(Context context, int textViewResourceId, List<TerminalCustomer> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			allItems = objects;
			resource = textViewResourceId;
		}

		/**
		 * Case-insensitive substring match on Description; null or empty text brings back
		 * allItems. For example, "bar" matches "Bar Centrale" and "Old Barrel".
		 */
		public class CustomerFilter extends Filter {
			public CustomerFilter() {
			}

			@Override
			public FilterResults performFiltering(CharSequence arg0) {
				// Runs on the filter's worker thread, so it only reads allItems and builds a new
				// list.
				FilterResults result = new FilterResults();

				if (arg0 != null && arg0.length() > 0) {
					ArrayList<TerminalCustomer> foundItems = new ArrayList<>();
					for (int i = 0; i < allItems.size(); i++) {
						if (allItems.get(i).Description.toLowerCase()
								.contains(arg0.toString().toLowerCase())) {
							foundItems.add(allItems.get(i));
						}
					}
					result.count = foundItems.size();
					result.values = foundItems;
				} else {
					result.count = allItems.size();
					result.values = allItems;
				}

				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; swapping the list and notifying redraws the customer
				// list.
				items = (List<TerminalCustomer>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}

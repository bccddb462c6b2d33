/*
 * Runs the payment screen for the order list held by CassaActivity. The operator splits what is
 * due across typed amount fields (cash, debit, credit card, no-collection, fidelity and external
 * POS), plus extra amounts returned by OtherPaymentsActivity. The mode decides what is being paid:
 * DIRECT_PAY pays the whole list, GOTODOUTCH_PAY pays server-computed shares held in romanaResults
 * one after another, and ANALYTICAL_PAY pays only rows moved one unit at a time into
 * analyticalOrders. On confirm, fillPaymentAmountsWithType copies the typed fields into a
 * TerminalPayment and checks them against the total; the payment then goes to NETCommunication,
 * either on the calling thread or through PaymentSyncThread when a dematerialized ticket needs the
 * server's reply. The static instance, the static analyticalOrders and CassaActivity's order lists
 * are shared with other code, so onCreate must run after CassaActivity exists and before any
 * PaymentSyncThread reports back.
 */
package com.custom.android.multikus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.PosExternal.PoSP17Response;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.NewOrderAdapter;
import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.ui.FontFixTextView;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SendPaymentCallback;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.Converti;
import com.custom.android.utils.Costanti;
import com.custom.android.utils.ErrorManager;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EditTextHelper;
import unnamed.PaymentRunnable;
import unnamed.StringConcat;

/**
 * Amounts live in two places: the EditText fields, which are what fillPaymentAmountsWithType reads
 * when a payment is built, and the amount_* fields, which computeRemainingAmount overwrites with
 * scaled integers. Most methods also reach CassaActivity.getInstance(), so that activity must stay
 * alive while this screen is open.
 */
public class PagamentiActivity extends Activity {

    /**
     * DIRECT_PAY pays the whole order list, GOTODOUTCH_PAY pays the share amount in
     * romanaResults[0], and ANALYTICAL_PAY pays only the rows moved into analyticalOrders.
     * isSplitMode is true for the last two, which stops refreshTotalDisplay from replacing the
     * shown total with CassaActivity's.
     */
    public enum PaymentMode {
        DIRECT_PAY, GOTODOUTCH_PAY, ANALYTICAL_PAY
    }

    /**
     * Rows moved out of the order list for a partial payment. setPaymentMode sets it to null for
     * DIRECT_PAY and GOTODOUTCH_PAY, and manageAnaltica gives it a new empty list, so code reading
     * it outside analytical mode must expect null. Being static, it is shared through
     * getAnalyticalOrders and outlives a single activity instance.
     */
    public static ArrayList<Order> analyticalOrders;
    public static ArrayList<Order> pendingOrders;

    /**
     * Last total fetched by refreshPriceData; static, so it keeps its value after this activity is
     * gone.
     */
    public static double lastRefreshTotal;

    /**
     * Assigned only in onCreate. PaymentSyncThread clears currentPayment and shows its toasts
     * through it, so it must point at the live screen while a background send is running.
     */
    public static PagamentiActivity instance;

    /**
     * Reset to null by clearCurrentPayment and by PaymentSyncThread once a send has finished.
     */
    public TerminalPayment currentPayment;
    public ListView customerListView;
    /**
     * Clones of the order list taken by manageAnaltica when analytical mode opens.
     * applyAnalyticalChanges and restoreSavedOrders rebuild CassaActivity's list from fresh clones
     * of it, and switchModeAndReset and resetSavedOrders set it back to null, so a non-null value
     * means an analytical split is being edited.
     */
    public List<Order> savedOrders;
    /**
     * searchWatcher and clearSearch both call getFilter on it, so it must be assigned before
     * either of them runs.
     */
    public ArrayAdapterC customerAdapter;

    /**
     * computeRemainingAmount overwrites these with the other fields' values scaled to two
     * decimals, so a field showing 12,50 is stored here as 1250. Payments are built from the
     * EditText fields, not from these.
     */
    public double amount_cash;
    public double amount_cpay;
    public double amount_credit;
    public double amount_creditcard;
    public double amount_debit;

    public TextWatcher searchWatcher;
    public EditText editText;

    public TextView partialLabel;
    public TextView customerLabel;
    public TextView noDiscountLabel;
    public TextView paymentLabel;
    public TextView infoLabel;
    public TextView totalLabel;
    public TextView paymentTotalLabel;
    public LinearLayout sideLayout;

    /**
     * Customer discount in percent, parsed from TerminalCustomer.Discount. When it is above zero
     * the shown totals get a trailing '*', which otherPaymens and payDirect strip before parsing
     * the number.
     */
    public double discountPercent;

    public TextView titleLabel;
    public Button backButton;
    public Button cancelButton;
    public Button okButton;

    /**
     * Source table id, copied from CassaActivity in onCreate and again in payAnalyticalOrders. 0
     * means no table and is sent as Id_Table 0.
     */
    public int tableId = 0;
    public int lineCount = 0;
    /**
     * -99 marks the default customer set by initDefaultCustomer, and -1 is set by resetPagamenti.
     * Only values above 0 apply a discount in calculateTotal and pass the customer check of the
     * invoice button.
     */
    public int customerId = 0;
    public int copyCount = 1;

    /**
     * The zero text for an empty amount. Focus and touch handlers clear a field holding exactly
     * this text so that typing starts from nothing, and updateFieldColor writes it back when a
     * field is left blank.
     */
    public final String zeroAmountText = "0,00";

    /**
     * Flipped by a long press on the confirm button. When true, startPayment takes the non-fiscal
     * path, which in direct and analytical mode books the whole total as cash.
     */
    public boolean nonFiscalMode = false;

    /**
     * Amount currently being paid. refreshTotalDisplay copies it from CassaActivity only outside
     * split modes; setTotalText and setTotalTexts set it in split modes from the server or from
     * the selection.
     */
    public double currentTotal = 0;

    public double savedTotal = 0;

    public boolean confirmedFlag = false;

    /**
     * Raised after each successful analytical partial payment, whether sent synchronously or by
     * PaymentSyncThread.
     */
    public int paymentCount = 0;

    public int modeDefault = 0;
    public int modeBank = 1;
    public int modeCheque = 2;

    /**
     * Values for inputMode, which getTextInFocus maps to the field the on-screen keypad writes
     * into. -1 (modeKeypad) selects editTextInput, and any value without its own branch, such as
     * modeNoCollection or paymentOther, falls through to the no-collection field.
     */
    public int modeCash = 0;
    public int modeDebit = 1;
    public int modeCreditCard = 2;
    public int modeNoCollection = 3;
    public int modeVoucher = 4;
    public int paymentOther = 5;
    public int modeFidelity = 6;
    public int modeKeypad = -1;
    public int modeCpay = 7;

    /**
     * Amounts returned by OtherPaymentsActivity in onActivityResult rather than typed into fields.
     * fillPaymentAmountsWithType adds them to the payment, and payDutch and clearVoucherAmounts
     * set them back to 0.
     */
    public double amount_bonifico = 0;
    public double amount_fidelity = 0;
    public double amount_buonipasto = 0;
    public double amount_sconto_pagare = 0;

    /**
     * Starts at -1, the same value as modeKeypad, so before any field is touched the keypad writes
     * into editTextInput.
     */
    public int inputMode = -1;

    /**
     * Last total of the analytical selection computed by recalcTotal. onBackPressed uses a
     * non-zero value, together with savedOrders, to restore the order list instead of leaving.
     */
    public double computedTotal = 0;

    /**
     * Number of people typed in the GOTODOUTCH_PAY dialog and passed to romanaStart.
     */
    public int guestCount = 0;

    /**
     * Email for a dematerialized ticket. When a dematerialized direct payment finds it empty,
     * payDirect goes through doQRDema instead of sending straight away.
     */
    public String dematerializedEmail = "";

    public PaymentMode paymentMode = null;

    public ClickHandler clickHandler = null;

    /**
     * Links the startActivityForResult call in otherPaymens to the branch in onActivityResult.
     */
    public int otherPaymentsRequestCode = 1013;
    /**
     * Passed to OtherPaymentsActivity and read back from its result, then copied into the payment
     * along with amount_buonipasto. getStringExtra returns null when the result lacks the extra,
     * so it can become null.
     */
    public String listBP = "";
    public boolean cpayEnabled = false;

    /**
     * Set by payDutch and never set back to false in this class. Together with buttonsLocked it
     * makes exitPayments return without leaving.
     */
    public boolean dutchPending = false;
    /**
     * Changed only through setButtonsLocked. While it is true, onBackPressed does nothing beyond
     * calling exitPayments.
     */
    public boolean buttonsLocked = false;

    /**
     * Server result for GOTODOUTCH_PAY. Index 0 is the share amount as text, and index 1 is the
     * value passed on as id_receipt to syncNewROMAPayment and romanaCont.
     */
    public String[] romanaResults = null;
    /**
     * Shared by startLoadBar and doQRDema. onPaymentSent dismisses it without a null check, so
     * doQRDema must have created it before the send callback arrives.
     */
    public ProgressDialog loadDialog = null;
    /**
     * Set when the dematerialized ticket dialog is shown. From then on onBackPressed only calls
     * exitPayments.
     */
    public boolean ticketDialogShown = false;

    /**
     * Maps an order's index to its weight dialog, so each dialog button, tagged with that index,
     * can cancel its own dialog.
     */
    public HashMap<Integer, AlertDialog> weightDialogs = null;

    /**
     * Shared click handler of the four option buttons wired in setOptionButtonsEnabled. It passes
     * the shown total to ClickHandler.clickStb and, unless the result is a cancel, rewrites the
     * focused field, replays the press through clickTastierino with the option view's tag, redraws
     * every list and shows the new total.
     */
    public View.OnClickListener addOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            clickHandler.clickStb((String) ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).getText(), new ClickHandler.ClickHandlerResult() {
                @Override
                public void onClickResult(boolean cancel, String val, String tot, Order o, boolean selected, View view, TerminalCustomer cust) {
                    if (cancel == false) {
                        // Joins the shown total and the focused field's text; with a total of
                        // 20,00 and an input of 5 the field becomes "*20,00 -> 5".
                        String str = "*" + ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).getText() + " -> " + getFocusedEditText().getText().toString();
                        getFocusedEditText().setText(str);
                        clickTastierino(v);
                        // A list has no adapter until its mode has shown it, so each redraw is
                        // guarded by a null check.
                        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_sel)).getAdapter()) != null)
                            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_sel)).getAdapter()).notifyDataSetChanged();
                        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()) != null)
                            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).notifyDataSetChanged();
                        // The direct list also has its selection reset before it redraws.
                        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()) != null) {
                            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()).resetSelected();
                            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()).notifyDataSetChanged();
                        }
                        ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(calculateTotal());
                        // The keypad input field editTextInput is emptied once the option has been
                        // applied.
                        resetBufferOperation();
                    }
                }
            });
        }
    };

    /**
     * Customer list adapter filtered by description. allCustomers keeps the full list and
     * filteredCustomers holds what is shown; the three-argument constructor starts both as the
     * same list object.
     */
    public static class ArrayAdapterC extends ArrayAdapter<TerminalCustomer> {

        public CustomerFilter customerFilter;

        public List<TerminalCustomer> filteredCustomers;

        public List<TerminalCustomer> allCustomers;

        public int layoutResId;

        /**
         * With this constructor both lists and layoutResId stay unset, so getCount returns 0 until
         * data is supplied another way.
         */
        public ArrayAdapterC(Context context, int resource) {
            super(context, resource);
        }

        public ArrayAdapterC(Context context, int resource, List<TerminalCustomer> objects) {
            super(context, resource, objects);
            // Filtering only replaces filteredCustomers with a new list, so allCustomers is never
            // shrunk and an empty search can restore it.
            this.filteredCustomers = objects;
            this.allCustomers = objects;
            this.layoutResId = resource;
        }

        @Override
        public int getCount() {
            // Counts the filtered list rather than the base adapter's items, so the rows shown
            // follow the last filter result.
            return filteredCustomers == null ? 0 : filteredCustomers.size();
        }

        @Override
        public TerminalCustomer getItem(int position) {
            // Positions refer to the filtered list, so they change whenever a filter result is
            // published.
            return filteredCustomers.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated without a parent the first time and reused through convertView
            // afterwards.
            if (convertView == null) {
                LayoutInflater ll = LayoutInflater.from(getContext());
                convertView = ll.inflate(this.layoutResId, null);
            }

            TerminalCustomer cust = getItem(position);

            if (cust != null) {
                // The row's tag carries the customer shown in it.
                convertView.setTag(cust);

                TextView custName = (TextView) convertView.findViewById(R.id.txt_listitem);
                custName.setText(cust.Description);

                // Selected customers get the grey background and the others white; both branches
                // set a colour because a recycled row keeps the one it had before.
                if (cust.selected) {
                    ((RelativeLayout) convertView.findViewById(R.id.row_txt_listitem)).setBackgroundColor(getContext().getResources().getColor(R.color.kp_grey));
                } else {
                    ((RelativeLayout) convertView.findViewById(R.id.row_txt_listitem)).setBackgroundColor(getContext().getResources().getColor(R.color.kp_white));
                }

            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // The filter is created on first use and reused after that.
            if (customerFilter == null)
                customerFilter = new CustomerFilter();

            return customerFilter;
        }

        public class CustomerFilter extends Filter {

            public CustomerFilter() {
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<TerminalCustomer> tempList = new ArrayList<>();

                // Matching is a case-insensitive substring test on Description, so "bar" matches
                // "Bar Centrale". A null or empty constraint returns the full list.
                if (constraint != null && constraint.length() > 0) {

                    for (int i = 0; i < allCustomers.size(); i++) {
                        if (allCustomers.get(i).Description.toLowerCase().contains(constraint.toString().toLowerCase()))
                            tempList.add(allCustomers.get(i));
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    filterResults.count = allCustomers.size();
                    filterResults.values = allCustomers;
                }

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; the result list replaces
                // filteredCustomers before the adapter is told to redraw.
                filteredCustomers = (List<TerminalCustomer>) results.values;
                ArrayAdapterC.this.notifyDataSetChanged();
            }
        }
    }

    public void lotteryCode(View v) {
    }

    public void satisPay(View v) {
    }

    public void selezionaFidelity(View v) {
    }

    public void addSconto(View v) {
    }

    public void addMaggiorazione(View v) {
    }

    public void addPMaggiorazione(View v) {
    }

    public void addAbbuono(View v) {
    }

    /**
     * Returns the last activity created, or null before any onCreate; instance is assigned nowhere
     * else.
     */
    public static PagamentiActivity getInstance() {
        return instance;
    }

    public static ArrayList<Order> getAnalyticalOrders() {
        return analyticalOrders;
    }

    /**
     * Order matters here: setupLayout must set the content view before any findViewById,
     * customerLabel must be found before initDefaultCustomer writes into it, and
     * CassaActivity.getInstance() must already be non-null. The mode buttons and confirm actions
     * are wired only after setPaymentMode has built the direct list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close the screen.
        setFinishOnTouchOutside(false);
        setupLayout();
        // The display stays on while the payment screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setOptionButtonsEnabled(false);
        customerLabel = (TextView) findViewById(R.id.text_pagamenti_cliente);
        initDefaultCustomer();
        customerLabel.setVisibility(View.VISIBLE);
        instance = this;
        // The source table of the order being paid becomes tableId; 0 means no table.
        tableId = CassaActivity.getInstance().getTableSourceId();
        clickHandler = new ClickHandler(this);

        ((EditText) findViewById(R.id.text_pagamenti_debit)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_cc)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_contanti)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_noincasso)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_fidelity)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_cpay)).setText(zeroAmountText);

        new SimpleDateFormat("dd/MM/yyyy");
        new Date();
        Date time = Calendar.getInstance().getTime();
        // Today's date, with the month name taken from the default locale.
        String today = new SimpleDateFormat("dd MMM yyyy").format(time);
        ((TextView) findViewById(R.id.pagamenti_DxSide_Time_Txt1)).setText("" + today);

        // paymentMode is still null here, so setPaymentMode does not return early and builds the
        // direct layout and adapter.
        setPaymentMode(PaymentMode.DIRECT_PAY, false);
        refreshTotalDisplay();

        ((Button) findViewById(R.id.pagamenti_DxSide_Diretto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When direct mode is already active, setPaymentMode returns early, but the fields
                // below are still reset to 0,00 and the total redrawn.
                switchPaymentMode(PaymentMode.DIRECT_PAY);
                ((EditText) findViewById(R.id.text_pagamenti_debit)).setText(zeroAmountText);
                ((EditText) findViewById(R.id.text_pagamenti_cc)).setText(zeroAmountText);
                ((EditText) findViewById(R.id.text_pagamenti_contanti)).setText(zeroAmountText);
                ((EditText) findViewById(R.id.text_pagamenti_noincasso)).setText(zeroAmountText);
                ((EditText) findViewById(R.id.text_pagamenti_fidelity)).setText(zeroAmountText);
                ((EditText) findViewById(R.id.text_pagamenti_cpay)).setText(zeroAmountText);
                refreshTotalDisplay();
            }
        });
        ((Button) findViewById(R.id.pagamenti_DxSide_Romana)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 for the IvaRomana option shows a warning instead of switching to
                // GOTODOUTCH_PAY.
                if (DAL.getOptionValueI("IvaRomana") != -1) {
                    switchPaymentMode(PaymentMode.GOTODOUTCH_PAY);
                } else {
                    Context context = PagamentiActivity.this;
                    CustomDialogs.createDialog1Bt(context,
                            context.getResources().getString(R.string.Attenzione),
                            getResources().getString(R.string.not_IvaRomana_value),
                            getResources().getString(R.string.OK),
                            new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View v, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        ((Button) findViewById(R.id.pagamenti_DxSide_Analitica)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPaymentMode(PaymentMode.ANALYTICAL_PAY);
            }
        });

        customerListView = (ListView) findViewById(R.id.lista_clienti);
        // Filters customerAdapter on every text change.
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                customerAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };

        // Key listeners, touch and focus handlers come first; then each field gets a watcher that
        // colours it blue when its value is above zero.
        setupAmountFields();
        addAmountColorWatcher(R.id.text_pagamenti_contanti);
        addAmountColorWatcher(R.id.text_pagamenti_debit);
        addAmountColorWatcher(R.id.text_pagamenti_cc);
        addAmountColorWatcher(R.id.text_pagamenti_noincasso);
        addAmountColorWatcher(R.id.text_pagamenti_buonipasto);
        addAmountColorWatcher(R.id.text_pagamenti_fidelity);
        addAmountColorWatcher(R.id.text_pagamenti_cpay);
        ((EditText) findViewById(R.id.text_pagamenti_buonipasto)).setInputType(InputType.TYPE_NULL);

        ((Button) findViewById(R.id.button_pagamenti_conferma)).setOnClickListener(new View.OnClickListener() {
            // Pending weight dialogs block the payment, because checkPluPesoVolume shows them and
            // returns true. A positive no-collection amount is refused when
            // DisableAcreditoIfClientNull is on and the customer label is empty. With no POS
            // preference set, the payment starts at once; otherwise a positive cpay amount first
            // goes through payWithExternalPos, which continues the payment in its callback.
            @Override
            public void onClick(View v) {
                if (!checkPluPesoVolume()) {
                    // The cpay field is converted with the converter payWithExternalPos expects,
                    // as a long.
                    long cpayAmount = Converti.stringToLongCPay(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString());
                    boolean disableCredit = DAL.getOptionValueB("DisableAcreditoIfClientNull");
                    List<Order> orderList = CassaActivity.getInstance().getOrderList();
                    double noCollection = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_noincasso)).getText().toString());
                    // The check needs a non-null order list, so it is skipped when CassaActivity
                    // has none.
                    if (orderList != null && noCollection > 0 && disableCredit && customerLabel.getText().toString().equals("")) {
                        Context context = PagamentiActivity.this;
                        Toast.makeText(context, context.getResources().getString(R.string.Err_Credito_Disable), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // All four external payment preferences at 0 means there is no POS step at
                    // all.
                    if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 0
                            && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 0
                            && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 0
                            && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 0) {
                        startPayment(0);
                    } else if (cpayAmount > 0) {
                        payWithExternalPos(cpayAmount, false);
                    } else {
                        startPayment(0);
                    }
                }
            }
        });
        ((Button) findViewById(R.id.button_pagamenti_conferma)).setOnLongClickListener(new View.OnLongClickListener() {
            // A long press flips nonFiscalMode and swaps the button caption; returning true
            // consumes the press, so no normal click follows.
            @Override
            public boolean onLongClick(View v) {
                if (nonFiscalMode) {
                    nonFiscalMode = false;
                    ((Button) findViewById(R.id.button_pagamenti_conferma)).setText(R.string.stampa_scontrino);
                } else {
                    nonFiscalMode = true;
                    ((Button) findViewById(R.id.button_pagamenti_conferma)).setText(R.string.stampa_scontrino_non_fiscale);
                }
                return true;
            }
        });
        ((Button) findViewById(R.id.button_pagamenti_fattura)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invoices are refused in GOTODOUTCH_PAY mode. Otherwise, once no weight dialog is
                // pending, a customer above 0 is required, and the payment goes out with doc true
                // for that customer, after the external POS when a cpay amount is entered.
                if (paymentMode == PaymentMode.GOTODOUTCH_PAY) {
                    Toast.makeText(v.getContext(), getString(R.string.DOCUM_NON_VALIDO), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!checkPluPesoVolume()) {
                    if (customerId <= 0) {
                        CustomDialogs.createDialog1Bt(PagamentiActivity.this,
                                getResources().getString(R.string.Attenzione),
                                getString(R.string.Nessun_Cliente),
                                getResources().getString(R.string.OK),
                                new CustomDialogs.OnClickButtonPopup() {
                                    @Override
                                    public void onClickBtPopup(View v, Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        long cpayAmount = Converti.stringToLongCPay(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString());
                        if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 0
                                && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 0
                                && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 0
                                && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 0) {
                            if (paymentMode == PaymentMode.GOTODOUTCH_PAY) {
                                payDutch(true, false);
                            } else if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
                                payAnalyticalOrders(true, false, true, customerId, 0);
                            } else {
                                payDirect(true, CassaActivity.getInstance().getOrderList(), false, true, customerId);
                            }
                        } else if (cpayAmount > 0) {
                            payWithExternalPos(cpayAmount, true);
                        } else {
                            if (paymentMode == PaymentMode.GOTODOUTCH_PAY) {
                                payDutch(true, false);
                            } else if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
                                payAnalyticalOrders(true, false, true, customerId, 0);
                            } else {
                                payDirect(true, CassaActivity.getInstance().getOrderList(), false, true, customerId);
                            }
                        }
                    }
                }
            }
        });
        // Shows or hides the external payment section according to the preferences.
        updateCpayVisibility();
    }

    /**
     * exitPayments runs first and may already finish the screen. When neither the ticket dialog
     * nor the button lock is active, and an analytical split holds a non-zero total, the saved
     * order list is restored instead of taking the default back action.
     */
    @Override
    public void onBackPressed() {
        exitPayments();
        if (!ticketDialogShown && !buttonsLocked) {
            if (savedOrders != null && computedTotal != 0) {
                restoreSavedOrders();
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Sums the order list, or analyticalOrders in ANALYTICAL_PAY, as multiplier times (price plus
     * variants plus menu extras). A positive result has the customer discount applied and is
     * stored in CassaActivity; the return value is the formatted total, with '*' when a discount
     * applies. Price 10, one +1,50 variant and multiplier 2 give 23,00, which a 10 percent
     * discount turns into 20,70.
     */
    public String calculateTotal() {
        double totAux;

        List<Order> orderList = CassaActivity.getInstance().getOrderList();
        if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
            orderList = analyticalOrders;
        }

        if (orderList != null && orderList.size() > 0) {
            totAux = 0;
            for (int i = 0; i < orderList.size(); i++) {
                double sumChanges = 0;
                double extraMenu = 0;

                // An order's own variants are counted and, when present, its menu pass is skipped.
                // A negative variant is subtracted by parsing its price with a leading minus sign.
                if (orderList.get(i).ChangesList.size() > 0) {
                    for (DepartmentChange dc : orderList.get(i).ChangesList) {
                        if (dc.getNegative()) {
                            sumChanges += Double.valueOf("-" + dc.getPriceLevel1());
                        } else {
                            sumChanges += dc.getPriceLevel1();
                        }

                    }
                } else if (orderList.get(i).listMenu.isEmpty() == false || orderList.get(i).listMenu != null) {

                    // For menu orders every article adds its extra price and its variants. A
                    // negative variant subtracts its negative price when that is above 0, and its
                    // usual price otherwise.
                    for (MenuSection ms : orderList.get(i).listMenu) {
                        for (Plu p : ms.getListArts()) {
                            extraMenu += p.getPriceExtraMenu();
                            for (DepartmentChange dc : p.getListaVarianti()) {
                                if (dc.getNegative()) {
                                    if (dc.getPriceNegative() > 0) {
                                        sumChanges += Double.valueOf("-" + dc.getPriceNegative());
                                    } else {
                                        sumChanges += Double.valueOf("-" + dc.getPrezzoDaUsare());
                                    }

                                } else {
                                    sumChanges += dc.getPrezzoDaUsare();
                                }

                            }
                        }
                    }

                }

                // menu extras are stored in cents
                totAux += orderList.get(i).getMultiplier() * (extraMenu * 0.01 + (orderList.get(i).Price + sumChanges));
            }
        } else {
            totAux = 0;
        }

        // A zero or negative sum leaves CassaActivity's stored total unchanged.
        if (totAux > 0) {

            if (customerId > 0) {
                // Uses the discountPercent held before this call: 50,00 with 20 percent gives 50 -
                // 0,50 * 20 = 40,00.
                totAux = totAux - ((totAux / 100) * discountPercent);
            }
            CassaActivity.getInstance().setTotalPriceOrder(Converti.doubleToStringDoubleDecimal(totAux));
        }

        // discountPercent is reloaded from the customer record only after the discount has been
        // applied, so a changed discount takes effect on the next call. DAL.getCustomersByID must
        // return at least one row for a positive id.
        if (customerId > 0) {
            TerminalCustomer tc = DAL.getCustomersByID(customerId).get(0);
            discountPercent = Double.parseDouble(tc.Discount);
        }

        // The '*' suffix marks a discounted total; code that parses the shown total removes it
        // first.
        if (customerId > 0 && discountPercent > 0) {
            return Converti.doubleToStringDoubleDecimal(totAux) + "*";
        }
        return Converti.doubleToStringDoubleDecimal(totAux);
    }

    /**
     * True when any order is flagged as a discount or surcharge line; an empty list gives false.
     * setPaymentMode uses it to ask for confirmation before opening the analytical split.
     */
    public boolean checkDiscountPresent(List<Order> orderList) {

        boolean cond1 = false;

        for (Order ord : orderList) {
            if (ord.getIsScontoMaggiorazione())
            {
                cond1 = true;
                break;
            }

        }

        return cond1;

    }

    /**
     * When any order has a measure type but no measured value, opens one DialogPesoPrezzo per such
     * order and returns true, so the caller stops and the operator retries after entering values.
     * On confirm, a value above 0 sets the price to value / 1000 times the Plu price, rounded by
     * ArrotondaEccessoDouble: 250 at 12,00 gives 3,00.
     */
    public boolean checkPluPesoVolume() {

        boolean ifPesoVolume = false;

        if (getWeightedOrders().size() > 0) {
            ifPesoVolume = true;
            weightDialogs = new HashMap<>();
            for (Map.Entry<Integer, Order> entry : getWeightedOrders().entrySet()) {

                final Order ord = entry.getValue();
                // The database is opened and closed again for each order to read its Plu.
                DatabaseHelper dh = new DatabaseHelper(this);
                dh.openDataBase();
                final Plu p = dh.getPluByID((int) ord.getPluId());
                dh.close();
                DialogPesoPrezzo dialogPesoPrezzo = new DialogPesoPrezzo(PagamentiActivity.this, ord, p, -1, new DialogPesoPrezzo.DialogResult() {
                    @Override
                    public void onDialogResult(Context context, boolean cancel, String operatorSelected) {

                        if (!cancel) {

                            if (ord.valoreMisura > 0) {

                                double prPeso = p.getPrezzoDaUsare();
                                ord.Price = Converti.ArrotondaEccessoDouble(((double) ord.valoreMisura / (double) 1000) * prPeso);
                                ord.setPrezzoOriginale(p.getPrezzoDaUsare());
                            }
                            // Every list is redrawn and the total recomputed after the price
                            // change.
                            refreshOrderLists();

                            refreshTotalDisplay();

                        }

                    }
                });

                dialogPesoPrezzo.show();

            }

        }
        return ifPesoVolume;
    }

    /**
     * Empties both of CassaActivity's order lists and sets its source table to 0; called after a
     * full payment has been accepted.
     */
    public void cleanCassa() {
        CassaActivity.getInstance().getOrderListOld().clear();
        CassaActivity.getInstance().getOrderList().clear();
        CassaActivity.getInstance().setTableSourceId(0);
    }

    /**
     * Passes a keypad press, taken from the view's tag, to ClickHandler together with the focused
     * field's text. It uses analyticalOrders in ANALYTICAL_PAY and the main list otherwise. The
     * result text goes back into the focused field, except in the vouchers field, where any press
     * asks whether to cancel the other payments.
     */
    public void clickTastierino(View v) {
        String tag = (String) v.getTag();
        String txt = getFocusedEditText().getText().toString();

        boolean virgolaAuto = false;
        // VIRGOLA_AUTO set to 1 is passed on as virgolaAuto; any other value passes false.
        if (DAL.getPreferenceValueI("VIRGOLA_AUTO") == 1) {
            virgolaAuto = true;
        }
        ClickHandler.ClickHandlerResult clickHandlerResult = new ClickHandler.ClickHandlerResult() {

            @Override
            public void onClickResult(boolean error, String error_msg, String finOrd, Order o, boolean selected, View view,
                                      TerminalCustomer cust) {
                if (getFocusedEditText().getId() == R.id.text_pagamenti_buonipasto) {
                    confirmCancelPayment();
                } else {
                    getFocusedEditText().setText(finOrd);
                }

            }
        };
        if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
            clickHandler.clickTastierino(tag, txt, analyticalOrders, 0, virgolaAuto, true, currentTotal, clickHandlerResult);
        } else {
            clickHandler.clickTastierino(tag, txt, CassaActivity.getInstance().getOrderList(), 0, virgolaAuto, false, currentTotal, clickHandlerResult);
        }

    }

    /**
     * Edits the field chosen by inputMode, not the one with focus. Digits and "00" are ignored
     * once the text is longer than 9 characters. "." adds the locale's decimal separator once, and
     * only after some text; "back" drops the last character; "c" clears the field unless the
     * vouchers field is selected. Any other tag is appended and reformatted by
     * formatValueRecharge.
     */
    public void clickTastierino2(View v) {
        String tag = (String) v.getTag();

        if (tag.matches("[0-9]") || tag.equals("00")) {
            if (getTextInFocus().getText().toString().length() > 9)
                return;
        }

        if (tag.equals("c") || tag.equals("back") || tag.equals(".")) {

            if (tag.equals(".")) {

                NumberFormat parser = NumberFormat.getInstance();
                if (parser instanceof DecimalFormat) {
                    // The separator comes from the default locale, so it may be ',' or '.'
                    // depending on the device.
                    char dots = ((DecimalFormat) parser).getDecimalFormatSymbols().getDecimalSeparator();
                    String split = "" + dots;
                    if (getTextInFocus().getText().toString().contains(split) == false && getTextInFocus().getText().toString().length() > 0) {
                        getTextInFocus().setText(getTextInFocus().getText().toString() + split);
                        getTextInFocus().setSelection(getTextInFocus().getText().toString().length());

                    }
                }
            } else if (tag.equals("back")) {
                String str = getTextInFocus().getText().toString();
                if (!str.isEmpty()) {
                    str = str.substring(0, str.length() - 1);
                    getTextInFocus().setText(str);
                }
            } else if (inputMode != modeVoucher) {
                getTextInFocus().setText("");
                resetBufferOperation();
            }
        } else {
            // Typed keys never reach the vouchers field; its amount comes from
            // OtherPaymentsActivity.
            if (inputMode == modeVoucher)
            {
                return;
            }
            // Appending and then reformatting shifts digits in from the right: "0,01" plus "5"
            // becomes "0,15", and adding "0" then gives "1,50".
            getTextInFocus().setText(formatValueRecharge(getTextInFocus().getText().toString() + tag));
            getTextInFocus().setSelection(getTextInFocus().getText().toString().length());
        }
    }

    /**
     * Does nothing when no progress dialog has been created.
     */
    public void closeLoadBar() {
        if (this.loadDialog != null) {
            this.loadDialog.dismiss();
        }
    }

    /**
     * Click entry point of the payment method buttons; the button's view id selects the field.
     */
    public void assegnaPagamento(View v) {
        assegnaPagamentoA(v.getId());
    }

    /**
     * Pressing a method button fills its field with what is still to pay. When no weight dialog is
     * pending, every amount field loses its cursor, then the chosen field takes focus and shows
     * the suggestion from formatFieldAmount, or 0,00 when nothing remains.
     */
    public void assegnaPagamentoA(int buttonId) {
        if (!checkPluPesoVolume()) {
            if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()) != null)
                ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).notifyDataSetChanged();
            ((EditText) findViewById(R.id.text_pagamenti_debit)).setCursorVisible(false);
            ((EditText) findViewById(R.id.text_pagamenti_cc)).setCursorVisible(false);
            ((EditText) findViewById(R.id.text_pagamenti_contanti)).setCursorVisible(false);
            ((EditText) findViewById(R.id.text_pagamenti_fidelity)).setCursorVisible(false);
            ((EditText) findViewById(R.id.text_pagamenti_noincasso)).setCursorVisible(false);
            ((EditText) findViewById(R.id.text_pagamenti_cpay)).setCursorVisible(false);
            switch (buttonId) {
                case R.id.button_pagamenti_cc: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_cc);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    // formatFieldAmount returns "" when nothing remains. Otherwise it returns the
                    // remaining amount, or the field's own text when the other fields already
                    // exceed the total, and that value is written into the field.
                    if (formatFieldAmount(R.id.text_pagamenti_cc) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_cc));
                        inputMode = modeCreditCard;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                case R.id.button_pagamenti_contanti: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_contanti);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (formatFieldAmount(R.id.text_pagamenti_contanti) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_contanti));
                        inputMode = modeCash;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                case R.id.button_pagamenti_cpay: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_cpay);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (formatFieldAmount(R.id.text_pagamenti_cpay) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_cpay));
                        inputMode = modeCpay;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                case R.id.button_pagamenti_debit: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_debit);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (formatFieldAmount(R.id.text_pagamenti_debit) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_debit));
                        inputMode = modeDebit;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                case R.id.button_pagamenti_fidelity: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_fidelity);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (formatFieldAmount(R.id.text_pagamenti_fidelity) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_fidelity));
                        inputMode = modeFidelity;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                case R.id.button_pagamenti_noincasso: {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_noincasso);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (formatFieldAmount(R.id.text_pagamenti_noincasso) != "") {
                        ca.setText(formatFieldAmount(R.id.text_pagamenti_noincasso));
                        inputMode = modeNoCollection;
                        EditTextHelper.prepareInput(ca);
                        break;
                    }
                    ca.setText(zeroAmountText);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Opens OtherPaymentsActivity for the bonifico, buonipasto, fidelity and scontopagare amounts.
     * It stops when the typed amounts already settle the total or when weight dialogs open. With
     * nothing left to pay and no extras booked, it shows an error instead. In both cases inputMode
     * becomes modeVoucher.
     */
    public void otherPaymens(View v) {
        TerminalPayment payment = new TerminalPayment();

        // Drops the discount '*' and turns a decimal comma into a point, so "12,50*" parses as
        // 12.5.
        double total = Double.parseDouble(((FontFixTextView) findViewById(R.id.textImportoTotaDaPagare)).getText().toString().replace("*", "").replace(',', '.'));

        payment = fillPaymentAmountsWithType(payment, total, 0);
        if (isOverpaid(payment, total)) {
            return;
        }

        if (showWeightDialogs()) {
            return;
        }
        // -1 matches no field id, so every field, the vouchers field included, is subtracted from
        // the total.
        double departVal = computeRemainingAmount(-1);
        final double d = departVal;
        if (d <= 0 && amount_fidelity == 0 && amount_buonipasto == 0 && amount_bonifico == 0 && amount_sconto_pagare == 0) {
            inputMode = modeVoucher;
            showPaymentError(2);

        } else {

            inputMode = modeVoucher;
            final Intent it = new Intent(getBaseContext(), OtherPaymentsActivity.class);
            // Here the vouchers field is left out, so the amount passed is what remains before the
            // extras already booked there.
            it.putExtra("totale", computeRemainingAmount(R.id.text_pagamenti_buonipasto));
            it.putExtra("bonifico", amount_bonifico);
            it.putExtra("scontopagare", amount_sconto_pagare);
            it.putExtra("fidelity", amount_fidelity);
            // buonipasto is passed multiplied by 100, unlike the other extras.
            it.putExtra("buonipasto", amount_buonipasto * 100);
            it.putExtra("listBP", this.listBP);

            startActivityForResult(it, otherPaymentsRequestCode);

        }

    }

    /**
     * Same as the confirm path without an external POS: startPayment with brand 0.
     */
    public void payDirectDefault() {
        startPayment(0);
    }

    /**
     * Overload with isPosPayment 0, so a cpay amount is booked as amount_cpay.
     */
    public void payDirect(final boolean payAll, final List<Order> listOrder, final boolean dematerialized, final boolean doc, final int clientId) {
        payDirect(payAll, listOrder, dematerialized, doc, clientId, 0);
    }

    /**
     * Sends a payment for listOrder. payAll false records the whole total as cash and flags it
     * non-fiscal. dematerialized requests a dematerialized ticket. doc marks a document for
     * clientId. isPosPayment is passed on as isPos to fillPaymentAmountsWithType.
     */
    public void payDirect(final boolean payAll, final List<Order> listOrder, final boolean dematerialized, final boolean doc, final int clientId, int isPosPayment) {

        final TerminalPayment payment = new TerminalPayment();
        if (tableId != 0) {
            payment.Id_Table = tableId;
        } else {
            payment.Id_Table = 0;
        }

        if (doc) {
            payment.isSF = 0;
        }
        else {
            payment.isSF = 7;
        }
        payment.nonFiscale = 0;
        // A dematerialized payment carries the stored email, with null sent as an empty string.
        if (dematerialized) {
            payment.dematerialized = 1;
            if (dematerializedEmail == null) {
                payment.dematerializedEmail = "";
            } else {
                payment.dematerializedEmail = dematerializedEmail;
            }
        } else {
            payment.dematerialized = 0;
            payment.dematerializedEmail = "";
        }
        // A negative id, such as -1 or -99, is sent as customer 0.
        if (clientId < 0) {
            payment.Id_Customer = 0;
        } else {
            payment.Id_Customer = clientId;
        }

        // These assignments replace the ones above: a document payment is sent with isSF 9, the
        // customer id exactly as passed and the table id, and any other payment with isSF 7.
        if (doc) {
            payment.isSF = 9;
            payment.Id_Customer = clientId;
            if (tableId != 0) {
                payment.Id_Table = tableId;
            } else {
                payment.Id_Table = 0;
            }
        } else {
            payment.isSF = 7;
        }

        // The amount to pay is read back from the shown total with the discount '*' removed.
        final double total = Double.parseDouble(((FontFixTextView) findViewById(R.id.textImportoTotaDaPagare)).getText().toString().replace("*", "").replace(',', '.'));

        if (payAll) {

            // When the amounts exceed the total, fillPaymentAmountsWithType has already shown its
            // dialog, and nothing is sent.
            if (fillPaymentAmountsWithType(payment, total, isPosPayment) == null) {
                return;
            }
        } else {
            payment.amount_cash = total;
            payment.nonFiscale = 1;
        }

        // A dematerialized payment without an email goes through doQRDema, whose callback shows
        // the ticket or closes the screen. Any other payment is queued with NETCommunication right
        // away.
        if (dematerialized && payment.dematerializedEmail.isEmpty()) {
            doQRDema(payment);
        } else {

            Gson gson = new Gson();

            String json = gson.toJson(payment);
            Log.d("jdoe", json);
            // 0 means the payment was accepted for sending. In ANALYTICAL_PAY only the selected
            // part was paid, so the screen stays open until CassaActivity's list is empty; in
            // other modes the order is cleared and the screen closes.
            if (NETCommunication.addFreePaymentToSendList(payment, listOrder) == 0) {

                if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
                    resetAnalyticalSelection();
                    paymentCount++;
                    if (CassaActivity.getInstance().getOrderList().isEmpty()) {
                        CassaActivity.getInstance().clearScontrino();
                        finish();
                    }
                    clearDematerializedEmail();
                } else {
                    cleanCassa();
                    CassaActivity.getInstance().clearScontrino();
                    finish();
                }

            } else {

                Toast.makeText(PagamentiActivity.this, "Errore", Toast.LENGTH_LONG).show();

            }

        }

    }

    /**
     * Overload with isPos 0, so a cpay amount is booked as amount_cpay.
     */
    public void payDutch(boolean payAll, boolean dematerialized) {
        payDutch(payAll, dematerialized, 0);
    }

    /**
     * Pays one share of a GOTODOUTCH_PAY split. The amount to cover is romanaResults[0] from the
     * server, not the shown field, so romanaResults must be non-null. Once the amounts are copied,
     * every typed field and extra is reset for the next share, the payment is synced with
     * romanaResults[1], and romanaCont fetches the next share.
     */
    public void payDutch(boolean payAll, boolean dematerialized, int isPos) {
        // Set before any check, even when the amount check below stops the payment, and never
        // cleared; exitPayments returns early whenever buttonsLocked is also true.
        dutchPending = true;
        TerminalPayment payment = new TerminalPayment();

        payment.Id_Table = 0;

        if (this.customerId < 0) {
            payment.Id_Customer = 0;
        } else {
            payment.Id_Customer = customerId;
        }

        // isSF 8 is used only on this path, and the table id is always 0 here.
        payment.isSF = 8;

        // The selected operator is sent as the clerk; no other path here sets Clerk.
        payment.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();

        if (!payAll)
        {
            payment.nonFiscale = 1;
        } else {
            payment.nonFiscale = 0;
        }

        payment.Description = "";

        if (dematerialized) {
            payment.dematerialized = 1;
            if (dematerializedEmail.isEmpty()) {
                payment.dematerializedEmail = "";
            } else {
                payment.dematerializedEmail = dematerializedEmail;
            }
        } else {
            payment.dematerialized = 0;
            payment.dematerializedEmail = "";
        }

        double total = Converti.stringToDouble(romanaResults[0]);
        if (fillPaymentAmountsWithType(payment, total, isPos) == null) {
            return;
        }

        // resetPagamenti also sets customerId to -1 and the label to the Banco string before the
        // next share.
        resetPagamenti();
        this.amount_bonifico = 0D;
        this.amount_buonipasto = 0D;
        this.amount_fidelity = 0D;
        this.amount_sconto_pagare = 0D;
        this.listBP = "";
        ((EditText) findViewById(R.id.text_pagamenti_buonipasto)).setText("");

        // The sync uses the romanaResults[1] of the share just paid; romanaCont then replaces
        // romanaResults with the next share's values.
        NETCommunication.syncNewROMAPayment(payment, romanaResults[1]);
        romanaCont(romanaResults[1]);

    }

    /**
     * Pays the rows in analyticalOrders. The server prices the selection, and that amount, not the
     * shown one, is what the typed fields must cover. On success the selection is emptied and the
     * screen closes once the order list is empty; on failure a toast shows the decoded error.
     */
    public void payAnalyticalOrders(final boolean payAll, final boolean dematerialized, final boolean doc, final int idCustomerSelected, int isPos) {
        final TerminalPayment payment = new TerminalPayment();
        if (this.customerId < 0) {
            payment.Id_Customer = 0;
        } else {
            payment.Id_Customer = customerId;
        }
        payment.nonFiscale = 0;
        if (dematerialized) {
            payment.dematerialized = 1;
            if (dematerializedEmail.isEmpty()) {
                payment.dematerializedEmail = "";
            } else {
                payment.dematerializedEmail = dematerializedEmail;
            }
        } else {
            payment.dematerialized = 0;
            payment.dematerializedEmail = "";
        }
        if (doc) {
            // For a document, isSF is 0 when there is a table and 9 without one, and the given
            // customer replaces customerId.
            payment.isSF = this.tableId != 0 ? 0 : 9;
            payment.Id_Customer = idCustomerSelected;
            payment.Id_Table = this.tableId != 0 ? tableId : 0;
        } else {
            payment.isSF = 7;
        }

        final int[] ret = new int[1];
        // tableId is refreshed from CassaActivity only after the document fields above were filled
        // from its previous value.
        tableId = CassaActivity.getInstance().getTableSourceId();
        double totTestScontrino = NETCommunication.syncResultAnalyticalPriceDataNOTABLE(tableId, customerId, analyticalOrders, ret);

        // recalcTotal redraws the local total of the selection and needs analyticalOrders to be
        // non-null; the payment itself uses the server amount.
        recalcTotal();

        if (payAll) {

            if (fillPaymentAmountsWithType(payment, totTestScontrino, isPos) == null) {
                return;
            }
        } else {
            payment.amount_cash = totTestScontrino;
            payment.nonFiscale = 1;
        }

        int apf = NETCommunication.addFreePaymentToSendList(payment, analyticalOrders);
        if (apf == 0) {
            resetAnalyticalSelection();
            // Counts completed partial payments.
            paymentCount++;
            if (CassaActivity.getInstance().getOrderList().isEmpty()) {

                finish();
            }
        } else {
            String errorMsgDec = ErrorManager.decodeError(PagamentiActivity.this, apf);
            Toast.makeText(PagamentiActivity.this, String.format(getString(R.string.sync_error), getString(R.string.paymentPhase), apf, errorMsgDec), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Overload with isPos 0, so a cpay amount is booked as amount_cpay.
     */
    public TerminalPayment fillPaymentAmounts(TerminalPayment payment, double totToPay) {
        return fillPaymentAmountsWithType(payment, totToPay, 0);
    }

    /**
     * Copies the entered amounts into payment and returns it. It returns null after showing the
     * "amount exceeded" dialog, so every caller must stop on null. isPos decides where the
     * external POS (cpay) field is booked: 1 adds it to credit card, 2 adds it to debit, and 0
     * books it as amount_cpay.
     */
    public TerminalPayment fillPaymentAmountsWithType(TerminalPayment payment, double totToPay, int isPos) {
        double totCalc = 0;

        // Amounts are rounded with Converti.arrotonda before they are added, so totCalc is
        // compared with the total at two decimals.
        double debit = Converti.arrotonda(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_debit)).getText().toString()));
        if (isPos == 2) {
            debit += Converti.arrotonda(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString()));
        }
        if (debit > 0.0) {
            payment.amount_debit = debit;
            totCalc = Converti.arrotonda(debit);
        }

        double creditCard = Converti.arrotonda(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cc)).getText().toString()));
        if (isPos == 1) {
            creditCard += Converti.arrotonda(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString()));
        }
        if (creditCard > 0.0) {
            payment.amount_creditcard = creditCard;
            totCalc += Converti.arrotonda(creditCard);
        }

        // The cpay field is booked on its own only when isPos is 0; with 1 or 2 it was already
        // added above. Card 5 and cpay 10 with isPos 1 give amount_creditcard 15 and no
        // amount_cpay.
        double cpay = Converti.arrotonda(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString()));
        if (isPos == 0 && cpay > 0.0) {
            payment.amount_cpay = cpay;
            totCalc += cpay;
        }

        double noCollection = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_noincasso)).getText().toString());
        if (noCollection > 0.0) {
            payment.amount_credit = noCollection;
            totCalc += Converti.arrotonda(noCollection);
        }

        if (this.amount_bonifico > 0) {
            payment.amount_bonifico = this.amount_bonifico;
            totCalc += Converti.arrotonda(this.amount_bonifico);
        }
        if (this.amount_buonipasto > 0) {
            payment.amount_buonipasto = this.amount_buonipasto;
            payment.listBP = this.listBP;
            totCalc += Converti.arrotonda(this.amount_buonipasto);
        }
        if (this.amount_sconto_pagare > 0) {
            payment.amount_sconto_pagare = this.amount_sconto_pagare;
            totCalc += Converti.arrotonda(this.amount_sconto_pagare);
        }
        // Fidelity combines the amount returned by OtherPaymentsActivity with the typed fidelity
        // field.
        double fidelity = this.amount_fidelity + Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString());
        if (fidelity > 0) {
            payment.amount_fidelity = fidelity;
            totCalc += Converti.arrotonda(fidelity);
        }

        double cash = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_contanti)).getText().toString());
        if (cash > 0.0) {
            payment.amount_cash = cash;
            totCalc += Converti.arrotonda(cash);
        }

        // When the entered amounts fall short of totToPay, the difference is added to amount_cash.
        // Total 20 with card 12 and cash 5 gives cash 8.
        if (Converti.arrotonda(totCalc) < Converti.arrotonda(totToPay)) {
            payment.amount_cash += Converti.ArrotondaEccessoDouble(totToPay - totCalc);
        }

        // A payment that includes vouchers skips the overpayment check and is returned as it is.
        if (payment.amount_buonipasto > 0) {
            return payment;
        }
        // An overpayment shows a dialog and makes the method return null; isOverpaid holds the
        // rule.
        if (isOverpaid(payment, totToPay)) {
            CustomDialogs.createDialog1Bt
                    (this,
                            getResources().getString(R.string.Attenzione),
                            getResources().getString(R.string.importo_superato),
                            getResources().getString(R.string.OK),
                            new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View v, Dialog dialog) {

                                    dialog.dismiss();
                                }
                            });
            payment = null;
        }
        return payment;
    }

    /**
     * Syncs a receipt object returned by an external POS. Null is ignored, and a non-zero result
     * shows the decoded error.
     */
    public void sendCustomPayReceipt(Object payRes) {

        if (payRes != null) {
            int result = NETCommunication.syncCustomPayReceipt(payRes);
            if (result != 0) {
                String errorMsgDec = ErrorManager.decodeError(PagamentiActivity.this, result);
                Toast.makeText(PagamentiActivity.this, String.format(getString(R.string.sync_error), getString(R.string.paymentPhase), result, errorMsgDec), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the payment in the background
     * through a PaymentSyncThread; onPaymentSent closes the dialog when the thread reports back.
     * ANALYTICAL_PAY sends analyticalOrders with dematerialized forced to 1, other modes send the
     * main order list, and both pass an empty email.
     */
    public void doQRDema(final TerminalPayment payment) {
        loadDialog = new ProgressDialog(this);
        loadDialog.setTitle(getResources().getString(R.string.operazione_in_corso));
        loadDialog.setMessage(getResources().getString(R.string.elaborazione_documento));
        loadDialog.setMax(1);
        loadDialog.setCancelable(false);
        loadDialog.show();

        SendPaymentCallback spc = new SendPaymentCallback() {
            @Override
            public void callback(String s) {
                onPaymentSent(s);

            }
        };

        if (paymentMode == PaymentMode.ANALYTICAL_PAY) {

            payment.dematerialized = 1;
            sendAnalyticalPayment(payment, analyticalOrders, true, "", spc);

        } else {

            sendPaymentInBackground(payment, 1, "", spc, CassaActivity.getInstance().getOrderList());
        }

    }

    /**
     * Receives the id returned by the server on the UI thread: a non-null id shows the
     * dematerialized ticket, and null sets RESULT_OK and closes. A server error code also arrives
     * as null, so the screen closes after the error toast.
     */
    public void onPaymentSent(String dematerializedUrl) {
        loadDialog.dismiss();

        if (dematerializedUrl != null) {
            showDematerializedTicket(dematerializedUrl);
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Starts a PaymentSyncThread with a fresh one-element array for the ids passed to the sync.
     */
    public void sendPaymentInBackground(final TerminalPayment payment, int logFlag, String dematerializedEmail, SendPaymentCallback toRun, List<Order> orderList) {
        int[] orderResponse = new int[1];
        new Gson().toJson(payment);
        new PaymentSyncThread(this, payment, logFlag, dematerializedEmail, orderResponse, orderList, toRun).start();
    }

    /**
     * With sendInBackGround false the sync runs on the calling thread, the callback gets null
     * before the result is checked, and success empties the selection. With true it delegates to
     * sendPaymentInBackground. In both cases the email argument replaces
     * payment.dematerializedEmail.
     */
    public void sendAnalyticalPayment(TerminalPayment payment, List<Order> orderList, boolean sendInBackGround, String dematerializedEmail, SendPaymentCallback toRunSync) {

        int result;
        final int[] ret = new int[1];
        payment.dematerializedEmail = dematerializedEmail;

        if (sendInBackGround == false) {

            result = NETCommunication.syncTablePriceAnalytical(payment, orderList, ret);
            if (toRunSync != null) {
                toRunSync.callback(null);
            }

            if (result == 0) {
                resetAnalyticalSelection();
                paymentCount++;
            } else {
                String errorMsgDec = ErrorManager.decodeError(PagamentiActivity.this, result);
                Toast.makeText(PagamentiActivity.this, String.format(getString(R.string.sync_error), getString(R.string.paymentPhase), result, errorMsgDec), Toast.LENGTH_LONG).show();
            }

        } else {
            sendPaymentInBackground(payment, 1, dematerializedEmail, toRunSync, orderList);

        }
    }

    /**
     * Maps each order's index to the order for every order with a measure type above 0 and a
     * measured value of 0 or less. It is rebuilt on every call, so an order whose weight was
     * postponed (-1) is returned again next time.
     */
    public HashMap<Integer, Order> getWeightedOrders() {
        HashMap<Integer, Order> weighted = new HashMap<>();
        for (int i = 0; i < CassaActivity.getInstance().getOrderList().size(); i++) {
            if (CassaActivity.getInstance().getOrderList().get(i).tipoMisura > 0 &&
                    CassaActivity.getInstance().getOrderList().get(i).valoreMisura <= 0) {
                weighted.put(i, CassaActivity.getInstance().getOrderList().get(i));
            }
        }
        return weighted;
    }

    /**
     * Empties the selection and forces setPaymentMode to rebuild the current mode's layout. In
     * ANALYTICAL_PAY this runs manageAnaltica again, which takes new clones into savedOrders and
     * gives analyticalOrders a new list.
     */
    public void resetAnalyticalSelection() {

        if (analyticalOrders != null) {
            analyticalOrders.clear();
        }

        setPaymentMode(paymentMode, true);
    }

    /**
     * Suggested value for a field. 0 remaining gives "", a negative amount (the other fields
     * already exceed the total) keeps the field's own text, and a positive one is formatted by
     * Converti.ArrotondaDifetto. A total of 30 with 10 in cash suggests 20 for the card field.
     */
    public String formatFieldAmount(int editTextId) {
        double formattedAmount = computeRemainingAmount(editTextId);

        if (formattedAmount == 0)
            return "";
        else if (formattedAmount < 0)
            return ((EditText) findViewById(editTextId)).getText().toString();
        else {
            return Converti.ArrotondaDifetto(formattedAmount);
        }

    }

    /**
     * Returns the total minus every field except editTextId, working on values scaled to two
     * decimals and converting back at the end. It also refreshes the shown total, resets
     * currentTotal outside split modes, and stores the scaled values of the other fields in the
     * amount_* fields. Total 30,00 with debit 5,00 and cash 10,00, asked for the card field: 3000
     * - 500 - 1000 = 1500, returned as 15,00.
     */
    public double computeRemainingAmount(int editTextId) {
        refreshTotalDisplay();
        if (!isSplitMode()) {
            currentTotal = Converti.stringToDouble(CassaActivity.getInstance().getTotalPriceOrder());
        }
        // In GOTODOUTCH_PAY the share amount in romanaResults[0] replaces this total, so
        // romanaResults must be set in that mode.
        double total = currentTotal;
        // amounts are compared in cents
        long remaining = Converti.doubleToAbsoluteInteger(paymentMode == PaymentMode.GOTODOUTCH_PAY
                ? Converti.stringToDouble(romanaResults[0]) : total, 2);
        if (editTextId != R.id.text_pagamenti_debit) {
            String txt = ((EditText) findViewById(R.id.text_pagamenti_debit)).getText().toString();
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
            amount_debit = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
        }
        if (editTextId != R.id.text_pagamenti_cc) {
            String txt = ((EditText) findViewById(R.id.text_pagamenti_cc)).getText().toString();
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
            amount_creditcard = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
        }
        if (editTextId != R.id.text_pagamenti_contanti) {
            String txt = ((EditText) findViewById(R.id.text_pagamenti_contanti)).getText().toString();
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
            amount_cash = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
        }
        if (editTextId != R.id.text_pagamenti_noincasso) {
            String txt = ((EditText) findViewById(R.id.text_pagamenti_noincasso)).getText().toString();
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
            amount_credit = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
        }
        // Fidelity is subtracted but not stored, so amount_fidelity keeps the value returned by
        // OtherPaymentsActivity.
        if (editTextId != R.id.text_pagamenti_fidelity) {
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString()), 2);
        }
        if (editTextId != R.id.text_pagamenti_cpay) {
            String txt = ((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString();
            remaining -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
            amount_cpay = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(txt), 2);
        }
        // The vouchers field is subtracted last unless it is the field asked about; -1 includes
        // it.
        return Converti.longToRelativeDouble(editTextId != R.id.text_pagamenti_buonipasto
                ? remaining - Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_buonipasto)).getText().toString()), 2)
                : remaining, 2);
    }

    /**
     * Reformats a keypad string so that the last two digits are the decimals. Strings of 11 or
     * more characters come back unchanged. An empty string gives "0,0" and one character gives
     * "0,0" plus that character. "5,0" gives "0,50", a string starting "0,0" or "0.0" keeps what
     * follows those three characters after "0,", "12" gives "0,12", and "1,505" gives "15,05".
     */
    public String formatValueRecharge(String value) {

        if (value.length() < 11) {
            if (value.length() <= 1) {
                value = "0,0" + value;
            } else if ((value.length() == 3) && (value.charAt(1) == ',')) {
                value = StringConcat.concat("0,", value.replace(",", "").replace(".", ""));
            } else if (value.length() >= 2) {
                if (value.startsWith("0,0") || value.startsWith("0.0")) {
                    value = StringConcat.concat("0,", value.substring(3, value.length()));
                } else {

                    String digits = value.replace(",", "");
                    digits = digits.replace(".", "");

                    // One leading zero is dropped before the comma is placed: "0150" becomes
                    // "150", then "1,50".
                    if (digits.startsWith("0") || digits.startsWith("0")) {
                        digits = digits.substring(1);
                    } else if (digits.length() == 2) {
                        digits = "0" + digits;
                    }
                    int pos = digits.length() - 2;
                    value = digits.substring(0, pos) + "," + digits.substring(pos);
                }
            } else
                value = "";
        }

        return value;
    }

    /**
     * Takes the customer's id and name into customerId and the label. The label turns blue for any
     * id except -99, whose colour is left as it was.
     */
    public void setCustomer(TerminalCustomer cliente) {
        customerId = cliente.Id_Customer;

        customerLabel.setText(cliente.Description);
        if (customerId != -99)
        {
            customerLabel.setTextColor(getColor(R.color.customBlue3));
        }
    }

    /**
     * Adds the non-cash amounts (bonifico, cpay, card, debit, fidelity and sconto_pagare) and
     * reports an overpayment when they exceed the total. It also reports one when they match the
     * total exactly while cash or vouchers are present as well. Total 20 with card 20 and cash 1
     * is overpaid; card 20 alone is not. The no-collection amount is not counted.
     */
    public boolean isOverpaid(TerminalPayment payment, double total) {
        double totalPayed = Converti.arrotonda(payment.amount_bonifico + payment.amount_cpay
                + payment.amount_creditcard + payment.amount_debit
                + payment.amount_fidelity + payment.amount_sconto_pagare);

        if (totalPayed > total) {

            return true;
        } else {

            return (totalPayed == total) && (payment.amount_cash > 0 || payment.amount_buonipasto > 0);
        }
    }

    /**
     * true disables the direct and analytical mode buttons and makes onBackPressed do nothing
     * beyond exitPayments; false enables them again. The GOTODOUTCH button is not touched.
     */
    public void setButtonsLocked(boolean enabled) {
        buttonsLocked = enabled;

        if (enabled) {
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Diretto)).setEnabled(false);
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Analitica)).setEnabled(false);
        } else {
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Diretto)).setEnabled(true);
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Analitica)).setEnabled(true);
        }
    }

    /**
     * Used by otherPaymens: opens one AlertDialog that cannot be cancelled for each unmeasured
     * order and returns true, so the caller stops. Confirm parses the entry with Long.parseLong,
     * which throws NumberFormatException on text that is not a whole number. It then sends the new
     * price, reloads the table's orders and labels the totals as complete. Postpone sets the value
     * to -1 and labels the totals as partial.
     */
    public boolean showWeightDialogs() {
        if (getWeightedOrders().size() > 0) {
            weightDialogs = new HashMap<>();
            for (Map.Entry<Integer, Order> entry : getWeightedOrders().entrySet()) {
                final Integer key = entry.getKey();
                final Order order = entry.getValue();
                final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(PagamentiActivity.this).inflate(R.layout.dialog_peso_volume, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(PagamentiActivity.this);
                // tipoMisura 2 switches the texts to volume; other values keep the layout's own
                // texts.
                if (order.tipoMisura == 2) {
                    ((TextView) dialogView.findViewById(R.id.dialog_info_peso_volume)).setText(R.string.indica_volume_prezzo_articolo);
                    ((TextView) dialogView.findViewById(R.id.dialog_peso_volume)).setText(R.string.volume);
                }
                ((TextView) dialogView.findViewById(R.id.dialog_nome_articolo)).setText(order.getDescription());
                final EditText input = (EditText) dialogView.findViewById(R.id.dialog_peso_volume_edit);
                final Button confirmButton = (Button) dialogView.findViewById(R.id.dialog_bottone_conferma);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = String.valueOf(input.getText());

                        // An empty entry sets the value to -1 and leaves the dialog open.
                        if (!str.equals("")) {

                            order.valoreMisura = Long.parseLong(str);
                            NETCommunication.editWPrice(order, PagamentiActivity.this.tableId);
                            int lastResult = NETCommunication.getTableDeskOrders(PagamentiActivity.this.tableId,
                                    CassaActivity.getInstance().getOrderList());
                            // The shown total is refreshed from the server only when reloading the
                            // orders returned 0.
                            if (lastResult == 0) {
                                refreshPriceData();
                            }
                            ((TextView) findViewById(R.id.payment_txtpp)).setText(getResources().getString(R.string.total_label));
                            ((TextView) findViewById(R.id.payment_textViewTotal_label)).setText(getResources().getString(R.string.total_label));
                            ((TextView) findViewById(R.id.total_label)).setText(getResources().getString(R.string.total_label));
                            ((TextView) findViewById(R.id.sub_total_labelNoDisc)).setText(getResources().getString(R.string.subTotTitle));
                            // The button's tag is the order's index, which finds its own dialog in
                            // weightDialogs.
                            weightDialogs.get((Integer) v.getTag()).cancel();

                        } else {
                            order.valoreMisura = -1;
                        }
                    }
                });
                confirmButton.setTag(key);
                final Button postponeButton = (Button) dialogView.findViewById(R.id.dialog_bottone_posticipa);
                postponeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        order.valoreMisura = -1;
                        ((TextView) findViewById(R.id.payment_txtpp)).setText(getResources().getString(R.string.partialtotal_label));
                        ((TextView) findViewById(R.id.payment_textViewTotal_label)).setText(getResources().getString(R.string.partialtotal_label));
                        ((TextView) findViewById(R.id.total_label)).setText(getResources().getString(R.string.partialtotal_label));
                        ((TextView) findViewById(R.id.sub_total_labelNoDisc)).setText(getResources().getString(R.string.subTotTitle) + " PARZIALE");
                        weightDialogs.get((Integer) v.getTag()).cancel();
                    }
                });
                postponeButton.setTag(key);

                builder.setView(dialogView);
                builder.setCancelable(false);

                AlertDialog dialogWeight = builder.create();
                dialogWeight.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialogWeight.show();

                weightDialogs.put(key, dialogWeight);
            }
            return true;
        }

        return false;
    }

    /**
     * The external payment section is shown when DIRECT_PAYMENT_CUSTOM_PAY is 1. It is also shown,
     * with the pos_esterno image, when any of the three other POS preferences is non-zero, and
     * hidden otherwise.
     */
    public void updateCpayVisibility() {
        cpayEnabled = DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1;
        if (cpayEnabled) {
            findViewById(R.id.pagamenti_SxSide_MetodoCPAY).setVisibility(View.VISIBLE);
        } else {
            if ((DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 0) && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 0) && (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 0)) {
                findViewById(R.id.pagamenti_SxSide_MetodoCPAY).setVisibility(View.GONE);
            } else {
                findViewById(R.id.pagamenti_SxSide_MetodoCPAY).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.button_pagamenti_cpay)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.pos_esterno));
            }

        }
    }

    public void clearCurrentPayment() {
        currentPayment = null;
    }

    /**
     * CassaActivity always recomputes its own total first. Outside split modes, calculateTotal
     * then runs, CassaActivity's total is shown with '*' when a discount applies, and it is copied
     * into currentTotal. In split modes the shown total and currentTotal are left as they are.
     */
    public void refreshTotalDisplay() {
        CassaActivity.getInstance().calculateTotal();
        if (isSplitMode() == false) {

            calculateTotal();
            if (discountPercent > 0) {
                ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(CassaActivity.getInstance().getTotalPriceOrder() + "*");
            } else {
                ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(CassaActivity.getInstance().getTotalPriceOrder());
            }
            currentTotal = Converti.stringToDouble(CassaActivity.getInstance().getTotalPriceOrder());
        }
    }

    /**
     * Only the other-payments request is handled. Without data, the earlier extras stay; in both
     * cases the vouchers field shows the sum of the four extras, so bonifico 5 and fidelity 2,5
     * show as 7,5 in the field's format.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == otherPaymentsRequestCode) {

            if (data != null) {
                this.amount_bonifico = data.getDoubleExtra("bonifico", 0D);
                this.amount_buonipasto = data.getDoubleExtra("buonipasto", 0D);
                this.amount_fidelity = data.getDoubleExtra("fidelity", 0D);
                this.amount_sconto_pagare = data.getDoubleExtra("scontoapagare", 0D);
                this.listBP = data.getStringExtra("listBP");
            }
            double totale = this.amount_bonifico + this.amount_buonipasto + this.amount_fidelity + this.amount_sconto_pagare;
            ((EditText) (PagamentiActivity.this.findViewById(R.id.text_pagamenti_buonipasto))).setText(Converti.ArrotondaEccessoCustomSep(totale));
        }
    }

    /**
     * Codes 1, 2 and 3 choose their own message; any other code uses the same message as 2.
     */
    public void showPaymentError(int errorCode) {
        String msg = getResources().getString(R.string.Valore_Pagamento_Superiore);

        switch (errorCode) {
            case 1:
                msg = getResources().getString(R.string.Valore_Credito_Superiore);
                break;
            case 2:
                msg = getResources().getString(R.string.Valore_Pagamento_Superiore);
                break;
            case 3:
                msg = getResources().getString(R.string.err_payment_type_no_poss);
                break;
        }

        final String message = msg;
        CustomDialogs.createDialog1Bt(PagamentiActivity.this,
                getResources().getString(R.string.Attenzione),
                message,
                getResources().getString(R.string.OK),
                new CustomDialogs.OnClickButtonPopup() {
                    @Override
                    public void onClickBtPopup(View v, Dialog dialog) {

                        dialog.dismiss();
                    }
                });
    }

    /**
     * OK clears the other-payment amounts through clearVoucherAmounts; the other button only
     * closes the dialog.
     */
    public void confirmCancelPayment() {
        CustomDialogs.createDialog2Bt(
                this,
                R.string.Attenzione,
                R.string.cancel_payment,
                R.string.OK,
                R.string.Annulla,
                (v, dialog) -> clearVoucherAmounts(v, dialog),
                (v, dialog) -> dialog.dismiss()
        );
    }

    /**
     * Empties the vouchers field, the four extras and listBP, so the next
     * fillPaymentAmountsWithType books none of them.
     */
    public void clearVoucherAmounts(View v, Dialog dialog) {
        ((EditText) PagamentiActivity.this.findViewById(R.id.text_pagamenti_buonipasto)).setText("");
        this.amount_bonifico = 0D;
        this.amount_buonipasto = 0D;
        this.amount_fidelity = 0D;
        this.amount_sconto_pagare = 0D;
        this.listBP = "";

        dialog.dismiss();
    }

    /**
     * After a pick, the customer in CassaActivity is reset and this screen takes the new one. A
     * customer above 0 brings its discount and is set on every order. The total is recomputed even
     * when the dialog reports an error.
     */
    public void selezionaCliente(View v) {

        clickHandler.createDialogCustomers(new ClickHandler.ClickHandlerResult() {
            @Override
            public void onClickResult(boolean error, String error_msg, String finOrd, Order o,
                                      boolean selected, View view, TerminalCustomer cust) {
                if (error == false) {

                    CassaActivity.getInstance().resetCliente();
                    customerId = cust.Id_Customer;
                    customerLabel = (TextView) findViewById(R.id.text_pagamenti_cliente);
                    customerLabel.setTextColor(getColor(R.color.customBlue3));
                    customerLabel.setText(cust.Description);
                    if (customerId > 0) {
                        discountPercent = Double.parseDouble(cust.Discount);
                        for (Order ord : CassaActivity.getInstance().getOrderList()) {
                            ord.setCustomerID(customerId);
                        }
                    }
                }
                ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(calculateTotal());
            }
        });

    }

    /**
     * Empties the keypad input field editTextInput.
     */
    public void resetBufferOperation() {
        EditText debit = ((EditText) findViewById(R.id.editTextInput));
        debit.setText("");
    }

    /**
     * On focus loss, rewrites the field with two decimals and the locale's separator: with ',' as
     * separator, "1250" becomes "12,50" and "12,5" also becomes "12,50". Text that fails to parse
     * is left as it is.
     */
    public void formatAmountField(EditText field) {
        NumberFormat parser = NumberFormat.getInstance();
        String separator = "";
        if (parser instanceof DecimalFormat) {
            separator = "" + ((DecimalFormat) parser).getDecimalFormatSymbols().getDecimalSeparator();
        }
        String value = field.getText().toString();
        if (value.length() > 0) {
            try {
                // without a separator the digits are read as cents
                field.setText(String.format("%.2f",
                        Converti.arrotonda(!value.contains(".") && !value.contains(",")
                                ? Converti.parseDouble(value.replace(separator, ".")) / 100.0
                                : Converti.parseDouble(value.replace(separator, ".").replace(',', '.'))))
                        .replace(".", separator));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts only when focus is lost: amounts above zero turn blue, zero turns grey, and an empty
     * field gets 0,00 back in grey.
     */
    public void updateFieldColor(boolean hasFocus, int editTextId) {
        if (!hasFocus) {
            String value = ((EditText) findViewById(editTextId)).getText().toString();
            if (!value.equals("")) {
                if (Converti.parseDouble(value.replace(',', '.')) > 0) {
                    ((EditText) findViewById(editTextId)).setTextColor(getResources().getColor(R.color.customBlue3));
                } else {
                    ((EditText) findViewById(editTextId)).setTextColor(getResources().getColor(R.color.kp_dgrey));
                }
            } else {
                ((EditText) findViewById(editTextId)).setText(zeroAmountText);
                ((EditText) findViewById(editTextId)).setTextColor(getResources().getColor(R.color.kp_dgrey));
            }
        }
    }

    /**
     * Limits the amount fields and the keypad input field to digits and the configured decimal
     * separator. It then installs the touch handlers, sets every amount to 0,00 with the vouchers
     * field empty, and adds focus handlers. Gaining focus clears a 0,00 text, sets the field's
     * inputMode and prepares it for input; losing focus reformats and recolours it.
     */
    public void setupAmountFields() {
        EditText debit = ((EditText) findViewById(R.id.text_pagamenti_debit));

        String sep = Costanti.separatore_decimale;
        debit.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText cc = ((EditText) findViewById(R.id.text_pagamenti_cc));
        cc.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText cash = ((EditText) findViewById(R.id.text_pagamenti_contanti));
        cash.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText noinc = ((EditText) findViewById(R.id.text_pagamenti_noincasso));
        noinc.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText ed = ((EditText) findViewById(R.id.editTextInput));
        ed.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText fdel = ((EditText) findViewById(R.id.text_pagamenti_fidelity));
        fdel.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        EditText cpay = ((EditText) findViewById(R.id.text_pagamenti_cpay));
        cpay.setKeyListener(DigitsKeyListener.getInstance("0123456789" + sep));

        setupTouchListeners();

        debit.setText(zeroAmountText);
        cc.setText(zeroAmountText);
        cash.setText(zeroAmountText);
        noinc.setText(zeroAmountText);
        fdel.setText(zeroAmountText);
        cpay.setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_buonipasto)).setText("");

        debit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText deb = (EditText) findViewById(R.id.text_pagamenti_debit);
                    deb.requestFocus();
                    deb.setCursorVisible(true);
                    if (deb.getText().toString().equals(zeroAmountText))
                        deb.setText("");
                    inputMode = modeDebit;
                    EditTextHelper.prepareInput(deb);

                } else {
                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_debit));

                }
                updateFieldColor(b, R.id.text_pagamenti_debit);
            }

        });

        cc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_cc);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (ca.getText().toString().equals(zeroAmountText)) {
                        ca.setText("");
                    }
                    inputMode = modeCreditCard;
                    EditTextHelper.prepareInput(ca);
                } else {
                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_cc));
                }
                updateFieldColor(b, R.id.text_pagamenti_cc);
            }
        });

        cash.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {

                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_contanti);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (ca.getText().toString().equals(zeroAmountText)) {
                        ca.setText("");
                    }
                    inputMode = modeCash;
                    EditTextHelper.prepareInput(ca);

                } else {

                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_contanti));
                }
                updateFieldColor(b, R.id.text_pagamenti_contanti);
            }
        });

        noinc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_noincasso);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (ca.getText().toString().equals(zeroAmountText)) {
                        ca.setText("");
                    }
                    inputMode = modeNoCollection;
                    EditTextHelper.prepareInput(ca);

                } else {
                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_noincasso));
                }
                updateFieldColor(b, R.id.text_pagamenti_noincasso);

            }
        });
        // The keypad input field is reformatted on focus loss but gets no colour update.
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText ed = (EditText) findViewById(R.id.editTextInput);
                    ed.requestFocus();

                    if (ed.getText().toString().equals(zeroAmountText)) {
                        ed.setText("");
                    }
                    inputMode = modeKeypad;
                    EditTextHelper.prepareInput(ed);

                } else {
                    formatAmountField((EditText) findViewById(R.id.editTextInput));
                }
            }
        });
        fdel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_fidelity);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (ca.getText().toString().equals(zeroAmountText)) {
                        ca.setText("");
                    }
                    inputMode = modeFidelity;
                    EditTextHelper.prepareInput(ca);
                } else {

                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_fidelity));
                }
                updateFieldColor(b, R.id.text_pagamenti_fidelity);
            }
        });
        cpay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    EditText ca = (EditText) findViewById(R.id.text_pagamenti_cpay);
                    ca.requestFocus();
                    ca.setCursorVisible(true);
                    if (ca.getText().toString().equals(zeroAmountText)) {
                        ca.setText("");
                    }
                    inputMode = modeCpay;
                    EditTextHelper.prepareInput(ca);
                } else {

                    formatAmountField((EditText) findViewById(R.id.text_pagamenti_cpay));
                }
                updateFieldColor(b, R.id.text_pagamenti_cpay);
            }
        });

    }

    /**
     * Click handler that leaves the screen through exitPayments.
     */
    public void exitFromView(View v) {
        exitPayments();
    }

    /**
     * Each handler returns true and so consumes the touch. It gives the field focus, hides the
     * soft keyboard, clears a 0,00 text and sets inputMode, so the on-screen keypad writes into
     * that field. The keypad input field keeps its text.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupTouchListeners() {
        ((EditText) findViewById(R.id.text_pagamenti_debit)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText deb = (EditText) findViewById(R.id.text_pagamenti_debit);
                deb.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                deb.setCursorVisible(true);
                if (deb.getText().toString().equals(zeroAmountText))
                    deb.setText("");
                inputMode = modeDebit;
                EditTextHelper.prepareInput(deb);
                return true;
            }
        });
        ((EditText) findViewById(R.id.text_pagamenti_cc)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText ca = (EditText) findViewById(R.id.text_pagamenti_cc);
                ca.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ca.setCursorVisible(true);
                if (ca.getText().toString().equals(zeroAmountText)) {
                    ca.setText("");
                }
                inputMode = modeCreditCard;
                EditTextHelper.prepareInput(ca);
                return true;
            }
        });
        ((EditText) findViewById(R.id.text_pagamenti_contanti)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                EditText ca = (EditText) findViewById(R.id.text_pagamenti_contanti);
                ca.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ca.setCursorVisible(true);
                if (ca.getText().toString().equals(zeroAmountText)) {
                    ca.setText("");
                }
                inputMode = modeCash;
                EditTextHelper.prepareInput(ca);

                return true;
            }
        });
        ((EditText) findViewById(R.id.text_pagamenti_noincasso)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText ca = (EditText) findViewById(R.id.text_pagamenti_noincasso);
                ca.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ca.setCursorVisible(true);
                if (ca.getText().toString().equals(zeroAmountText)) {
                    ca.setText("");
                }

                inputMode = modeNoCollection;
                EditTextHelper.prepareInput(ca);

                return true;
            }
        });
        ((EditText) findViewById(R.id.editTextInput)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText ed = (EditText) findViewById(R.id.editTextInput);
                ed.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ed.setCursorVisible(true);
                inputMode = modeKeypad;
                EditTextHelper.prepareInput(ed);
                return true;
            }
        });
        ((EditText) findViewById(R.id.text_pagamenti_fidelity)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText ed = (EditText) findViewById(R.id.text_pagamenti_fidelity);
                ed.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ed.setCursorVisible(true);
                if (ed.getText().toString().equals(zeroAmountText)) {
                    ed.setText("");
                }
                inputMode = modeFidelity;
                EditTextHelper.prepareInput(ed);
                return true;
            }
        });
        ((EditText) findViewById(R.id.text_pagamenti_cpay)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText ed = (EditText) findViewById(R.id.text_pagamenti_cpay);
                ed.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                ed.setCursorVisible(true);
                if (ed.getText().toString().equals(zeroAmountText)) {
                    ed.setText("");
                }
                inputMode = modeCpay;
                EditTextHelper.prepareInput(ed);
                return true;
            }
        });
    }

    /**
     * Recolours the field on every change: blue above zero, grey at zero or below. An empty text
     * keeps its current colour.
     */
    public void addAmountColorWatcher(final int idRes) {
        ((EditText) findViewById(idRes)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().equals("") == false) {
                    if (Converti.parseDouble(editable.toString().replace(',', '.')) > 0) {
                        ((EditText) findViewById(idRes)).setTextColor(getResources().getColor(R.color.customBlue3));
                    } else {
                        ((EditText) findViewById(idRes)).setTextColor(getResources().getColor(R.color.kp_dgrey));
                    }

                }
            }
        });
    }

    /**
     * A switch that is not forced, so nothing happens when the mode is already active.
     */
    public void switchPaymentMode(PaymentMode mode) {
        setPaymentMode(mode, false);
    }

    /**
     * Chooses the target field from inputMode, not from view focus, so it can differ from
     * getFocusedEditText.
     */
    public EditText getTextInFocus() {
        if (inputMode == modeDebit) {
            return (EditText) findViewById(R.id.text_pagamenti_debit);
        } else if (inputMode == modeCreditCard) {
            return (EditText) findViewById(R.id.text_pagamenti_cc);
        } else if (inputMode == modeCash) {
            return (EditText) findViewById(R.id.text_pagamenti_contanti);
        } else if (inputMode == modeKeypad) {
            return (EditText) findViewById(R.id.editTextInput);
        } else if (inputMode == modeVoucher) {
            return (EditText) findViewById(R.id.text_pagamenti_buonipasto);
        } else if (inputMode == modeFidelity) {
            return (EditText) findViewById(R.id.text_pagamenti_fidelity);
        } else if (inputMode == modeCpay) {
            return (EditText) findViewById(R.id.text_pagamenti_cpay);
        } else
            return (EditText) findViewById(R.id.text_pagamenti_noincasso);
    }

    /**
     * Checks the fields in a fixed order and falls back to editTextInput when none has focus;
     * clickTastierino and the option listener write through it.
     */
    public EditText getFocusedEditText() {
        if (((EditText) findViewById(R.id.text_pagamenti_contanti)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_contanti);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_debit)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_debit);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_cc)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_cc);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_noincasso)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_noincasso);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_fidelity)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_fidelity);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_cpay)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_cpay);
        }
        if (((EditText) findViewById(R.id.text_pagamenti_buonipasto)).hasFocus()) {
            return (EditText) findViewById(R.id.text_pagamenti_buonipasto);
        }
        return (EditText) findViewById(R.id.editTextInput);
    }

    /**
     * Footer button of ANALYTICAL_PAY. When the selection view is visible it switches to the
     * payment view, showing the selected rows in the direct list and their total; otherwise it
     * goes back to the selection view. Every call first resets the amounts and the customer
     * through resetPagamenti, and in other modes nothing else happens.
     */
    public void goToPay(View v) {
        resetPagamenti();
        if (paymentMode == PaymentMode.ANALYTICAL_PAY && ((LinearLayout) findViewById(R.id.pagamenti_AnalyticalSide)).getVisibility() == View.VISIBLE) {
            ((LinearLayout) findViewById(R.id.pagamenti_AnalyticalSide)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.pagamenti_SxSide)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.pagamenti_DxSide_Tastierino)).setVisibility(View.VISIBLE);
            // A new adapter over analyticalOrders shows the selected part in the direct list.
            NewOrderAdapter addapter1 = new NewOrderAdapter(PagamentiActivity.this, R.layout.layout_new_order, analyticalOrders, true, false, true);
            ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).setAdapter(addapter1);
            ((Button) findViewById(R.id.bt_keepUP_analyticsfooter)).setText(getString(R.string.back));
            ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.pagamenti_list_art)).setVisibility(View.GONE);
            recalcTotal();
        } else if (paymentMode == PaymentMode.ANALYTICAL_PAY && ((LinearLayout) findViewById(R.id.pagamenti_AnalyticalSide)).getVisibility() == View.GONE) {
            ((LinearLayout) findViewById(R.id.pagamenti_AnalyticalSide)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.pagamenti_SxSide)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.pagamenti_DxSide_Tastierino)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.bt_keepUP_analyticsfooter)).setText(getString(R.string.conferma));
            ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.pagamenti_list_art)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds a row in list with the same PLU, price and variant ids, so that moveOrder can raise
     * its multiplier instead of adding a row. bis, tris and menu orders, and orders with menu
     * sections, always get -1 and become new rows; an empty list gives -1 as well.
     */
    public int findMatchingOrderIndex(List<Order> list, Order order) {
        int idx = 0;
        for (Order other : list) {
            if (order.isBis || order.isTris || order.getIsMenu()) {
                break;
            }
            ArrayList<MenuSection> listMenu = order.listMenu;
            if (listMenu != null && !listMenu.isEmpty()) {
                break;
            }
            if (other.getPluId() == order.getPluId() && other.Price == order.Price
                    && hasSameChanges(order.ChangesList, other.ChangesList)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * True when both lists have the same size and every id in s is found in t. Matches are not
     * taken out of t, so repeated ids in s can all match one entry: ids [1, 1] against [1, 2] give
     * true.
     */
    public boolean hasSameChanges(List<DepartmentChange> s, List<DepartmentChange> t) {
        int sSize = s.size();
        int tSize = t.size();

        if (sSize != tSize) {
            return false;
        } else {
            List<DepartmentChange> tmp = new ArrayList<>(s);
            for (int i = 0; i < tmp.size(); i++) {
                for (DepartmentChange dc : t) {
                    if (dc.getId() == tmp.get(i).getId()) {
                        // Stepping i back keeps the index on the element that shifted into the
                        // removed slot.
                        tmp.remove(i);
                        i--;
                        break;
                    }
                }
            }
            return tmp.isEmpty();
        }
    }

    public boolean isButtonsLocked() {
        return this.buttonsLocked;
    }

    /**
     * Asks the server for the table's total with customer 0 and shows it; currentTotal, the static
     * lastRefreshTotal and savedTotal all take that value.
     */
    public void refreshPriceData() {
        final int[] orderResponse = new int[1];

        double total = NETCommunication.syncResultCustomersPriceData(tableId, 0, orderResponse);
        setTotalText(total);
        currentTotal = total;

        lastRefreshTotal = total;
        this.savedTotal = total;
    }

    /**
     * True for the two modes whose total comes from the server or the selection rather than from
     * calculateTotal.
     */
    public boolean isSplitMode() {
        return paymentMode == PaymentMode.ANALYTICAL_PAY ||
                paymentMode == PaymentMode.GOTODOUTCH_PAY;
    }

    /**
     * Replays clicks on the first analytical row until the selection is empty, then hides both
     * selection lists.
     */
    public void clearListSelection() {
        // Each click goes through the pagamenti_list_art listener, which moves one unit back into
        // the order list, so the loop ends only once moveOrder has emptied analyticalOrders. The
        // list must have its adapter set.
        if (analyticalOrders != null) {
            while (!analyticalOrders.isEmpty()) {
                ((ListView) findViewById(R.id.pagamenti_list_art)).performItemClick(((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).getView(0, null, null),
                        0, ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).getItemId(0));

            }
            ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.pagamenti_list_art)).setVisibility(View.GONE);

        }
    }

    /**
     * Called after an analytical payment, so the next part does not reuse the email.
     */
    public void clearDematerializedEmail() {
        if (!dematerializedEmail.isEmpty()) {
            dematerializedEmail = "";
        }
    }

    /**
     * Returns without leaving while the buttons are locked after payDutch. Otherwise it rebuilds
     * CassaActivity's old-order list from clones of the orders marked isInOldOrder, returns any
     * analytical selection to the order list, finishes and plays the reverse slide animation.
     */
    public void exitPayments() {
        if (buttonsLocked == true && dutchPending == true) {
            return;
        }

        CassaActivity.getInstance().getOrderListOld().clear();
        for (Order o : CassaActivity.getInstance().getOrderList()) {
            if (o.isInOldOrder)
                CassaActivity.getInstance().getOrderListOld().add(o.Clone());
        }
        clearListSelection();
        finish();

        overridePendingTransition(R.anim.keepup_slide_in_reverse, R.anim.keepup_slide_out_reverse);
    }

    /**
     * Inflates the payment layout. With LAYOUT_MANCINO at 1, it puts the panels
     * pagamenti_AnalyticalSide, pagamenti_SxSide and pagamenti_DxSide in that order in landscape
     * and in reverse order in portrait.
     */
    public void setupLayout() {
        setContentView(R.layout.keepup_payments);
        if (DAL.getPreferenceValueI("LAYOUT_MANCINO") == 1) {
            LinearLayout side1 = (LinearLayout) findViewById(R.id.pagamenti_AnalyticalSide);
            LinearLayout side2 = (LinearLayout) findViewById(R.id.pagamenti_SxSide);
            LinearLayout side3 = (LinearLayout) findViewById(R.id.pagamenti_DxSide);

            ((LinearLayout) findViewById(R.id.containerKeepMain)).removeAllViews();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side1);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side2);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side3);

            } else {
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side3);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side2);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(side1);
            }
        }

    }

    /**
     * Shows the total with two decimals in the default locale, both in the main label (with '*'
     * when a discount applies) and in the kp_romana_payamount label, and stores it in
     * currentTotal.
     */
    public void setTotalTexts(double total) {
        if (discountPercent > 0) {
            ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(String.format("%.2f", total) + "*");
        } else {
            ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(String.format("%.2f", total));
        }

        ((TextView) (findViewById(R.id.kp_romana_payamount))).setText(String.format("%.2f", total));
        currentTotal = total;
    }

    /**
     * Opens the analytical selection. It clones the order list into savedOrders so the list can be
     * restored, shows the order list and the empty selection with a total of 0,00, and wires row
     * clicks to move one unit between them through moveOrder, recomputing the total each time.
     */
    public void manageAnaltica() {
        savedOrders = new ArrayList<>();
        for (Order o : CassaActivity.getInstance().getOrderList()) {
            savedOrders.add(o.Clone());
        }
        ((Button) this.findViewById(R.id.pagamenti_DxSide_Analitica)).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.keepup_button_reverse));

        ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setText(getResources().getString(R.string.instruzioni_paga_analitica));

        ((LinearLayout) this.findViewById(R.id.pagamenti_AnalyticalSide)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textImportoTotaDaPagare)).setText("0,00");
        ((LinearLayout) this.findViewById(R.id.pagamenti_SxSide)).setVisibility(View.GONE);
        ((RelativeLayout) this.findViewById(R.id.pagamenti_DxSide_Tastierino)).setVisibility(View.GONE);

        ((ListView) this.findViewById(R.id.pagamenti_list_art_diretto)).setVisibility(View.GONE);
        ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setVisibility(View.VISIBLE);
        ((ListView) findViewById(R.id.pagamenti_list_art)).setVisibility(View.VISIBLE);

        // A new empty selection replaces any earlier one.
        analyticalOrders = new ArrayList<>();
        NewOrderAdapter addapter = new NewOrderAdapter(PagamentiActivity.this, R.layout.layout_new_order, CassaActivity.getInstance().getOrderList(), true, true, true);
        ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setAdapter(addapter);

        NewOrderAdapter addapter1 = new NewOrderAdapter(PagamentiActivity.this, R.layout.layout_new_order, analyticalOrders, true, true, true);
        ((ListView) findViewById(R.id.pagamenti_list_art)).setAdapter(addapter1);

        ((ListView) findViewById(R.id.pagamenti_list_art_sel)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveOrder(CassaActivity.getInstance().getOrderList(), getAnalyticalOrders(), position);

                recalcTotal();
            }
        });
        ((ListView) findViewById(R.id.pagamenti_list_art)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveOrder(getAnalyticalOrders(), CassaActivity.getInstance().getOrderList(), position);

                recalcTotal();
            }
        });

        findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.GONE);
        Button pagamenti_DxSide_Diretto = (Button) findViewById(R.id.pagamenti_DxSide_Diretto);
        Button pagamenti_DxSide_Romana = (Button) findViewById(R.id.pagamenti_DxSide_Romana);

        // From here on the direct and GOTODOUTCH buttons call applyAnalyticalChanges instead of
        // their listeners from onCreate.
        pagamenti_DxSide_Diretto.setOnClickListener(view -> applyAnalyticalChanges(0));
        pagamenti_DxSide_Romana.setOnClickListener(view -> applyAnalyticalChanges(1));
    }

    public void placeholderHook() {

    }

    public void placeholderAction(int number) {
    }

    /**
     * Empties the search text, resets the customer filter to the full list and hides the keyboard;
     * editText and customerAdapter must both be set.
     */
    public void clearSearch() {
        editText.setText("");
        customerAdapter.getFilter().filter("");
        View view = editText;
        if (view != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard using the focused view's window token, or a new unattached view's
     * when nothing has focus; any exception is ignored.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            imm.hideSoftInputFromWindow((currentFocus == null ? new View(this) : currentFocus).getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Called after a share is paid: it locks the buttons and fetches the next share for
     * id_receipt. When nothing is left (a null result or a total of 0 or less), it clears the
     * order, unlocks and leaves; otherwise it shows the next amount.
     */
    public void romanaCont(String id_receipt) {

        if (!isButtonsLocked()) {
            setButtonsLocked(true);
        }
        double rTot = 0;

        startLoadBar();
        romanaResults = NETCommunication.syncResultNewROMANextPriceData(id_receipt, new int[1]);
        if (romanaResults != null) {
            rTot = Converti.stringToDouble(romanaResults[0]);
        }
        if (rTot <= 0) {
            // Unlocking before exitPayments matters, since exitPayments returns early while
            // buttons are locked and dutchPending is set.
            CassaActivity.getInstance().resetAllDataOrder();
            cleanCassa();
            setButtonsLocked(false);
            closeLoadBar();
            exitPayments();

        } else {

            ((LinearLayout) findViewById(R.id.kp_romana_pay)).setVisibility(View.VISIBLE);
            setTotalTexts(rTot);

            closeLoadBar();
        }
    }

    /**
     * Starts a GOTODOUTCH_PAY split for numPeople. setOptionButtonsEnabled(true) disables the four
     * option buttons. The server computes the shares from the source table, customer 0, the number
     * of people and the current orders. On success the share panel, its description and the first
     * amount are shown and the buttons locked; on failure the screen returns to direct mode with
     * the option buttons enabled again.
     */
    public void romanaStart(int numPeople) {

        startLoadBar();
        double rTot = 0;
        setOptionButtonsEnabled(true);
        int[] result = new int[1];

        romanaResults = NETCommunication.syncResultNewROMAPriceData(CassaActivity.getInstance().getTableSourceId(), 0,
                numPeople, CassaActivity.getInstance().getOrderList(),
                result);

        if (romanaResults != null) {
            rTot = Converti.stringToDouble(romanaResults[0]);
            ((LinearLayout) findViewById(R.id.kp_romana_pay)).setVisibility(View.VISIBLE);
            setRomanaDesc();
            setTotalTexts(rTot);
            setButtonsLocked(true);

        } else {
            setPaymentMode(PaymentMode.DIRECT_PAY, false);
            setOptionButtonsEnabled(false);
            setButtonsLocked(false);
        }

        closeLoadBar();
    }

    /**
     * Uses the DescrizioneMenuFisso option, or the Menu_Fisso string when the option is empty.
     */
    public void setRomanaDesc() {

        String txt = DAL.getOptionValueS("DescrizioneMenuFisso");
        if (txt.equals("")) {
            txt = getResources().getString(R.string.Menu_Fisso);
        }
        ((TextView) findViewById(R.id.kp_romana_desc)).setText(txt);
    }

    /**
     * Replaces loadDialog with a new progress dialog that cannot be cancelled; closeLoadBar only
     * dismisses the latest one.
     */
    public void startLoadBar() {
        loadDialog = new ProgressDialog(PagamentiActivity.this);
        loadDialog.setMax(100);
        loadDialog.setCancelable(false);
        loadDialog.show();

    }

    /**
     * true disables the four option buttons and false enables them; in both cases they get
     * addOptionClickListener.
     */
    public void setOptionButtonsEnabled(boolean enable) {

        RelativeLayout btAbbuono = (RelativeLayout) (this.findViewById(R.id.kp_add_abbuono));

        RelativeLayout btSconto = (RelativeLayout) (this.findViewById(R.id.kp_add_sconto));

        RelativeLayout btMaggiorazione = (RelativeLayout) (this.findViewById(R.id.kp_add_magg));

        RelativeLayout btPMaggiorazione = (RelativeLayout) (this.findViewById(R.id.kp_add_maggperc));
        if (enable) {
            ((RelativeLayout) findViewById(R.id.kp_add_abbuono)).setEnabled(false);
            ((RelativeLayout) findViewById(R.id.kp_add_sconto)).setEnabled(false);
            ((RelativeLayout) findViewById(R.id.kp_add_magg)).setEnabled(false);
            ((RelativeLayout) findViewById(R.id.kp_add_maggperc)).setEnabled(false);
        } else {
            ((RelativeLayout) findViewById(R.id.kp_add_abbuono)).setEnabled(true);
            ((RelativeLayout) findViewById(R.id.kp_add_sconto)).setEnabled(true);
            ((RelativeLayout) findViewById(R.id.kp_add_magg)).setEnabled(true);
            ((RelativeLayout) findViewById(R.id.kp_add_maggperc)).setEnabled(true);

        }
        btAbbuono.setOnClickListener(addOptionClickListener);
        btSconto.setOnClickListener(addOptionClickListener);
        btMaggiorazione.setOnClickListener(addOptionClickListener);
        btPMaggiorazione.setOnClickListener(addOptionClickListener);

    }

    /**
     * Rebuilds the screen for a mode; when force is false and the mode is already active, it does
     * nothing. It first resets the three mode buttons and hides the share panel and both selection
     * lists. DIRECT_PAY then returns any selection, refreshes the total and shows the whole order
     * list. GOTODOUTCH_PAY asks for the number of people and starts the split through romanaStart.
     * ANALYTICAL_PAY opens the selection, asking first when discount lines exist.
     */
    public void setPaymentMode(PaymentMode mode, boolean force) {
        if (paymentMode != null && paymentMode == mode && force == false) {
            return;
        }

        ((Button) this.findViewById(R.id.pagamenti_DxSide_Diretto)).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.keepup_button));

        ((Button) this.findViewById(R.id.pagamenti_DxSide_Romana)).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.keepup_button));
        ((Button) this.findViewById(R.id.pagamenti_DxSide_Analitica)).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.keepup_button));
        ((LinearLayout) this.findViewById(R.id.kp_romana_pay)).setVisibility(View.GONE);
        ((ListView) this.findViewById(R.id.pagamenti_list_art)).setVisibility(View.GONE);
        ((ListView) this.findViewById(R.id.pagamenti_list_art_sel)).setVisibility(View.GONE);
        this.findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.GONE);
        if (mode == PaymentMode.DIRECT_PAY && (paymentMode != PaymentMode.DIRECT_PAY || force == true)) {
            // refreshTotalDisplay runs before paymentMode changes, so when coming from a split
            // mode the total is not recomputed here; onCreate, the direct button and
            // switchModeAndReset call refreshTotalDisplay again afterwards.
            clearListSelection();

            refreshTotalDisplay();
            // Set to null only after clearListSelection has moved its rows back.
            analyticalOrders = null;
            paymentMode = PaymentMode.DIRECT_PAY;
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Diretto)).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.keepup_button_reverse));

            ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setText(getResources().getString(R.string.instruzioni_paga_diretto));

            ((LinearLayout) this.findViewById(R.id.pagamenti_AnalyticalSide)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.pagamenti_SxSide)).setVisibility(View.VISIBLE);
            ((RelativeLayout) this.findViewById(R.id.pagamenti_DxSide_Tastierino)).setVisibility(View.VISIBLE);
            this.findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.GONE);

            setOptionButtonsEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();

            ((ListView) this.findViewById(R.id.pagamenti_list_art_diretto)).setVisibility(View.VISIBLE);
            // The direct list shows the live order list through a new adapter with no selection.
            NewOrderAdapter addapter = new NewOrderAdapter(PagamentiActivity.this, R.layout.layout_new_order, CassaActivity.getInstance().getOrderList(), true, false, true);
            ((ListView) this.findViewById(R.id.pagamenti_list_art_diretto)).setAdapter(addapter);
            addapter.resetSelected();

        } else if (mode == PaymentMode.GOTODOUTCH_PAY && (paymentMode != PaymentMode.GOTODOUTCH_PAY || force == true)) {
            clearListSelection();
            paymentMode = PaymentMode.GOTODOUTCH_PAY;
            analyticalOrders = null;
            ((Button) this.findViewById(R.id.pagamenti_DxSide_Romana)).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.keepup_button_reverse));

            ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_instruct_pagamenti_new)).setText(getResources().getString(R.string.instruzioni_paga_romana));

            ((LinearLayout) this.findViewById(R.id.pagamenti_AnalyticalSide)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.pagamenti_SxSide)).setVisibility(View.VISIBLE);
            ((RelativeLayout) this.findViewById(R.id.pagamenti_DxSide_Tastierino)).setVisibility(View.VISIBLE);
            this.findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();

            ((ListView) this.findViewById(R.id.pagamenti_list_art_diretto)).setVisibility(View.GONE);

            // The number of people is limited to three characters.
            InputFilter[] guest = {new InputFilter.LengthFilter(3)};

            CustomDialogs.createDialog2BtInput(PagamentiActivity.this,
                    getString(R.string.inserire_il_numero_di_persone),
                    "",
                    getString(R.string.OK),
                    getString(R.string.Annulla),
                    "",
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    new CustomDialogs.OnClickButtonInputPopup() {

                        @Override
                        public void onClickBtInputPopup(View v, Dialog dialog, EditText editText) {
                            // An entry that is not a whole number, an empty one included, returns
                            // to direct mode. A valid count resets the amounts and customer, then
                            // starts the split.
                            guestCount = 0;
                            try {
                                guestCount = Integer.parseInt(editText.getText().toString());

                            } catch (NumberFormatException e) {
                                setPaymentMode(PaymentMode.DIRECT_PAY, false);
                                dialog.dismiss();
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                return;
                            }
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            dialog.dismiss();
                            resetPagamenti();
                            romanaStart(guestCount);

                        }
                    },
                    new CustomDialogs.OnClickButtonInputPopup() {

                        @Override
                        public void onClickBtInputPopup(View v, Dialog dialog, EditText editText) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            // Cancel goes back to direct mode.
                            switchPaymentMode(PaymentMode.DIRECT_PAY);
                            dialog.dismiss();
                        }
                    },
                    null,
                    guest);

        } else if (mode == PaymentMode.ANALYTICAL_PAY && (paymentMode != PaymentMode.ANALYTICAL_PAY || force == true)) {
            // paymentMode is set before any dialog, so a repeated call is ignored unless it is
            // forced.
            paymentMode = PaymentMode.ANALYTICAL_PAY;

            boolean scontoPresent = checkDiscountPresent(CassaActivity.getInstance().getOrderList());
            final int[] ret = new int[1];

            // On OK, the order list is replaced by the priced list returned by
            // syncResultAnalyticalPriceDataList before manageAnaltica runs again; Cancel switches
            // back to direct mode.
            if (scontoPresent) {
                CustomDialogs.createDialog2Bt(PagamentiActivity.this,
                        getResources().getString(R.string.Attenzione),
                        getResources().getString(R.string.confermaSpalmaSconti),
                        getResources().getString(R.string.OK),
                        getResources().getString(R.string.Annulla),
                        new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View v, Dialog dialog) {
                                List<Order> listaArticoliScontrino = NETCommunication.syncResultAnalyticalPriceDataList(tableId, customerId,
                                        CassaActivity.getInstance().getOrderList(), ret);
                                CassaActivity.getInstance().getOrderList().clear();

                                CassaActivity.getInstance().getOrderList().addAll(listaArticoliScontrino);

                                CassaActivity.getInstance().resetElementoSelezionato();

                                manageAnaltica();

                                dialog.dismiss();
                            }
                        }, new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View v, Dialog dialog) {
                                switchPaymentMode(PaymentMode.DIRECT_PAY);
                                dialog.dismiss();
                            }
                        });

            }

            // Runs right away whether or not the discount dialog is shown; the dialog's OK button
            // runs it again on the replaced list.
            manageAnaltica();

        }
    }

    /**
     * Leaves the analytical edit for direct mode (0), GOTODOUTCH_PAY (1) or analytical mode (any
     * other value). It puts fresh clones of savedOrders into CassaActivity, leaving savedOrders
     * itself untouched, empties the selection and switches on the UI thread. Nothing happens when
     * savedOrders is null.
     */
    public void applyAnalyticalChanges(int modalita) {
        if (savedOrders == null)
            return;
        ArrayList<Order> temp = new ArrayList<>();
        for (Order o : savedOrders) {
            temp.add(o.Clone());
        }

        CassaActivity.getInstance().setOrderList(temp);
        if (analyticalOrders != null) {
            analyticalOrders.clear();
        }

        PaymentMode p = modalita == 0 ? PaymentMode.DIRECT_PAY : (modalita == 1 ? PaymentMode.GOTODOUTCH_PAY : PaymentMode.ANALYTICAL_PAY);

        runOnUiThread(() -> {
            switchModeAndReset(p);
        });
    }

    /**
     * The same restore as applyAnalyticalChanges without changing mode; onBackPressed uses it.
     */
    public void restoreSavedOrders() {
        if (savedOrders == null)
            return;
        ArrayList<Order> temp = new ArrayList<>();
        for (Order o : savedOrders) {
            temp.add(o.Clone());
        }

        CassaActivity.getInstance().setOrderList(temp);
        if (analyticalOrders != null) {
            analyticalOrders.clear();
        }

        runOnUiThread(() -> resetSavedOrders());
    }

    /**
     * savedOrders is set to null only after the switch and the total refresh, which ends the
     * analytical edit.
     */
    public void switchModeAndReset(PaymentMode mode) {
        setPaymentMode(mode, false);

        refreshTotalDisplay();

        savedOrders = null;
    }

    /**
     * Forwards with isPos 0; insertSingleAmount becomes doc and invoiceType becomes the customer
     * id.
     */
    public void payAnalyticalDefault(boolean fiscal, boolean dematerialized, boolean insertSingleAmount, int invoiceType) {
        payAnalyticalOrders(fiscal, dematerialized, insertSingleAmount, invoiceType, 0);
    }

    /**
     * Like setTotalTexts but without the share label; CassaActivity still recomputes its own total
     * first.
     */
    public void setTotalText(double total) {

        CassaActivity.getInstance().calculateTotal();

        if (this.discountPercent > 0) {
            ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(String.format("%.2f", total) + "*");
        } else {
            ((FontFixTextView) (findViewById(R.id.textImportoTotaDaPagare))).setText(String.format("%.2f", total));
        }

        currentTotal = total;
    }

    /**
     * Returns to no customer (-1 with the Banco label) and sets every typed amount to 0,00. The
     * vouchers field and the extras are not touched.
     */
    public void resetPagamenti() {
        customerId = -1;
        customerLabel.setText(getString(R.string.Banco));

        ((EditText) findViewById(R.id.text_pagamenti_debit)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_cc)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_contanti)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_noincasso)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_fidelity)).setText(zeroAmountText);
        ((EditText) findViewById(R.id.text_pagamenti_cpay)).setText(zeroAmountText);
    }

    /**
     * Layout click handler that returns from the analytical edit to direct mode.
     */
    public void onDirectModeClicked(View v) {
        applyAnalyticalChanges(0);
    }

    /**
     * Layout click handler that returns from the analytical edit to GOTODOUTCH_PAY.
     */
    public void onDutchModeClicked(View v) {
        applyAnalyticalChanges(1);
    }

    /**
     * Redraws the total from CassaActivity's restored list, then ends the analytical edit.
     */
    public void resetSavedOrders() {
        refreshTotalDisplay();
        savedOrders = null;
    }

    /**
     * Runs when the dematerialized ticket dialog closes and always sets RESULT_OK. In
     * ANALYTICAL_PAY the screen closes only once the order list is empty; in other modes the order
     * is cleared and the screen closes.
     */
    public void onTicketDialogDone(DialogInterface dialog, int btn) {
        setResult(RESULT_OK);
        if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
            if (CassaActivity.getInstance().getOrderList().isEmpty())
                finish();
        } else {
            cleanCassa();

            PagamentiActivity.this.finish();
        }

    }

    /**
     * Totals the analytical selection and shows it. analyticalOrders must be non-null. Menu extras
     * are stored in cents, so 150 adds 1,50. Negative menu variants are subtracted, as in calculateTotal.
     */
    public double recalcTotal() {
        int[] orderResponse = new int[1];
        double total = 0;
        computedTotal = 0;
        if (!analyticalOrders.isEmpty()) {

            for (int i = 0; i < analyticalOrders.size(); i++) {
                double tmpTotal = analyticalOrders.get(i).Price;

                // Unlike calculateTotal, which skips the menu pass when an order has its own
                // variants, both the order's variants and its menu contents are added here.
                for (DepartmentChange dc : analyticalOrders.get(i).ChangesList) {
                    if (dc.getNegative()) {
                        tmpTotal += Double.valueOf("-" + dc.getPriceLevel1());
                    } else {
                        tmpTotal += dc.getPriceLevel1();
                    }
                }
                if (!analyticalOrders.get(i).getListMenu().isEmpty()) {

                    for (MenuSection ms : analyticalOrders.get(i).getListMenu()) {
                        for (Plu p : ms.getListArts()) {
                            if (p.getPriceExtraMenu() != 0) {
                                tmpTotal += Converti.longToRelativeDouble(p.getPriceExtraMenu(), 2);
                            }
                            for (DepartmentChange dc : p.getListaVarianti()) {
                                if (dc.getNegative()) {
                                    tmpTotal -= dc.getPriceNegative() > 0 ? dc.getPriceNegative() : dc.getPrezzoDaUsare();
                                } else if (dc.getPrezzoDaUsare() != 0) {
                                    tmpTotal += dc.getPrezzoDaUsare();
                                }
                            }

                        }

                    }

                }
                // Price 8, one +1 variant, a menu extra of 150 and multiplier 2 give (8 + 1 +
                // 1,50) * 2 = 21,00.
                total += tmpTotal * analyticalOrders.get(i).getMultiplier();

            }

        }

        // A negative total is not shown. orderResponse stays 0 in this method, so the toast
        // reports code 24.
        if (total >= 0) {
            computedTotal = total;
            setTotalTexts(total);
            // Both total labels and currentTotal are updated.
            setTotalText(total);

        } else {
            int errorCode = orderResponse[0];
            if (errorCode == 0) {
                errorCode = 24;
            }

            String errorMsgDec = ErrorManager.decodeError(PagamentiActivity.this, errorCode);
            Toast.makeText(PagamentiActivity.this, String.format(getString(R.string.sync_error), getString(R.string.paymentRetrieveData), errorCode, errorMsgDec), Toast.LENGTH_LONG).show();
        }
        return total;
    }

    /**
     * Marks the ticket dialog as shown, which stops onBackPressed from restoring or leaving;
     * closing the dialog goes through onTicketDialogDone.
     */
    public void showDematerializedTicket(String dematerializedUrl) {
        ticketDialogShown = true;
        DematerializedTicketDialog dematerializedDialog = new DematerializedTicketDialog(PagamentiActivity.this, (dialog, which) -> onTicketDialogDone(dialog, which), true, dematerializedUrl);
        dematerializedDialog.show();
    }

    /**
     * Overload with brand 0, so a cpay amount is booked as amount_cpay.
     */
    public void showTicketDialog(boolean analytical) {
        showTicketDialogWithResult(analytical, 0);
    }

    /**
     * Shows the dematerialized choice dialog; its buttons come back to onTicketDialogResult with
     * the same analytical flag and brand.
     */
    public void showTicketDialogWithResult(boolean analytical, int brand) {
        TerminalCustomer cliente = new TerminalCustomer();
        DematerializedTicketDialog dematerializedDialog = new DematerializedTicketDialog(PagamentiActivity.this, (dialog, which) -> onTicketDialogResult(analytical, brand, dialog, which));
        dematerializedDialog.show();
    }

    /**
     * BUTTON_POSITIVE returns without dismissing. 0 pays with a paper ticket. 1 takes the email and
     * customer chosen in the dialog. 2 takes only the customer. analytical is true when called from
     * analytical mode, which is why it selects analyticalOrders.
     */
    public void onTicketDialogResult(boolean analytical, int brand, DialogInterface dialog, int btn) {
        if (btn == DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        switch (btn) {
            case 0:
                // In analytical mode the selection is paid through payDirect, with
                // analyticalOrders as its order list.
                if (analytical)
                    payDirect(true, analyticalOrders, false, false, customerId, brand);
                else
                    payDirect(true, CassaActivity.getInstance().getOrderList(), false, false, customerId, brand);
                break;
            case 1:
                DematerializedTicketDialog dlg = (DematerializedTicketDialog) dialog;
                // The email is stored before payDirect, which sends at once when it is set and
                // goes through doQRDema when it is empty.
                dematerializedEmail = dlg.getSelectedEmail();
                if (dlg.getCliente() != null) {
                    setCustomer(dlg.getCliente());
                }
                if (analytical)
                    payDirect(true, analyticalOrders, true, false, customerId, brand);
                else
                    payDirect(true, CassaActivity.getInstance().getOrderList(), true, false, customerId, brand);
                break;
            case 2:
                // The stored dematerializedEmail is kept as it is, so payDirect goes through
                // doQRDema unless an email was set earlier.
                DematerializedTicketDialog dlg2 = (DematerializedTicketDialog) dialog;
                if (dlg2.getCliente() != null) {
                    setCustomer(dlg2.getCliente());
                }
                if (analytical)
                    payDirect(true, analyticalOrders, true, false, customerId, brand);
                else
                    payDirect(true, CassaActivity.getInstance().getOrderList(), true, false, customerId, brand);
                break;
        }
        // Each handled button dismisses the dialog; other button values are only dismissed.
        dialog.dismiss();
    }

    /**
     * The Yes answer to the non-fiscal warning. In direct and analytical mode the whole amount
     * goes out as non-fiscal cash and the typed amounts are ignored; payDutch still books the
     * typed amounts.
     */
    public void onOverpaymentConfirmed(int brand, View v, Dialog dialog) {
        if (paymentMode == PaymentMode.GOTODOUTCH_PAY)
            payDutch(false, false, brand);
        else if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
            payAnalyticalOrders(false, false, false, 0, 0);
        } else {

            payDirect(false, CassaActivity.getInstance().getOrderList(), false, false, customerId, brand);
        }
        dialog.dismiss();
    }

    /**
     * Routes the confirm action. In non-fiscal mode, typed non-cash amounts first trigger a
     * confirmation, since direct and analytical non-fiscal payments book the whole amount as cash.
     * Otherwise the dematerialized_ticket option decides: GOTODOUTCH_PAY pays with it directly,
     * and the other modes show the ticket dialog when it is set or pay at once when it is not.
     * brand is passed on as isPos.
     */
    public void startPayment(int brand) {
        if (nonFiscalMode) {
            double amountCheck = 0;

            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_debit)).getText().toString());
            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cc)).getText().toString());
            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_buonipasto)).getText().toString());
            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_noincasso)).getText().toString());
            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString());
            amountCheck += Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_cpay)).getText().toString());
            if (amountCheck > 0) {
                CustomDialogs.createDialog2Bt(PagamentiActivity.this,
                        R.string.Attenzione,
                        R.string.precontoErroreMessaggio, R.string.SI, R.string.NO, (v, dialog) -> onOverpaymentConfirmed(brand, v, dialog), (v, dialog) -> dialog.dismiss());

            } else {
                if (this.paymentMode == PaymentMode.GOTODOUTCH_PAY)
                    payDutch(false, false, brand);
                else if (this.paymentMode == PaymentMode.ANALYTICAL_PAY) {
                    payAnalyticalOrders(false, false, false, 0, 0);
                } else {

                    payDirect(false, CassaActivity.getInstance().getOrderList(), false, false, customerId, brand);
                }
            }
        } else {
            boolean dm = DAL.getOptionValueB("dematerialized_ticket");
            if (paymentMode == PaymentMode.GOTODOUTCH_PAY)
                payDutch(true, dm);
            else if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
                if (dm)
                    showTicketDialogWithResult(true, brand);
                else
                    payAnalyticalOrders(true, dm, false, 0, brand);
            } else {
                if (dm)
                    showTicketDialogWithResult(false, brand);
                else {
                    payDirect(true, CassaActivity.getInstance().getOrderList(), dm, false, customerId, brand);
                }
            }
        }
    }

    /**
     * Charges amount through the first configured POS app, checking PAX, CUSTOM, POSP17 and then
     * NEXIA2A, and keeps it in PaymentActivity.app2Payment. An invalid app or any exception clears
     * it, and nothing is charged. On success any receipt is synced and the payment continues; on
     * failure the app's error text is shown.
     */
    public void payWithExternalPos(long amount, boolean fiscal) {
        try {
            if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
            } else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
            } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
            } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
            }
            if (PaymentActivity.app2Payment.isValid(PagamentiActivity.this) == false) {
                PaymentActivity.app2Payment = null;
            }

        } catch (Exception e) {
            PaymentActivity.app2Payment = null;
        }
        if (PaymentActivity.app2Payment != null) {
            try {
                PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                    @Override
                    public void onPaymentCompleted(boolean result, Object response) {
                        if (result == true) {
                            try {

                                int paymentMethod = 0;
                                if (response instanceof CPayServiceRes.Payment) {
                                    if (((CPayServiceRes.Payment) response).getReceipt() != null &&
                                            ((CPayServiceRes.Payment) response).getReceipt().getRows() != null
                                            &&
                                            ((CPayServiceRes.Payment) response).getReceipt().getRows().isEmpty() == false
                                    ) {

                                        sendCustomPayReceipt(((CPayServiceRes.Payment) response).getReceipt());
                                    }
                                } else if (response instanceof PaxResponse) {

                                    int pType = ((PaxResponse) response).getCardType();
                                    // A PAX card type of 1 gives 1 and any other gives 2. Through
                                    // startPayment this reaches fillPaymentAmountsWithType as
                                    // isPos, which books the cpay amount as credit card (1) or
                                    // debit (2).
                                    paymentMethod = pType == 1 ? 1 : 2;
                                    if (((PaxResponse) response).getReceipt() != null) {
                                        sendCustomPayReceipt(((PaxResponse) response).getReceiptObj(false).getReceiptService());
                                    }
                                } else if (response instanceof PoSP17Response) {
                                    paymentMethod = ((PoSP17Response) response).getCard() == 1 ? 1 : 2;
                                    if (((PoSP17Response) response).getReceipt() != null) {
                                        sendCustomPayReceipt(((PoSP17Response) response).getReceipt().getReceiptService());
                                    }
                                }

                                // A Nexi A2A result always counts as method 1.
                                if (response instanceof NexiA2AResult.Payment) {
                                    if (((NexiA2AResult.Payment) response).getPaymentTicket() != null) {
                                        sendCustomPayReceipt(((NexiA2AResult.Payment) response).getPaymentTicket().getReceiptService());
                                    }
                                    paymentMethod = 1;
                                }
                                // fiscal false continues the usual confirm path with the card
                                // kind. fiscal true, from the invoice button, takes the document
                                // path for customerId, where the cpay amount is booked as
                                // amount_cpay.
                                if (fiscal == false) {
                                    startPayment(paymentMethod);
                                } else {
                                    if (paymentMode == PaymentMode.GOTODOUTCH_PAY) {
                                        payDutch(true, false);
                                    } else if (paymentMode == PaymentMode.ANALYTICAL_PAY) {
                                        payAnalyticalOrders(true, false, true, customerId, 0);
                                    } else {
                                        payDirect(true, CassaActivity.getInstance().getOrderList(), false, true, customerId);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(PagamentiActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String errorS = "";
                            if (response instanceof CPayServiceRes.Payment) {
                                errorS = ((CPayServiceRes.Payment) response).getResult();
                                if (((CPayServiceRes.Payment) response).getReceipt() != null &&
                                        ((CPayServiceRes.Payment) response).getReceipt().getRows() != null
                                        &&
                                        ((CPayServiceRes.Payment) response).getReceipt().getRows().isEmpty() == false
                                ) {

                                    sendCustomPayReceipt(((CPayServiceRes.Payment) response).getReceipt());
                                }
                            }
                            if (response instanceof PaxResponse) {
                                errorS = ((PaxResponse) response).getResult();
                                if (((PaxResponse) response).getReceipt() != null) {
                                    sendCustomPayReceipt(((PaxResponse) response).getReceiptObj(false).getReceiptService());
                                }
                            }
                            if (response instanceof PoSP17Response) {
                                errorS = ((PoSP17Response) response).getError();
                                if (((PoSP17Response) response).getReceipt() != null) {
                                    sendCustomPayReceipt(((PoSP17Response) response).getReceipt().getReceiptService());
                                }

                            }
                            if (response instanceof NexiA2AResult.Payment) {
                                errorS = getString((((NexiA2AResult.Payment) response).getResult()).getResId());
                            }
                            final String errorString = errorS;
                            // The error dialog is posted to the UI thread with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    CustomDialogs.createDialog1Bt(PagamentiActivity.this,
                                            R.string.Attenzione,
                                            errorString,
                                            R.string.Annulla,
                                            new CustomDialogs.OnClickButtonPopup() {
                                                @Override
                                                public void onClickBtPopup(View v, Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });
                        }
                    }
                });
                PaymentActivity.app2Payment.payCard(PagamentiActivity.this, amount);
            } catch (Exception e) {
                PaymentActivity.app2Payment = null;
            }
        }
    }

    /**
     * Starts with the customer selected in CassaActivity when its id is not -99 and its
     * description is not null; otherwise it uses customer -99 with the Banco label.
     */
    public void initDefaultCustomer() {
        TerminalCustomer cliente = new TerminalCustomer();
        CassaActivity c = new CassaActivity();
        if (c.getIdCustomerSelected() != -99 && c.getDescCustomerSelected() != null) {
            cliente.Id_Customer = c.getIdCustomerSelected();
            cliente.Description = c.getDescCustomerSelected();
            setCustomer(cliente);
        } else {
            cliente.Id_Customer = -99;
            cliente.Description = getResources().getString(R.string.Banco);
            setCustomer(cliente);
        }

    }

    /**
     * Redraws whichever of the three lists has an adapter; the direct list also has its selection
     * reset.
     */
    public void refreshOrderLists() {
        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_sel)).getAdapter()) != null)
            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_sel)).getAdapter()).notifyDataSetChanged();
        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()) != null)
            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).notifyDataSetChanged();
        if (((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()) != null) {
            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()).resetSelected();
            ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_diretto)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Moves one unit of the row at idx from fromList to toList; bis and tris rows carry the next 2
     * or 3 rows with them. With multiplier 1 the rows leave fromList; above 1 they are
     * decremented. In toList a matching row gets one more unit, or clones with multiplier 1 are
     * appended. 3 coffees become 2 in fromList and 1 in the selection.
     */
    public void moveOrder(List<Order> fromList, List<Order> toList, int idx) {
        Order o = fromList.get(idx).Clone();

        List<Order> altriOrdini = new ArrayList<>();

        // The match is looked up before anything is removed from fromList.
        int toListIdx = findMatchingOrderIndex(toList, o);

        if (o.isBis || o.isTris) {
            for (int i = idx + 1; i < idx + 1 + (o.isBis ? 2 : 3); i++)
                altriOrdini.add(fromList.get(i).Clone());
        }

        if (o.getMultiplier() == 1) {
            fromList.remove(idx);
            // Removing at idx again drops each companion row as it shifts into that slot.
            for (int i = (idx); i < altriOrdini.size() + (idx); i++)
                fromList.remove(idx);
        } else {
            fromList.get(idx).setMultiplier(o.getMultiplier() - 1);
            for (int i = idx + 1; i < altriOrdini.size() + idx + 1; i++) {
                // Companion rows take the main row's new multiplier.
                fromList.get(i).setMultiplier(o.getMultiplier() - 1);
            }
        }
        if (toListIdx >= 0) {
            toList.get(toListIdx).setMultiplier(toList.get(toListIdx).getMultiplier() + 1);
            for (int i = toListIdx + 1; i < altriOrdini.size() + toListIdx + 1; i++) {
                toList.get(i).setMultiplier(toList.get(i).getMultiplier() + 1);
            }
        } else {
            o.setMultiplier(1);
            toList.add(o);

            for (int i = 0; i < altriOrdini.size(); i++) {
                altriOrdini.get(i).setMultiplier(1);
                toList.add(altriOrdini.get(i));
            }

        }
        // analyticalOrders must be non-null here, even when it is the fromList. An empty selection
        // hides the confirm button and shows the selection view; a non-empty one shows the button.
        if (analyticalOrders.isEmpty()) {
            findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.GONE);
            findViewById(R.id.pagamenti_AnalyticalSide).setVisibility(View.VISIBLE);
            findViewById(R.id.pagamenti_SxSide).setVisibility(View.GONE);
            findViewById(R.id.pagamenti_DxSide_Tastierino).setVisibility(View.GONE);
            ((Button) findViewById(R.id.bt_keepUP_analyticsfooter)).setText(getString(R.string.conferma));
        } else {
            findViewById(R.id.keepup_analitical_bt_confirm).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.bt_keepUP_analyticsfooter)).setText(getString(R.string.conferma));

        }

        ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art_sel)).getAdapter()).notifyDataSetChanged();
        ((NewOrderAdapter) ((ListView) findViewById(R.id.pagamenti_list_art)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Thread per la sincronizzazione dei pagamenti.
     *
     */
    public static class PaymentSyncThread extends Thread {
        /**
         * The activity is used to post results with runOnUiThread and to read paymentMode.
         */
        public final PagamentiActivity activity;
        public final TerminalPayment payment;
        /**
         * Passed to syncDematerialized; sendPaymentInBackground supplies a fresh one-element
         * array.
         */
        public final int[] ids;
        /**
         * Orders sent along with the payment.
         */
        public final List items;
        public final String email;
        public final SendPaymentCallback callback;
        /**
         * Passed to syncDematerialized; both callers in this class pass 1.
         */
        public final int printFlag;

        public PaymentSyncThread(final PagamentiActivity activity, final TerminalPayment payment, final int printFlag,
                            final String email, final int[] ids, final List items, final SendPaymentCallback callback) {
            super();
            this.activity = activity;
            this.payment = payment;
            this.printFlag = printFlag;
            this.email = email;
            this.ids = ids;
            this.items = items;
            this.callback = callback;
        }

        /**
         * Both static helpers forward to invokeCallback, which skips a null callback.
         */
        public static void notifyCallback(SendPaymentCallback callback, String s) {
            invokeCallback(callback, s);
        }

        /**
         * Toasts go through the static instance, so they must run on the UI thread while an
         * activity exists.
         */
        public static void showError(String value) {
            Toast.makeText(PagamentiActivity.getInstance(), value, Toast.LENGTH_LONG).show();
        }

        public static void showJsonError(JSONException exception) {
            Toast.makeText(PagamentiActivity.getInstance(), exception.getMessage(), Toast.LENGTH_LONG).show();
        }

        public static void invokeCallback(SendPaymentCallback callback, String s) {
            if (callback != null) {
                callback.callback(s);
            }
        }

        /**
         * After a successful send in ANALYTICAL_PAY, the selection is cleared and paymentCount
         * raised; other modes do nothing here.
         */
        public final void finishAnalytical() {
            if (this.activity.paymentMode == PagamentiActivity.PaymentMode.ANALYTICAL_PAY) {
                activity.resetAnalyticalSelection();
                this.activity.paymentCount++;
            }
        }

        /**
         * Runs off the UI thread. It reads errorCode, errorDesc and data from the JSON that
         * syncDematerialized returns. Code 0 finishes the analytical part, and any other code
         * shows errorDesc and drops data. The callback is then posted to the UI thread with data,
         * or with null after an error. A JSON error shows its message and hands the callback and
         * null to PaymentRunnable instead.
         */
        @Override
        public void run(){
            String dematId = null;
            try {
                final String json = activity.paymentMode == PagamentiActivity.PaymentMode.ANALYTICAL_PAY ?
                        NETCommunication.syncDematerialized(payment, payment.Id_Table, this.printFlag, this.email, this.ids, this.items) : NETCommunication.syncDematerialized(payment, payment.Id_Table, this.printFlag, this.email, this.ids, this.items);
                JSONObject jsonObject = new JSONObject(json);
                // optInt and optString give 0 and "" for missing keys, so a reply without
                // errorCode counts as success.
                int errorCode = jsonObject.optInt("errorCode");
                String errorDesc = jsonObject.optString("errorDesc");
                dematId = jsonObject.optString("data");
                if(errorCode == 0) {
                    activity.runOnUiThread(new Runnable() {
                        public void run(){
                            PaymentSyncThread.this.finishAnalytical();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run(){
                            PaymentSyncThread.showError(errorDesc);
                        }
                    });
                    dematId = null;
                }
                // Cleared on both success and server error, before the callback is posted;
                // PagamentiActivity.instance must be non-null.
                PagamentiActivity.instance.currentPayment = null;
            } catch (JSONException jsonException) {
                activity.runOnUiThread(new Runnable() {
                    public void run(){
                        PaymentSyncThread.showJsonError(jsonException);
                    }
                });
                activity.runOnUiThread(new PaymentRunnable(callback, null));
                return;
            } catch (Throwable throwable) {
                // la callback viene notificata anche in caso di errore imprevisto
                final String result = dematId;
                activity.runOnUiThread(new Runnable() {
                    public void run(){
                        PaymentSyncThread.notifyCallback(PaymentSyncThread.this.callback, result);
                    }
                });
                // The throwable is thrown again after the callback is posted, so it still ends the
                // thread.
                throw throwable;
            }
            final String result = dematId;
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    PaymentSyncThread.notifyCallback(PaymentSyncThread.this.callback, result);
                }
            });
        }

    }
}

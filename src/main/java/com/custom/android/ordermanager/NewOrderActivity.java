/*
 * Builds one new order for a table or for a direct sale. Products picked from an expandable
 * department list become Order rows, which the operator can reorder, multiply, annotate, park or
 * clear, and the finished list is queued through NETCommunication before MainActivity is started.
 * onCreate fills static fields from the launching Intent: the working row list, its adapter, the
 * department list, the table data and the search filter. The static ...Of, get and set helpers and
 * the nested listener classes read and write those same fields, so every instance shares them. A
 * child click passes the GO and bis/tris checks, takes the price chosen by listino, goes through
 * applyBisTrisDiscount and reaches addOrder, which may open a menu, weight/volume or
 * cooking-change screen; sending goes through sendOrdersWithPayment, where sessionId against
 * lastSentId lets each session send at most once.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.Department;
import com.custom.android.database.DepartmentAdapter;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Listini;
import com.custom.android.database.NewOrderAdapter;
import com.custom.android.database.Order;
import com.custom.android.database.ParkingOrder;
import com.custom.android.database.Plu;
import com.custom.android.database.Room;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalDirectPayment;
import com.custom.android.utils.Converti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.custom.android.multikus.onOneClick;

import unnamed.ListUtils;
import unnamed.NoteResult;
import unnamed.VariantiResult;

public class NewOrderActivity extends Activity {
    /**
     * Set to the newest instance in onCreate and returned by getMainInstance; because it is
     * static, a later onCreate replaces it.
     */
    public static NewOrderActivity instance;
    /**
     * Read from the NEW_ORDER_OPT extra. A value of 1 gives the direct-order title and makes the
     * send button take the direct-payment path; any other value takes the table path.
     */
    public static int orderMode;
    /**
     * Rebuilt in onCreate over the orders list. Listeners and dialogs call notifyDataSetChanged on
     * it after they edit rows.
     */
    public static NewOrderAdapter orderAdapter = null;
    /**
     * Built in onCreate over the departments list, which loadDepartments refills in place.
     */
    public static DepartmentAdapter departmentAdapter = null;
    /**
     * Working rows of the order being built. onCreate keeps the previous list only when restoring
     * after a rotation; otherwise it starts empty or takes a parked list. Sending replaces it with
     * the list returned by splitSegue.
     */
    public static List<Order> orders = null;
    /**
     * Rows already on the table, passed in as ORDER_LIST_PARAM, or an empty list when that extra
     * is absent. A non-empty list allows the GO row and suppresses the cover and table-name
     * prompts.
     */
    public static List<Order> oldOrders = null;
    /**
     * Holds the sessionId of the last session that sent. sendOrders and the table path of
     * sendOrdersWithPayment do nothing when it equals the current sessionId, so a repeated tap in
     * one session queues nothing twice.
     */
    public static String lastSentId = "";
    /**
     * A fresh random UUID for each onCreate, compared with lastSentId before sending.
     */
    public static String sessionId = "";
    /**
     * Department search text; empty means the unfiltered list. It is cleared after each send, so
     * the next screen starts unfiltered.
     */
    public static String searchFilter = "";
    /**
     * Source of the id for rows added from the department list. It resets to 0 when the list is
     * empty and is otherwise incremented before use, so ids run 0, 1, 2 within one build. Follow
     * rows also increment it.
     */
    public int counter = 0;
    /**
     * Holds whichever dialog built from dialog_coperti is showing: either the cover prompt from
     * onCreate or the multiplier prompt. The dialog buttons close it through this field.
     */
    public AlertDialog coverDialog = null;
    /**
     * Covers entered in the prompt; 0 means none were entered. Only a positive count is written
     * onto the first row at send time.
     */
    public int copertiCount = 0;
    public AlertDialog tableNameDialog = null;
    /**
     * Table name from the name prompt, at most 40 characters. It is copied into each new row and
     * onto the first row when sending.
     */
    public String tableNote = "";
    /**
     * Customer picked in the direct-payment dialog; -1 means none, including when the none entry
     * is picked.
     */
    public int customerId = -1;
    /**
     * Stays -1 until the fiscal checkbox is clicked, then holds 1 or 0. That value overrides the
     * DIRECT_PAYMENT_IS_FISCAL preference in the direct-pay listener.
     */
    public int fiscalFlag = -1;
    /**
     * Payment type picked in the direct-payment dialog, stored as the position in its label list;
     * -1 until one is picked.
     */
    public int paymentType = -1;
    /**
     * Id of the parked record this order was resumed from, or -1. deleteParkingOrder removes that
     * record, and parking again passes the id back to DAL.
     */
    public long parkingOrderId = -1L;
    /**
     * Width of the department list, captured once after its first layout pass.
     */
    public static int tViewStaticWidth;
    public static String tableName;
    public static double tableAmount;
    public static int tableId;
    /**
     * Final so the DepartmentAdapter keeps one reference; loadDepartments clears and refills it
     * instead of replacing it.
     */
    public static final List<Department> departments = new ArrayList<>();
    /**
     * Stays -1 until the first group click; after that, group clicks act as an accordion.
     */
    public static int selectedGroup = -1;
    /**
     * Index of the selected row. Handlers check orders.size() > selectedPosition before reading
     * the row at this index.
     */
    public static int selectedPosition;
    public final int fixedValue = 4;
    /**
     * The listino that was in use before a Plu with a change list switched it; a later plain click
     * can switch back to it.
     */
    public int previousListino = 0;
    /**
     * Set to 1 right after a Plu switched listino. The next plain item then keeps the new listino
     * and sets this back to 0.
     */
    public int listinoSwitchFlag = 0;
    /**
     * Guards addOrder so a second menu dialog cannot open while one is showing;
     * onMenuDialogDismiss clears it.
     */
    public boolean menuDialogOpen = false;
    /**
     * Confirms the direct-payment dialog. Its two defaults are read once, when the activity object
     * is constructed, so preference changes made later apply only to a new instance.
     */
    public OnDirectPaySelected directPaySelectedListener = new OnDirectPaySelected() {
        public final int defaultCustomer = DAL.getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_CUSTOMER");
        public final int defaultPaymentType = DAL.getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE");

        // Picks the customer, payment type and fiscal flag to send. Example: with customerId 12
        // chosen and a default payment type of 3, it sends customer 12 with type 3. With no
        // customer chosen, payment 2 chosen and default customer 5, it sends 5 with 2. Otherwise
        // it sends the values chosen in the dialog, which may be -1. The dialog is dismissed
        // before every send.
        @Override
        public void onDirectPaySelected(boolean printNote, Dialog dialog) {
            int isFiscal = DAL.getPreferenceValueI("DIRECT_PAYMENT_IS_FISCAL");
            // When the default payment type is 0 or below, the type chosen in the dialog is used
            // instead, but only for the credit check below.
            int creditCheckType = this.defaultPaymentType;
            if (creditCheckType <= 0) {
                creditCheckType = NewOrderActivity.this.paymentType;
            }
            // Applies when the payment type is 4 and DAL.getVersioneCorrispettivi() is below 6. If
            // DAL.isSameDepartmentTypeForCredit rejects the rows, a toast is shown and the method
            // returns with the dialog still open.
            if (DAL.getVersioneCorrispettivi() < 6 && creditCheckType == 4) {
                List<Order> list = new ArrayList<>(NewOrderActivity.orders);
                if (!DAL.isSameDepartmentTypeForCredit(list)) {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.error_goods_services), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // A fiscal checkbox the operator has clicked wins over the stored preference.
            if (NewOrderActivity.this.fiscalFlag != -1) {
                isFiscal = NewOrderActivity.this.fiscalFlag;
            }
            if (NewOrderActivity.this.customerId != -1 && this.defaultPaymentType != -1) {
                dialog.dismiss();
                NewOrderActivity.this.sendOrders(printNote, NewOrderActivity.this.customerId, this.defaultPaymentType, isFiscal);
            } else if (NewOrderActivity.this.paymentType != -1 && this.defaultCustomer != -1) {
                dialog.dismiss();
                NewOrderActivity.this.sendOrders(printNote, this.defaultCustomer, NewOrderActivity.this.paymentType, isFiscal);
            } else {
                dialog.dismiss();
                NewOrderActivity.this.sendOrders(printNote, NewOrderActivity.this.customerId, NewOrderActivity.this.paymentType, isFiscal);
            }
        }
    };
    /**
     * Initialised at construction from DAL.getIDListiniDef(); onCreate may replace it with the
     * happy-hour listino. It selects which price level of a Plu new rows take.
     */
    public int listino = DAL.getIDListiniDef();

    /**
     * Callback run by the confirm button of the direct-payment dialog. It receives the no-print
     * flag and the dialog, so it can dismiss the dialog itself.
     */
    public interface OnDirectPaySelected {
        void onDirectPaySelected(boolean withoutPrint, Dialog dialog);
    }

    /**
     * The static ...Of, get and set helpers from here to getOldOrders only forward to an instance
     * or read and write static fields; each setter returns the value it stored.
     */
    public static void deleteParkingOrderOf(NewOrderActivity activity) {
        activity.deleteParkingOrder();
    }

    public static void collapseAllGroupsOf(NewOrderActivity activity) {
        activity.collapseAllGroups();
    }

    public static double getTableAmount() {
        return tableAmount;
    }

    public static String getTableName() {
        return tableName;
    }

    public static int getOrderMode() {
        return orderMode;
    }

    public static void sendOrdersWithPaymentOf(NewOrderActivity activity, boolean withoutPrint, boolean directPay) {
        activity.sendOrdersWithPayment(withoutPrint, directPay);
    }

    public static void exitActivityOf(NewOrderActivity activity) {
        activity.exitActivity();
    }

    public static void updateButtonsOf(NewOrderActivity activity) {
        activity.updateButtons();
    }

    public static int setCopertiCount(NewOrderActivity activity, int nCoperti) {
        activity.copertiCount = nCoperti;
        return nCoperti;
    }

    public static AlertDialog getTableNameDialog(NewOrderActivity activity) {
        return activity.tableNameDialog;
    }

    public static int getPaymentType(NewOrderActivity activity) {
        return activity.paymentType;
    }

    public static int setPaymentType(NewOrderActivity activity, int value) {
        activity.paymentType = value;
        return value;
    }

    public static int getFiscalFlag(NewOrderActivity activity) {
        return activity.fiscalFlag;
    }

    public static int setFiscalFlag(NewOrderActivity activity, int value) {
        activity.fiscalFlag = value;
        return value;
    }

    public static int getCustomerId(NewOrderActivity activity) {
        return activity.customerId;
    }

    public static int setCustomerId(NewOrderActivity activity, int value) {
        activity.customerId = value;
        return value;
    }

    public static void sendOrdersOf(NewOrderActivity activity, boolean oPrintFlag, int customerId, int paymentType, int fiscalFlag) {
        activity.sendOrders(oPrintFlag, customerId, paymentType, fiscalFlag);
    }

    public static OnDirectPaySelected getDirectPaySelectedListener(NewOrderActivity activity) {
        return activity.directPaySelectedListener;
    }

    public static void setSelectionLayoutOf(NewOrderActivity activity, Boolean bSetSelection) {
        activity.setSelectionLayout(bSetSelection);
    }

    public static int getSelectedGroup() {
        return selectedGroup;
    }

    public static int setSelectedGroup(int group) {
        selectedGroup = group;
        return group;
    }

    public static DepartmentAdapter getDepartmentAdapter() {
        return departmentAdapter;
    }

    public static boolean hasBisTrisPendingOf(NewOrderActivity activity, List list) {
        return activity.hasBisTrisPendingList(list);
    }

    public static Boolean hasNegativeMultiplierOf(NewOrderActivity activity) {
        return activity.hasNegativeMultiplierFlag();
    }

    public static int getCounter(NewOrderActivity activity) {
        return activity.counter;
    }

    public static int setCounter(NewOrderActivity activity, int value) {
        activity.counter = value;
        return value;
    }

    /**
     * Returns the value from before the increment, as counter++ does.
     */
    public static int incrementCounter(NewOrderActivity activity) {
        return activity.counter++;
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    public static int setSelectedPosition(int position) {
        selectedPosition = position;
        return position;
    }

    public static List getOrders() {
        return orders;
    }

    public static int getTableId() {
        return tableId;
    }

    /**
     * Returns the same list reference, only narrowing its static type.
     */
    public static List<Order> asOrderList(List<Order> list) {
        return list;
    }

    public static String getTableNote(NewOrderActivity activity) {
        return activity.tableNote;
    }

    public static NewOrderActivity getMainInstance() {
        return instance;
    }

    public static String setTableNote(NewOrderActivity activity, String note) {
        activity.tableNote = note;
        return note;
    }

    /**
     * Uses string concatenation, so a null suffix appends the text "null".
     */
    public static String appendTableNote(NewOrderActivity activity, Object suffix) {
        return activity.tableNote = activity.tableNote + suffix;
    }

    public static int getListino(NewOrderActivity activity) {
        return activity.listino;
    }

    public static int setListino(NewOrderActivity activity, int value) {
        activity.listino = value;
        return value;
    }

    /**
     * applyBisTrisDiscount changes order in place, and the same object is returned.
     */
    public static Order applyBisTrisDiscountOf(NewOrderActivity activity, List list, Order order) {
        activity.applyBisTrisDiscount(list, order);
        return order;
    }

    public static void addOrderOf(NewOrderActivity activity, Order newOrder, ListView ordersList, Plu outputPlu, boolean fromMenu) {
        activity.addOrder(newOrder, ordersList, outputPlu, fromMenu);
    }

    public static int getPreviousListino(NewOrderActivity activity) {
        return activity.previousListino;
    }

    public static int setPreviousListino(NewOrderActivity activity, int value) {
        activity.previousListino = value;
        return value;
    }

    public static int getListinoSwitchFlag(NewOrderActivity activity) {
        return activity.listinoSwitchFlag;
    }

    public static int setListinoSwitchFlag(NewOrderActivity activity, int value) {
        activity.listinoSwitchFlag = value;
        return value;
    }

    public static AlertDialog getCoverDialog(NewOrderActivity activity) {
        return activity.coverDialog;
    }

    public static AlertDialog setCoverDialog(NewOrderActivity activity, AlertDialog dialog) {
        activity.coverDialog = dialog;
        return dialog;
    }

    public static String getSearchFilter() {
        return searchFilter;
    }

    public static String setSearchFilter(String filter) {
        searchFilter = filter;
        return filter;
    }

    public static void loadDepartmentsOf(NewOrderActivity activity, String filter, Boolean resetData) {
        activity.loadDepartments(filter, resetData);
    }

    public static NewOrderAdapter getOrderAdapter() {
        return orderAdapter;
    }

    public static boolean isBisTrisCompleteOf(NewOrderActivity activity, List list) {
        return activity.isBisTrisComplete(list);
    }

    public static long getParkingId(NewOrderActivity activity) {
        return activity.parkingOrderId;
    }

    public static List getOldOrders() {
        return oldOrders;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds no items; returning true still lets the empty options menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Reads the table, mode and order lists from the Intent extras, then wires every button and
     * list and may open the cover and table-name prompts. The extras must be present, because
     * getExtras() returns null without them. Static state is reset here, so values left by an
     * earlier instance are overwritten.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_order);
        sessionId = UUID.randomUUID().toString();
        instance = this;
        Bundle bundle = getIntent().getExtras();
        // Keys missing from the Bundle give 0, 0.0 and null respectively.
        tableId = bundle.getInt("SELECTED_TABLE_ID_PARAM");
        tableAmount = bundle.getDouble("SELECTED_TABLE_AMOUNT_PARAM");
        tableName = bundle.getString("SELECTED_TABLE_NAME_PARAM");
        oldOrders = new ArrayList<>();
        if (bundle.containsKey("ORDER_LIST_PARAM")) {
            // The launcher's serialized list replaces the empty default.
            oldOrders = (ArrayList) bundle.getSerializable("ORDER_LIST_PARAM");
        }
        orderMode = bundle.getInt("NEW_ORDER_OPT");
        updateTitle();
        // With happy hour enabled, the starting listino is the one returned for the current time,
        // which is 1 outside the windows.
        if (DAL.getOptionValueB("AbilitaHappyHour")) {
            this.listino = getHappyHourListino();
        }
        // The static list survives a rotation. It is kept only when CALL_ON_ROTATION was saved and
        // the list exists; otherwise a new empty list starts.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("CALL_ON_ROTATION") || orders == null) {
            orders = new ArrayList<>();
        }
        // A parked list replaces the working rows, and its ORDER_PK_ID is kept, so sending,
        // clearing or leaving deletes the parked record.
        if (bundle.containsKey("ORDER_LIST_PARAM_PK")) {
            orders = (ArrayList) bundle.getSerializable("ORDER_LIST_PARAM_PK");
            if (bundle.containsKey("ORDER_LIST_PARAM_PK")) {
                this.parkingOrderId = bundle.getLong("ORDER_PK_ID");
            }
        }
        // updateButtons can run before the adapters exist because it only reads orders.
        // loadDepartments gets false because departmentAdapter is created below, after the list is
        // filled.
        updateButtons();
        loadDepartments("", false);
        setSelectionLayout(false);
        // Bound to the list that orders holds at this point.
        orderAdapter = new NewOrderAdapter(this, R.layout.layout_new_order, orders, false);
        final ListView ordersList = (ListView) findViewById(R.id.listViewOrders);
        ordersList.setAdapter(orderAdapter);
        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Marks only the tapped row as selected, refreshes the list and then updates the
            // buttons.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NewOrderActivity.selectedPosition = position;
                int i = 0;
                while (i < NewOrderActivity.orders.size()) {
                    NewOrderActivity.orders.get(i).setSelected(Boolean.valueOf(position == i));
                    i++;
                }
                NewOrderActivity.orderAdapter.notifyDataSetChanged();
                NewOrderActivity.this.updateButtons();
            }
        });
        ordersList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Switches to the reorder panel, then performs a normal click so the long-pressed row
            // also becomes selected.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                NewOrderActivity.this.setSelectionLayout(true);
                ordersList.performItemClick(view, position, id);
                ordersList.smoothScrollToPosition(position);
                return true;
            }
        });
        departmentAdapter = new DepartmentAdapter(this, departments);
        final ExpandableListView tView = (ExpandableListView) findViewById(R.id.listViewDepartment);
        tView.setAdapter(departmentAdapter);
        ViewTreeObserver vto = tView.getViewTreeObserver();
        if (vto.isAlive()) {
            // Removes itself on its first call, so the width is captured only once, after layout
            // has given the view a size.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    NewOrderActivity.tViewStaticWidth = tView.getWidth();
                }
            });
        }
        tView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Before any group click, a click only expands the tapped group. On later clicks,
            // every other expanded group collapses and the tapped one toggles. Returning true
            // consumes the click, so the list's own toggle does not undo this.
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                if (NewOrderActivity.getSelectedGroup() >= 0) {
                    int groupCount = NewOrderActivity.departmentAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (groupPosition != i) {
                            if (expandableListView.isGroupExpanded(i)) {
                                tView.collapseGroup(i);
                            }
                        } else if (expandableListView.isGroupExpanded(groupPosition)) {
                            tView.collapseGroup(i);
                        } else {
                            tView.expandGroup(i);
                        }
                    }
                    tView.smoothScrollToPosition(groupPosition);
                } else {
                    tView.expandGroup(groupPosition);
                }
                // Set after handling, so the very first click takes the expand-only branch.
                NewOrderActivity.selectedGroup = groupPosition;
                return true;
            }
        });
        tView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Turns the tapped Plu into a row. A list holding only a GO row refuses it, and a new
            // bis or tris is refused while the previous one still waits for items.
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                if (NewOrderActivity.getOrders().size() == 1 && NewOrderActivity.orders.get(0).getIsGoCommand()) {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.goIsPresent), Toast.LENGTH_SHORT).show();
                } else {
                    int deptId = (int) NewOrderActivity.departmentAdapter.getGroupId(groupPosition);
                    Plu plu = (Plu) NewOrderActivity.departmentAdapter.getChild(groupPosition, childPosition);
                    if (NewOrderActivity.this.hasBisTrisPendingList(NewOrderActivity.orders) && (plu.isBis || plu.isTris)) {
                        Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.bis_tris_not_complete), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // If the list already has a negative multiplier, new rows start at -1, so the
                    // whole list keeps one sign.
                    int multiplier = 1;
                    if (NewOrderActivity.this.hasNegativeMultiplierFlag().booleanValue()) {
                        multiplier = -1;
                    }
                    // Example: on an empty list, counter resets to 0 and the row gets id 0; the
                    // next two rows get 1 and 2.
                    int counterId = 0;
                    if (NewOrderActivity.orders != null && NewOrderActivity.orders.size() > 0) {
                        NewOrderActivity.this.counter++;
                        counterId = NewOrderActivity.this.counter;
                    } else {
                        NewOrderActivity.this.counter = 0;
                    }
                    Order order = new Order(counterId, plu.getDescription(), deptId, multiplier, (int) plu.getId(), NewOrderActivity.tableId, NewOrderActivity.this.tableNote, "", plu.getForceCooking(), plu.isCoperto, plu.isBis, plu.isTris);
                    // Rows from the group with id -9997 are flagged as menu rows.
                    order.setIsMenu(deptId == -9997);
                    for (Order o : NewOrderActivity.orders) {
                        o.setSelected(false);
                    }
                    order.setListino(NewOrderActivity.this.listino);
                    // A listino from 1 to 5 picks the matching price level of the Plu. Any other
                    // value leaves the price as the Order constructor set it.
                    if (order.getListino() == 1) {
                        order.setPrezzoOriginale(plu.getPriceLevel1());
                    } else if (order.getListino() == 2) {
                        order.setPrezzoOriginale(plu.getPriceLevel2());
                    } else if (order.getListino() == 3) {
                        order.setPrezzoOriginale(plu.getPriceLevel3());
                    } else if (order.getListino() == 4) {
                        order.setPrezzoOriginale(plu.getPriceLevel4());
                    } else if (order.getListino() == 5) {
                        order.setPrezzoOriginale(plu.getPriceLevel5());
                    }
                    // Runs before Price is copied, so a row inside a bis or tris group starts at
                    // the divided price.
                    NewOrderActivity.this.applyBisTrisDiscount(NewOrderActivity.orders, order);
                    order.Price = order.getPrezzoOriginale();
                    NewOrderActivity.this.addOrder(order, ordersList, plu, false);
                    // A Plu with a change list switches listino for later rows. Example: at
                    // listino 1, a Plu with change list 3 sets listino 3, previousListino 1 and
                    // the flag 1. The next plain Plu only clears the flag; the one after that is
                    // recorded at listino 1, and listino returns to 1. Switching back needs the
                    // ImpostaAutomaticamenteListino1 option and, when happy hour is on, a current
                    // listino of 1.
                    if (plu.getChangeList() > 0) {
                        if (NewOrderActivity.this.listino != plu.getChangeList()) {
                            NewOrderActivity.this.previousListino = NewOrderActivity.this.listino;
                            NewOrderActivity.this.listinoSwitchFlag = 1;
                        }
                        NewOrderActivity.this.listino = plu.getChangeList();
                    } else {
                        boolean enableAutoselect = DAL.getOptionValueB("ImpostaAutomaticamenteListino1");
                        boolean enabHappy = DAL.getOptionValueB("AbilitaHappyHour");
                        if (enableAutoselect && (!enabHappy || NewOrderActivity.this.listino == 1)) {
                            if (NewOrderActivity.this.listinoSwitchFlag == 0) {
                                if (NewOrderActivity.this.previousListino > 0 && NewOrderActivity.this.listino > 0 && NewOrderActivity.this.listino != NewOrderActivity.this.previousListino) {
                                    order.setListino(NewOrderActivity.this.previousListino);
                                    NewOrderActivity.this.listino = NewOrderActivity.this.previousListino;
                                    NewOrderActivity.this.listinoSwitchFlag = 0;
                                }
                            } else {
                                NewOrderActivity.this.listinoSwitchFlag = 0;
                            }
                        }
                    }
                }
                // Returning false leaves the click for the list's own default handling.
                return false;
            }
        });
        Button removeOrder = (Button) findViewById(R.id.buttonRemoveOrder);
        removeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the selected row, then selects the last row, or no row when the list
                // becomes empty.
                if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0 && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
                    NewOrderActivity.orders.remove(NewOrderActivity.selectedPosition);
                    NewOrderActivity.selectedPosition = NewOrderActivity.orders.size() - 1;
                    if (NewOrderActivity.orders.size() > 0) {
                        NewOrderActivity.orders.get(NewOrderActivity.selectedPosition).setSelected(true);
                    }
                    NewOrderActivity.orderAdapter.notifyDataSetChanged();
                    NewOrderActivity.this.updateButtons();
                }
            }
        });
        Button changeOrderVariants = (Button) findViewById(R.id.buttonSetOrderChanges);
        // Variants are offered only when DAL reports at least one department change.
        changeOrderVariants.setEnabled(DAL.countDepartmentChangeList() > 0);
        changeOrderVariants.setOnClickListener(new OrderChangesClickListener(this));
        Button changeOrderNote = (Button) findViewById(R.id.buttonSetOrderNote);
        changeOrderNote.setOnClickListener(new OrderNoteClickListener(this));
        ImageButton addMultiplier = (ImageButton) findViewById(R.id.buttonAddMultiplier);
        addMultiplier.setOnClickListener(new View.OnClickListener() {
            // Raises the selected row's multiplier by one, capped at 99. When the list has more
            // than one row and one of them is negative, the cap is -1: -3 becomes -2, and -1 stays
            // -1. A result of 0 becomes 1, so a lone row at -1 jumps to 1. Follow and GO rows are
            // left unchanged.
            @Override
            public void onClick(View v) {
                int maxMulti = 99;
                if (NewOrderActivity.getOrders().size() > 1 && NewOrderActivity.this.hasNegativeMultiplierFlag().booleanValue()) {
                    maxMulti = -1;
                }
                if (NewOrderActivity.orders != null && NewOrderActivity.orders.size() > 0 && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
                    Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
                    if (!order.getIsFollowCommand() && !order.getIsGoCommand()) {
                        double multi = Math.min(maxMulti, order.getMultiplier() + 1.0d);
                        if (multi == 0.0d) {
                            multi += 1.0d;
                        }
                        order.setMultiplier(multi);
                    }
                    NewOrderActivity.orderAdapter.notifyDataSetChanged();
                }
            }
        });
        addMultiplier.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press opens the cover-layout dialog, relabelled for a multiplier and
            // prefilled with the selected row's value. selectedPosition is first clamped to the
            // last row, and nothing opens on an empty list.
            @Override
            public boolean onLongClick(View view) {
                final LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(NewOrderActivity.this).inflate(R.layout.dialog_coperti, null);
                final EditText userInput = (EditText) dialogContent.findViewById(R.id.dialog_coperti_edit);
                userInput.requestFocus();
                ((TextView) dialogContent.findViewById(R.id.dialog_coperti_label)).setText(NewOrderActivity.this.getResources().getString(R.string.multiplierDialogTitle));
                if (NewOrderActivity.getOrders().size() > 0) {
                    NewOrderActivity.selectedPosition = Math.min(NewOrderActivity.selectedPosition, NewOrderActivity.orders.size() - 1);
                    if (NewOrderActivity.selectedPosition >= 0) {
                        userInput.setText("" + NewOrderActivity.orders.get(NewOrderActivity.selectedPosition).getMultiplier());
                    } else {
                        userInput.setText("" + ((Order) ListUtils.get(NewOrderActivity.orders, 1)).getMultiplier());
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewOrderActivity.this);
                    ((Button) dialogContent.findViewById(R.id.dialog_coperti_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Empty text keeps the dialog open. Text that does not parse as a
                            // double sets the multiplier to 1.
                            if (userInput.getText().toString().length() > 0) {
                                double multi = 1.0d;
                                try {
                                    multi = Double.parseDouble(userInput.getText().toString());
                                } catch (Exception e) {
                                }
                                if (NewOrderActivity.getSelectedPosition() >= 0) {
                                    NewOrderActivity.orders.get(NewOrderActivity.selectedPosition).setMultiplier(multi);
                                } else {
                                    ((Order) ListUtils.get(NewOrderActivity.orders, 1)).setMultiplier(multi);
                                }
                                NewOrderActivity.orderAdapter.notifyDataSetChanged();
                                NewOrderActivity.this.coverDialog.cancel();
                            }
                        }
                    });
                    ((Button) dialogContent.findViewById(R.id.dialog_coperti_button2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (NewOrderActivity.getCoverDialog(NewOrderActivity.this) != null) {
                                NewOrderActivity.this.coverDialog.cancel();
                            }
                        }
                    });
                    alertDialogBuilder.setView(dialogContent);
                    alertDialogBuilder.setCancelable(false);
                    // Stored in coverDialog so both buttons can cancel it.
                    NewOrderActivity.this.coverDialog = alertDialogBuilder.create();
                    NewOrderActivity.this.coverDialog.getWindow().getAttributes().windowAnimations = R.style.PopUpAnimationComplete;
                    NewOrderActivity.this.coverDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    NewOrderActivity.this.coverDialog.show();
                }
                return false;
            }
        });
        ImageButton subMultiplier = (ImageButton) findViewById(R.id.buttonSubtractMultiplier);
        subMultiplier.setOnClickListener(new View.OnClickListener() {
            // Lowers the selected row's multiplier by one, and a result of 0 removes the row.
            // Example: 1 becomes 0 and the row is removed; -2 gives max(0, -3) = 0, so a negative
            // row is removed on the first tap. Follow and GO rows stay.
            @Override
            public void onClick(View v) {
                if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0 && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
                    Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
                    if (!order.getIsFollowCommand() && !order.getIsGoCommand()) {
                        double multi2 = Math.max(0, order.getMultiplier() - 1.0d);
                        if (multi2 > 0.0d) {
                            order.setMultiplier(multi2);
                        } else {
                            NewOrderActivity.orders.remove(NewOrderActivity.selectedPosition);
                        }
                    }
                    NewOrderActivity.orderAdapter.notifyDataSetChanged();
                }
            }
        });
        final ImageButton searchDept = (ImageButton) findViewById(R.id.buttonSearch);
        searchDept.setOnClickListener(new View.OnClickListener() {
            // Toggles the search. With no filter it asks for one; with a filter it clears it and
            // reloads every department.
            @Override
            public void onClick(View arg0) {
                if (NewOrderActivity.getSearchFilter() == null || NewOrderActivity.searchFilter.isEmpty()) {
                    final View dialogContent = LayoutInflater.from(NewOrderActivity.this).inflate(R.layout.activity_filter_prompt, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewOrderActivity.this);
                    alertDialogBuilder.setView(dialogContent);
                    final EditText userInput = (EditText) dialogContent.findViewById(R.id.editTextDialogUserInput);
                    userInput.setText(NewOrderActivity.searchFilter);
                    // The keyboard is requested 200 ms later, after show() below has returned.
                    userInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) NewOrderActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(userInput, 0);
                        }
                    }, 200L);
                    alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // An empty entry acts as clearing: the search title hides and the button
                        // returns to its plain style. Otherwise the title shows the filter and the
                        // button takes its active style.
                        @Override
                        public void onClick(DialogInterface dialogBox, int id) {
                            NewOrderActivity.setSearchFilter(userInput.getText().toString());
                            NewOrderActivity.this.loadDepartments(NewOrderActivity.searchFilter, true);
                            if (NewOrderActivity.searchFilter.isEmpty()) {
                                ((LinearLayout) NewOrderActivity.this.findViewById(R.id.linearLayoutSearchTitle)).setVisibility(View.GONE);
                                searchDept.setBackgroundResource(R.drawable.action_button_6);
                                searchDept.setImageResource(R.drawable.ic_search_white);
                                return;
                            }
                            ((LinearLayout) NewOrderActivity.this.findViewById(R.id.linearLayoutSearchTitle)).setVisibility(View.VISIBLE);
                            ((TextView) NewOrderActivity.this.findViewById(R.id.textViewSearchTitle)).setText(NewOrderActivity.searchFilter);
                            searchDept.setBackgroundResource(R.drawable.action_button_1);
                            searchDept.setImageResource(R.drawable.ic_search_blue);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogBox, int id) {
                            dialogBox.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    return;
                }
                NewOrderActivity.setSearchFilter("");
                NewOrderActivity.this.loadDepartments("", true);
                searchDept.setBackgroundResource(R.drawable.action_button_2);
                searchDept.setImageResource(R.drawable.ic_search_white);
                ((LinearLayout) NewOrderActivity.this.findViewById(R.id.linearLayoutSearchTitle)).setVisibility(View.GONE);
            }
        });
        Button addFollowOrder = (Button) findViewById(R.id.buttonInsertFollow);
        addFollowOrder.setOnClickListener(new View.OnClickListener() {
            // Adds a follow row at the end, unless the list holds only a GO row or the last bis or
            // tris group is incomplete. At most four follow rows are allowed; with four present, a
            // tap does nothing.
            @Override
            public void onClick(View arg0) {
                if (NewOrderActivity.getOrders().size() == 1 && NewOrderActivity.orders.get(0).getIsGoCommand()) {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.goIsPresent), Toast.LENGTH_SHORT).show();
                } else if (!NewOrderActivity.this.isBisTrisComplete(NewOrderActivity.orders)) {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.art_bis_tris_not_follow), Toast.LENGTH_SHORT).show();
                } else {
                    int countFollow = 0;
                    for (int i = 0; i < NewOrderActivity.orders.size(); i++) {
                        if (NewOrderActivity.orders.get(i).getIsFollowCommand()) {
                            countFollow++;
                        }
                    }
                    if (countFollow < 4) {
                        // Follow rows take the current list size as their id.
                        Order order = new Order(NewOrderActivity.orders.size(), NewOrderActivity.tableId, NewOrderActivity.this.tableNote, true, false, NewOrderActivity.this.getString(R.string.followLabel));
                        for (Order o : NewOrderActivity.orders) {
                            o.setSelected(false);
                        }
                        order.setListino(NewOrderActivity.this.listino);
                        NewOrderActivity.orders.add(order);
                        NewOrderActivity.this.counter++;
                        NewOrderActivity.selectedPosition = NewOrderActivity.orders.size() - 1;
                        NewOrderActivity.orderAdapter.notifyDataSetChanged();
                        NewOrderActivity.this.updateButtons();
                        ordersList.smoothScrollToPosition(NewOrderActivity.selectedPosition);
                    }
                }
            }
        });
        addFollowOrder.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press parks the current rows under the selected operator and table, then
            // closes without deleting any parked record. It is refused when MAIN_PAGE is 1. A
            // resumed order passes its existing parking id to DAL.
            @Override
            public boolean onLongClick(View v) {
                if (DAL.getPreferenceValueI("MAIN_PAGE") == 1) {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.noParkingWithDirectOrder), Toast.LENGTH_LONG).show();
                    return false;
                }
                new AlertDialog.Builder(NewOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmDialogTitle).setMessage(R.string.confirmOrdersParking).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ParkingOrder parkingOrder = new ParkingOrder();
                        parkingOrder.setData(NewOrderActivity.getOrders());
                        parkingOrder.setIdOperator(MyContext.SELECTED_OPERATOR_ID.getId());
                        parkingOrder.setOperatorDesc(MyContext.SELECTED_OPERATOR_ID.getDescription());
                        parkingOrder.setIdTable(NewOrderActivity.tableId);
                        if (NewOrderActivity.getParkingId(NewOrderActivity.this) >= 0) {
                            parkingOrder.setId(NewOrderActivity.this.parkingOrderId);
                        }
                        DAL.insertOrderToParking(parkingOrder);
                        NewOrderActivity.this.finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
                return false;
            }
        });
        ImageButton insertGoRow = (ImageButton) findViewById(R.id.buttonInsertGo);
        insertGoRow.setOnClickListener(new View.OnClickListener() {
            // GO is allowed only as the single row of an order for a table that already has rows;
            // in every other case a toast explains why.
            @Override
            public void onClick(View view) {
                if (NewOrderActivity.getOldOrders().size() > 0) {
                    if (NewOrderActivity.orders.size() == 0) {
                        Order newOrder = new Order(NewOrderActivity.orders.size(), NewOrderActivity.tableId, NewOrderActivity.this.tableNote, false, true, NewOrderActivity.this.getString(R.string.goLabel));
                        for (Order o : NewOrderActivity.orders) {
                            o.setSelected(false);
                        }
                        newOrder.setListino(NewOrderActivity.this.listino);
                        NewOrderActivity.orders.add(newOrder);
                        NewOrderActivity.selectedPosition = NewOrderActivity.orders.size() - 1;
                        NewOrderActivity.orderAdapter.notifyDataSetChanged();
                        ordersList.smoothScrollToPosition(NewOrderActivity.selectedPosition);
                    } else if (NewOrderActivity.orders.size() == 1 && NewOrderActivity.orders.get(0).getIsGoCommand()) {
                        Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.goIsPresent), Toast.LENGTH_SHORT).show();
                    } else if (NewOrderActivity.orders.size() >= 1) {
                        Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.goNotPossible), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.goNotPossibleTableEmpty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton removeAllOrders = (ImageButton) findViewById(R.id.buttonClearAll);
        removeAllOrders.setOnClickListener(new View.OnClickListener() {
            // After confirmation, empties the list and deletes the parked record it came from, if
            // there is one.
            @Override
            public void onClick(View arg0) {
                new AlertDialog.Builder(NewOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmDialogTitle).setMessage(R.string.confirmDeleteAllOrders).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewOrderActivity.this.deleteParkingOrder();
                        NewOrderActivity.orders.clear();
                        NewOrderActivity.orderAdapter.notifyDataSetChanged();
                        NewOrderActivity.this.updateButtons();
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
        });
        ImageButton viewAllGroups = (ImageButton) findViewById(R.id.buttonViewAll);
        viewAllGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOrderActivity.this.collapseAllGroups();
            }
        });
        viewAllGroups.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press opens ViewOrderDetailActivity with the table data, the old rows when
            // present, and the new rows.
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(NewOrderActivity.this, ViewOrderDetailActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("PREVIOUS_ACTIVITY_ID", 1);
                bundle2.putInt("SELECTED_TABLE_ID_PARAM", NewOrderActivity.getTableId());
                bundle2.putDouble("SELECTED_TABLE_AMOUNT_PARAM", NewOrderActivity.tableAmount);
                bundle2.putString("SELECTED_TABLE_NAME_PARAM", NewOrderActivity.tableName);
                if (NewOrderActivity.oldOrders != null) {
                    bundle2.putSerializable("ORDER_LIST_PARAM_OLD", (Serializable) NewOrderActivity.oldOrders);
                }
                bundle2.putSerializable("ORDER_LIST_PARAM", (Serializable) NewOrderActivity.orders);
                i.putExtras(bundle2);
                NewOrderActivity.this.startActivity(i);
                return false;
            }
        });
        ImageButton sendNewOrder = (ImageButton) findViewById(R.id.buttonSendNewOrder);
        sendNewOrder.setOnClickListener(new View.OnClickListener() {
            // An incomplete bis or tris group blocks sending with a warning. Otherwise the parked
            // record is deleted before sendOrdersWithPayment makes its own checks, and orderMode 1
            // selects the direct-payment path.
            @Override
            public void onClick(View view) {
                boolean bisTrisComplete = NewOrderActivity.this.isBisTrisComplete(NewOrderActivity.getOrders());
                if (!bisTrisComplete) {
                    new AlertDialog.Builder(NewOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.Attenzione).setMessage(R.string.art_bis_tris_not_complete).setCancelable(false).setPositiveButton(R.string.Annulla, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (bisTrisComplete) {
                    NewOrderActivity.this.deleteParkingOrder();
                    NewOrderActivity.this.sendOrdersWithPayment(false, NewOrderActivity.orderMode == 1);
                }
            }
        });
        // With the ID_PAGAMENTI option on, a confirmed long press sends through the same path with
        // the no-print flag, which marks the first row.
        if (DAL.getOptionValueB("ID_PAGAMENTI")) {
            sendNewOrder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(NewOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmDialogTitle).setMessage(R.string.confirmSendNoPrint).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewOrderActivity.this.sendOrdersWithPayment(true, NewOrderActivity.getOrderMode() == 1);
                        }
                    }).setNegativeButton(R.string.no, null).show();
                    return false;
                }
            });
        }
        Button cancelNewOrder = (Button) findViewById(R.id.buttonCancelNewOrder);
        cancelNewOrder.setOnClickListener(new View.OnClickListener() {
            // Leaving with rows asks for confirmation first; exitActivity deletes the parked
            // record in either case.
            @Override
            public void onClick(View view) {
                if (NewOrderActivity.getOrders().size() > 0) {
                    new AlertDialog.Builder(NewOrderActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmDialogTitle).setMessage(R.string.confirmExitWithOutSend).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewOrderActivity.this.exitActivity();
                        }
                    }).setNegativeButton(R.string.no, null).show();
                } else {
                    NewOrderActivity.this.exitActivity();
                }
            }
        });
        ImageButton moveOrderUp = (ImageButton) findViewById(R.id.buttonUp);
        moveOrderUp.setOnClickListener(new View.OnClickListener() {
            // Moves the row the adapter reports as selected up one place and rewrites both ids to
            // their new positions. Example: the row at 3 moves to 2, and the ids become 2 and 3.
            // Nothing happens at position 0.
            @Override
            public void onClick(View view) {
                int pos = NewOrderActivity.getOrderAdapter().getSelectedItemPosition();
                if (pos > 0) {
                    int aDest = pos - 1;
                    Order oSource = NewOrderActivity.orders.get(pos);
                    NewOrderActivity.orders.set(pos, NewOrderActivity.orders.get(aDest));
                    NewOrderActivity.orders.set(aDest, oSource);
                    NewOrderActivity.orders.get(pos).setId(pos);
                    NewOrderActivity.orders.get(aDest).setId(aDest);
                    NewOrderActivity.orderAdapter.notifyDataSetChanged();
                    ordersList.smoothScrollToPosition(aDest);
                    NewOrderActivity.selectedPosition = aDest;
                }
            }
        });
        ImageButton moveOrderDown = (ImageButton) findViewById(R.id.buttonDown);
        moveOrderDown.setOnClickListener(new View.OnClickListener() {
            // Same swap downward; the last row cannot move.
            @Override
            public void onClick(View view) {
                int pos = NewOrderActivity.getOrderAdapter().getSelectedItemPosition();
                if (pos < NewOrderActivity.orders.size() - 1) {
                    int aDest = pos + 1;
                    Order oSource = NewOrderActivity.orders.get(pos);
                    NewOrderActivity.orders.set(pos, NewOrderActivity.orders.get(aDest));
                    NewOrderActivity.orders.set(aDest, oSource);
                    NewOrderActivity.orders.get(pos).setId(pos);
                    NewOrderActivity.orders.get(aDest).setId(aDest);
                    NewOrderActivity.orderAdapter.notifyDataSetChanged();
                    ordersList.smoothScrollToPosition(aDest);
                    NewOrderActivity.selectedPosition = aDest;
                }
            }
        });
        Button setIn = (Button) findViewById(R.id.buttonSetIn);
        setIn.setOnClickListener(new View.OnClickListener() {
            // Leaves reorder mode and scrolls to the selected row.
            @Override
            public void onClick(View view) {
                NewOrderActivity.this.setSelectionLayout(false);
                int pos = NewOrderActivity.orderAdapter.getSelectedItemPosition();
                ordersList.smoothScrollToPosition(pos);
                NewOrderActivity.orderAdapter.notifyDataSetChanged();
            }
        });
        // With one listino or none, the title is not clickable, and a starting listino above 1 is
        // shown as a prefix.
        final List<Listini> allListini = DAL.getAllListini();
        if (allListini.size() > 1) {
            ((TextView) findViewById(R.id.txtnewOrderTitle)).setEnabled(true);
        } else {
            ((TextView) findViewById(R.id.txtnewOrderTitle)).setEnabled(false);
            if (this.listino > 1) {
                String newOrderTitle = ((TextView) findViewById(R.id.txtnewOrderTitle)).getText().toString();
                // Only the text after the first " - " is kept. Example: "2 - Table" becomes
                // "Table", and for listino 3 the title becomes "3 - Table".
                if (newOrderTitle.contains(" - ")) {
                    String[] values = newOrderTitle.split(" - ");
                    newOrderTitle = values[1];
                }
                ((TextView) findViewById(R.id.txtnewOrderTitle)).setText(this.listino + " - " + newOrderTitle);
            }
        }
        ((TextView) findViewById(R.id.txtnewOrderTitle)).setOnClickListener(new View.OnClickListener() {
            // Lists listini descriptions in the order DAL returns them. The tapped position is
            // passed to manageListino through the tag of a throwaway Button, so position 0 means
            // listino 1.
            @Override
            public void onClick(View arg0) {
                List<String> dataArray = new ArrayList<>();
                Iterator it = allListini.iterator();
                while (it.hasNext()) {
                    Listini listiniItem = (Listini) it.next();
                    dataArray.add(listiniItem.getDescription());
                }
                ArrayAdapter adapter = new ArrayAdapterC(NewOrderActivity.this, R.layout.select_dialog_item_bluetext_center, dataArray);
                ContextThemeWrapper cw = new ContextThemeWrapper(NewOrderActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View btn = new Button(NewOrderActivity.this);
                        btn.setTag(Integer.valueOf(which));
                        NewOrderActivity.this.manageListino(btn);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // The cover prompt opens only when a room is selected, covers are required by option or by
        // that room, the table amount is 0, the table has no rows and MAIN_PAGE is 0. Back and
        // outside taps cannot close it; its second button closes it and leaves the screen.
        if (MyContext.SELECTED_ROOM_ID != null) {
            boolean isCoverRequired = isRoomCoverRequired((int) MyContext.SELECTED_ROOM_ID.getId());
            if ((DAL.getOptionValueB("ObbligoCoperto") || isCoverRequired) && tableAmount == 0.0d && oldOrders.isEmpty() && DAL.getPreferenceValueI("MAIN_PAGE") == 0) {
                final LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_coperti, null);
                final EditText userInput = (EditText) dialogContent.findViewById(R.id.dialog_coperti_edit);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                ((Button) dialogContent.findViewById(R.id.dialog_coperti_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (userInput.getText().toString().length() > 0) {
                            // The entered text goes through Integer.parseInt; empty text keeps the
                            // dialog open.
                            NewOrderActivity.setCopertiCount(NewOrderActivity.this, Integer.parseInt(userInput.getText().toString()));
                            NewOrderActivity.this.coverDialog.cancel();
                        }
                    }
                });
                ((Button) dialogContent.findViewById(R.id.dialog_coperti_button2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (NewOrderActivity.getCoverDialog(NewOrderActivity.this) != null) {
                            NewOrderActivity.this.coverDialog.cancel();
                            NewOrderActivity.this.exitActivity();
                        }
                    }
                });
                alertDialogBuilder.setView(dialogContent);
                alertDialogBuilder.setCancelable(false);
                this.coverDialog = alertDialogBuilder.create();
                this.coverDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                this.coverDialog.show();
            }
        }
        // The table-name prompt needs the ChiediNomeTavolo option, a zero table amount, no rows on
        // the table and a MAIN_PAGE other than 1. Like the cover prompt, its second button closes
        // it and leaves the screen.
        if (DAL.getOptionValueB("ChiediNomeTavolo") && tableAmount == 0.0d && oldOrders.size() == 0 && DAL.getPreferenceValueI("MAIN_PAGE") != 1) {
            final LinearLayout dialogContent2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_nome_tavolo, null);
            final EditText userInput2 = (EditText) dialogContent2.findViewById(R.id.dialog_nome_tavolo_edit);
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
            ((Button) dialogContent2.findViewById(R.id.dialog_nome_tavolo_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (userInput2.getText().toString().length() > 0) {
                        NewOrderActivity.setTableNote(NewOrderActivity.this, userInput2.getText().toString());
                        // Names of 40 or more characters are cut to 38 plus "..", giving at most
                        // 40. Example: 45 characters become 40, while 39 characters stay as typed.
                        if (NewOrderActivity.this.tableNote.length() >= 40) {
                            NewOrderActivity.this.tableNote = NewOrderActivity.this.tableNote.substring(0, 38);
                            NewOrderActivity.appendTableNote(NewOrderActivity.this, "..");
                        }
                        NewOrderActivity.this.tableNameDialog.cancel();
                    }
                }
            });
            ((Button) dialogContent2.findViewById(R.id.dialog_nome_tavolo_button2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (NewOrderActivity.getTableNameDialog(NewOrderActivity.this) != null) {
                        NewOrderActivity.this.tableNameDialog.cancel();
                        NewOrderActivity.this.exitActivity();
                    }
                }
            });
            alertDialogBuilder2.setView(dialogContent2);
            alertDialogBuilder2.setCancelable(false);
            this.tableNameDialog = alertDialogBuilder2.create();
            this.tableNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.tableNameDialog.show();
        }
        // Opens SelectTableActivity with SELECT_TABLE_OPT 1.
        Button pagaBtn = (Button) findViewById(R.id.buttonPaga);
        pagaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(NewOrderActivity.this, SelectTableActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("PREVIOUS_ACTIVITY_ID", 0);
                bundle2.putInt("SELECT_TABLE_OPT", 1);
                i.putExtras(bundle2);
                NewOrderActivity.this.startActivity(i);
            }
        });
        // With MAIN_PAGE 1, pay and GO stay hidden, because updateButtons never shows them in that
        // mode.
        if (DAL.getPreferenceValueI("MAIN_PAGE") == 1) {
            pagaBtn.setVisibility(View.GONE);
            insertGoRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the HappyHourListino value when the current time lies in either window, and 1
     * otherwise. A disabled option, a listino of 0 or less, or all eight times at 0 also give 1.
     * All times are built on today's date with seconds and milliseconds zeroed.
     */
    public final int getHappyHourListino() {
        boolean enableHappy = DAL.getOptionValueB("AbilitaHappyHour");
        int listino = DAL.getOptionValueI("HappyHourListino");
        int from_hour = DAL.getOptionValueI("HappyHourFrom_hour");
        int from_minute = DAL.getOptionValueI("HappyHourFrom_minute");
        int to_hour = DAL.getOptionValueI("HappyHourTo_hour");
        int to_minute = DAL.getOptionValueI("HappyHourTo_minute");
        int from2_hour = DAL.getOptionValueI("HappyHourFrom2_hour");
        int from2_minute = DAL.getOptionValueI("HappyHourFrom2_minute");
        int to2_hour = DAL.getOptionValueI("HappyHourTo2_hour");
        int to2_minute = DAL.getOptionValueI("HappyHourTo2_minute");
        if (!enableHappy || listino <= 0) {
            return 1;
        }
        // Window 1 and window 2 are computed the same way, on a calendar for today.
        if (from_hour > 0 || from_minute > 0 || to_hour > 0 || to_minute > 0 || from2_hour > 0 || from2_minute > 0 || to2_hour > 0 || to2_minute > 0) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long hourCurr = cal.getTimeInMillis();
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, from_hour);
            cal.set(Calendar.MINUTE, from_minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long hourFrom1 = cal.getTimeInMillis();
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, to_hour);
            cal.set(Calendar.MINUTE, to_minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long hourTo1 = cal.getTimeInMillis();
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, from2_hour);
            cal.set(Calendar.MINUTE, from2_minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long hourFrom2 = cal.getTimeInMillis();
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, to2_hour);
            cal.set(Calendar.MINUTE, to2_minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long hourTo2 = cal.getTimeInMillis();
            // When a window ends before it starts: if the current time is at or before the end,
            // the start moves back one day; if it is after the end, the end moves forward one day.
            if (hourTo1 < hourFrom1) { if (hourCurr <= hourTo1) hourFrom1 -= 86400000L; else hourTo1 += 86400000L; }
            if (hourTo2 < hourFrom2) { if (hourCurr <= hourTo2) hourFrom2 -= 86400000L; else hourTo2 += 86400000L; }
            // If either window has an end hour and end minute that are both positive and its end
            // equals its start, the method returns 1.
            if ((to_hour <= 0 || to_minute <= 0 || hourTo1 != hourFrom1) && (to2_hour <= 0 || to2_minute <= 0 || hourTo2 != hourFrom2)) {
                // An end before its start wraps past midnight: with 22:00 to 02:00, 23:00 and 01:00
                // both match.
                if ((hourCurr < hourFrom1 || hourCurr > hourTo1) && (hourCurr < hourFrom2 || hourCurr > hourTo2)) {
                    return 1;
                }
                if ((hourCurr >= hourFrom1 && hourCurr <= hourTo1) || (hourCurr >= hourFrom2 && hourCurr <= hourTo2)) {
                    return listino;
                }
                return 1;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Counts the rows after the last bis or tris marker, scanning from the end; a bis needs 2 such
     * rows and a tris needs 3. Example: [A, bis, B] counts 1 and gives false, while [bis, B, C]
     * gives true. Empty, null or marker-free lists give true.
     */
    public final boolean isBisTrisComplete(List<Order> mListOrdini) {
        if (mListOrdini == null || mListOrdini.isEmpty()) {
            return true;
        }
        int countBis = 0;
        int i2 = mListOrdini.size() - 1;
        while (!mListOrdini.isEmpty() && i2 >= 0 && !mListOrdini.get(i2).isBis && !mListOrdini.get(i2).isTris) {
            i2--;
            countBis++;
        }
        if (i2 < 0) {
            return true;
        }
        if (mListOrdini.get(i2).isTris && countBis >= 3) {
            return true;
        }
        if (mListOrdini.get(i2).isBis && countBis >= 2) {
            return true;
        }
        if (mListOrdini.get(i2).isTris && countBis < 3) {
            return false;
        }
        if (mListOrdini.get(i2).isBis && countBis < 2) {
            return false;
        }
        return true;
    }

    // True while the last bis (2 items) or tris (3 items) group is still waiting for items
    public final boolean hasBisTrisPendingList(List<Order> mListOrdini) {
        // Example: for [bis, B] the marker is reached with count 1, giving true; for [bis, B, C]
        // it is reached with count 2, giving false.
        int count = 0;
        for (int i = mListOrdini.size() - 1; !mListOrdini.isEmpty() && i >= 0; i--) {
            if (mListOrdini.get(i).isBis && count < 2) {
                return true;
            }
            if (mListOrdini.get(i).isTris && count < 3) {
                return true;
            }
            count++;
        }
        return false;
    }

    /**
     * Sets listino to the tag index plus 1 and rewrites the title as "listino - rest". Example:
     * tag 1 and title "3 - Table" give listino 2 and the title "2 - Table".
     */
    public void manageListino(View btn) {
        this.listino = Integer.parseInt(btn.getTag().toString()) + 1;
        String newOrderTitle = ((TextView) findViewById(R.id.txtnewOrderTitle)).getText().toString();
        if (newOrderTitle.contains(" - ")) {
            String[] values = newOrderTitle.split(" - ");
            newOrderTitle = values[1];
        }
        ((TextView) findViewById(R.id.txtnewOrderTitle)).setText(this.listino + " - " + newOrderTitle);
    }

    /**
     * True only when a room with the given id exists and requires covers. A null room list or an
     * unknown id gives false, and the first room with that id decides.
     */
    public final boolean isRoomCoverRequired(int IdSala) {
        List<Room> rl = DAL.getAllRooms();
        if (rl == null) {
            return false;
        }
        for (Room room : rl) {
            if ((int) room.getId() == IdSala) {
                return room.getObbligoCopertoSala();
            }
        }
        return false;
    }

    /**
     * Picker adapter that highlights the row of the current listino by comparing position + 1 with
     * listino. That row is white on customBlue; the other rows are blue on white.
     */
    public class ArrayAdapterC extends ArrayAdapter<String> {

        /**
         * Set only by the three-argument constructor; getView inflates this layout.
         */
        public int layoutId;

        public ArrayAdapterC(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ArrayAdapterC(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.layoutId = resource;
        }

        /**
         * Reuses convertView when one is given; the layout must hold a TextView with id text1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(this.layoutId, null);
            }
            String item = getItem(position);
            if (item != null) {
                TextView textView = (TextView) convertView.findViewById(R.id.text1);
                textView.setText(item);
                if (NewOrderActivity.getListino(NewOrderActivity.this) == position + 1) {
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.customBlue));
                    textView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                } else {
                    textView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
                    textView.setTextColor(getContext().getResources().getColor(R.color.customBlue));
                }
            }
            return convertView;
        }
    }

    /**
     * Routes Back through the cancel button, so it asks for confirmation exactly as a tap on that
     * button would.
     */
    @Override
    public void onBackPressed() {
        ((Button) findViewById(R.id.buttonCancelNewOrder)).performClick();
    }

    /**
     * Marks the saved state so onCreate keeps the static rows after a rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CALL_ON_ROTATION", true);
    }

    /**
     * Called by the menu dialog's dismiss listener, so addOrder can open another menu dialog.
     */
    public final void onMenuDialogDismiss(DialogInterface dialogInterface) {
        this.menuDialogOpen = false;
    }

    /**
     * Adds a row for outputPlu. A composable menu Plu not yet resolved opens MenuComponibiliDialog
     * on a clone and returns without adding; the dialog result calls back with fromMenu true and
     * the chosen Plu. A Plu with getTipoMisura() above 0 opens PesoVolumeDialog but still adds the
     * row at once. A forced-cooking Plu then opens OrderChangesActivity for the new row, unless it
     * is a follow, GO or menu row.
     */
    public final void addOrder(final Order newOrder, final ListView ordersList, Plu outputPlu, final boolean fromMenu) {
        if (outputPlu.isMenuComp() && !fromMenu) {
            Plu plu = outputPlu.Clone();
            // A second tap while the menu dialog is showing is ignored.
            if (this.menuDialogOpen) {
                return;
            }
            this.menuDialogOpen = true;
            MenuComponibiliDialog menuDialog = new MenuComponibiliDialog(this, plu, new MenuComponibiliDialog.DialogResult() {
                @Override
                public void onDialogResult(Context context, boolean cancelled, String result, Plu selectPlu) {
                    if (!cancelled) {
                        if (selectPlu != null) {
                            // Only a chosen Plu with menu sections is added, and departments are
                            // reloaded first. A null Plu only refreshes the list, and a cancelled
                            // dialog does nothing.
                            if (selectPlu.getMenuSections().size() > 0) {
                                NewOrderActivity.loadDepartmentsOf(NewOrderActivity.this, "", true);
                                NewOrderActivity.this.addOrder(newOrder, ordersList, selectPlu, true);
                            }
                            return;
                        }
                        if (NewOrderActivity.getOrderAdapter() != null) {
                            NewOrderActivity.orderAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    NewOrderActivity.this.onMenuDialogDismiss(dialogInterface);
                }
            });
            menuDialog.show();
            return;
        }
        if (outputPlu.getTipoMisura() > 0) {
            PesoVolumeDialog dialog = new PesoVolumeDialog(this, newOrder, outputPlu, -1, new PesoVolumeDialog.DialogResult() {
                @Override
                public void onDialogResult(Context context, boolean cancelled, String result) {
                    if (!cancelled) {
                        NewOrderActivity.getOrderAdapter().notifyDataSetChanged();
                    }
                }
            });
            dialog.show();
        }
        // Rows built from a menu carry the chosen sections and department 0.
        if (fromMenu) {
            newOrder.setListMenu(outputPlu.getMenuSections());
            newOrder.setDepartmentId(0);
        }
        // The new row is always appended at the end and becomes the selected row.
        orders.add(newOrder);
        selectedPosition = orders.size() - 1;
        orderAdapter.notifyDataSetChanged();
        updateButtons();
        ordersList.smoothScrollToPosition(selectedPosition);
        if (outputPlu.getForceCooking() && orders != null && orders.size() > 0 && orders.size() > selectedPosition) {
            Order order2 = orders.get(selectedPosition);
            if (!order2.getIsFollowCommand() && !order2.getIsGoCommand() && !order2.getIsMenu()) {
                // If the changes screen fails to start, the error is shown as a toast.
                try {
                    Intent i = new Intent(this, OrderChangesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("PREVIOUS_ACTIVITY_ID", 1);
                    bundle.putSerializable("ORDER_TO_CHANGE", order2);
                    bundle.putBoolean("fromCooking", true);
                    i.putExtras(bundle);
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Divides the new row's original price by 2 when it falls within the two rows after a bis
     * marker, or by 3 within the three rows after a tris marker, and passes the result through
     * Converti.ArrotondaEccessoDouble. Only markers whose Price is exactly 0.0 count, and the
     * first qualifying one found from the end is used. Example: after [bis] or [bis, A], a 10.00
     * item is divided to 5.00; after [bis, A, B] it stays 10.00.
     */
    public final Order applyBisTrisDiscount(List<Order> mListOrdini, Order order) {
        int countBis = 0;
        int i2 = mListOrdini.size() - 1;
        while (true) {
            if (mListOrdini.isEmpty() || i2 < 0) {
                break;
            }
            if (mListOrdini.get(i2).isBis && mListOrdini.get(i2).Price == 0.0d && countBis < 2) {
                order.setPrezzoOriginale(Converti.ArrotondaEccessoDouble(order.getPrezzoOriginale() / 2.0d));
                break;
            }
            if (mListOrdini.get(i2).isTris && mListOrdini.get(i2).Price == 0.0d && countBis < 3) {
                order.setPrezzoOriginale(Converti.ArrotondaEccessoDouble(order.getPrezzoOriginale() / 3.0d));
                break;
            }
            i2--;
            countBis++;
        }
        return order;
    }

    /**
     * True when any row has a multiplier below 0; an empty list gives false. orders must not be
     * null.
     */
    public final Boolean hasNegativeMultiplierFlag() {
        Boolean flag = false;
        Iterator<Order> it = orders.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Order o = it.next();
            if (o.getMultiplier() < 0.0d) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Removes the first row equal to the Order stored as the view's tag, then refreshes the list
     * and the buttons.
     */
    public void removeOrderOnClickHandler(View view) {
        Order order = (Order) view.getTag();
        orders.remove(order);
        orderAdapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * With no rows, the item buttons hide: follow is GONE, the others INVISIBLE, so they
     * keep their space. GO and pay show only when MAIN_PAGE is not 1. With rows, GO and pay are
     * hidden.
     */
    public final void updateButtons() {
        // A null list is handled like an empty one. With MAIN_PAGE 1 and no rows, GO and pay keep
        // whatever visibility they already had.
        Button btnADD = (Button) findViewById(R.id.buttonInsertFollow);
        Button btnNOTE = (Button) findViewById(R.id.buttonSetOrderNote);
        Button btnVARIANTS = (Button) findViewById(R.id.buttonSetOrderChanges);
        Button btnPAGA = (Button) findViewById(R.id.buttonPaga);
        ImageButton btnADDMULTIPLIER = (ImageButton) findViewById(R.id.buttonAddMultiplier);
        ImageButton btnSUBMULTIPLIER = (ImageButton) findViewById(R.id.buttonSubtractMultiplier);
        ImageButton btnGO = (ImageButton) findViewById(R.id.buttonInsertGo);
        if (orders != null) {
            if (orders.size() <= 0) {
                btnADD.setVisibility(View.GONE);
                btnNOTE.setVisibility(View.INVISIBLE);
                btnVARIANTS.setVisibility(View.INVISIBLE);
                btnADDMULTIPLIER.setVisibility(View.INVISIBLE);
                btnSUBMULTIPLIER.setVisibility(View.INVISIBLE);
                if (DAL.getPreferenceValueI("MAIN_PAGE") != 1) {
                    btnGO.setVisibility(View.VISIBLE);
                    btnPAGA.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            btnADD.setVisibility(View.VISIBLE);
            btnNOTE.setVisibility(View.VISIBLE);
            btnVARIANTS.setVisibility(View.VISIBLE);
            btnADDMULTIPLIER.setVisibility(View.VISIBLE);
            btnSUBMULTIPLIER.setVisibility(View.VISIBLE);
            btnGO.setVisibility(View.GONE);
            btnPAGA.setVisibility(View.GONE);
            return;
        }
        btnADD.setVisibility(View.GONE);
        btnNOTE.setVisibility(View.INVISIBLE);
        btnVARIANTS.setVisibility(View.INVISIBLE);
        btnADDMULTIPLIER.setVisibility(View.INVISIBLE);
        btnSUBMULTIPLIER.setVisibility(View.INVISIBLE);
        if (DAL.getPreferenceValueI("MAIN_PAGE") != 1) {
            btnGO.setVisibility(View.VISIBLE);
            btnPAGA.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the note on the first row whose id, cast to int, matches OrderId. The list is refreshed
     * even when no row matches.
     */
    public void setOrderNote(int OrderId, String note) {
        for (int i = 0; i < orders.size(); i++) {
            Order o = orders.get(i);
            if (((int) o.getId()) == OrderId) {
                o.setNote(note);
                break;
            }
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the changes of the first matching row in place, keeping the same list object; that
     * row's ChangesList must not be null.
     */
    public void setOrderChanges(int OrderId, List<DepartmentChange> listNewChanges) {
        for (int i = 0; i < orders.size(); i++) {
            Order o = orders.get(i);
            if (((int) o.getId()) == OrderId) {
                o.ChangesList.clear();
                o.ChangesList.addAll(listNewChanges);
                break;
            }
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the id is -1; parkingOrderId keeps its value after the delete.
     */
    public final void deleteParkingOrder() {
        long parkingId = this.parkingOrderId;
        if (parkingId >= 0) {
            DAL.deleteOrderParking(parkingId);
        }
    }

    /**
     * Deletes any parked record before closing, so leaving without sending discards the parked
     * copy.
     */
    public final void exitActivity() {
        deleteParkingOrder();
        finish();
    }

    /**
     * Sends the rows of a direct order, which must hold at least one row. The entered covers and
     * the table name go on the first row; cover rows are not merged on this path. At most once per
     * session, the rows are queued with a TerminalDirectPayment carrying customer, payment type
     * and fiscal flag, then MainActivity is started and this screen closes.
     */
    public final void sendOrders(boolean oPrintFlag, int customerId, int paymentType, int fiscalFlag) {
        orders = splitSegue(orders);
        if (this.copertiCount > 0) {
            orders.get(0).setCopertiObl(this.copertiCount);
        }
        if (!this.tableNote.isEmpty()) {
            orders.get(0).setNomeTavolo(this.tableNote);
        }
        if (!sessionId.equalsIgnoreCase(lastSentId)) {
            if (oPrintFlag) {
                orders.get(0).setNoPrint(true);
            }
            TerminalDirectPayment tdp = new TerminalDirectPayment();
            tdp.Id_Customer = customerId;
            tdp.Id_Payment = paymentType;
            tdp.IsFiscale = fiscalFlag;
            // -1 values for customer or payment type are passed through unchanged.
            NETCommunication.addDirectOrdersToOrderToSendList(tdp, orders);
            lastSentId = sessionId;
            Intent i2 = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("PREVIOUS_ACTIVITY_ID", 1);
            i2.putExtras(bundle);
            startActivity(i2);
            searchFilter = "";
            finish();
        }
    }

    /**
     * Refills departments in place: the filtered departments for a non-empty filter, otherwise
     * those for MyContext.ONLY_DEPT, plus the department from DAL.getMenuPluDept. It then drops
     * every department with a null or empty PluList. A resetData of false skips the notify, which
     * onCreate needs while departmentAdapter is not yet built.
     */
    public final void loadDepartments(String filter, Boolean resetData) {
        departments.clear();
        if (filter != null && !filter.isEmpty()) {
            departments.addAll(DAL.getAllDepartments(filter));
        } else {
            departments.addAll(DAL.getAllDepartments(MyContext.ONLY_DEPT));
        }
        departments.add(DAL.getMenuPluDept(filter));
        if (departments != null) {
            // Walking backwards keeps the indices still to be visited valid after a removal.
            for (int i = departments.size() - 1; i >= 0; i--) {
                if (departments.get(i).PluList == null || departments.get(i).PluList.size() < 1) {
                    departments.remove(i);
                }
            }
        }
        if (resetData) {
            departmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Direct orders show a fixed label. Table orders show the name, cut to 11 characters, and the
     * table amount through the title format string.
     */
    public final void updateTitle() {
        TextView title = (TextView) findViewById(R.id.txtnewOrderTitle);
        String name = tableName;
        if (name != null && name.length() >= 11) {
            name = name.substring(0, 11);
        }
        if (orderMode == 1) {
            title.setText(getString(R.string.directOrderLabel));
        } else {
            title.setText(String.format(getString(R.string.title_activity_new_order), name, Double.valueOf(tableAmount)));
        }
    }

    /**
     * Collapses every group. selectedGroup keeps its value, so the next group click still takes
     * the accordion branch.
     */
    public final void collapseAllGroups() {
        ExpandableListView tView = (ExpandableListView) findViewById(R.id.listViewDepartment);
        int groupCount = departmentAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            tView.collapseGroup(i);
        }
    }

    public final void collapseOtherGroups(int nGruppo) {
        ExpandableListView tView = (ExpandableListView) findViewById(R.id.listViewDepartment);
        int groupCount = departmentAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != nGruppo) {
                tView.collapseGroup(i);
            }
        }
    }

    public final void expandAllGroups() {
        ExpandableListView tView = (ExpandableListView) findViewById(R.id.listViewDepartment);
        int groupCount = departmentAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            tView.expandGroup(i);
        }
    }

    /**
     * true shows the reorder panel, hides the department list and makes send and clear INVISIBLE,
     * so the bar keeps its layout. false restores the normal view.
     */
    public final void setSelectionLayout(Boolean bSetSelection) {
        LinearLayout layoutChangePosition = (LinearLayout) findViewById(R.id.changePositionLayout);
        LinearLayout layoutViewDepartment = (LinearLayout) findViewById(R.id.viewDepartmentLayout);
        ImageButton buttonSend = (ImageButton) findViewById(R.id.buttonSendNewOrder);
        ImageButton buttonClear = (ImageButton) findViewById(R.id.buttonClearAll);
        if (bSetSelection) {
            layoutChangePosition.setVisibility(View.VISIBLE);
            layoutViewDepartment.setVisibility(View.GONE);
            buttonSend.setVisibility(View.INVISIBLE);
            buttonClear.setVisibility(View.INVISIBLE);
            return;
        }
        layoutChangePosition.setVisibility(View.GONE);
        layoutViewDepartment.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.VISIBLE);
        buttonClear.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the list before sending: an empty list, or a row still needing a cooking change,
     * shows a toast. A direct payment reads DIRECT_PAYMENT_DEFAULT_CUSTOMER and
     * DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE, where 0 means unset. With both unset a dialog asks for
     * them; otherwise the order is sent at once. Table orders have their cover rows merged and are
     * queued through NETCommunication.addOrdersToOrderToSendList.
     */
    public final void sendOrdersWithPayment(final boolean withoutPrint, boolean directPay) {
        if (orders.size() > 0 && findForceCookingIndex(orders) < 0) {
            if (directPay) {
                int defaultCustomer = DAL.getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_CUSTOMER");
                int defaultPaymentType = DAL.getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE");
                int defaultFiscal = DAL.getPreferenceValueI("DIRECT_PAYMENT_IS_FISCAL");
                // 0 is turned into -1 so that it reads as unset, like a value never picked in the
                // dialog.
                if (defaultCustomer == 0) {
                    defaultCustomer = -1;
                }
                if (defaultPaymentType == 0) {
                    defaultPaymentType = -1;
                }
                // The dialog is shown only when both defaults are unset. If just one is set, the
                // send goes ahead with -1 for the other.
                if (defaultCustomer == -1 && defaultPaymentType == -1) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_two_input);
                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val1)).setText(getResources().getString(R.string.none));
                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position 0 is the none entry, so position n maps to customers[n -
                            // 1]; choosing none sets customerId back to -1.
                            final List<TerminalCustomer> customers = DAL.getCustomers(0);
                            final List<String> tcList = new ArrayList<>();
                            tcList.add(NewOrderActivity.this.getResources().getString(R.string.none));
                            for (TerminalCustomer tc : customers) {
                                tcList.add(tc.Description);
                            }
                            ArrayAdapter adapter = new ArrayAdapter<>(NewOrderActivity.this, R.layout.select_dialog_item_bluetext_center, tcList);
                            ContextThemeWrapper cw = new ContextThemeWrapper(NewOrderActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int which) {
                                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val1)).setText(tcList.get(which));
                                    if (which - 1 != -1) {
                                        NewOrderActivity.setCustomerId(NewOrderActivity.this, customers.get(which - 1).Id_Customer);
                                    } else {
                                        NewOrderActivity.setCustomerId(NewOrderActivity.this, -1);
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val2)).setText(getResources().getString(R.string.none));
                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val2)).setOnClickListener(new View.OnClickListener() {
                        // The position in the label list is stored as the payment type. Example:
                        // picking the third label sets paymentType to 2.
                        @Override
                        public void onClick(View v) {
                            final List<String> tcList = DAL.getDirectPaymentPaymentTypeLabelList(NewOrderActivity.this);
                            ArrayAdapter adapter = new ArrayAdapter<>(NewOrderActivity.this, R.layout.select_dialog_item_bluetext_center, tcList);
                            ContextThemeWrapper cw = new ContextThemeWrapper(NewOrderActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int which) {
                                    ((TextViewPointed) dialog.findViewById(R.id.dialog_input_val2)).setText(tcList.get(which));
                                    NewOrderActivity.setPaymentType(NewOrderActivity.this, which);
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                    ((CheckBox) dialog.findViewById(R.id.isFiscalPrint)).setChecked(DAL.getPreferenceValueI("DIRECT_PAYMENT_IS_FISCAL") == 1);
                    ((CheckBox) dialog.findViewById(R.id.isFiscalPrint)).setOnClickListener(new View.OnClickListener() {
                        // Written only when the box is clicked. If it is never clicked, fiscalFlag
                        // stays -1 and the preference applies.
                        @Override
                        public void onClick(View v) {
                            NewOrderActivity.setFiscalFlag(NewOrderActivity.this, ((CheckBox) dialog.findViewById(R.id.isFiscalPrint)).isChecked() ? 1 : 0);
                        }
                    });
                    if (dialog.findViewById(R.id.seekBarCheckCustomPay) != null) {
                        int customPay = DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY");
                        ((CheckBox) dialog.findViewById(R.id.seekBarCheckCustomPay)).setChecked(customPay == 1);
                        ((CheckBox) dialog.findViewById(R.id.seekBarCheckCustomPay)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewOrderActivity.setFiscalFlag(NewOrderActivity.this, ((CheckBox) dialog.findViewById(R.id.seekBarCheckCustomPay)).isChecked() ? 1 : 0);
                            }
                        });
                    }
                    ((Button) dialog.findViewById(R.id.dialog_input_bt1)).setOnClickListener(new View.OnClickListener() {
                        // Closes without sending; the values already chosen stay in their fields
                        // for a later attempt.
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    ((Button) dialog.findViewById(R.id.dialog_input_bt2)).setOnClickListener(new View.OnClickListener() {
                        // Confirming hands off to directPaySelectedListener, which runs the credit
                        // check, dismisses the dialog and sends.
                        @Override
                        public void onClick(View arg0) {
                            NewOrderActivity.getDirectPaySelectedListener(NewOrderActivity.this).onDirectPaySelected(withoutPrint, dialog);
                        }
                    });
                    dialog.show();
                } else {
                    // The same credit check as in the listener, for a send that skips the dialog.
                    if (DAL.getVersioneCorrispettivi() < 6 && defaultPaymentType == 4) {
                        List<Order> list = new ArrayList<>(orders);
                        if (!DAL.isSameDepartmentTypeForCredit(list)) {
                            Toast.makeText(this, getString(R.string.error_goods_services), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    sendOrders(withoutPrint, defaultCustomer, defaultPaymentType, defaultFiscal);
                }
            } else {
                // Table path. When covers were entered, existing cover rows (isCoperto == 1) are
                // removed and added to the entered count. Example: 2 cover rows plus 3 entered
                // gives 5 on the first row. With no covers entered, cover rows stay in the list.
                // If every row is a cover row, the last one stays so the order is not empty.
                orders = splitSegue(orders);
                if (this.copertiCount > 0) {
                    int index = 0;
                    Iterator<Order> iter = orders.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().isCoperto == 1 && orders.size() > 1) {
                            index++;
                            iter.remove();
                        }
                    }
                    orders.get(0).setCopertiObl(index + this.copertiCount);
                }
                if (!this.tableNote.isEmpty()) {
                    orders.get(0).setNomeTavolo(this.tableNote);
                }
                // Runs once per session; a repeated call leaves the screen open and queues
                // nothing.
                if (!sessionId.equalsIgnoreCase(lastSentId)) {
                    if (withoutPrint) {
                        orders.get(0).setNoPrint(true);
                    }
                    NETCommunication.addOrdersToOrderToSendList(orders);
                    lastSentId = sessionId;
                    Intent i2 = new Intent(this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("PREVIOUS_ACTIVITY_ID", 1);
                    i2.putExtras(bundle);
                    startActivity(i2);
                    searchFilter = "";
                    finish();
                }
            }
        } else if (orders.size() > 0 && findForceCookingIndex(orders) >= 0) {
            Toast.makeText(this, String.format(getString(R.string.isForcingCooking), orders.get(findForceCookingIndex(orders)).getDescription()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.ordersListEmpty), Toast.LENGTH_SHORT).show();
        }
    }

    // Index of the first forced-cooking order that has no cooking change yet, or -1
    public final int findForceCookingIndex(List<Order> ordersList) {
        // Example: a forced-cooking row with no changes, or with changes none of which is a
        // cooking change, is returned. Rows without force cooking are skipped.
        for (int i = 0; i < ordersList.size(); i++) {
            if (ordersList.get(i).getForceCooking()) {
                if (ordersList.get(i).ChangesList == null || ordersList.get(i).ChangesList.size() == 0) {
                    return i;
                }
                if (ordersList.get(i).ChangesList.size() > 0) {
                    boolean hasCooking = false;
                    for (int j = 0; j < ordersList.get(i).ChangesList.size(); j++) {
                        if (ordersList.get(i).ChangesList.get(j).getIsCooking()) {
                            hasCooking = true;
                            break;
                        }
                    }
                    if (!hasCooking) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns a new list with the same rows in the same order. Rows gather in a chunk that is
     * flushed at each follow row and once more at the end. Example: [A, follow, B] gives the
     * chunks [A, follow] and [B], so the result is [A, follow, B].
     */
    public static List<Order> splitSegue(List<Order> loList) {
        List<Order> returnList = new ArrayList<>();
        List<Order> subList = new ArrayList<>();
        for (int i = 0; i < loList.size(); i++) {
            subList.add(loList.get(i));
            if (loList.get(i).getIsFollowCommand()) {
                returnList.addAll(subList);
                subList.clear();
            }
        }
        returnList.addAll(subList);
        subList.clear();
        return returnList;
    }

    // Index of an order outside any bis/tris group that matches plu, note and changes of the given order, or -1
    public static int findMatchingOrderIndex(Order order, List<Order> list) {
        // A row counts as inside a group when it is a marker, lies within two rows after a bis, or
        // lies within three rows after a tris; such rows never match. A match needs the same Plu
        // id and an equal note. The changes must be null on both sides, or have equal size and
        // agree in order on id, negative flag, department and cooking flag. order.getNote() must
        // not be null.
        int changeIndex = 0;
        for (int index = 0; index < list.size(); index++) {
            boolean inBisTris = list.get(index).isBis
                    || index - 1 >= 0 && list.get(index - 1).isBis
                    || index - 2 >= 0 && list.get(index - 2).isBis
                    || list.get(index).isTris
                    || index - 1 >= 0 && list.get(index - 1).isTris
                    || index - 2 >= 0 && list.get(index - 2).isTris
                    || index - 3 >= 0 && list.get(index - 3).isTris;
            if (list.get(index).getListino() != order.getListino()) {
                return -1;
            }
            if (!inBisTris && order.getPluId() == list.get(index).getPluId() && order.getNote().equals(list.get(index).getNote())
                    && (list.get(index).ChangesList == null && order.ChangesList == null || list.get(index).ChangesList
                    != null && order.ChangesList != null && list.get(index).ChangesList.size() == order.ChangesList.size())) {
                if (order.ChangesList != null && list.get(index).ChangesList != null
                        && order.ChangesList.size() == list.get(index).ChangesList.size()) {
                    for (; changeIndex < order.ChangesList.size(); changeIndex++) {
                        if (order.ChangesList.get(changeIndex).getId() != list.get(index).ChangesList.get(changeIndex).getId()
                                || order.ChangesList.get(changeIndex).getNegative()
                                != list.get(index).ChangesList.get(changeIndex).getNegative() || order.ChangesList.get(changeIndex)
                                .getDepartmentId() != list.get(index).ChangesList.get(changeIndex).getDepartmentId()
                                || order.ChangesList.get(changeIndex).getIsCooking()
                                != list.get(index).ChangesList.get(changeIndex).getIsCooking()) {
                            return -1;
                        }
                    }
                }
                return index;
            }
        }
        return -1;
    }

    // Shows a modal alert and blocks in a nested message loop until it is closed
    public void showBlockingAlert(String title, String message) {
        // Blocks the caller inside a nested Looper.loop until OK is pressed. The Handler is bound
        // to the calling thread's Looper, so this must run on a thread that has one. OK queues a
        // message whose handling throws exitSignal; that unwinds the loop and is swallowed here by
        // identity, while any other RuntimeException is rethrown. dialog.dismiss runs first,
        // because sendMessage only queues the message.
        final RuntimeException exitSignal = new RuntimeException();
        final Handler loopBreaker = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw exitSignal;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loopBreaker.sendMessage(loopBreaker.obtainMessage());
                dialog.dismiss();
            }
        });
        builder.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {
            if (e != exitSignal)
                throw e;
        }
    }

    /**
     * Opens VariantiCottureDialogKom for the selected row, skipping follow, GO and menu rows and
     * doing nothing when the selection is out of range. refreshOrders notifies whichever adapter
     * onCreate last stored.
     */
    public static class OrderChangesClickListener extends onOneClick {
        public final NewOrderActivity activity;

        public OrderChangesClickListener(final NewOrderActivity activity) {
            super();
            this.activity = activity;
        }

        public static void refreshOrders() {
            notifyOrdersChanged();
        }

        private static void notifyOrdersChanged() {
            NewOrderActivity.getOrderAdapter().notifyDataSetChanged();
        }

        @Override
        public void onOneClick(View view) {
            if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0
                    && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
                Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
                if (!order.getIsFollowCommand() && !order.getIsGoCommand() && !order.getIsMenu()) {
                    new VariantiCottureDialogKom(activity, order, new VariantiResult(0)).show();
                }
            }
        }
    }

    /**
     * Works like OrderChangesClickListener but opens NoteDialogKom, and menu rows may also get a
     * note.
     */
    public static class OrderNoteClickListener extends onOneClick {
        public final NewOrderActivity activity;

        public OrderNoteClickListener(final NewOrderActivity activity) {
            super();
            this.activity = activity;
        }

        public static void refreshOrders() {
            notifyOrdersChanged();
        }

        private static void notifyOrdersChanged() {
            NewOrderActivity.getOrderAdapter().notifyDataSetChanged();
        }

        @Override
        public void onOneClick(View view) {
            if (NewOrderActivity.getOrders() != null && NewOrderActivity.orders.size() > 0
                    && NewOrderActivity.orders.size() > NewOrderActivity.selectedPosition) {
                Order order = NewOrderActivity.orders.get(NewOrderActivity.selectedPosition);
                if (!order.getIsFollowCommand() && !order.getIsGoCommand()) {
                    new NoteDialogKom(activity, order, new NoteResult(0)).show();
                }
            }
        }
    }
}

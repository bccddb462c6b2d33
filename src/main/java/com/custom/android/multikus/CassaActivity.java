/*
 * Runs the cash register screen. The operator picks a department page, taps PLU items that are
 * appended to the in-memory ticket `orders`, and then pays, parks the bill, sends it to a table or
 * passes the amount to an external card terminal. Static fields hold the selected listino, current
 * page, customer and selected row, and other classes can reach them through getInstance. onCreate
 * builds the layout, page buttons, PLU grid and order list from the intent extras. onResume
 * restarts a polling thread that switches the listino inside configured happy-hour windows and
 * rebinds the order adapter, and onPause interrupts that thread. Each payment ends in payDirect,
 * which fills a TerminalPayment and either queues it with NETCommunication or, for a
 * dematerialized ticket without an email, runs a background sync whose callback is onDocumentSent.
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.PosExternal.PoSP17Response;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.Department;
import com.custom.android.database.DepartmentAdapter;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.NewOrderAdapter;
import com.custom.android.database.Order;
import com.custom.android.database.ParkingOrder;
import com.custom.android.database.Plu;
import com.custom.android.database.SyncronizeData;
import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.Adapter.PluAdapter;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.multikus.dao.KeepUpTools;
import com.custom.android.multikus.dao.KeepUpToolsAdapter;
import com.custom.android.multikus.dao.Pagine;
import com.custom.android.multikus.ui.FontFixTextView;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.InputPriceActivity;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.OptionActivity;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.SendPaymentCallback;
import com.custom.android.ordermanager.SplashScreenActivity;
import com.custom.android.terminal.TerminalClientManager;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.Converti;
import com.custom.android.utils.ErrorManager;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.StringBuilderHelper;
import unnamed.StringConcat;

public class CassaActivity extends Activity
{
    /**
     * Set to the running activity at the very start of onCreate; getInstance returns whichever
     * CassaActivity was created last, so it is never cleared when this one finishes.
     */
    public static CassaActivity instance;
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the floating buttons for
     * REQUEST_FLOATING_EDIT, reapplies the payment header for REQUEST_HEADER_EDIT, recomputes PLU
     * columns for REQUEST_PAGE_EDIT and rebuilds the page buttons for REQUEST_OPTIONS.
     */
    public static final int REQUEST_LOGIN = 1003;
    public static final int REQUEST_TABLES = 1004;
    public static final int REQUEST_FLOATING_EDIT = 1010;
    public static final int REQUEST_HEADER_EDIT = 1012;
    public static final int REQUEST_CUSTOM_PAY = 2018;
    public static final int REQUEST_PAGE_EDIT = 10;
    public static final int REQUEST_OPTIONS = 1050;

    //Artcoli strumenti tastiera
    public static GridLayoutManager toolsLayoutManager;
    /**
     * Built by initTools(0) and only re-sorted by initTools(1) on later resumes; refreshListinoNew
     * also asks it to refresh prices, so initTools(0) must have run before either of those.
     */
    public static KeepUpToolsAdapter toolsAdapter;

    /**
     * Package that isPaxInstalled looks up through PackageManager before a direct terminal payment
     * is offered with the matching preference set to 1.
     */
    public static final String PAX_APP_PACKAGE = "com.paxitalia.cb2";
    /**
     * Index into orders of the highlighted ticket row, or -1 when none; resetElementoSelezionato
     * clears both the row flags and this index, and the gesture listener overwrites it on every
     * tap.
     */
    public static int selectedItemIndex = -1;
    /**
     * Page whose PLUs fill the grid; it stays null until buildPageButtons or clickPagina sets it,
     * every change is mirrored into MyContext.CUR_PAGE, and being static it survives into the next
     * instance.
     */
    public static Pagine currentPage;
    /**
     * Shared list refilled by loadDepartments and emptied by filterPlu; DepartmentAdapter is built
     * on it, so the list object is kept and only its contents change.
     */
    public static final List<Department> departments = new ArrayList<Department>();
    public static GridView pluGrid = null;
    /**
     * Listino used for prices; the happy-hour runnable switches it to happyHourListino and back to
     * 1, and onCreate replaces any value below 1 with DAL.getIDListiniDef() minus 1, so a default
     * id of 3 gives 2.
     */
    public static int selectedListino = 1;
    /**
     * Listino that was active just before a happy-hour window was entered, saved by setListinoOld.
     */
    public static int oldListino = 1;

    //Info cliente
    public static int customerId = -99;
    /**
     * customerId is -99 when no customer is chosen, which resetCliente restores; values above -99
     * show the client in the footer, and only ids above 0 load discount, address and phone.
     * initialCustomerId keeps the value read in onCreate so calcOrderListToSend can notice a
     * customer change.
     */
    public static int initialCustomerId = -99;
    /**
     * Copied from the chosen TerminalCustomer by cambioCliente or from the intent extras, and
     * passed on to the tables screen in clickTavoli.
     */
    public static String customerName = "";
    public static String customerAddress = "";
    public static String customerPhone = "";

    //Tasti strumenti sotto la tastiera
    public static int[] floatingBts = {R.id.rl_floating1, R.id.rl_floating2, R.id.rl_floating3, R.id.rl_floating4};
    /**
     * The four arrays are parallel: SetFloatingBt indexes them with the position of each entry in
     * the stored TOOLS option, so entry x sets the layout, image, glyph text and badge of floating
     * slot x.
     */
    public static int[] floatingImgs = {R.id.img_floating1, R.id.img_floating2, R.id.img_floating3, R.id.img_floating4};
    public static int[] floatingFontFixTextView = {R.id.fftv_kp_tools_item1, R.id.fftv_kp_tools_item2, R.id.fftv_kp_tools_item3, R.id.fftv_kp_tools_item4};
    public static int[] floatingTvNotify = {R.id.tv_notify1, R.id.tv_notify2, R.id.tv_notify3, R.id.tv_notify4};

    /**
     * Payment shortcut buttons in the header; onCreate gives all of them one long-click listener
     * that opens the header editor with MODE 2.
     */
    public RelativeLayout subTotalButton, debitButton, creditCardButton, creditoButton, fnFidelityButtonLayout, cpayButton;
    /**
     * Containers of those buttons; showFnPayment and applyPaymentVisibility choose which of them
     * is visible from the PayPref index 0 to 5.
     */
    public RelativeLayout fnSubtotalLayout, fnBancomatLayout, fnCreditCardLayout, fnCreditoLayout, fnFidelityLayout, fnCpayLayout;
    /**
     * Display density read from the default display metrics in onCreate.
     */
    public float screenDensity;
    /**
     * Rows of the open ticket in display order; NewOrderAdapter is bound to this exact list
     * object, so assigning a new list also needs a new adapter, which is why the reset methods set
     * orderAdapter to null.
     */
    public List<Order> orders;
    /**
     * Clones of the rows received as ORDER_LIST_PARAM, taken before any edit; calcOrderListToSend
     * compares the current rows against these to work out what to send back to the table.
     */
    public List<Order> orderListOld;
    /**
     * Set to null by every ticket reset; visualizzaOrder creates a new one whenever it is null and
     * the ticket has rows.
     */
    public NewOrderAdapter orderAdapter;
    public Context context;
    public EditText searchField;
    public View finalRowView;
    /**
     * Views of the footer row below the ticket, looked up once by aggiungiFinalRowOrder and
     * refreshed by aggiustaFinalRowOrder.
     */
    public TextView finalRowClientView, finalRowClientDiscountView, finalRowDateView, finalRowTableView, finalRowPiecesView, finalRowLotteryView, finalRowTableLabelView;
    public View finalRowClientContainer, finalRowClientDiscountContainer, finalRowLotteryContainer, finalRowTableContainer;
    /**
     * Background thread running happyHourRunnable; startHappyHourThread creates a new one on each
     * resume and onPause interrupts it.
     */
    public Thread happyHourThread;
    public View contantiButton;
    public View pagamentiButton;
    public View contantiButtonAlt;
    /**
     * Toast text shown by engagePOSDeviceViewDirectPay when the terminal app package is not
     * installed.
     */
    public final String ERROR_MISSING_SERVICE = "Error (-3): App Carte not present";
    /**
     * Request code for InputPriceActivity, whose "result" long extra is handed to payCard in
     * onActivityResult.
     */
    public int INPUT_PRICE_REQUEST = 99;
    public TextView dateLabel = null;
    public TextView qtyLabel = null;
    public TextView totalLabel = null;
    public TextView ivaLabel = null;
    /**
     * Shows the keypad input or the last operation; clickTastierino reads its text back as the
     * current input, so its content is part of the keypad state.
     */
    public TextView operationLabel = null;
    public View operatorPopupView = null;
    public String dematerializedEmail = "";
    /**
     * Formatted total set by calculateTotal (after any customer discount) and shown by
     * visualizzaOrder; ripristinaDisplayString sets it to an empty string.
     */
    public String totalPrice = "0.00";
    /**
     * Sum of row multipliers set by calculateTotal, excluding follow rows and discount or
     * surcharge rows, shown in the footer.
     */
    public String itemCount = "0";
    public ClickHandler clickHandler = null;
    public LinearLayout pagesContainer = null;
    /**
     * Pages in button order as built by buildPageButtons; selectFirstPage and the page picker
     * dialog read from it.
     */
    public ArrayList<Pagine> pages = new ArrayList<Pagine>();
    public DepartmentAdapter departmentAdapter = null;
    public List<Plu> plus = null;
    public PluAdapter pluAdapter = null;
    public ListView listViewOrders = null;
    /**
     * Table the ticket was loaded from, or 0; when it is not 0 the table is unlocked with
     * syncLockTable before leaving, paying or opening the tables screen.
     */
    public int tableSourceId = 0;
    public final int fixedColumns = 4;
    /**
     * Debounce for screen changes: clickPagamenti and clickTavoli clear it when they start an
     * activity, and refreshRunnable sets it again after refreshDelayMs, so taps within that second
     * start only one activity.
     */
    public boolean navigationEnabled = true;
    public boolean newPluAdded = false;
    public int refreshDelayMs = 1000;
    public Handler handler = new Handler();
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            navigationEnabled = true;
        }
    };
    /**
     * isBisTris and bisTrisCounter are set from outside through their setters; while both are
     * above 0, follow markers, parking, payment and the tables screen are refused with a dialog.
     */
    public int isBisTrisCount = 0;
    public int bisTrisCounter = 0;
    public int isBisTris = 0;
    /**
     * Customer discount in percent; above 0, calculateTotal reduces the total and visualizzaOrder
     * adds a "*" to the total label.
     */
    public double customerDiscount = 0.0;
    public boolean customPayFlag = false;
    /**
     * Happy-hour windows as absolute Calendar instants built by startHappyHourThread; a null From
     * means that window is not configured, and the poller skips it.
     */
    public Calendar happyHourFrom = null;
    public Calendar happyHourTo = null;
    public Calendar happyHourFrom2 = null;
    public Calendar happyHourTo2 = null;
    /**
     * Listino used inside the windows; a negative value makes startHappyHourThread skip building
     * the windows.
     */
    public int happyHourListino = -1;
    /**
     * Written only by the poller thread and read by it on each tick, so a window change is acted
     * on once rather than every second.
     */
    public HappyHourState happyHourState = HappyHourState.NOT_IN_HH;

    // Controlla ogni secondo se l'orario corrente rientra in una delle fasce happy hour e cambia il listino
    public Runnable happyHourRunnable = new Runnable() {
        // Saves the current listino into oldListino before switching to the happy-hour one, then
        // refreshes tools, the current page and the floating buttons through refreshListinoNew.
        private void enterHappyHour() {
            setListinoOld(selectedListino);
            setListinoSelected(happyHourListino);
            refreshListinoNew();
        }

        // Leaving a window always restores listino 1, not the value saved in oldListino.
        private void exitHappyHour() {
            setListinoSelected(1);
            refreshListinoNew();
        }

        private void enterHappyHourSecond() {
            setListinoOld(selectedListino);
            setListinoSelected(happyHourListino);
            refreshListinoNew();
        }

        private void exitHappyHourSecond() {
            setListinoSelected(1);
            refreshListinoNew();
        }

        @Override
        public void run() {
            // Loops until the thread is interrupted; onPause interrupts it, and an interrupt that
            // arrives during the sleep ends the loop through the catch below.
            while (!Thread.currentThread().isInterrupted()) {
                Calendar currentTime = Calendar.getInstance();

                // happyHourState turns these checks into edge triggers: the listino switches once
                // on entering a window and once on leaving it, not on every tick. Both bounds are
                // inclusive. A window whose end comes before its start was carried past midnight by
                // startHappyHourThread.
                if (happyHourState != HappyHourState.IN_HH && happyHourFrom != null && currentTime.compareTo(happyHourFrom) >= 0 &&
                        currentTime.compareTo(happyHourTo) <= 0) {
                    runOnUiThread(this::enterHappyHour);
                    happyHourState = HappyHourState.IN_HH;
                } else if (happyHourState != HappyHourState.NOT_IN_HH && (happyHourFrom == null || currentTime.compareTo(happyHourFrom) < 0 ||
                        currentTime.compareTo(happyHourTo) > 0) && (happyHourFrom2 == null || currentTime.compareTo(happyHourFrom2) < 0 ||
                        currentTime.compareTo(happyHourTo2) > 0)) {
                    // This exit branch runs only when the time is outside both windows, so going
                    // straight from the first window into an overlapping second one keeps IN_HH
                    // and does not flicker back to listino 1.
                    runOnUiThread(this::exitHappyHour);
                    happyHourState = HappyHourState.NOT_IN_HH;
                }

                // Runs on the same tick as the first check; if the first block has just set IN_HH
                // this enter branch is skipped, so at most one switch is posted per tick for
                // entering.
                if (happyHourState != HappyHourState.IN_HH && happyHourFrom2 != null && currentTime.compareTo(happyHourFrom2) >= 0 &&
                        currentTime.compareTo(happyHourTo2) <= 0) {
                    runOnUiThread(this::enterHappyHourSecond);
                    happyHourState = HappyHourState.IN_HH;
                } else if (happyHourState != HappyHourState.NOT_IN_HH && (happyHourFrom2 == null || currentTime.compareTo(happyHourFrom2) < 0 ||
                        currentTime.compareTo(happyHourTo2) > 0) && (happyHourFrom == null || currentTime.compareTo(happyHourFrom) < 0 ||
                        currentTime.compareTo(happyHourTo) > 0)) {
                    runOnUiThread(this::exitHappyHourSecond);
                    happyHourState = HappyHourState.NOT_IN_HH;
                }

                try {
                    // One-second tick: a window boundary is acted on within about a second of
                    // being crossed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };
    /**
     * Toggled by clickVisualizzaOrderIntero; true while the keypad is hidden to give the ticket
     * more room.
     */
    public boolean ticketCollapsed = false;
    /**
     * Tracks whether the tools panel replaces the keypad; clickStrumenti flips it and swaps the
     * views for the current orientation.
     */
    public boolean fnPanelOpen = false;
    /**
     * Id of the parked bill this ticket came from, or -1; clickPark reuses it so the parked entry
     * is saved under the same id, and removePark falls back to it.
     */
    public long parkedId = -1;
    /**
     * Column count used only by clickPagina for the special pages; other pages take their count
     * from refreshPluColumns.
     */
    public int pluColumns = 0;
    public HashMap<Integer, AlertDialog> weightDialogs = null;
    /**
     * Shared by doQRDema and startLoadBar; onDocumentSent and closeLoadBar dismiss whichever
     * dialog was created last.
     */
    public ProgressDialog progressDialog = null;

    public static CassaActivity getInstance() {
        return instance;
    }

    /**
     * Hides all six header layouts first and then shows the one for index 0 to 5, so exactly one
     * is visible; any other index leaves all six hidden.
     */
    public final void showFnPayment(int i) {
        fnSubtotalLayout.setVisibility(View.GONE);
        fnBancomatLayout.setVisibility(View.GONE);
        fnCreditCardLayout.setVisibility(View.GONE);
        fnCreditoLayout.setVisibility(View.GONE);
        fnFidelityLayout.setVisibility(View.GONE);
        fnCpayLayout.setVisibility(View.GONE);
        switch (i) {
            case 0:
                fnSubtotalLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                fnBancomatLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                fnCreditCardLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                fnCreditoLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                fnFidelityLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                fnCpayLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the selected operator's description in the bar, or hides the operator layout when no
     * operator is set.
     */
    public final void refreshOperatorLabel() {
        if (MyContext.SELECTED_OPERATOR_ID != null) {
            ((TextView) findViewById(R.id.popoperatore_nome_bar)).setText(MyContext.SELECTED_OPERATOR_ID.getDescription());
        } else {
            ((LinearLayout) findViewById(R.id.cassa_activity_operatore_layout)).setVisibility(View.GONE);
        }
    }

    public final void hideTipoDocLayout() {
        ((LinearLayout) findViewById(R.id.cassa_activity_tipodoc_layout)).setVisibility(View.GONE);
    }

    /**
     * Builds the four floating tool buttons from the TOOLS option, a comma-separated list of tool
     * ids. When no option is stored, it saves and uses "CLI,LIST,HOME,IMPOST". Each entry gives
     * the button its icon or glyph text, click listener and tag, and a long press opens the editor
     * for that slot.
     */
    public void SetFloatingBt() {
        List<TerminalOptions> lista = DAL.getOptionsList("TOOLS");
        if (lista.size() == 0) {
            List<String> defaultValues = Arrays.asList("CLI", "LIST", "HOME", "IMPOST");
            ArrayList<TerminalOptions> lista2 = new ArrayList<>();
            String toolValues = "";
            // Joins the defaults with commas, adding the separator only after the first entry,
            // giving "CLI,LIST,HOME,IMPOST".
            for (int x = 0; x < defaultValues.size(); x++) {
                if (!toolValues.equals("")) {
                    toolValues = toolValues + ",";
                }
                toolValues = StringBuilderHelper.of(toolValues).append(defaultValues.get(x)).toString();
            }
            TerminalOptions to = new TerminalOptions();
            to.Description = "TOOLS";
            to.Value = toolValues;
            lista2.add(to);

            DAL.insertOptionsList(lista2);

            lista = lista2;
        }

        // Only the first TOOLS row is read; its value is split on commas and entry x configures
        // slot x.
        String[] splittedItems = lista.get(0).Value.split(",");

        for (int x = 0; x < splittedItems.length; x++) {
            // Starts from the enum constant at the same position, so a name that valueOf rejects
            // still yields a tool for that slot instead of leaving it empty.
            KeepUpTools.TOOLSID id = KeepUpTools.TOOLSID.values()[x];
            try {
                id = KeepUpTools.TOOLSID.valueOf(splittedItems[x]);
            } catch (Exception eToolId) {
                eToolId.printStackTrace();
            }
            KeepUpTools newTool = KeepUpToolsAdapter.getAvailableToolById(id, this);
            final LinearLayout rl_floating_button = findViewById(floatingBts[x]);
            ImageView img_floating_button = findViewById(floatingImgs[x]);
            FontFixTextView fftv_floating_button = findViewById(floatingFontFixTextView[x]);
            final TextView floatingNotifyTV = findViewById(floatingTvNotify[x]);
            final int buttonId = floatingBts[x];
            final int imageId = floatingImgs[x];
            final int textId = floatingFontFixTextView[x];
            // A tool with no glyph text shows its image resource; otherwise the FontFixTextView
            // shows the text and the image is hidden.
            if (newTool.getFontFixText() == null || newTool.getFontFixText().isEmpty()) {
                img_floating_button.setVisibility(View.VISIBLE);
                fftv_floating_button.setVisibility(View.GONE);
                img_floating_button.setImageResource(newTool.getImage(this));
            } else {
                img_floating_button.setVisibility(View.GONE);
                fftv_floating_button.setVisibility(View.VISIBLE);
                fftv_floating_button.setText(newTool.getFontFixText());
                // Glyph text is forced to white outside landscape; in landscape the view keeps its
                // layout colour.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    fftv_floating_button.setTextColor(getResources().getColor(R.color.kp_white));
                }
            }
            rl_floating_button.setOnClickListener(newTool.getOnClickListener());
            rl_floating_button.setTag(newTool.getTag());
            // The long press passes the slot's button, image and text view ids so the editor knows
            // which slot to change; its result comes back as REQUEST_FLOATING_EDIT and
            // SetFloatingBt runs again.
            rl_floating_button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // Only operators with the proforma operation enabled may edit the tools;
                    // others get the not-enabled dialog.
                    if (MyContext.SELECTED_OPERATOR_ID.getProformaOperationEnabled()) {
                        Intent intentEditor = new Intent(getBaseContext(), CassaEditorActivityEdit.class);
                        intentEditor.putExtra("MODE", 1);
                        intentEditor.putExtra("ID_BT", buttonId);
                        intentEditor.putExtra("ID_IMG", imageId);
                        intentEditor.putExtra("ID_FIXTEXTVIEW", textId);
                        intentEditor.putExtra("CLOSURE_ANIM", R.anim.keepup_fade_out);
                        startActivityForResult(intentEditor, REQUEST_FLOATING_EDIT);
                        overridePendingTransition(R.anim.keepup_fade_in, R.anim.keepup_fade_out);
                    } else {
                        String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View view, Dialog alertD) {
                                alertD.dismiss();
                            }
                        });
                    }
                    // Returning true consumes the long press, so the tool's normal click does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    /**
     * Maps the CASSA_PLU_GRID_COLUMNS preference to grid columns in landscape: 2 gives 3, 4 gives
     * 8, and every other value, including an unset one, gives 5.
     */
    public final int mapColumnsLandscape(int configured) {
        switch (configured) {
            case 2: return 3;
            case 4: return 8;
            default: return 5;
        }
    }

    /**
     * Portrait mapping of the same preference: 2 gives 1, 4 gives 3, and any other value gives 2.
     */
    public final int mapColumnsPortrait(int configured) {
        switch (configured) {
            case 2: return 1;
            case 4: return 3;
            default: return 2;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    public final boolean isPaxInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(PAX_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        return true;
    }

    /**
     * Takes the customer id from the first ticket row when it is above 0, looks it up in the
     * ordered customer list and copies name, discount, address and phone; Double.parseDouble
     * throws if the stored discount is not numeric.
     */
    public final void applyCustomerFromOrder() {
        if (orders.size() > 0 && orders.get(0).getCustomerID() > 0) {
            customerId = orders.get(0).getCustomerID();
            List<TerminalCustomer> customers = DAL.getCustomersOrdered(0);
            if (customers.size() > 0) {
                for (TerminalCustomer customer : customers) {
                    if (customer.Id_Customer == customerId) {
                        customerId = customer.Id_Customer;
                        customerName = customer.Description;
                        if (customerId > 0) {
                            customerDiscount = Double.parseDouble(customer.Discount);
                            customerAddress = customer.Indirizzo;
                            customerPhone = customer.TelFisso;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hidden first so a count of 0 leaves it gone; otherwise shown with the singular label for
     * exactly one parked bill and the plural one for more.
     */
    public final void refreshParkedIndicator() {
        LinearLayout fftv_layout = findViewById(R.id.ll_conti_parcheggiati);
        fftv_layout.setVisibility(View.GONE);
        long count = DAL.getCountOrderFromParking();
        if (count > 0) {
            ((LinearLayout) findViewById(R.id.ll_conti_parcheggiati)).setVisibility(View.VISIBLE);
            TextView fftv_text = findViewById(R.id.txt_parking_ticket_label_txts);
            if (count == 1)
                fftv_text.setText(R.string.parking_ticket_label_txt);
            else
                fftv_text.setText(R.string.parking_ticket_label_txts);
        }
    }

    /**
     * Rebuilds the page strip: it clears the container and pages, reloads departments, makes one
     * Pagine per department, and inflates a button for each, sized from its text. The current page
     * is styled as selected, and at the end the first page is always opened, which makes it the
     * current page.
     */
    @SuppressLint("ResourceType")
    public final void buildPageButtons() {
        ((LinearLayout) findViewById(R.id.scrollPagine)).removeAllViews();
        pages.clear();
        loadDepartments();
        LinkedList<Pagine> pagineLista = new LinkedList<>();
        for (int i = 0; i < departments.size(); i++) {
            Pagine newMenu = new Pagine();

            // Department id becomes the page id and its sub-page becomes fk_Sotto_Articolo; both
            // are used by the page match rule below.
            newMenu.ID_Pagina = (int) departments.get(i).getId();
            newMenu.fk_Sotto_Articolo = departments.get(i).getIdSubpage();

            newMenu.Alias = departments.get(i).getDescription().toUpperCase();
            pagineLista.add(newMenu);
        }
        for (Pagine pag : pagineLista) {
            pages.add(pag);

            RelativeLayout tempPagina = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.flat_pag_inv, null);
            tempPagina.findViewById(R.id.flat_pag_segnaposto).setVisibility(View.GONE);
            Button btnPagina = (Button) tempPagina.findViewById(R.id.flat_pag_button);

            btnPagina.setTextColor(Color.parseColor(getResources().getString(R.color.customCiano)));

            // With no current page yet, every button starts bold black; the first one is then
            // styled as selected further down.
            if (currentPage == null) {
                btnPagina.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
                btnPagina.setTextAppearance(getApplicationContext(), R.style.androidTextBold);
            } else {
                // Page match rule used throughout: ids equal and not -1, or, for id -1, ids and
                // fk_Sotto_Articolo both equal.
                if ((currentPage.ID_Pagina == pag.ID_Pagina && pag.ID_Pagina != -1) || (currentPage.ID_Pagina == pag.ID_Pagina && currentPage.fk_Sotto_Articolo == pag.fk_Sotto_Articolo && pag.ID_Pagina == -1)) {
                    btnPagina.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
                    btnPagina.setTextAppearance(getApplicationContext(), R.style.androidTextBold);
                }
            }
            btnPagina.setBackground(getDrawable(R.drawable.keepup_button_trans_hori_noround));
            btnPagina.setText(pag.Alias);
            btnPagina.setTag(pag);

            btnPagina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping the page that is already current opens a list dialog of all pages
                    // starting at its PosizionePagina; tapping any other page switches to it
                    // directly.
                    if ((currentPage.ID_Pagina == ((Pagine) v.getTag()).ID_Pagina && currentPage.ID_Pagina != -1) || (currentPage.ID_Pagina == ((Pagine) v.getTag()).ID_Pagina && currentPage.fk_Sotto_Articolo == ((Pagine) v.getTag()).fk_Sotto_Articolo && currentPage.ID_Pagina == -1)) {
                        CustomDialogs.createDialogListView2Btn(context, getResources().getString(R.string.seleziona_pagina), pages, currentPage.PosizionePagina, new CustomDialogs.OnSelectItemSelectObj() {
                            @Override
                            public void onSelectItemSelectObj(Dialog alertD, AdapterView<?> parent, View view,
                                                              int pos, long id, Object itemSelezionataObj) {
                                Pagine p = (Pagine) itemSelezionataObj;
                                clickPagina(p);
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                alertD.dismiss();
                            }
                        }, null, null, getResources().getString(R.string.esci), new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View view, Dialog alertD) {
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                alertD.dismiss();
                            }
                        }, false);
                    } else
                        clickPagina((Pagine) v.getTag());
                }

            });
            // A long press opens the layout editor; its result comes back as REQUEST_PAGE_EDIT,
            // which only recomputes the PLU column count.
            btnPagina.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intentEditor = new Intent(getBaseContext(), EditorLayoutActivity.class);
                    startActivityForResult(intentEditor, REQUEST_PAGE_EDIT);
                    return true;
                }
            });

            Rect boundsText = new Rect();
            final Paint myPaint = new Paint();
            int orientation = getResources().getConfiguration().orientation;

            int height = (int) getResources().getDimension(R.dimen.btnTastierinoPaginePLU_height);

            // The measuring paint adds to the button's pixel text size: in portrait density × 2
            // (density 2 and 24 px gives 28 px), in landscape 0.5 / density (24.25 px), so the
            // measured width leaves some slack.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                myPaint.setTextSize(getResources().getDisplayMetrics().density * 2.0f + btnPagina.getTextSize());
            } else {
                myPaint.setTextSize(0.5f / getResources().getDisplayMetrics().density + btnPagina.getTextSize());
            }

            final String text = pag.Alias;
            myPaint.getTextBounds(text, 0, text.length(), boundsText);
            // Button width is the measured text width plus the hori_cassa_pageW dimension; height
            // comes from btnTastierinoPaginePLU_height.
            int width = (int) Math.ceil(boundsText.width()) + (int) getResources().getDimension(R.dimen.hori_cassa_pageW);

            // The "#" prefix is dropped only when MyContext.ONLY_DEPT is set and the page id is
            // not -999906; every other page shows "#" before its alias.
            btnPagina.setText(MyContext.ONLY_DEPT && pag.ID_Pagina != -999906 ? pag.Alias : "#" + pag.Alias);

            // Aliases longer than 15 characters are cut to 15 plus "..", so a 20-character alias
            // shows 17 characters, and the width is measured again with the button's own text size
            // and without the extra dimension.
            if (pag.Alias.length() > 15) {
                String textAlias = pag.Alias.substring(0, 15) + "..";
                btnPagina.setText(textAlias);

                Rect boundsText2 = new Rect();
                final Paint myPaint2 = new Paint();
                myPaint2.setTextSize(btnPagina.getTextSize());
                myPaint2.getTextBounds(textAlias, 0, textAlias.length(), boundsText2);

                width = (int) Math.ceil(boundsText2.width());
            }
            tempPagina.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            pagesContainer.addView(tempPagina);
            // With no current page, the first button built becomes current; otherwise the button
            // matching the stored current page takes the selected style.
            if (currentPage == null) {
                currentPage = pag;
                MyContext.CUR_PAGE = currentPage;
                styleSelectedPageButton(btnPagina);
            } else {
                if ((currentPage.ID_Pagina == pag.ID_Pagina && pag.ID_Pagina != -1) || (currentPage.ID_Pagina == pag.ID_Pagina && currentPage.fk_Sotto_Articolo == pag.fk_Sotto_Articolo && pag.ID_Pagina == -1)) {
                    currentPage = pag;
                    MyContext.CUR_PAGE = currentPage;
                    styleSelectedPageButton(btnPagina);
                }
            }
        }
        // Opening pages.get(0) replaces whatever page was current, so after a rebuild the grid
        // always shows the first page.
        if (pages != null && pages.size() > 0 && currentPage != null) {
            clickPagina(pages.get(0));
        }
    }

    /**
     * The four discount and surcharge buttons share applyDiscount; which operation runs is chosen
     * later by clickTastierino from the tapped view's tag.
     */
    public void addAbbuono(View v) {
        applyDiscount(v);
    }

    public void addMaggiorazione(View v) {
        applyDiscount(v);
    }

    public void addMaggiorazionePerc(View v) {
        applyDiscount(v);
    }

    public void addSconto(View v) {
        applyDiscount(v);
    }

    /**
     * Inflates the footer row below the ticket and caches its child views in the finalRow* fields;
     * aggiustaFinalRowOrder calls this first when finalRowView is still null. Tapping the footer
     * toggles a follow marker through aggiungiFollow.
     */
    public void aggiungiFinalRowOrder() {
        finalRowView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.keepup_cassa_finalrow, null);
        finalRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aggiungiFollow(v);
            }
        });
        finalRowDateView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_scontrino_Data11);
        finalRowLotteryContainer = finalRowView
                .findViewById(R.id.ll_riga_finale_lottery);
        finalRowLotteryView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_scontrino_lottery);
        finalRowClientContainer = finalRowView
                .findViewById(R.id.riga_finale_container_cliente);
        finalRowClientView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_Cliente);
        finalRowClientDiscountContainer = finalRowView
                .findViewById(R.id.riga_finale_container_cliente_sconto);
        finalRowClientDiscountView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_Cliente_Sconto);
        finalRowTableContainer = finalRowView
                .findViewById(R.id.riga_finale_container_tavolo);
        finalRowTableView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_Tavolo);
        finalRowTableLabelView = (TextView) finalRowView
                .findViewById(R.id.label_riga_finale_Tavolo);
        finalRowPiecesView = (TextView) finalRowView
                .findViewById(R.id.riga_finale_scontrino_NumeroPezzi);

        // Added as a non-selectable footer, so it is not part of orders and its position equals
        // orders.size().
        listViewOrders.addFooterView(finalRowView, null, false);
    }

    /**
     * Toggles a "follow" marker at the end of the ticket. While a bis/tris item is incomplete the
     * marker is refused. With fewer than 4 markers, a marker that is already last is removed;
     * otherwise a new one is appended whose counter is the marker count plus one (two existing
     * markers give counter 3). At 4 markers a toast refuses another.
     */
    public void aggiungiFollow(View v) {
        if (getIsBisTris() > 0 && getCounterBisTris() > 0) {
            String msg = context.getResources().getString(R.string.art_bis_tris_not_follow);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, msg, R.string.Annulla,
                    new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
        } else {
            int countFollow = 0;
            for (int i = 0; i < this.orders.size(); i++) {
                if (orders.get(i).getIsFollowCommand()) {
                    countFollow++;
                }
            }
            if (countFollow < 4) {
                int lastIndex = orders.size() - 1;
                // A marker that is already the last row is removed rather than doubled, so two
                // taps in a row cancel each other.
                if (lastIndex >= 0 && orders.get(lastIndex).getIsFollowCommand()) {
                    getOrderList().remove(orders.get(lastIndex));
                } else {
                    // The new marker takes the current row count as its id, and the selection is
                    // cleared so later keypad actions do not target an old row.
                    Order newFollow = new Order(this.orders.size(), 0, "", true, false, "");
                    newFollow.setFollowCounter(countFollow + 1);
                    setOrderList(newFollow);
                    resetElementoSelezionato();
                }
                orderAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "Hai già inserito un numero massimo di segue (4)", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refreshes the footer. It is hidden when the ticket is empty and customerId is 0 or less;
     * otherwise it shows the start time, client name, client discount, table name of the first row
     * and the piece count.
     */
    public void aggiustaFinalRowOrder() {
        if (finalRowView == null) {
            aggiungiFinalRowOrder();
        }
        if (orders.size() == 0 && customerId <= 0) {
            finalRowView.setVisibility(View.GONE);
            finalRowDateView.setText("");
        } else {
            finalRowView.setVisibility(View.VISIBLE);

            Date date = new Date();
            String dd = DateFormat.getDateFormat(getApplicationContext()).format(date);
            String tt = DateFormat.getTimeFormat(getApplicationContext()).format(date);

            // The date is written only while the field is empty and is cleared whenever the footer
            // is hidden, so it keeps the time the current ticket was first shown.
            if (finalRowDateView.getText().equals(""))
                finalRowDateView.setText(dd + " " + tt);
            finalRowLotteryContainer.setVisibility(View.GONE);
            // Any id above -99 shows the client line, including 0, whereas discount, address and
            // phone are loaded only for ids above 0.
            if (customerId > -99) {
                finalRowClientContainer.setVisibility(View.VISIBLE);
                finalRowClientView.setText(customerName);
            } else {
                finalRowClientContainer.setVisibility(View.GONE);
            }
            finalRowClientDiscountContainer.setVisibility(View.GONE);
            // A positive discount is shown as a percentage and the total is recalculated so
            // totalPrice includes it.
            if (customerDiscount > 0) {
                finalRowClientDiscountContainer.setVisibility(View.VISIBLE);
                finalRowClientDiscountView.setText(customerDiscount + "%");
                calculateTotal();
            }
            if (orders.size() > 0) {
                // The table line comes from the first row only; a table id of 0 hides it.
                if (orders.get(0).getTableId() == 0L) {
                    finalRowTableContainer.setVisibility(View.GONE);
                } else {
                    finalRowTableContainer.setVisibility(View.VISIBLE);
                    finalRowTableView.setText(orders.get(0).getTableName());
                }
            } else {
                finalRowTableContainer.setVisibility(View.GONE);
            }
            finalRowPiecesView.setText(itemCount);
        }
        finalRowView.invalidate();
    }

    /**
     * Voids the last terminal transaction. It needs the operator's void permission. It chooses the
     * terminal type from the payment preferences, registers a result callback, and then calls
     * payVoid. Receipts returned on success or failure are forwarded with sendPosReceipt, and a
     * failure message is shown in a dialog.
     */
    public void annulloLastTransactionPosConnector(View v) {
        if (MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
            PaymentActivity.app2Payment = null;
            try {
                // The first preference equal to 1 wins, in this order; if none is 1, app2Payment
                // stays null and nothing is sent to a terminal.
                if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
                    PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
                } else if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
                    PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.CUSTOM);
                } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
                    PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
                } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
                    PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(CassaActivity.this)) {
                try {
                    // setAlreadyProcessed(false) is called before each request so the same App2Pay
                    // instance reports the new result.
                    PaymentActivity.app2Payment.setAlreadyProcessed(false);
                    PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                        @Override
                        public void onPaymentCompleted(boolean success, Object result) {
                            if (success) {
                                if (result instanceof CPayServiceRes.Payment) {
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                }
                                if (result instanceof PoSP17Response) {
                                    sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                }
                                if (result instanceof NexiA2AResult.Reversal) {
                                    // The reversal result is read through its Payment type to
                                    // reach the payment ticket; a missing ticket means no receipt
                                    // is forwarded.
                                    NexiA2AResult.Payment r = (NexiA2AResult.Reversal) result;
                                    if (r.getPaymentTicket() != null) {
                                        sendPosReceipt(r.getPaymentTicket().getReceiptService());
                                    }
                                }
                            } else {
                                String message = "";
                                if (result instanceof CPayServiceRes.Payment) {
                                    message = ((CPayServiceRes.Payment) result).getResult();
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    message = ((PaxResponse) result).getErrorCode();
                                    if (((PaxResponse) result).getReceipt() != null) {
                                        sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                    }
                                }
                                if (result instanceof PoSP17Response) {
                                    message = ((PoSP17Response) result).getError();
                                    if (((PoSP17Response) result).getReceipt() != null) {
                                        sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                    }
                                }
                                if (result instanceof NexiA2AResult.Reversal) {
                                    message = getString(((NexiA2AResult.Reversal) result).getResult().getResId());
                                }
                                String finalMessage = message;
                                // The dialog is posted with runOnUiThread so it is built on the UI
                                // thread whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione,
                                                finalMessage, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                                                    @Override
                                                    public void onClickBtPopup(View view, Dialog alertD) {
                                                        alertD.dismiss();
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    });
                    // payVoid starts the terminal request; exceptions from it or from the callback
                    // setup are shown as a long toast with their message.
                    PaymentActivity.app2Payment.payVoid(CassaActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.operatorBlock), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks ClickHandler for the settings password. A wrong password shows an error with a retry
     * button that runs apriConfig again, and a correct one opens OptionActivity, whose result
     * rebuilds the page buttons.
     */
    public void apriConfig(View v) {
        clickHandler.clickSettings(v, new ClickHandler.ClickHandlerResult() {
            @Override
            public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                      Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {

                if (erroreObbligatorio) {
                    String errorMessage = getString(R.string.passwordWrong);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CassaActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(R.string.cancelLabel, null);
                    builder.setNegativeButton(R.string.retryLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apriConfig(view);
                        }
                    });
                    AlertDialog passwordDialog = builder.create();
                    passwordDialog.show();
                } else {
                    try {
                        Intent loginIntent = new Intent(CassaActivity.this, OptionActivity.class);
                        Bundle loginBundle = new Bundle();
                        // PREVIOUS_ACTIVITY_ID 30 is the value this screen passes to
                        // OptionActivity to identify itself.
                        loginBundle.putInt("PREVIOUS_ACTIVITY_ID", 30);
                        loginIntent.putExtras(loginBundle);
                        startActivityForResult(loginIntent, REQUEST_OPTIONS);
                    } catch (Exception exce) {
                        clickHandler.clickShowAlertMsg(getString(R.string.error), exce.getMessage(), new ClickHandler.ClickHandlerResult() {
                            @Override
                            public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                                      Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {

                            }
                        });
                    } finally {
                        // The finally re-arms navigationEnabled after refreshDelayMs whether or
                        // not OptionActivity could be started.
                        handler.postDelayed(refreshRunnable, refreshDelayMs);
                    }
                }
            }
        });
    }

    /**
     * Payment entry for the header buttons. Checks run in order: stock shortfall, incomplete
     * bis/tris, rows still missing a weight, operator payment permission. With the
     * dematerialized_ticket option the ticket dialog opens. The cpay button first tries an
     * external terminal. Every other path pays directly with the tapped button deciding the amount
     * field.
     */
    public void assegnaPagamento(View v) {

        // Any row ordering more than the available stock stops payment and lists those
        // descriptions one per line in the dialog.
        if (getArticoliSottoGiacenza().length > 0) {
            String risultato = "";
            for (String quantita : getArticoliSottoGiacenza())
                risultato = StringConcat.concat(risultato, quantita, "\n");

            CustomDialogs.createDialog1Bt(v.getContext(),
                    getString(R.string.Attenzione), String.format(getString(R.string.giacenza_arts_error), risultato),
                    getString(R.string.OK)
                    , new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
            return;
        }

        if (getIsBisTris() > 0 && getCounterBisTris() > 0) {
            String msg = context.getResources().getString(R.string.art_bis_tris_not_complete);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, msg, R.string.Annulla,
                    new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
            return;
        }

        // checkPluPesoVolume opens a weight dialog for each unweighed row and returns true, so
        // payment stops here and the operator must press the button again after entering the
        // weights.
        if (checkPluPesoVolume()) {
            return;
        }

        if (MyContext.SELECTED_OPERATOR_ID.getPaymentOperationEnabled()) {
            if (DAL.getOptionValueB("dematerialized_ticket")) {
                openDematerializedViewUI(v);
            } else {
                // Only the cpay button goes through the external terminal; other buttons fall
                // straight through to payDirect below.
                if (v.getId() == R.id.button_cpay) {
                    PaymentActivity.app2Payment = null;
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
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(CassaActivity.this)) {
                        try {
                            // The total text is captured before the asynchronous payment so the
                            // amount sent is the one shown when the button was pressed.
                            String cTotalPrice = totalLabel.getText().toString();
                            PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                                @Override
                                public void onPaymentCompleted(boolean success, Object result) {
                                    if (success) {
                                        try {
                                            // A throwaway View carries the button id into
                                            // payDirect, which uses the id to pick the amount
                                            // field; it starts as the cpay id.
                                            View button = new View(CassaActivity.this);
                                            button.setId(v.getId());
                                            if (result instanceof CPayServiceRes.Payment) {
                                                if (((CPayServiceRes.Payment) result).getReceipt() != null &&
                                                        ((CPayServiceRes.Payment) result).getReceipt().getRows() != null &&
                                                        !((CPayServiceRes.Payment) result).getReceipt().getRows().isEmpty()) {
                                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                                }
                                            } else if (result instanceof PaxResponse) {
                                                // For these terminal responses a card type of 1
                                                // books the amount as credit card and any other
                                                // value as debit.
                                                if (((PaxResponse) result).getCardType() == 1) {
                                                    button.setId(R.id.button_credit_card);
                                                } else {
                                                    button.setId(R.id.button_debit);
                                                }
                                                if (((PaxResponse) result).getReceipt() != null) {
                                                    sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                                }
                                            } else if (result instanceof PoSP17Response) {
                                                if (((PoSP17Response) result).getCard() == 1) {
                                                    button.setId(R.id.button_credit_card);
                                                } else {
                                                    button.setId(R.id.button_debit);
                                                }
                                                if (((PoSP17Response) result).getReceipt() != null) {
                                                    sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                                }
                                            }

                                            // This result type always books the amount as credit
                                            // card.
                                            if (result instanceof NexiA2AResult.Payment) {
                                                button.setId(R.id.button_credit_card);
                                                if (((NexiA2AResult.Payment) result).getPaymentTicket() != null) {
                                                    sendPosReceipt(((NexiA2AResult.Payment) result).getPaymentTicket().getReceiptService());
                                                }
                                            }

                                            // After a successful terminal payment the ticket is
                                            // closed through the same payDirect path as a manual
                                            // payment.
                                            payDirect(button, false, null);
                                            if (DAL.getOptionValueB("ImpostaPrimaPagina")) {
                                                selectFirstPage();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        String message = "";
                                        if (result instanceof CPayServiceRes.Payment) {
                                            message = ((CPayServiceRes.Payment) result).getResult();
                                            if (((CPayServiceRes.Payment) result).getReceipt() != null &&
                                                    ((CPayServiceRes.Payment) result).getReceipt().getRows() != null &&
                                                    !((CPayServiceRes.Payment) result).getReceipt().getRows().isEmpty()) {
                                                sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                            }
                                        }
                                        if (result instanceof PaxResponse) {
                                            message = ((PaxResponse) result).getResult();
                                            if (((PaxResponse) result).getReceipt() != null) {
                                                sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                            }
                                        }
                                        if (result instanceof PoSP17Response) {
                                            message = ((PoSP17Response) result).getError();
                                            if (((PoSP17Response) result).getReceipt() != null) {
                                                sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                            }
                                        }

                                        if (result instanceof NexiA2AResult.Payment) {
                                            message = getString(((NexiA2AResult.Payment) result).getResult().getResId());
                                        }
                                        String finalMessage = message;
                                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione,
                                                finalMessage, R.string.OK, new CustomDialogs.OnClickButtonPopup() {
                                                    @Override
                                                    public void onClickBtPopup(View view, Dialog alertD) {
                                                        alertD.dismiss();
                                                    }
                                                });
                                    }

                                }
                            });

                            // The displayed total is converted by Converti.stringToLongCPay into
                            // the long amount payCard expects; the return keeps the code below
                            // from also calling payDirect, since the callback will do it.
                            PaymentActivity.app2Payment.payCard(CassaActivity.this,
                                    Converti.stringToLongCPay(cTotalPrice));
                            return;
                        } catch (Exception e) {
                            // If setting up or starting the terminal payment throws, app2Payment
                            // is cleared and execution falls through to payDirect with the cpay
                            // button, booking the total as amount_cpay without a terminal.
                            PaymentActivity.app2Payment = null;
                        }
                    }
                }
                // Direct payment path for every non-terminal button, followed by a jump to the
                // first page when the ImpostaPrimaPagina option is set.
                payDirect(v, false, null);
                if (DAL.getOptionValueB("ImpostaPrimaPagina")) {
                    selectFirstPage();
                }
            }
        } else {
            String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                @Override
                public void onClickBtPopup(View view, Dialog alertD) {
                    alertD.dismiss();
                }
            });
        }
    }

    /**
     * Refills the shared departments list from DAL, sorts it by ascending id with IdSorter,
     * appends the menu-PLU department when any menu PLU exists, and then drops departments whose
     * PluList is null or empty.
     */
    public final void loadDepartments() {
        departments.clear();
        departments.addAll(DAL.getAllDepartments(MyContext.ONLY_DEPT));
        Collections.sort(departments, new IdSorter());

        if (DAL.getMenuPluSize() > 0) {
            departments.add(DAL.getMenuPluDept(""));
        }
        if (departments != null) {
            // Walks backwards so removing index i does not shift the elements still to be checked.
            for (int i = departments.size() - 1; i >= 0; i--) {
                if (departments.get(i).PluList == null || departments.get(i).PluList.size() < 1)
                    departments.remove(i);
            }
        }
    }

    /**
     * Ritorna la map delle pietanze peso/volume a cui non e' ancora stato impostato il peso
     */
    public final HashMap<Integer, Order> getWeightedOrders() {
        // Keys are row positions in orders; a row is included when it has a measure type
        // (tipoMisura above 0) but no measured value yet (valoreMisura 0 or less), e.g. a 0 g
        // weighed item at row 3 gives {3 → that row}.
        HashMap<Integer, Order> pluWeighted = new HashMap<>();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).tipoMisura > 0 && orders.get(i).valoreMisura <= 0) {
                pluWeighted.put(i, orders.get(i));
            }
        }
        return pluWeighted;
    }

    // Calcola le righe da inviare confrontando l'ordine corrente con quello gia' presente sul tavolo
    public List<Order> calcOrderListToSend() {
        List<Order> orderListToSend = new ArrayList<>();
        // previousIndex holds the position of the preceding row, so a discount row can look back
        // at the row it applies to; index always equals the current row's position in orders.
        int previousIndex = -1;
        for (Order order : orders) {
            int index = previousIndex + 1;
            // Follow markers are never diffed, even when they came from the table; they take the
            // else branch and are sent as they are.
            if (order.isInOldOrder && !order.getIsFollowCommand()) {
                Order orderOld = null;
                for (Order candidate : orderListOld) {
                    if (candidate.getId() == order.getId()) {
                        orderOld = candidate;
                        break;
                    }
                }
                if (orderOld != null) {
                    // The clone starts as non-printing; it is sent only when a later check sets
                    // addSingleItem, and only quantity or variant changes make it print.
                    Order orderCloned = order.Clone();
                    orderCloned.setNoPrint(true);

                    // Copied while noPrint is still true, so update rows never print even if
                    // orderCloned is later switched to printing.
                    Order orderClonedForUpdate = orderCloned.Clone();
                    boolean addSingleItem;
                    boolean updateItem;
                    boolean reloadItem;
                    // Menu rows are compared section by section, then article id and variant count
                    // per article, then variant ids in position order; any difference marks the
                    // row for update, reversal and re-add.
                    if (!orderOld.getListMenu().isEmpty()) {
                        boolean menuChanged = false;

                        if (orderOld.getListMenu().size() == order.getListMenu().size()) {
                            for (int i = 0; i < orderOld.getListMenu().size(); i++) {
                                MenuSection sOld = orderOld.getListMenu().get(i);
                                MenuSection sNew = order.getListMenu().get(i);
                                if (sOld.getListArts().size() != sNew.getListArts().size() || menuChanged) {
                                    menuChanged = true;
                                    break;
                                }
                                for (int x = 0; x < sOld.getListArts().size(); x++) {
                                    Plu artOld = sOld.getListArts().get(x);
                                    Plu artNew = sNew.getListArts().get(x);

                                    if (artNew.getId() != artOld.getId() || artNew.getListaVarianti().size() != artOld.getListaVarianti().size() || menuChanged) {
                                        menuChanged = true;
                                        break;
                                    }
                                    for (int y = 0; y < artOld.getListaVarianti().size(); y++) {
                                        DepartmentChange varianteOld = artOld.getListaVarianti().get(y);
                                        DepartmentChange varianteNew = artNew.getListaVarianti().get(y);
                                        if (varianteOld.getId() != varianteNew.getId()) {
                                            menuChanged = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            menuChanged = true;
                        }

                        if (menuChanged) {
                            orderClonedForUpdate.setToUpdate(1);
                            orderListToSend.add(orderClonedForUpdate);
                            addSingleItem = true;
                            reloadItem = true;
                            updateItem = true;
                        } else {
                            addSingleItem = false;
                            reloadItem = false;
                            updateItem = false;
                        }
                    } else {
                        addSingleItem = false;
                        reloadItem = false;
                        updateItem = false;
                    }

                    // Note, description or price changes alone send only a non-printing update
                    // row.
                    if (!orderOld.getNote().equals(order.getNote()) || !orderOld.getDescription().equals(order.getDescription()) || orderOld.Price != order.Price) {
                        orderClonedForUpdate.setToUpdate(1);
                        orderListToSend.add(orderClonedForUpdate);
                    }

                    // A quantity change prints only the difference: old 2 and new 5 gives a clone
                    // with multiplier 3, old 5 and new 2 gives -3.
                    if (orderOld.getMultiplier() != order.getMultiplier()) {
                        for (Order newRow : orderListToSend) {
                        }
                        orderCloned.setNoPrint(false);
                        orderCloned.setMultiplier(order.getMultiplier() - orderOld.getMultiplier());
                        addSingleItem = true;
                    }

                    // Variant lists are matched as multisets: each new variant removes the first
                    // old copy that checkIfIsTheSame accepts. Any unmatched new variant, or any
                    // old variant left over (old [A, B] against new [A] leaves B), forces a
                    // printed reversal and re-add.
                    if (order.ChangesList.size() != 0) {
                        List<DepartmentChange> varOldRefactored = new ArrayList<>();
                        for (DepartmentChange varOld : orderOld.ChangesList) {
                            varOldRefactored.add(varOld.Clone());
                        }

                        for (DepartmentChange variante : order.ChangesList) {

                            int indexEliminabile = -1;
                            for (int x = 0; x < varOldRefactored.size(); x++) {
                                DepartmentChange varRemovable = varOldRefactored.get(x);
                                if (varRemovable.checkIfIsTheSame(variante)) {
                                    indexEliminabile = x;
                                    break;
                                }
                            }

                            if (indexEliminabile != -1) {
                                varOldRefactored.remove(indexEliminabile);
                            } else {
                                orderCloned.setNoPrint(false);
                                addSingleItem = true;
                                reloadItem = true;
                                updateItem = true;
                                break;
                            }
                        }
                        if (varOldRefactored.size() != 0) {
                            orderCloned.setNoPrint(false);
                            addSingleItem = true;
                            updateItem = true;
                            reloadItem = true;
                        }
                    }

                    // The reversal is the old row with its multiplier negated (2 becomes -2); it
                    // prints only when a variant or menu change set updateItem.
                    if (reloadItem) {
                        Order orderRemoved = orderOld.Clone();
                        orderRemoved.setMultiplier(orderRemoved.getMultiplier() * -1.0);
                        if (updateItem) {
                            orderRemoved.setNoPrint(false);
                        }
                        orderListToSend.add(orderRemoved);
                    }

                    if (addSingleItem) {
                        orderListToSend.add(orderCloned);
                    }
                }
            } else {
                // A new discount or surcharge row placed after a row from the old order makes that
                // preceding row be re-sent as a non-printing update before the discount row
                // itself.
                if (order.getIsScontoMaggiorazione() && orders.get(previousIndex).isInOldOrder) {
                    Order orderClonedSconto = orders.get(previousIndex).Clone();
                    orderClonedSconto.setNoPrint(true);
                    Order orderClonedUpdate = orderClonedSconto.Clone();
                    orderClonedUpdate.setToUpdate(1);
                    orderListToSend.add(orderClonedUpdate);
                }
                orderListToSend.add(order);
            }
            previousIndex = index;
        }

        // Follow markers at the end carry no items after them, so they are stripped until the last
        // row sent is a real row or the list is empty.
        while (orderListToSend.size() != 0 && orderListToSend.get(orderListToSend.size() - 1).getIsFollowCommand()) {
            orderListToSend.remove(orderListToSend.size() - 1);
        }

        // An old row with no current row of the same id from the old order was deleted; it is sent
        // back with a negated multiplier, so a removed quantity of 3 goes out as -3.
        for (Order oldOrder : orderListOld) {
            boolean found = false;
            for (Order current : orders) {
                if (current.isInOldOrder && current.getId() == oldOrder.getId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                Order removed = oldOrder.Clone();
                removed.setMultiplier(oldOrder.getMultiplier() * -1.0);
                orderListToSend.add(removed);
            }
        }

        // When nothing else changed but the customer differs from the one loaded in onCreate, the
        // first old row is sent with toUpdate 1 so the table still receives the new customer.
        if (!orderListOld.isEmpty() && orderListToSend.isEmpty() && customerId != initialCustomerId) {
            Order orderToAdd = orderListOld.get(0);
            orderToAdd.setToUpdate(1);
            orderListToSend.add(orderToAdd);
        }

        return orderListToSend;
    }

    /**
     * Recomputes totalPrice and itemCount from orders; labels are not touched here. For each row,
     * variant prices are added, negative variants subtract their priceNegative when above 0 and
     * otherwise their normal price, and menu rows also add each component's extra price scaled by
     * 0.01. Each row total is rounded with Converti.ArrotondaEccessoDouble, and follow markers are
     * skipped. Example: Price 5.00 with a +0.50 variant and a negative variant of 0.20, quantity
     * 2, gives 10.60.
     */
    public void calculateTotal() {
        double totalGlobale = 0;
        int totalItems = 0;

        if (orders != null && orders.size() > 0) {
            for (int y = 0; y < orders.size(); y++) {
                double total = 0.0;
                double totVar = 0.0;
                double ext = 0.0;
                Order order = orders.get(y);

                if (orders.get(y).ChangesList.size() > 0) {
                    totVar = 0;
                    double chgSum = 0;
                    for (DepartmentChange c : orders.get(y).ChangesList) {
                        // chgSum holds the running sum before this variant, so totVar ends as the
                        // sum of all variant prices with negatives subtracted; negation is done by
                        // prefixing "-" to the value and parsing it.
                        chgSum = totVar;
                        totVar = ((c.getNegative()) ?
                                ((c.getPriceNegative() > 0) ?
                                        Double.valueOf("-" + c.getPriceNegative())
                                        :
                                        Double.valueOf("-" + c.getPrezzoDaUsare()))
                                : c.getPrezzoDaUsare());
                        totVar += chgSum;
                    }
                } else {
                    if (!(order.listMenu.isEmpty() && order.listMenu == null)) {
                        totVar = 0;
                        double chgSum = 0;
                        for (MenuSection menuSection : order.listMenu) {
                            for (Plu pluOrdinato : menuSection.getListArts()) {
                                ext += pluOrdinato.getPriceExtraMenu();
                                for (DepartmentChange c : pluOrdinato.getListaVarianti()) {
                                    chgSum = totVar;
                                    if (c.getNegative() == true) {
                                        if (c.getPriceNegative() > 0)
                                            totVar = Double.valueOf("-" + c.getPriceNegative()) + chgSum;
                                        else
                                            totVar = Double.valueOf("-" + c.getPrezzoDaUsare()) + chgSum;
                                    } else {
                                        totVar = c.getPrezzoDaUsare() + chgSum;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!orders.get(y).getIsFollowCommand()) {
                    if (orders.get(y).ChangesList.size() > 0)
                        total += Converti.ArrotondaEccessoDouble((orders.get(y).Price + totVar) * orders.get(y).getMultiplier());
                    else {
                        if (!(order.listMenu.isEmpty() && order.listMenu == null)) {
                            double releasedTotal = orders.get(y).Price + totVar;
                            // Extra-menu prices are multiplied by 0.01, so an extra of 150 adds
                            // 1.50 to the row price before the quantity is applied.
                            releasedTotal = releasedTotal + (ext * 0.01);
                            releasedTotal *= orders.get(y).getMultiplier();

                            total += Converti.ArrotondaEccessoDouble(releasedTotal);
                        } else
                            total += Converti.ArrotondaEccessoDouble(orders.get(y).Price * orders.get(y).getMultiplier());
                    }
                    totalGlobale += total;
                    // The compound assignment casts back to int, so a fractional multiplier is
                    // truncated into the count: 0 plus 1.5 gives 1.
                    if (!orders.get(y).getIsScontoMaggiorazione())
                        totalItems += orders.get(y).getMultiplier();
                }
            }
        }
        totalPrice = Converti.doubleToStringDoubleDecimal(totalGlobale);

        itemCount = String.valueOf(totalItems);
        // The customer discount is taken off the whole total only when it is positive: 50.00 with
        // 10 % gives 50 - 50/100 × 10 = 45.00.
        if (totalGlobale > 0) {
            if (customerDiscount > 0) {
                double disc = totalGlobale - (totalGlobale / 100 * customerDiscount);
                totalPrice = Converti.doubleToStringDoubleDecimal(disc);
            }
        }
    }

    /**
     * Opens the customer picker. On a choice, resetCliente clears the old customer, including the
     * customer id on every row, before the new id and name are set, with discount, address and
     * phone only for ids above 0. visualizzaOrder then refreshes footer and total.
     */
    public void cambioCliente(View v) {
        clickHandler.createDialogCustomers(new ClickHandler.ClickHandlerResult() {
            @Override
            public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                      Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {

                if (!erroreObbligatorio) {
                    resetCliente();
                    customerId = customer.Id_Customer;
                    customerName = customer.Description;
                    if (customerId > 0) {
                        customerDiscount = Double.parseDouble(customer.Discount);
                        customerAddress = customer.Indirizzo;
                        customerPhone = customer.TelFisso;
                    }

                    visualizzaOrder();
                }

            }
        });
    }

    /**
     * True only when a row is selected and it has at least one variant; applyDiscount uses it to
     * refuse discounts on rows with variants.
     */
    public boolean checkArtHasMods() {
        if (selectedItemIndex >= 0) {
            if (!(orders.get(selectedItemIndex) == null)) {
                if (!orders.get(selectedItemIndex).ChangesList.isEmpty())
                    return true;
                else
                    return false;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Opens one DialogPesoPrezzo for every row that still needs a weight and returns true, so the
     * caller stops; with no such rows it returns false. Each dialog loads its Plu by id from a
     * freshly opened DatabaseHelper.
     */
    public boolean checkPluPesoVolume() {

        if (getWeightedOrders().size() > 0) {
            weightDialogs = new HashMap<>();
            for (Map.Entry<Integer, Order> item : getWeightedOrders().entrySet()) {
                final Order orderFinal = item.getValue();
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.openDataBase();
                final Plu plu = dbHelper.getPluByID((int) orderFinal.getPluId());
                dbHelper.close();

                new DialogPesoPrezzo(context, orderFinal, plu, -1, new DialogPesoPrezzo.DialogResult() {
                    @Override
                    public void onDialogResult(Context context, boolean cancelled, String errormsg) {
                        if (!cancelled) {
                            if (orderFinal.valoreMisura > 0) {
                                // The price is the measured value divided by 1000 times the PLU
                                // price, rounded up by ArrotondaEccessoDouble: 750 at 8.40 gives
                                // 0.75 × 8.40 = 6.30; the unit price is kept as prezzoOriginale.
                                orderFinal.Price = Converti.ArrotondaEccessoDouble((orderFinal.valoreMisura / 1000.0) * plu.getPrezzoDaUsare());
                                orderFinal.setPrezzoOriginale(plu.getPrezzoDaUsare());
                            }
                            orderAdapter.notifyDataSetChanged();
                            visualizzaOrder();
                        }
                    }
                }).show();
            }
            return true;
        }

        return false;
    }

    /**
     * Asks the configured terminal to close its session and forwards the closing receipt. The same
     * callback pattern as the void operation is used, with getReceiptObj(true) for those
     * responses. Unlike the void method, the terminal type is resolved before the void-permission
     * check.
     */
    public void chiusuraSessionePosConnector(View v) {
        PaymentActivity.app2Payment = null;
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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
            if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(CassaActivity.this)) {
                try {
                    PaymentActivity.app2Payment.setAlreadyProcessed(false);
                    PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                        @Override
                        public void onPaymentCompleted(boolean success, Object result) {
                            if (success) {
                                if (result instanceof CPayServiceRes.Payment) {
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    sendPosReceipt(((PaxResponse) result).getReceiptObj(true).getReceiptService());
                                }
                                if (result instanceof PoSP17Response) {
                                    sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                }
                                if (result instanceof NexiA2AResult.Closing) {
                                    sendPosReceipt(((NexiA2AResult.Closing) result).getClosingTicket(CassaActivity.this).getReceiptService());
                                }
                            } else {
                                String message = "";
                                if (result instanceof CPayServiceRes.Payment) {
                                    message = ((CPayServiceRes.Payment) result).getResult();
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    message = ((PaxResponse) result).getErrorCode();
                                    if (((PaxResponse) result).getReceipt() != null) {
                                        sendPosReceipt(((PaxResponse) result).getReceiptObj(true).getReceiptService());
                                    }
                                }
                                if (result instanceof PoSP17Response) {
                                    message = ((PoSP17Response) result).getError();
                                    if (((PoSP17Response) result).getReceipt() != null) {
                                        sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                    }
                                }
                                if (result instanceof NexiA2AResult.Closing) {
                                    message = getString(((NexiA2AResult.Closing) result).getResult().getResId());
                                }
                                String finalMessage = message;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione,
                                                finalMessage, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                                                    @Override
                                                    public void onClickBtPopup(View view, Dialog alertD) {
                                                        alertD.dismiss();
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    });
                    // closing starts the terminal request; any exception is shown as a long toast
                    // with its message.
                    PaymentActivity.app2Payment.closing(CassaActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.operatorBlock), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the ticket. Rows, old rows, selection, table id and customer are reset and the
     * adapter is detached. visualizzaOrder then hides the footer, because the ticket is empty and
     * customerId is back to -99, and the parked indicator is refreshed.
     */
    public void clearScontrino() {
        operationLabel.setText("");
        orderAdapter = null;
        orders = new ArrayList<Order>();
        selectedItemIndex = -1;
        orderListOld = new ArrayList<Order>();
        tableSourceId = 0;
        listViewOrders.setAdapter(null);
        resetCliente();
        visualizzaOrder();
        refreshParkedIndicator();
    }

    /**
     * Cancels the whole ticket after confirmation. A normal document (type 0) can always be
     * cancelled, and a proforma (type 1) only with the proforma-cancel permission. On success
     * svuotaTavolo cancels the quantities on the source table before the ticket is cleared.
     */
    public void clickAnnullaOrder(View v) {
        if (orders.size() == 0) {
            return;
        }
        if (orders.size() > 0 && (orders.get(0).getTipoDocumeto() == 0 || (orders.get(0).getTipoDocumeto() == 1 && MyContext.SELECTED_OPERATOR_ID.getProformaCancOperationEnable()))) {
            CustomDialogs.createDialog2Bt(this, R.string.Attenzione,
                    R.string.Sei_sicuro_annullare_scontrino, R.string.SI, R.string.NO,
                    new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            clickHandler.clickAnnullaOrder(
                                    orders,
                                    new ClickHandler.ClickHandlerResult() {
                                        @Override
                                        public void onClickResult(boolean risFunEsterna, String strRispFunEsterna, String msgVisualizzare,
                                                                  Order currentOrder, boolean agg_or_remove, View v, TerminalCustomer customer) {
                                            if (!risFunEsterna) {
                                                operationLabel.setText("");
                                                orderAdapter = null;
                                                // svuotaTavolo copies orders, so it must run before
                                                // orders is replaced with an empty list.
                                                svuotaTavolo();
                                                orders = new ArrayList<Order>();

                                                listViewOrders.setAdapter(null);
                                                selectedItemIndex = -1;
                                                clearScontrino();
                                                visualizzaOrder();
                                                refreshParkedIndicator();
                                            }
                                        }
                                    });
                            // Runs right after handing over to ClickHandler, whatever its outcome,
                            // resetting the total caption and clearing the displayed total.
                            ripristinaDisplayString(true);
                            alertD.dismiss();
                        }
                    }, new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
        } else {
            String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                @Override
                public void onClickBtPopup(View view, Dialog alertD) {
                    alertD.dismiss();
                }
            });
        }
    }

    /**
     * Adds a tapped PLU. The parked indicator is hidden, the search is cleared, and ClickHandler
     * builds the Order. A return message containing "*" adds nothing. Otherwise the row is
     * appended and selected, the total is recalculated, and newPluAdded is set so the next keypad
     * press starts with empty input.
     */
    public void clickArticolo(Plu pl) {
        ((LinearLayout) findViewById(R.id.ll_conti_parcheggiati)).setVisibility(View.GONE);
        resetSearchBar(null);
        clickHandler.clickArticolo(pl, false,
                new ClickHandler.ClickHandlerResult() {
                    @Override
                    public void onClickResult(boolean error, String errorMsg, String returnMsg, Order o, boolean agg_or_remove,
                                              View v, TerminalCustomer customer) {
                        if (!error) {
                            if (returnMsg.contains("*")) {
                                return;
                            }

                            operationLabel.setText(returnMsg);
                            orders.add(o);

                            resetElementoSelezionato();
                            // The new row becomes the selection, so keypad operations that follow
                            // apply to it.
                            selectedItemIndex = orders.size() - 1;

                            if (orders.size() > 0)
                                orders.get(selectedItemIndex).setSelected(true);
                            ripristinaDisplayString(true);
                            visualizzaOrder();

                            orderAdapter.notifyDataSetChanged();
                            newPluAdded = true;
                        }

                    }
                });
    }

    /**
     * Opens PagamentiActivity for a non-empty ticket, provided no bis/tris item is incomplete, the
     * operator may take payments and the debounce allows it.
     */
    public void clickPagamenti(View v) {
        if (getIsBisTris() > 0 && getCounterBisTris() > 0) {
            String msg = context.getResources().getString(R.string.art_bis_tris_not_complete);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, msg, R.string.Annulla,
                    new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
        } else {
            if (MyContext.SELECTED_OPERATOR_ID.getPaymentOperationEnabled()) {
                if (navigationEnabled) {
                    if (orders.isEmpty()) return;
                    Intent intent = new Intent(this, PagamentiActivity.class);
                    startActivity(intent);
                    applySlideTransition();

                    // Navigation is disabled until refreshRunnable runs refreshDelayMs later, so a
                    // double tap does not open the activity twice.
                    navigationEnabled = false;
                    handler.postDelayed(refreshRunnable, refreshDelayMs);
                }
            } else {
                String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
                CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta,
                        R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View view, Dialog alertD) {
                                alertD.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Makes the given page current, sets the grid column count, restyles the page buttons, reloads
     * departments and binds a new PluAdapter to the department whose id equals the page id. When
     * no department matches, the grid keeps its previous adapter.
     */
    public void clickPagina(final Pagine paginaSelezionata) {

        currentPage = paginaSelezionata;
        MyContext.CUR_PAGE = currentPage;

        refreshPluColumns();
        // Pages with both ids negative, or id -999906, override the preference-based columns set
        // just above.
        if (paginaSelezionata.ID_Pagina < 0 && paginaSelezionata.fk_Sotto_Articolo < 0 || paginaSelezionata.ID_Pagina == -999906) {
            try {
                // pluColumns is always 3 when the switch runs, so these pages get 8 columns in
                // landscape and 3 in portrait.
                pluColumns = 3;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    switch (pluColumns) {
                        case 1:
                            pluColumns = 3;
                            break;
                        case 2:
                            pluColumns = 5;
                            break;
                        case 3:
                            pluColumns = 8;
                            break;
                        default:
                            pluColumns = 3;
                    }
                }
            } catch (Exception e) {
                pluColumns = 2;
            }

            pluGrid.setNumColumns(pluColumns);

        }
        resetPageButtons();
        highlightPageButton(currentPage);
        loadDepartments();

        departmentAdapter = new DepartmentAdapter(context, departments);

        for (int index = 0; index < departmentAdapter.deptGroups.size(); index++) {
            if (departmentAdapter.deptGroups.get(index).getId() == currentPage.ID_Pagina) {
                plus = departmentAdapter.deptGroups.get(index).PluList;
                pluAdapter = new PluAdapter(context, plus, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clickArticolo((Plu) v.getTag());
                    }
                });
                pluGrid.setAdapter(pluAdapter);
            }
        }
        // Notifies whichever adapter the grid now has, the new one or the one kept from before.
        pluAdapter.notifyDataSetChanged();

    }

    /**
     * Parks a non-empty ticket under a name asked from the operator and then empties the ticket
     * view. An empty name becomes "Conto N" with N one above the parked count read before the
     * dialog, so 2 parked bills give "Conto 3".
     */
    public void clickPark(View v) {
        long count = DAL.getCountOrderFromParking();
        if (orders != null && orders.size() > 0) {
            if (getIsBisTris() > 0 && getCounterBisTris() > 0) {
                String msg = context.getResources().getString(R.string.art_bis_tris_not_complete);
                CustomDialogs.createDialog1Bt(context, R.string.Attenzione, msg, R.string.Annulla,
                        new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View view, Dialog alertD) {
                                alertD.dismiss();
                            }
                        });
                return;
            }
            CustomDialogs.createDialog2BtInput(this, getString(R.string.inserisci_nome_conto_parcheggiato), "",
                    getString(R.string.conferma), getString(R.string.Annulla), "", InputType.TYPE_CLASS_TEXT,
                    new CustomDialogs.OnClickButtonInputPopup() {
                        @Override
                        public void onClickBtInputPopup(View view, Dialog alertD,
                                                        EditText inputNomeConto) {
                            String nomeConto = String.valueOf(inputNomeConto.getText());
                            if (nomeConto.equals("")) {
                                // The count was read when the button was pressed, so the default
                                // number does not see bills parked while the dialog was open.
                                nomeConto = "Conto " + (count + 1);
                            }
                            ParkingOrder parkEntry = new ParkingOrder();
                            parkEntry.setData(orders);
                            parkEntry.setIdOperator(MyContext.SELECTED_OPERATOR_ID.getId());
                            parkEntry.setOperatorDesc(MyContext.SELECTED_OPERATOR_ID.getDescription());
                            // The table id comes from the selected row when the index is above 0
                            // and that row has a table, otherwise from the first row when it has
                            // one; no table id is set when neither does.
                            if (selectedItemIndex > 0 && orders.get(selectedItemIndex).getTableId() > 0)
                                parkEntry.setIdTable((int) orders.get(selectedItemIndex).getTableId());
                            else if (orders.get(0).getTableId() > 0)
                                parkEntry.setIdTable((int) orders.get(0).getTableId());
                            parkEntry.setNameBill(nomeConto);
                            // A ticket resumed from parking keeps its parked id, so
                            // DAL.insertOrderToParking stores it under the same id.
                            if (parkedId >= 0) parkEntry.setId(parkedId);
                            DAL.insertOrderToParking(parkEntry);
                            operationLabel.setText("");
                            orderAdapter = null;
                            orders = new ArrayList<Order>();
                            selectedItemIndex = -1;
                            listViewOrders.setAdapter(null);
                            visualizzaOrder();
                            refreshParkedIndicator();
                            clickHandler.closeKeyboarAndroid();
                            alertD.dismiss();
                        }

                    }, new CustomDialogs.OnClickButtonInputPopup() {
                        @Override
                        public void onClickBtInputPopup(View view, Dialog alertD,
                                                        EditText inputField) {
                            clickHandler.closeKeyboarAndroid();
                            alertD.dismiss();
                        }
                    }, null, null);
        }
    }

    public void clickStrumenti(View view) {

        if (!newPluAdded && !operationLabel.getText().equals("") && orders.isEmpty()) {
            // With nothing just added, text in the operation label and an empty ticket, a view
            // tagged "fn" is handled as a keypad key; every other case toggles the tools panel.
            if (((String) view.getTag()).equals("fn")) {
                clickTastierino(view);
            }
        } else {
            // Landscape swaps the tools strip for the function panel; portrait also swaps the
            // keypad, ticket and operator bar, and relabels the toggle button "Strumenti" or
            // "Scontrino".
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fnPanelOpen) {
                    fnPanelOpen = false;
                    ((LinearLayout) findViewById(R.id.settings_hori_tools)).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonTastierinoFnScn).setVisibility(View.GONE);
                    findViewById(R.id.buttonTastierinoFn).setVisibility(View.VISIBLE);
                    findViewById(R.id.scrollView_SlidePanel).setVisibility(View.GONE);
                } else {
                    fnPanelOpen = true;
                    ((LinearLayout) findViewById(R.id.settings_hori_tools)).setVisibility(View.GONE);
                    findViewById(R.id.buttonTastierinoFnScn).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonTastierinoFn).setVisibility(View.GONE);
                    findViewById(R.id.scrollView_SlidePanel).setVisibility(View.VISIBLE);
                }
            } else {
                if (fnPanelOpen) {
                    fnPanelOpen = false;
                    (((Button) findViewById(R.id.buttonTastierinoFn))).setText("Strumenti");
                    ((LinearLayout) findViewById(R.id.tastierinoCutom)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.scrollView_SlidePanel)).setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(R.id.scrollView_SlidePanel)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.cassa_container_scontrino)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imgCashRegiCurl)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.linearLayout_screenFn)).setBackgroundColor(getResources().getColor(R.color.trasparent));
                    ((LinearLayout) findViewById(R.id.linearLayout_timestampFn)).setBackgroundColor(getResources().getColor(R.color.trasparent));
                    findViewById(R.id.keepup_right_cont).setBackgroundColor(getResources().getColor(R.color.kp_dblue));
                    ((LinearLayout) findViewById(R.id.cassa_activity_operatore_layout_gone)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.cassa_activity_operatore_layout)).setVisibility(View.VISIBLE);
                } else {
                    fnPanelOpen = true;
                    (((Button) findViewById(R.id.buttonTastierinoFn))).setText("Scontrino");
                    ((LinearLayout) findViewById(R.id.tastierinoCutom)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.cassa_container_scontrino)).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imgCashRegiCurl)).setVisibility(View.GONE);
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((ImageView) findViewById(R.id.arrow_curl_fn)).setVisibility(View.GONE);
                    }
                    ((RelativeLayout) findViewById(R.id.scrollView_SlidePanel)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.cassa_activity_operatore_layout_gone)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.cassa_activity_operatore_layout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.linearLayout_screenFn)).setBackgroundColor(getResources().getColor(R.color.kp_dblue));
                    ((LinearLayout) findViewById(R.id.linearLayout_timestampFn)).setBackgroundColor(getResources().getColor(R.color.kp_dblue));
                    findViewById(R.id.keepup_right_cont).setBackgroundColor(getResources().getColor(R.color.kp_dblue));
                }
            }
        }
    }

    /**
     * Deselects rows and asks ClickHandler for a subtotal of the displayed total, writing its
     * returned text into the operation label; an empty ticket is ignored.
     */
    public void clickSubtotale(View v) {
        if (orders.size() == 0) {
            return;
        }
        newPluAdded = false;
        resetElementoSelezionato();
        orderAdapter.notifyDataSetChanged();
        String totale = totalLabel.getText().toString();
        clickHandler.clickStb(totale, new ClickHandler.ClickHandlerResult() {
            @Override
            public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                      Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {
                if (!erroreObbligatorio) {
                    operationLabel.setText(retObj);
                }
            }
        });
    }

    /**
     * Passes a keypad key to ClickHandler. The key is the view's tag string, and the current input
     * is the operation label text. The selected row and the auto-decimal preference go along with
     * them. The returned text replaces the label, and rows are deselected when the key added or
     * removed one.
     */
    public void clickTastierino(View v) {
        String tag = (String) v.getTag();

        String testoInput = (String) operationLabel.getText();

        boolean virgolaAutomatica = false;
        int opzioniPos = DAL.getPreferenceValueI("VIRGOLA_AUTO");
        // VIRGOLA_AUTO equal to 1 switches on automatic decimal entry; any other value leaves it
        // off.
        if (opzioniPos == 1) {
            virgolaAutomatica = true;
        }

        // Right after a PLU was added the label holds its description, so the input starts empty
        // instead of appending to it.
        if (newPluAdded) {
            testoInput = "";
        }
        ((LinearLayout) findViewById(R.id.ll_conti_parcheggiati)).setVisibility(View.GONE);
        clickHandler.clickTastierino(tag, testoInput, orders, selectedItemIndex,
                virgolaAutomatica, false, 0.0, new ClickHandler.ClickHandlerResult() {

                    @Override
                    public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                              Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {
                        if (!erroreObbligatorio) {
                            operationLabel.setText(retObj);
                            if (agg_or_remove) {
                                resetElementoSelezionato();
                            }
                            visualizzaOrder();
                            if (orderAdapter != null)
                                orderAdapter.notifyDataSetChanged();
                            newPluAdded = false;
                        }

                    }
                });
    }

    /**
     * Opens the tables screen with the rows to send. The source table is unlocked first, the diff
     * comes from calcOrderListToSend, and customer details travel as extras. Incomplete bis/tris
     * items, missing new-order permission and the debounce all block it.
     */
    public void clickTavoli(View v) {
        if (getIsBisTris() > 0 && getCounterBisTris() > 0) {
            String msg = context.getResources().getString(R.string.art_bis_tris_not_complete);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, msg, R.string.Annulla,
                    new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
        } else {
            if (MyContext.SELECTED_OPERATOR_ID.getNewOrderEnabled()) {
                if (navigationEnabled) {
                    // The source table is unlocked with syncLockTable(tableSourceId, 0) before
                    // leaving, the same call used on going home and before paying.
                    if (tableSourceId != 0) NETCommunication.syncLockTable(tableSourceId, 0);
                    Intent intent = new Intent(this, TavoliActivity.class);
                    List<Order> listaOrderToSend = calcOrderListToSend();
                    Bundle bundle = new Bundle();
                    // SOURCE_TABLE_ID is passed only when there is something to send and the
                    // ticket came from a table.
                    if (listaOrderToSend.isEmpty() || tableSourceId == 0) {
                    } else {
                        bundle.putInt("SOURCE_TABLE_ID", tableSourceId);
                    }
                    if (listaOrderToSend.isEmpty()) resetCliente();
                    // When the ticket is not from a table and the current room is the delivery
                    // room, the room reverts to MyContext.SELECTED_ROOM_ID_PRE.
                    if (tableSourceId <= 0 && MyContext.SELECTED_ROOM_ID != null && MyContext.SELECTED_ROOM_ID.getId() == Costanti.DELIVERY_ROOM_ID)
                        MyContext.SELECTED_ROOM_ID = MyContext.SELECTED_ROOM_ID_PRE;
                    // The diff is an ArrayList, so it can go into the bundle as a Serializable
                    // even when empty.
                    bundle.putSerializable("ORDER_TO_SEND", (Serializable) listaOrderToSend);
                    if (customerId > -99) {
                        bundle.putInt("CUSTOMER_TABLE_ID", customerId);
                        bundle.putString("CUSTOMER_TABLE_NAME", customerName);
                        if (customerId > 0) {
                            bundle.putString("CUSTOMER_TABLE_ADDRESS", customerAddress);
                            bundle.putString("CUSTOMER_TABLE_TEL_FISSO", customerPhone);
                        }
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    applySlideTransition();

                    navigationEnabled = false;
                    handler.postDelayed(refreshRunnable, refreshDelayMs);
                }
            } else {
                String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
                CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta,
                        R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                            @Override
                            public void onClickBtPopup(View view, Dialog alertD) {
                                alertD.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Shows or hides the keypad and flips the arrow, letting the ticket take the freed space.
     */
    public void clickVisualizzaOrderIntero(View v) {
        if (ticketCollapsed) {
            ticketCollapsed = false;
            ((ImageView) findViewById(R.id.imgCashRegiCurl)).setImageResource(R.drawable.keepup_arrowdown);
            ((LinearLayout) findViewById(R.id.tastierinoCutom)).setVisibility(View.VISIBLE);
        } else {
            ticketCollapsed = true;
            ((ImageView) findViewById(R.id.imgCashRegiCurl)).setImageResource(R.drawable.keepup_arrowup);
            ((LinearLayout) findViewById(R.id.tastierinoCutom)).setVisibility(View.GONE);
        }
    }

    public void closeLoadBar() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Shows the header layout for a PayPref index without hiding the others first, unlike
     * showFnPayment. Index 5 is the terminal button: it sets customPayFlag when direct custom pay
     * is on. When no terminal integration is enabled, PayPref is rewritten to 0 and the subtotal
     * layout is shown instead.
     */
    public final void applyPaymentVisibility(int i) {
        switch (i) {
            case 0:
                fnSubtotalLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                fnBancomatLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                fnCreditCardLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                fnCreditoLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                fnFidelityLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 1) {
                    customPayFlag = true;
                }
                // With all four integration preferences at 0, PayPref 5 is replaced by 0 in the
                // options, so later calls show the subtotal layout directly.
                if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 0 && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 0
                        && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 0
                        && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 0) {
                    ArrayList<TerminalOptions> terminalOptionsList = new ArrayList<>();
                    TerminalOptions terminalOptions = new TerminalOptions();
                    terminalOptions.Description = "PayPref";
                    terminalOptions.Value = String.valueOf(0);
                    terminalOptionsList.add(terminalOptions);
                    DAL.insertOptionsList(terminalOptionsList);
                    fnCpayLayout.setVisibility(View.GONE);
                    fnSubtotalLayout.setVisibility(View.VISIBLE);
                } else {
                    fnCpayLayout.setVisibility(View.VISIBLE);
                }
                // The button icon follows the integration and orientation: the custom-pay icon
                // when direct custom pay is on, otherwise the external-terminal icon, grey or
                // image variants in landscape and white ones in portrait.
                if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") != 0) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ((ImageView) findViewById(R.id.button_cpay_img)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.keepup_custom_pay_grey));
                    } else {
                        ((ImageView) findViewById(R.id.button_cpay_img)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.keepup_custom_pay_white));
                    }
                } else if ((DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0
                        || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0)
                        || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ((ImageView) findViewById(R.id.button_cpay_img)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.pos_esterno));
                    } else {
                        ((ImageView) findViewById(R.id.button_cpay_img)).setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.pos_esterno_white));
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts the background document sync with print
     * flag 1, no email and the current rows; onDocumentSent is called when it finishes.
     */
    public void doQRDema(TerminalPayment pData) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.operazione_in_corso));
        progressDialog.setMessage(getResources().getString(R.string.elaborazione_documento));
        progressDialog.setMax(1);
        progressDialog.setCancelable(false);
        progressDialog.show();
        startDocumentSync(pData, 1, "", this::onDocumentSent, orders);
    }

    /**
     * Opens CustomPayActivity in custom-pay mode with its title, button text and no reason field,
     * for REQUEST_CUSTOM_PAY.
     */
    public void engagePOSDeviceView(View view) {
        Intent sendPosIntent = new Intent(getBaseContext(), CustomPayActivity.class);
        sendPosIntent.putExtra("tipo", "custompay");
        sendPosIntent.putExtra("title", getString(R.string.custom_pay));
        sendPosIntent.putExtra("buttonTitle", getString(R.string.custom_pay_send_pay));
        sendPosIntent.putExtra("withReason", false);
        startActivityForResult(sendPosIntent, REQUEST_CUSTOM_PAY);
    }

    /**
     * Starts a terminal payment of a free amount. The terminal type comes from three of the
     * payment preferences, and a missing terminal app for the first of them stops with a toast. A
     * valid instance then opens InputPriceActivity, and onActivityResult sends the entered amount
     * to payCard.
     */
    public void engagePOSDeviceViewDirectPay(View view) {

        try {
            if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
            } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.POSP17);
            } else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1) {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1) {

            if (!isPaxInstalled(this)) {
                Toast.makeText(getApplicationContext(), ERROR_MISSING_SERVICE, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(CassaActivity.this)) {
            Intent inputIntent = new Intent(this, InputPriceActivity.class);
            startActivityForResult(inputIntent, INPUT_PRICE_REQUEST);
        }
    }

    /**
     * Called by the document sync; a non-null response opens the dematerialized-ticket dialog,
     * whose confirmation clears the ticket, while null ends this activity with RESULT_OK.
     */
    public final void onDocumentSent(String response) {
        progressDialog.dismiss();
        if (response != null) {
            showDematerializedDialog(response);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Must run on the UI thread because it changes the grid adapter; onStockUpdateRequested makes
     * sure of that.
     */
    public final void onStockUpdated(GiacenzaUpdateData updateData) {
        pluAdapter.reloadGiacenze(updateData);
        pluAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the descriptions of rows that order more than is available. Follow markers and
     * discount rows are skipped, as are PLUs without a minimum quantity. Available means stock
     * minus open quantity: stock 10 with 7 open and 4 ordered gives 4 > 3, so the row is listed.
     * Rows of the same PLU are checked one at a time, not summed.
     */
    public String[] getArticoliSottoGiacenza() {
        ArrayList<String> articoli = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.openDataBase();
        for (Order order : orders) {
            if (!order.getIsFollowCommand() && !order.getIsScontoMaggiorazione()) {
                Plu plu = dbHelper.getPluByID((int) order.getPluId());
                if (plu != null && plu.getQuantitaMinima() > 0.0
                        && order.getMultiplier() > plu.getGiacenza() - plu.getQuantitaAperta()) {
                    articoli.add(order.getDescription());
                }
            }
        }
        dbHelper.close();
        return articoli.toArray(new String[0]);
    }

    public boolean getCheckNewPluAdd() {
        return newPluAdded;
    }

    public int getCounterBisTris() {
        return bisTrisCounter;
    }

    public int getCurrentSelectedItemIndex() {
        return selectedItemIndex;
    }

    public String getDescCustomerSelected() {
        return customerName;
    }

    public double getDiscountCustomerSelected() {
        return customerDiscount;
    }

    public int getIdCustomerSelected() {
        return customerId;
    }

    public int getIsBisTris() {
        return isBisTris;
    }

    public ListView getListViewRighe() {
        return listViewOrders;
    }

    public int getListinoOld() {
        return oldListino;
    }

    public int getListinoSelected() {
        return selectedListino;
    }

    /**
     * Returns the live list, so callers that add or remove rows change the ticket directly and
     * must refresh the adapter themselves.
     */
    public List<Order> getOrderList() {
        return orders;
    }

    public List<Order> getOrderListOld() {
        return orderListOld;
    }

    public int getTableSourceId() {
        return tableSourceId;
    }

    public TextView getTextImportoTotaleScontrino() {
        return totalLabel;
    }

    public String getTotalPriceOrder() {
        return totalPrice;
    }

    /**
     * Goes through onBackPressed, so the same proforma check and confirmation apply.
     */
    public void goHome(View v) {
        onBackPressed();
    }

    /**
     * Opens ClickHandler's variant dialog for the ticket with flag false, whereas goVarianti
     * passes true; neither uses the result.
     */
    public void goIstrCucina(View v) {
        clickHandler.clickVarianteCottura(orders, false,
                new ClickHandler.ClickHandlerResult() {
                    @Override
                    public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                              Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {
                    }
                });
    }

    /**
     * After confirmation opens LoginActivity and finishes this activity.
     */
    public void goLogOut(View v) {
        CustomDialogs.createDialog2Bt(this, getResources().getString(R.string.Attenzione), getResources().getString(R.string.Sei_sicuro_di_voler_effettuare_logout_),
                getResources().getString(R.string.SI), getResources().getString(R.string.NO), new CustomDialogs.OnClickButtonPopup() {
                    @Override
                    public void onClickBtPopup(View view, Dialog alertD) {
                        Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }, new CustomDialogs.OnClickButtonPopup() {
                    @Override
                    public void onClickBtPopup(View view, Dialog alertD) {
                        alertD.dismiss();
                    }
                });
    }

    /**
     * After confirmation opens LoginActivity with extra "from" equal to 3 and finishes this
     * activity.
     */
    public void goLogin(View v) {
        CustomDialogs.createDialog2Bt(this, getResources().getString(R.string.Attenzione), getResources().getString(R.string.Sei_sicuro_di_voler_effettuare_cambio_operatore_),
                getResources().getString(R.string.SI), getResources().getString(R.string.NO), new CustomDialogs.OnClickButtonPopup() {
                    @Override
                    public void onClickBtPopup(View view, Dialog alertD) {
                        Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                        Bundle loginBundle = new Bundle();
                        loginBundle.putInt("from", 3);
                        loginIntent.putExtras(loginBundle);
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                        finish();
                    }
                }, new CustomDialogs.OnClickButtonPopup() {
                    @Override
                    public void onClickBtPopup(View view, Dialog alertD) {
                        alertD.dismiss();
                    }
                });
    }

    public void goVarianti(View v) {
        clickHandler.clickVarianteCottura(orders, true,
                new ClickHandler.ClickHandlerResult() {
                    @Override
                    public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                              Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {
                    }
                });
    }

    /**
     * Registered with TerminalClientManager in onCreate; it hops to the UI thread because
     * onStockUpdated changes the grid adapter.
     */
    public final void onStockUpdateRequested(GiacenzaUpdateData GiacenzeInDB) {
        runOnUiThread(() -> onStockUpdated(GiacenzeInDB));
    }

    /**
     * Recomputes totalPrice and itemCount only; the total label is left as it is until
     * visualizzaOrder runs.
     */
    public final void onTotalLabelClick(View v) {
        calculateTotal();
        System.out.println();
    }

    /**
     * callType 0 builds the tools grid: landscape scrolls horizontally with 2 spans, portrait
     * vertically with 3. callType 1 only re-sorts the existing items and refreshes, so it needs a
     * prior call with 0. Any other value does nothing.
     */
    public void initTools(final int callType) {

        RecyclerView rv_tools = (RecyclerView) findViewById(R.id.rv_kp_tools);

        switch (callType) {
            case 0: {
                ArrayList<KeepUpTools> newTools = KeepUpToolsAdapter.getCassaTools(CassaActivity.this);
                toolsAdapter = new KeepUpToolsAdapter(CassaActivity.this, newTools);
                int orientation;
                int spanCount;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = GridLayoutManager.HORIZONTAL;
                    spanCount = 2;
                } else {
                    orientation = GridLayoutManager.VERTICAL;
                    spanCount = 3;
                }
                toolsLayoutManager = new GridLayoutManager(CassaActivity.this, spanCount, orientation, false);
                rv_tools.setAdapter(toolsAdapter);
                rv_tools.setLayoutManager(toolsLayoutManager);
                break;
            }
            case 1: {
                KeepUpToolsAdapter.sortTools(CassaActivity.this, toolsAdapter.getItems());
                toolsAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * True when any row has document type 1; onBackPressed uses it to demand the proforma-cancel
     * permission.
     */
    public boolean isPreconto() {
        boolean preconto = false;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getTipoDocumeto() == 1) {
                preconto = true;
            }
        }
        return preconto;
    }

    /**
     * Inflates the layout and keeps the screen on. With LAYOUT_MANCINO at 1, the PLU and keypad
     * containers are removed from the main container and added back in the order that suits the
     * orientation.
     */
    public final void initLayout() {
        setContentView(R.layout.keepup_cassa_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both containers are found before removeAllViews, so the references stay valid and the
        // same views can be added back.
        if (DAL.getPreferenceValueI("LAYOUT_MANCINO") == 1) {
            LinearLayout keepPLU = findViewById(R.id.containerKeepPLU);
            LinearLayout keepKey = findViewById(R.id.containerKeepKey);
            ((LinearLayout) findViewById(R.id.containerKeepMain)).removeAllViews();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(keepPLU);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(keepKey);
            } else {
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(keepKey);
                ((LinearLayout) findViewById(R.id.containerKeepMain)).addView(keepPLU);
            }
        }
    }

    /**
     * Confirmation listener of the dematerialized-ticket dialog shown after a sync; it sets
     * RESULT_OK and empties the ticket.
     */
    public final void onClearConfirmed(DialogInterface d, int o) {
        setResult(RESULT_OK);
        clearScontrino();
    }

    /**
     * Handles the dematerialized-ticket choice: 0 pays with a normal ticket, 1 pays dematerialized
     * to the email chosen in the dialog, and 2 pays dematerialized without email, which sends
     * payDirect to the QR path in doQRDema.
     */
    public final void onDematerializedChoice(View v, DialogInterface d, int i) {
        // BUTTON_POSITIVE returns without paying or dismissing the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (i == 0) {
            payDirect(v, false, null);
        } else if (i == 1) {
            dematerializedEmail = ((DematerializedTicketDialog) d).getSelectedEmail();
            payDirect(v, true, dematerializedEmail);
        } else if (i == 2) {
            payDirect(v, true, null);
        }
        d.dismiss();
    }

    /**
     * Runs on the worker thread started by svuotaTavolo: it queues the negated rows, unlocks the
     * table and dismisses the progress dialog on the UI thread.
     */
    public final void syncTableAndClose(List<Order> list, int tableId, Dialog progress) {
        NETCommunication.addOrdersToOrderToSendList(list);
        NETCommunication.syncLockTable(tableId, 0);
        runOnUiThread(progress::dismiss);
    }

    /**
     * Refuses discounts and surcharges on a selected row that has variants; otherwise the key goes
     * to clickTastierino like any other.
     */
    public final void applyDiscount(View v) {
        if (checkArtHasMods())
            CustomDialogs.createDialog1Bt(CassaActivity.this, R.string.Attenzione, R.string.No_sconti_su_varianti, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                @Override
                public void onClickBtPopup(View view, Dialog alertD) {
                    alertD.dismiss();
                }
            });
        else
            clickTastierino(v);

    }

    public void notifyOrderAdapter() {
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
    }

    public final void showDematerializedDialog(String response) {
        DematerializedTicketDialog ddt = new DematerializedTicketDialog(this, (dialog, i) -> onClearConfirmed(dialog, i), true, response);
        ddt.show();
    }

    /**
     * Handles results from the editors and the amount entry. INPUT_PRICE_REQUEST with RESULT_OK
     * sends the entered amount to the App2Pay instance prepared by engagePOSDeviceViewDirectPay.
     * The other codes reload the floating buttons, payment header, grid columns or page buttons.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == INPUT_PRICE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The amount arrives as a long "result" extra, defaulting to -1 when absent.
                long amount = intent.getLongExtra("result", -1);
                try {
                    PaymentActivity.app2Payment.setAlreadyProcessed(false);
                    PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                        @Override
                        public void onPaymentCompleted(boolean success, Object result) {
                            if (success) {
                                if (result instanceof CPayServiceRes.Payment) {
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                }
                                if (result instanceof PoSP17Response) {
                                    sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                }
                                if (result instanceof NexiA2AResult.Payment) {
                                    NexiA2AResult.Payment r = (NexiA2AResult.Payment) result;
                                    if (r.getPaymentTicket() != null) {
                                        sendPosReceipt(r.getPaymentTicket().getReceiptService());
                                    }
                                }
                            } else {
                                String message = "";
                                if (result instanceof CPayServiceRes.Payment) {
                                    message = ((CPayServiceRes.Payment) result).getResult();
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    message = ((PaxResponse) result).getErrorCode();
                                    if (((PaxResponse) result).getReceipt() != null) {
                                        sendPosReceipt(((PaxResponse) result).getReceiptObj(false).getReceiptService());
                                    }
                                }
                                if (result instanceof PoSP17Response) {
                                    message = ((PoSP17Response) result).getError();
                                    if (((PoSP17Response) result).getReceipt() != null) {
                                        sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                    }
                                }
                                if (result instanceof NexiA2AResult.Payment) {
                                    message = getString(((NexiA2AResult.Payment) result).getResult().getResId());
                                }
                                String finalMessage = message;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione,
                                                finalMessage, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                                                    @Override
                                                    public void onClickBtPopup(View view, Dialog alertD) {
                                                        alertD.dismiss();
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    });
                    PaymentActivity.app2Payment.payCard(CassaActivity.this, amount);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_FLOATING_EDIT) {
            SetFloatingBt();
        } else if (requestCode == REQUEST_HEADER_EDIT) {
            // Uses showFnPayment, which hides the other header layouts first, so only the newly
            // chosen one stays visible.
            showFnPayment(DAL.getOptionValueI("PayPref"));
        } else if (requestCode == REQUEST_PAGE_EDIT) {
            refreshPluColumns();
        } else if (requestCode == REQUEST_OPTIONS) {
            buildPageButtons();
        }
    }

    @Override
    public void onBackPressed() {
        // Refuses to leave while the ticket contains a proforma row and the operator lacks the
        // proforma-cancel permission; otherwise asks for confirmation before going home.
        if (isPreconto() && !(isPreconto() && MyContext.SELECTED_OPERATOR_ID.getProformaCancOperationEnable())) {
            String risposta = context.getResources().getString(R.string.Operatore_non_abilitato);
            CustomDialogs.createDialog1Bt(context, R.string.Attenzione, risposta, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                @Override
                public void onClickBtPopup(View view, Dialog alertD) {
                    alertD.dismiss();
                }
            });
        } else {
            CustomDialogs.createDialog2Bt(this, getResources().getString(R.string.Attenzione),
                    getResources().getString(R.string.Sei_sicuro_di_voler_tornare_alla_home_),
                    getResources().getString(R.string.SI), getResources().getString(R.string.NO), new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            if (tableSourceId != 0) {
                                // A failed unlock is shown as a toast with the decoded error, but
                                // navigation to HomeActivity continues.
                                int errorLocka = NETCommunication.syncLockTable(tableSourceId, 0);
                                if (errorLocka != 0) {
                                    String errorFormatted = ErrorManager.decodeError(context, errorLocka);
                                    String msg = String.format(getString(R.string.sync_error), getString(R.string.tableLockPhase), errorLocka, errorFormatted);
                                    Toast.makeText(CassaActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            Intent loginIntent = new Intent(getBaseContext(), HomeActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    }, new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
        }
    }

    /**
     * Sets up the screen: layout, labels, floating buttons, search, payment header, tools, page
     * buttons and PLU grid. It then loads the ticket, table and customer from the intent extras
     * and wires the order list, its footer and gestures. The setup runs in one try block; if a
     * step throws, the later steps are skipped, the catch sleeps 2 ms, and the stock callback and
     * total label listener below are still registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // instance is set before anything else so getInstance already returns this activity while
        // setup is running.
        instance = this;
        try {
            context = this;
            super.onCreate(savedInstanceState);
            // Locks the orientation that the activity starts in, so the layouts chosen per
            // orientation are not swapped by a rotation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            initLayout();

            dateLabel = (TextView) findViewById(R.id.textData);
            Date currentDateTime = Calendar.getInstance().getTime();
            // Date for the header uses pattern "dd MMM yyyy" with the default locale.
            String dd = new SimpleDateFormat("dd MMM yyyy").format(currentDateTime);
            dateLabel.setText(dd);

            refreshParkedIndicator();

            qtyLabel = (TextView) findViewById(R.id.cassa_txt_qta);

            ivaLabel = (TextView) findViewById(R.id.cassa_txt_iva);
            operationLabel = (TextView) findViewById(R.id.textOperazione);
            operationLabel.setText("");
            totalLabel = (TextView) findViewById(R.id.cassa_txt_tot);

            totalLabel.setText("");
            clickHandler = new ClickHandler(context);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            screenDensity = outMetrics.density;
            // The worker thread only posts SetFloatingBt back to the UI thread, so the floating
            // buttons are set up after onCreate returns rather than inline.
            new Thread() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SetFloatingBt();
                            }
                        });
                    } catch (Exception floatingB) {
                    }
                }
            }.start();

            pagesContainer = (LinearLayout) findViewById(R.id.scrollPagine);

            searchField = ((EditText) findViewById(R.id.cassa_cerca));
            searchField.clearFocus();
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    applySearchText(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            contantiButtonAlt = findViewById(R.id.ButtonContanti);

            subTotalButton = findViewById(R.id.button_sub_tot);
            debitButton = findViewById(R.id.button_debit);
            creditCardButton = findViewById(R.id.button_credit_card);
            creditoButton = findViewById(R.id.button_credito);
            fnFidelityButtonLayout = findViewById(R.id.button_fidelity);
            cpayButton = findViewById(R.id.button_cpay);

            fnSubtotalLayout = findViewById(R.id.fn_subtot);
            fnBancomatLayout = findViewById(R.id.fn_bancomat);
            fnCreditCardLayout = findViewById(R.id.fn_credit_card);
            fnCreditoLayout = findViewById(R.id.fn_credito);
            fnFidelityLayout = findViewById(R.id.fn_fidelity);
            fnCpayLayout = findViewById(R.id.fn_cpay);

            contantiButton = findViewById(R.id.ButtonContanti);
            pagamentiButton = (Button) findViewById(R.id.ButtonPagamenti);
            // The header shows the payment button selected by the PayPref option.
            applyPaymentVisibility(DAL.getOptionValueI("PayPref"));

            View.OnLongClickListener headerLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    Intent intentEditor = new Intent(getBaseContext(), CassaEditorActivityEdit.class);
                    intentEditor.putExtra("MODE", 2);
                    intentEditor.putExtra("CLOSURE_ANIM", R.anim.keepup_fade_out);
                    startActivityForResult(intentEditor, REQUEST_HEADER_EDIT);
                    overridePendingTransition(R.anim.keepup_fade_in, R.anim.keepup_fade_out);
                    return true;
                }
            };
            subTotalButton.setOnLongClickListener(headerLongClick);
            debitButton.setOnLongClickListener(headerLongClick);
            creditCardButton.setOnLongClickListener(headerLongClick);
            creditoButton.setOnLongClickListener(headerLongClick);
            fnFidelityButtonLayout.setOnLongClickListener(headerLongClick);
            cpayButton.setOnLongClickListener(headerLongClick);

            // Builds the tools adapter now, before onResume or refreshListinoNew use it.
            initTools(0);

            // pluGrid must be assigned before refreshPluColumns and buildPageButtons, which both
            // use it.
            pluGrid = (GridView) findViewById(R.id.viewPlu);
            refreshPluColumns();
            buildPageButtons();

            // Binds the grid to the department whose id equals the current page, which
            // buildPageButtons has just set.
            departmentAdapter = new DepartmentAdapter(context, departments);

            for (int i = 0; i < departmentAdapter.deptGroups.size(); i++) {
                if (departmentAdapter.deptGroups.get(i).getId() == currentPage.ID_Pagina) {
                    plus = departmentAdapter.deptGroups.get(i).PluList;
                    pluAdapter = new PluAdapter(context, plus, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            clickArticolo((Plu) v.getTag());
                        }
                    });
                    pluGrid.setAdapter(pluAdapter);
                }
            }

            operatorPopupView = findViewById(R.id.popoperatore);

            operatorPopupView.setVisibility(View.INVISIBLE);

            refreshOperatorLabel();

            hideTipoDocLayout();

            // Listino values below 1 are replaced by DAL.getIDListiniDef() minus 1.
            if (selectedListino < 1) {
                selectedListino = DAL.getIDListiniDef() - 1;
            }

            orders = new ArrayList<Order>();
            // getExtras returns null when the intent has none; then containsKey throws and the
            // catch falls back to an empty old-order list.
            Bundle bundle = getIntent().getExtras();
            try {
                if (bundle.containsKey("ORDER_LIST_PARAM")) {
                    orderListOld = new ArrayList<Order>();
                    orders = new ArrayList<Order>(
                            (ArrayList<Order>) bundle.getSerializable("ORDER_LIST_PARAM"));
                    // orderListOld gets clones taken before any edit, while the live rows are
                    // flagged isInOldOrder so calcOrderListToSend diffs only those.
                    for (Order order : orders) {
                        orderListOld.add(order.Clone());
                        order.isInOldOrder = true;
                    }
                } else {
                    orderListOld = new ArrayList<Order>();
                }
            } catch (Exception exc) {
                orderListOld = new ArrayList<Order>();
            }
            try {
                if (getIntent().hasExtra("SOURCE_TABLE_ID"))
                    tableSourceId = bundle.getInt("SOURCE_TABLE_ID");
                else
                    tableSourceId = 0;
            } catch (Exception e) {
                tableSourceId = 0;
            }
            try {
                if (getIntent().hasExtra("CUSTOMER_TABLE_ID"))
                    customerId = bundle.getInt("CUSTOMER_TABLE_ID");
                else
                    customerId = -99;
            } catch (Exception e) {
                customerId = -99;
            }
            // Snapshot of the incoming customer, compared later to detect a customer change with
            // no row changes.
            initialCustomerId = customerId;
            try {
                if (getIntent().hasExtra("CUSTOMER_TABLE_NAME"))
                    customerName = bundle.getString("CUSTOMER_TABLE_NAME");
                else
                    customerName = "";
            } catch (Exception e) {
                customerName = "";
            }
            orderAdapter = new NewOrderAdapter(this,
                    R.layout.layout_new_order, orders, true);

            listViewOrders = (ListView) findViewById(R.id.listaRighe);

            listViewOrders.setAdapter(orderAdapter);

            // Tapping a row selects only that row and redraws the list.
            listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    resetElementoSelezionato();
                    selectedItemIndex = position;
                    orders.get(position).setSelected(true);
                    orderAdapter.notifyDataSetChanged();
                }
            });

            // Adds the footer once; later refreshes go through aggiustaFinalRowOrder.
            aggiungiFinalRowOrder();

            // Touches on the order list also feed OrderGestureListener, which handles double tap
            // for the line editor and records the tapped position.
            final GestureDetector gestureDetector = new GestureDetector(new OrderGestureListener());
            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            listViewOrders.setOnTouchListener(gestureListener);

            ((ViewGroup) findViewById(R.id.containerLayout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            ((Button) findViewById(R.id.buttonTastierinoX)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context dialogContext = CassaActivity.this;
                    CustomDialogs.createDialog2Bt(dialogContext,
                            dialogContext.getResources().getString(R.string.Attenzione),
                            CassaActivity.this.getResources().getString(R.string.stampa_preconti),
                            CassaActivity.this.getResources().getString(R.string.OK),
                            CassaActivity.this.getResources().getString(R.string.Annulla), new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View view, Dialog alertD) {
                                    // A null view makes payDirect book the total as cash with
                                    // nonFiscale 1.
                                    payDirect(null, false, null);
                                    alertD.dismiss();
                                }
                            }, new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View view, Dialog alertD) {
                                    alertD.dismiss();
                                }
                            });
                    // Returning false leaves the long press unconsumed, so the button's normal
                    // click also fires when it is released.
                    return false;
                }
            });

        } catch (Exception e) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // Stock updates pushed by TerminalClientManager refresh the PLU grid through
        // onStockUpdateRequested.
        TerminalClientManager.getInstance(this).setCallBackGiacenza(data -> onStockUpdateRequested(data));
        TextView totalHeader = findViewById(R.id.textLblImporto);
        totalHeader.setOnClickListener(t -> onTotalLabelClick(t));
    }

    /**
     * Interrupting ends the poller at its next sleep, so no listino switch is posted while the
     * screen is paused.
     */
    @Override
    public void onPause() {
        if (happyHourThread != null) {
            happyHourThread.interrupt();
        }
        super.onPause();
    }

    /**
     * Restarts the happy-hour poller on every resume. With an empty ticket it clears the old rows
     * and the operation label. It then binds a new adapter to orders, re-wires row taps, refreshes
     * totals and stamps the customer id on every row when above 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        startHappyHourThread();
        // A null ticket with an adapter still bound is detached first.
        if (orders == null && orderAdapter != null) {
            listViewOrders.setAdapter(null);
            orderAdapter = null;
        }
        // With no rows there is nothing to diff against, so the old copies are dropped.
        if (orders == null || orders.isEmpty()) {
            if (orderListOld != null) {
                orderListOld.clear();
                resetTextOperation();
            }
        }
        // Tools are only re-sorted when onCreate already built them.
        if (toolsAdapter != null) {
            initTools(1);
        }
        // A new adapter is bound on each resume, so rows changed by other screens through
        // getOrderList are shown.
        if (listViewOrders != null) {
            orderAdapter = new NewOrderAdapter(this, R.layout.layout_new_order, orders, true);
            listViewOrders = (ListView) findViewById(R.id.listaRighe);
            listViewOrders.setAdapter(orderAdapter);
            listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    resetElementoSelezionato();
                    selectedItemIndex = position;
                    orders.get(position).setSelected(true);
                    orderAdapter.notifyDataSetChanged();
                }
            });
            visualizzaOrder();
            // A positive customer id is written into every row so it travels with the order.
            if (orders != null && !orders.isEmpty() && orders.size() > 0 && customerId > 0) {
                for (Order order : orders) {
                    order.setCustomerID(customerId);
                }
            }
        }
        applyPaymentVisibility(DAL.getOptionValueI("PayPref"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CALL_ON_ROTATION", true);
    }

    public void openDematerializedViewUI(View v) {

        DematerializedTicketDialog ddt = new DematerializedTicketDialog(this, (dialog, i) -> onDematerializedChoice(v, dialog, i));
        ddt.show();
    }

    /**
     * Reads both happy-hour windows and the happy-hour listino from the options, turns the windows
     * into today's Calendar instants, and starts a new poller thread. The finally block starts the
     * thread even after the early returns, so it runs with whatever windows are set at that point;
     * with both still null it never switches listino.
     */
    public final void startHappyHourThread() {

        try {
            int hourFrom = DAL.getOptionValueI("HappyHourFrom_hour");
            int hourTo = DAL.getOptionValueI("HappyHourTo_hour");
            int minuteFrom = DAL.getOptionValueI("HappyHourFrom_minute");
            int minuteTo = DAL.getOptionValueI("HappyHourTo_minute");
            int hourFrom2 = DAL.getOptionValueI("HappyHourFrom2_hour");
            int hourTo2 = DAL.getOptionValueI("HappyHourTo2_hour");
            int minuteFrom2 = DAL.getOptionValueI("HappyHourFrom2_minute");
            int minuteTo2 = DAL.getOptionValueI("HappyHourTo2_minute");

            happyHourListino = DAL.getOptionValueI("HappyHourListino");
            Log.d("HappyHourRunnable", String.format("sh: %d - eh: %d - sm: %d - em: %d", hourFrom, hourTo, minuteFrom, minuteTo));
            // Returns only when both windows have at least one negative field; one complete window
            // is enough to continue.
            if (
                    (hourFrom < 0 || hourTo < 0 || minuteFrom < 0 || minuteTo < 0) &&
                            (hourFrom2 < 0 || hourTo2 < 0 || minuteFrom2 < 0 || minuteTo2 < 0)
            ) {
                return;
            }

            // A negative listino skips building the windows entirely.
            if (happyHourListino < 0) {
                return;
            }

            if (hourFrom >= 0 && hourTo >= 0 && minuteFrom >= 0 && minuteTo >= 0) {
                happyHourFrom = Calendar.getInstance();
                happyHourFrom.set(Calendar.HOUR_OF_DAY, hourFrom);
                happyHourFrom.set(Calendar.MINUTE, minuteFrom);
                happyHourFrom.set(Calendar.SECOND, 0);
                happyHourTo = Calendar.getInstance();
                happyHourTo.set(Calendar.HOUR_OF_DAY, hourTo);
                happyHourTo.set(Calendar.MINUTE, minuteTo);
                happyHourTo.set(Calendar.SECOND, 0);
                // A window whose end is earlier than its start crosses midnight. For 22:00 to
                // 02:00, at 01:00 From moves to yesterday 22:00, and at 15:00 To moves to tomorrow
                // 02:00. The instants are fixed until the next resume.
                if (hourTo * 60 + minuteTo < hourFrom * 60 + minuteFrom) {
                    if (Calendar.getInstance().before(happyHourTo)) happyHourFrom.add(Calendar.DATE, -1); else happyHourTo.add(Calendar.DATE, 1);
                }
            }

            if (hourFrom2 >= 0 && hourTo2 >= 0 && minuteFrom2 >= 0 && minuteTo2 >= 0) {
                happyHourFrom2 = Calendar.getInstance();
                happyHourFrom2.set(Calendar.HOUR_OF_DAY, hourFrom2);
                happyHourFrom2.set(Calendar.MINUTE, minuteFrom2);
                happyHourFrom2.set(Calendar.SECOND, 0);
                happyHourTo2 = Calendar.getInstance();
                happyHourTo2.set(Calendar.HOUR_OF_DAY, hourTo2);
                happyHourTo2.set(Calendar.MINUTE, minuteTo2);
                happyHourTo2.set(Calendar.SECOND, 0);
                // Same midnight handling for the second window.
                if (hourTo2 * 60 + minuteTo2 < hourFrom2 * 60 + minuteFrom2) {
                    if (Calendar.getInstance().before(happyHourTo2)) happyHourFrom2.add(Calendar.DATE, -1); else happyHourTo2.add(Calendar.DATE, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new thread is created on each call, after the old one was interrupted in onPause.
            happyHourThread = new Thread(happyHourRunnable);
            happyHourThread.start();
        }
    }

    /**
     * Convenience overload passing amount_cash 0.
     */
    public void payDirect(View view, boolean dematerialized, String email) {
        payDirect(view, dematerialized, email, 0);
    }

    /**
     * Returns the row's amount including the discounts that follow it. The row price gets
     * menu-component variants added or subtracted and extra-menu prices scaled by 0.01, is
     * multiplied by the quantity, and then the Price of every consecutive discount or surcharge
     * row after it is added. Example: price 8 × 2 = 16, next row -2, gives 14. The result is not
     * rounded.
     */
    public double prezzoArticoloConSconti(int pos) {

        Order art = orders.get(pos);
        double tot = art.Price;
        if (!art.listMenu.isEmpty()) {
            for (MenuSection menuSection : art.listMenu) {
                for (Plu pluOrdinato : menuSection.getListArts()) {
                    for (DepartmentChange variante : pluOrdinato.getListaVarianti()) {
                        if (variante.getNegative()) {
                            tot -= variante.getPriceNegative() > 0 ? variante.getPriceNegative() : variante.getPrezzoDaUsare();
                        } else {
                            tot += variante.getPrezzoDaUsare();
                        }
                    }
                    if (pluOrdinato.getPriceExtraMenu() > 0) {
                        tot = pluOrdinato.getPriceExtraMenu() * 0.01 + tot;
                    }
                }
            }
        }
        tot *= art.getMultiplier();
        for (int i = pos + 1; i < orders.size() && orders.get(i).getIsScontoMaggiorazione(); i++) {
            tot += orders.get(i).Price;
        }
        return tot;
    }

    /**
     * Filters the grid as the search text changes: an empty text restores the page strip and hides
     * the keyboard, non-empty text hides the page strip; filterPlu then rebuilds the grid either
     * way.
     */
    public final void applySearchText(Editable s) {
        String text = String.valueOf(s);
        if (text.equals("")) {
            ((ImageView) findViewById(R.id.cassa_cerca_imgside)).setImageResource(R.drawable.keepup_search);
            ((LinearLayout) findViewById(R.id.kp_home_pagineContainer)).setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        } else {
            ((ImageView) findViewById(R.id.cassa_cerca_imgside)).setImageResource(R.drawable.keepup_close_search);
            ((LinearLayout) findViewById(R.id.kp_home_pagineContainer)).setVisibility(View.GONE);
        }
        filterPlu(text);
    }

    /**
     * Opens the first page when any exists.
     */
    public final void selectFirstPage() {
        if (pages != null && pages.size() > 0) {
            clickPagina(pages.get(0));
        }
    }

    /**
     * After a listino change: refreshes tool prices, reopens the current page so the PLU grid
     * reloads, and rebuilds the floating buttons.
     */
    public void refreshListinoNew() {
        toolsAdapter.refreshListino();
        clickPagina(currentPage);
        SetFloatingBt();
    }

    /**
     * An id of 0 or less falls back to parkedId, and only ids of 0 or more are deleted: id 0 with
     * parkedId -1 deletes nothing, though the indicator is still refreshed.
     */
    public void removePark(long id) {
        if (!(id > 0)) {
            id = parkedId;
        }
        if (id >= 0) {
            DAL.deleteOrderParking(id);
        }

        refreshParkedIndicator();
    }

    /**
     * Drops the rows and detaches the adapter; customer, table and old rows are left as they are.
     */
    public void resetAllDataOrder() {
        operationLabel.setText("");
        orderAdapter = null;
        orders = new ArrayList<Order>();
        listViewOrders.setAdapter(null);
    }

    /**
     * Back to no customer (-99) with empty details and zero discount, and every row's customer id
     * is reset to 0.
     */
    public void resetCliente() {
        customerId = -99;
        customerAddress = "";
        customerName = "";
        customerPhone = "";
        customerDiscount = 0;
        if (orders.size() > 0) {
            for (Order o : orders) {
                o.setCustomerID(0);
            }
        }
    }

    /**
     * Clears the selected flag on all rows and the selected index.
     */
    public void resetElementoSelezionato() {
        for (Order t : orders) {
            t.setSelected(false);
        }
        selectedItemIndex = -1;
    }

    /**
     * Acts only when the search field has text; setText("") also fires the watcher, which runs
     * applySearchText with an empty string to restore the page strip.
     */
    public void resetSearchBar(View view) {
        if (!(searchField.getText().toString()).isEmpty()) {
            filterPlu("");
            searchField.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            searchField.clearFocus();
        }
    }

    public void resetTextOperation() {
        operationLabel.setText("");
    }

    /**
     * Restores parked bills into an empty ticket only. With several parked bills ClickHandler
     * shows a chooser. A single bill has its rows appended, its table id applied to each row and
     * to tableSourceId, and is then deleted from parking. The adapter is rebuilt by
     * visualizzaOrder.
     */
    public void resumeParkBills(View v) {
        List<ParkingOrder> articoli = DAL.getOrderFromParking();
        if ((orders == null) || (orders.size() == 0)) {
            if (articoli.size() > 0) {
                if (articoli.size() > 1) {
                    clickHandler.clickPark(orders, articoli, new ClickHandler.ClickHandlerResult() {
                        @Override
                        public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj, Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {

                        }
                    });
                } else {
                    for (int i = 0; i < articoli.get(0).getData().size(); i++) {
                        orders.add(articoli.get(0).getData().get(i));
                        if (articoli.get(0).getIdTable() > 0) {
                            orders.get(i).setTableId(articoli.get(0).getIdTable());
                            tableSourceId = articoli.get(0).getIdTable();
                        }
                    }
                    removePark(articoli.get(0).getId());
                    listViewOrders.setAdapter(null);
                    orderAdapter = null;
                    visualizzaOrder();
                }
            }
        }
    }

    /**
     * Resets the amount caption to the Totale string; with withSconto the total label and
     * totalPrice are emptied until visualizzaOrder writes them again.
     */
    public void ripristinaDisplayString(boolean withSconto) {
        TextView cassaTextImportoLbl = (TextView) findViewById(R.id.textLblImporto);
        String testoLbl = "" + getResources().getString(R.string.Totale);

        cassaTextImportoLbl.setText(testoLbl);
        if (withSconto) {
            totalLabel.setText("");
            totalPrice = "";
        }
    }

    /**
     * Reprints the last terminal transaction with the void permission required, using the same
     * terminal selection and callback pattern as the void operation and getLastTransaction as the
     * request.
     */
    public void ristampaLastTransactionPosConnector(View v) {
        if (MyContext.SELECTED_OPERATOR_ID.getVoidOperationEnabled()) {
            PaymentActivity.app2Payment = null;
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (PaymentActivity.app2Payment != null && PaymentActivity.app2Payment.isValid(CassaActivity.this)) {
                try {
                    PaymentActivity.app2Payment.setAlreadyProcessed(false);
                    PaymentActivity.app2Payment.setPaymentResult(new App2Pay.PaymentResult() {
                        @Override
                        public void onPaymentCompleted(boolean success, Object result) {
                            if (success) {
                                if (result instanceof CPayServiceRes.Payment) {
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    sendPosReceipt(((PaxResponse) result).getReceiptObj(true).getReceiptService());
                                }
                                if (result instanceof PoSP17Response) {
                                    sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                }
                                if (result instanceof NexiA2AResult.Reprint) {
                                    NexiA2AResult.Reprint reprint = (NexiA2AResult.Reprint) result;
                                    if (reprint.getPaymentTicket() != null) {
                                        sendPosReceipt(reprint.getPaymentTicket().getReceiptService());
                                    }
                                }
                            } else {
                                String message = "";
                                if (result instanceof CPayServiceRes.Payment) {
                                    message = ((CPayServiceRes.Payment) result).getResult();
                                    sendPosReceipt(((CPayServiceRes.Payment) result).getReceipt());
                                }
                                if (result instanceof PaxResponse) {
                                    message = ((PaxResponse) result).getErrorCode();
                                    if (((PaxResponse) result).getReceipt() != null) {
                                        sendPosReceipt(((PaxResponse) result).getReceiptObj(true).getReceiptService());
                                    }
                                }
                                if (result instanceof PoSP17Response) {
                                    message = ((PoSP17Response) result).getError();
                                    if (((PoSP17Response) result).getReceipt() != null) {
                                        sendPosReceipt(((PoSP17Response) result).getReceipt().getReceiptService());
                                    }
                                }
                                if (result instanceof NexiA2AResult.Reprint) {
                                    message = getString(((NexiA2AResult.Reprint) result).getResult().getResId());
                                }
                                String finalMessage = message;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomDialogs.createDialog1Bt(context, R.string.Attenzione,
                                                finalMessage, R.string.Annulla, new CustomDialogs.OnClickButtonPopup() {
                                                    @Override
                                                    public void onClickBtPopup(View view, Dialog alertD) {
                                                        alertD.dismiss();
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    });
                    PaymentActivity.app2Payment.getLastTransaction(CassaActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.operatorBlock), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Styles a page button as selected: hides its placeholder and makes the text bold grey.
     */
    public final void styleSelectedPageButton(Button button) {
        View container = (View) button.getParent();
        container.findViewById(R.id.flat_pag_segnaposto).setVisibility(View.GONE);
        button.setTextColor(Color.parseColor(getResources().getString(R.color.kp_33grey)));
        button.setTextAppearance(getApplicationContext(), R.style.androidTextBold);
    }

    /**
     * Opens ClickHandler's listino picker and reloads tools, page and floating buttons after a
     * choice.
     */
    public void scegliListinoNew(View v) {
        clickHandler.clickListino(new ClickHandler.ClickHandlerResult() {

            @Override
            public void onClickResult(boolean erroreObbligatorio, String msgErroreObbligatorio, String retObj,
                                      Order o, boolean agg_or_remove, View view, TerminalCustomer customer) {
                if (erroreObbligatorio == false) {
                    refreshListinoNew();
                }
            }
        });

    }

    /**
     * Clears newPluAdded, so the next keypad press keeps the operation label as input.
     */
    public void setCheckNewPluAdd() {
        newPluAdded = false;
    }

    public void setCounterBisTris(int bisTrisCounter) {
        this.bisTrisCounter = bisTrisCounter;
    }

    public void setCurrentSelectedItemIndex(int curIndexInt) {
        selectedItemIndex = curIndexInt;
    }

    public void setIsBisTris(int bisTris) {
        isBisTris = bisTris;
    }

    public void setListinoOld(int listinoSelected) {
        oldListino = listinoSelected;
    }

    public void setListinoSelected(int listinoSelected) {
        selectedListino = listinoSelected;
    }

    /**
     * Appends one row; the caller refreshes the adapter.
     */
    public void setOrderList(Order order) {
        orders.add(order);
    }

    public void setTableSourceId(int id) {
        tableSourceId = id;
    }

    public void setTotalPriceOrder(String priceTotalString) {
        totalPrice = priceTotalString;
    }

    /**
     * Non-cancelable progress dialog with maximum 100, dismissed by closeLoadBar.
     */
    public void startLoadBar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Cancels the ticket's quantities on the source table and does nothing without one. The list
     * copy shares the Order objects, so negating multipliers also changes the rows still in
     * orders; a row of 2 is sent as -2. The sync runs on a worker thread behind a progress dialog.
     */
    public void svuotaTavolo() {
        if (tableSourceId == 0) return;
        List<Order> listaOrder = new ArrayList<Order>(orders);
        int tableIdCopy = tableSourceId;

        for (Order currentOrder : listaOrder) {
            currentOrder.setMultiplier(currentOrder.getMultiplier() * -1);
        }

        Dialog progress = CustomDialogs.createProgressBar(this, getString(R.string.waitingLabel), false);
        // The table id is copied first because the ticket, including tableSourceId, is reset while
        // the thread still runs.
        new Thread(() -> syncTableAndClose(listaOrder, tableIdCopy, progress)).start();
    }

    /**
     * Runs a full data sync. When it finishes, dismiss opens the splash screen and finishes this
     * activity, and restart triggers the change-operator button. Both run on the UI thread, and in
     * every case the ticket is then cleared and the grid reloaded.
     */
    public void syncronizeAllData() {
        new SyncronizeData(this).syncronizeAllData(new SyncronizeData.OnSyncData() {
            @Override
            public void onProgressFinish(boolean dismiss, boolean restart) {
                if (dismiss) {
                    Intent splashIntent = new Intent(getBaseContext(), SplashScreenActivity.class);
                    startActivity(splashIntent);
                    finish();
                }
                if (restart) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) findViewById(R.id.buttonChangeOperator)).performClick();
                        }
                    });
                }
                runOnUiThread(() -> {
                    clearScontrino();
                    filterPlu(null);
                });
            }
        });
    }

    /**
     * Styles the button of the matching page, using the same page match rule, as selected and
     * returns its container view, or null when no button matches.
     */
    public final View highlightPageButton(Pagine paginaSelezionata) {

        for (int p = 0; p < pagesContainer.getChildCount(); p++) {
            View paginaView = pagesContainer.getChildAt(p);

            Button bt = (Button) paginaView.findViewById(R.id.flat_pag_button);

            if ((((Pagine) bt.getTag()).ID_Pagina == paginaSelezionata.ID_Pagina && paginaSelezionata.ID_Pagina != -1) || (((Pagine) bt.getTag()).ID_Pagina == paginaSelezionata.ID_Pagina && ((Pagine) bt.getTag()).fk_Sotto_Articolo == paginaSelezionata.fk_Sotto_Articolo && paginaSelezionata.ID_Pagina == -1)) {
                View segnaposto = paginaView.findViewById(R.id.flat_pag_segnaposto);
                segnaposto.setVisibility(View.GONE);
                bt.setTextColor(Color.parseColor(getResources().getString(R.color.kp_black)));
                bt.setTextAppearance(getApplicationContext(), R.style.androidTextBold);
                return paginaView;
            }
        }
        return null;
    }

    /**
     * Starts PaymentSyncThread, which reports through the callback; the Gson serialisation result
     * is not used.
     */
    public final void startDocumentSync(TerminalPayment pData, int printFlag, String email, SendPaymentCallback callback, List<Order> listaOrderToSend) {
        int[] ret = new int[1];
        new Gson().toJson(pData);
        // PaymentSyncThread reports through callback. ret is a one-slot holder handed to it.
        new PaymentSyncThread(CassaActivity.this, pData, printFlag, email, ret, listaOrderToSend, callback).start();
    }

    /**
     * Null receipts are ignored; a non-zero result from NETCommunication.syncCustomPayReceipt is
     * decoded and shown as a long toast.
     */
    public final void sendPosReceipt(Object receipt) {
        if (receipt != null) {
            int result = NETCommunication.syncCustomPayReceipt(receipt);
            if (result != 0) {
                String errorMsg = ErrorManager.decodeError(this, result);
                String fullMsg = String.format(getString(R.string.sync_error), getString(R.string.paymentPhase), result, errorMsg);
                Toast.makeText(this, fullMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Redraws the ticket: it creates an adapter when rows exist without one and refreshes the
     * footer. For a non-empty ticket it recomputes the total and writes it to the label, adding
     * "*" when a customer discount applies (45.00 becomes "45.00*"); payDirect strips that mark
     * when it parses the label.
     */
    public void visualizzaOrder() {

        if (orders != null && !orders.isEmpty() && orderAdapter == null) {
            orderAdapter = new NewOrderAdapter(CassaActivity.this,
                    R.layout.layout_new_order, orders, true);
            listViewOrders.setAdapter(orderAdapter);
        }
        aggiustaFinalRowOrder();

        if (orders != null && !orders.isEmpty()) {
            calculateTotal();
            if (customerDiscount > 0) {
                totalLabel.setText(totalPrice + "*");
            } else {
                totalLabel.setText(totalPrice);
            }
            finalRowPiecesView.setText(itemCount);
        }
    }

    /**
     * Rebuilds the PLU grid. A null or empty search reloads departments and shows the current
     * page's PLUs from departmentAdapter. Any other text searches all PLUs plus menu PLUs by that
     * text. A new adapter is bound in both cases.
     */
    public final void filterPlu(String search) {
        departments.clear();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.openDataBase();
        List<Plu> pluList = null;
        if (search == null || search.isEmpty()) {
            loadDepartments();
            for (int i = 0; i < departmentAdapter.deptGroups.size(); i++) {
                if (departmentAdapter.deptGroups.get(i).getId() == currentPage.ID_Pagina) {
                    pluList = departmentAdapter.deptGroups.get(i).PluList;
                    break;
                }
            }
        } else {
            pluList = dbHelper.getAllPlu(2, -1, search);
            pluList.addAll(dbHelper.getAllMenuPlu(2, search));
        }
        dbHelper.close();
        pluAdapter = new PluAdapter(context, pluList, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickArticolo((Plu) v.getTag());
            }
        });
        pluGrid.setAdapter(pluAdapter);
    }

    /**
     * Sets the grid columns from the CASSA_PLU_GRID_COLUMNS preference and the orientation; 3 is
     * kept only if the mapping throws.
     */
    public final void refreshPluColumns() {
        int preferenceColumns = DAL.getPreferenceValueI("CASSA_PLU_GRID_COLUMNS");
        int columns = 3;
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = mapColumnsLandscape(preferenceColumns);
            } else {
                columns = mapColumnsPortrait(preferenceColumns);
            }
        } catch (Exception ignored) {
        }
        pluGrid.setNumColumns(columns);
    }

    public final void applySlideTransition() {
        overridePendingTransition(R.anim.keepup_slide_in, R.anim.keepup_slide_out);
    }

    /**
     * Returns every page button to dark grey normal text before one is highlighted again.
     */
    public final void resetPageButtons() {
        for (int p = 0; p < pagesContainer.getChildCount(); p++) {
            View paginaView = pagesContainer.getChildAt(p);
            View segnaposto = paginaView.findViewById(R.id.flat_pag_segnaposto);
            segnaposto.setVisibility(View.GONE);
            Button bt = (Button) paginaView.findViewById(R.id.flat_pag_button);
            bt.setTextColor(Color.parseColor(getResources().getString(R.color.kp_dgrey)));
            bt.setTextAppearance(getApplicationContext(), R.style.androidTextNormal);
        }
    }

    /**
     * Books the whole ticket as one payment and closes it. It stops on stock shortfall or an empty
     * ticket, unlocks the source table, and fills a TerminalPayment. The amount field follows the
     * button id, and a null view books cash with nonFiscale 1. The payment is then either sent
     * through the QR sync or queued with NETCommunication, and a queueing result of 0 clears the
     * ticket.
     */
    public void payDirect(View view, boolean dematerialized, String email, int amount_cash) {
        int items_no_giacenza = getArticoliSottoGiacenza().length;

        if (items_no_giacenza > 0) {
            String risultato = "";
            for (String quantita : getArticoliSottoGiacenza())
                risultato = StringConcat.concat(risultato, quantita, "\n");

            CustomDialogs.createDialog1Bt(context,
                    getString(R.string.Attenzione), String.format(getString(R.string.giacenza_arts_error), risultato),
                    getString(R.string.OK)
                    , new CustomDialogs.OnClickButtonPopup() {
                        @Override
                        public void onClickBtPopup(View view, Dialog alertD) {
                            alertD.dismiss();
                        }
                    });
            return;
        }

        if (orders.size() == 0) {
            return;
        }

        if (tableSourceId != 0) {
            // An unlock failure is only toasted; payment continues.
            int errorLocka = NETCommunication.syncLockTable(tableSourceId, 0);
            if (errorLocka != 0) {
                String errorFormatted = ErrorManager.decodeError(context, errorLocka);
                String msg = String.format(getString(R.string.sync_error), getString(R.string.tableLockPhase), errorLocka, errorFormatted);
                Toast.makeText(CassaActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
        TerminalPayment pData = new TerminalPayment();
        // Id_Table is the source table or 0; isSF is always 7 and nonFiscale starts at 0.
        pData.Id_Table = tableSourceId == 0 ? 0 : tableSourceId;
        pData.isSF = 7;
        pData.nonFiscale = 0;

        if (dematerialized) {
            pData.dematerialized = 1;
            if (email == null)
                pData.dematerializedEmail = "";
            else
                pData.dematerializedEmail = email;

        } else {
            pData.dematerialized = 0;
            pData.dematerializedEmail = "";
        }

        // Only real customers, with an id above 0, are stored; no customer and id 0 both give 0.
        pData.Id_Customer = customerId > 0 ? customerId : 0;
        // The total is parsed from the label after removing the "*" discount mark and turning a
        // decimal comma into a dot: "12,50*" gives 12.5.
        double totalPriceDouble = Double.parseDouble(totalLabel.getText().toString().replace("*", "").replace(",", "."));

        // The button id chooses the single amount field: debit, credit card, credit or cpay; any
        // other id, such as the cash button, books cash.
        if (view != null) {
            if (view.getId() == R.id.button_debit) {
                pData.amount_debit = totalPriceDouble;
            } else if (view.getId() == R.id.button_credit_card) {
                pData.amount_creditcard = totalPriceDouble;
            } else if (view.getId() == R.id.button_credito) {
                pData.amount_credit = totalPriceDouble;
            } else if (view.getId() == R.id.button_cpay) {
                pData.amount_cpay = totalPriceDouble;
            } else {
                pData.amount_cash = totalPriceDouble;
            }
        } else {
            pData.amount_cash = totalPriceDouble;
            pData.nonFiscale = 1;
        }
        pData.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();

        // A dematerialized ticket without an email goes through doQRDema and the background sync
        // instead of the send queue.
        if (dematerialized && pData.dematerializedEmail.isEmpty())
            doQRDema(pData);
        else if (NETCommunication.addFreePaymentToSendList(pData, orders) == 0) {
            // The ticket is cleared only when queueing returns 0; any other result shows a toast
            // and leaves the ticket intact.
            clearScontrino();
        } else {
            Toast.makeText(this, "Errore", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object so the bound adapter stays
     * valid.
     */
    public void setOrderList(List<Order> listU) {
        orders.clear();

        for (Order current : listU) {
            orders.add(current);
        }
    }

    public void clickCommandi(View v) {
    }

    /**
     * Edge-trigger state for the happy-hour poller: IN_HH after switching to the happy-hour
     * listino, NOT_IN_HH after restoring listino 1.
     */
    public enum HappyHourState {
        NOT_IN_HH,
        IN_HH
    }

    /**
     * Turns touches on the order list into row actions: a double tap opens the line editor for
     * ordinary rows, and single tap and long press record the touched position as
     * selectedItemIndex.
     */
    public class OrderGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Passed to EditorTicketLineDialog so the list is redrawn after a line is edited.
         */
        public final void refreshListView() {
            listViewOrders.invalidateViews();
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            // pointToPosition returns -1 off any row, and the footer's position equals
            // orders.size(), so only positions below the size reach the editor.
            int pos = listViewOrders.pointToPosition((int) ev.getX(),
                    (int) ev.getY());
            if (pos >= 0 && orders != null && pos <= orders.size()) {
                selectedItemIndex = pos;

                if (orders != null && pos >= 0 && orders.size() > pos) {
                    if (orders.get(pos).getIsFollowCommand()) {
                        return true;
                    } else if (orders.get(pos).getIsScontoMaggiorazione()) {
                        return true;
                    } else {
                        // Follow markers and discount or surcharge rows are not editable; other
                        // rows open the editor on the shared list.
                        new EditorTicketLineDialog(context, orders, pos, () -> refreshListView()).show();
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            super.onLongPress(ev);
            int pos = listViewOrders.pointToPosition((int) ev.getX(),
                    (int) ev.getY());
            selectedItemIndex = pos;
            if (orders != null && pos >= 0 && orders.size() > pos
                    && !orders.get(pos).getIsScontoMaggiorazione()
                    && orders.get(pos).ChangesList.size() <= 0
                    && !orders.get(pos).isBis
                    && !orders.get(pos).isTris) {
                orders.get(pos).getIsFollowCommand();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns false so the touch is not consumed and the list still delivers its item
            // click.
            selectedItemIndex = listViewOrders.pointToPosition((int) e.getX(),
                    (int) e.getY());
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }

    /**
     * Orders departments by ascending id, returning 0 for equal ids; loadDepartments uses it
     * before appending the menu department.
     */
    public class IdSorter implements Comparator<Department> {
        @Override
        public int compare(Department f1, Department f2) {
            int compare = 0;
            if (f1.getId() < f2.getId())
                compare = -1;
            else if (f1.getId() > f2.getId())
                compare = 1;
            else {
                f1.getId();
                f2.getId();
            }

            return compare;
        }
    }

}

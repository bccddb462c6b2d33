/*
 * Table-map screen where pending orders (the static ordersToSend list) are assigned to a table,
 * where a whole table or selected orders move to another table, and where Delivera takeaway and
 * delivery orders are browsed by time slot. onCreate reads intent extras and options. It then
 * either assigns straight to SOURCE_TABLE_ID, or starts a sync-permission thread, builds the room
 * slider and the grid, and calls refreshTables. GetTableStatusAsyncTask waits on syncLock for that
 * thread, syncs desks, reloads the current room from the DAL, fetches statuses and swaps them into
 * TablesAdapter. Table clicks lead through TableClickListener to assignTable or showCoversDialog,
 * which end in finishWithReceipt or restartActivity.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.Order;
import com.custom.android.database.Room;
import com.custom.android.database.TableDesk;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.multikus.dao.StatoTavolo;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.ordermanager.Utility;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.utils.Converti;
import com.custom.android.utils.ErrorManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import unnamed.StringConcat;

public class TavoliActivity extends Activity {
    /**
     * Delivera filter types. getTavoliDelivera compares the numeric value, as a string, with a
     * table's shipping type, and -1 means no filter.
     */
    public static final int TYPE_TAKEAWAY = 0;
    public static final int TYPE_INLAV = 1;
    public static final int TYPE_DELIVERY = 2;
    /**
     * Grid adapter, replaced in each onCreate that builds the grid; refreshTables and setNewRoom
     * check it for null before swapping.
     */
    public static TablesAdapter tablesAdapter;
    /**
     * Tables of the selected room. The list is static and shared: loadTablesForRoom replaces the
     * reference, while GetTableStatusAsyncTask clears and refills it in place on a background
     * thread. The adapter draws its own copy made by swapItems.
     */
    public static List<TableDesk> tables;
    public static int tableCountHint;
    /**
     * Set back to FALSE by resetRunnable one second after finishWithReceipt or restartActivity.
     */
    public static Boolean resetFlag = false;
    /**
     * Pending orders to place. It is static so the listener classes read it directly. It starts
     * null and is set from ORDER_TO_SEND in onCreate, replaced by the splitSegue result in
     * assignTable, and replaced by an empty list in restartActivity.
     */
    public static List<Order> ordersToSend = null;
    /**
     * Set to this activity in onCreate; dialogs and error decoding use it as their context.
     */
    public Context context;
    public GridView gridView1;
    /**
     * Rooms from the DAL minus the Delivera pseudo-room, filled by refreshRoomSlider.
     * loadTablesForRoom and the async task use its size to decide whether to filter tables by
     * room.
     */
    public List<Room> rooms;
    /**
     * Table the orders come from, taken from SOURCE_TABLE_ID, or -1. In move mode, a click on this
     * same table shows a destination error. Outside move mode, a value other than -1 makes
     * onCreate assign directly.
     */
    public int sourceTableId;
    public RecyclerView slotsRecycler;
    /**
     * Customer id from CUSTOMER_TABLE_ID, -1 when absent. When positive, assignTable stamps it on
     * every order and then resets it to -1.
     */
    public int customerTableId;
    public String customerPhone;
    public String customerAddress;
    /**
     * Empty when absent. A non-empty value is passed by TableClickListener as the custom table
     * name, which skips the name prompt in assignTable.
     */
    public String customerName;

    /**
     * Slider entry currently highlighted. A click on the same entry only switches back to the
     * tables panel without reloading.
     */
    public View selectedRoomView;

    /***
     * Margine fisso di un elemento nel menu delle sale.
     */
    public int sliderMargin = 15;

    /**
     * Booleano che indica se la barra inferiore dei bottoni si è nascosta.
     */
    public boolean bottomBarHidden = false;

    /**
     * Variabile per il salvataggio dello stato di una chiamata di sincronizzazione.
     */
    public boolean syncPending = false;

    /**
     * Oggetto di lock per permettere all'activity di aspettare il completamento di una sincronizzazione.
     */
    public Object syncLock = new Object();

    /**
     * Booleano per indicare se la sincronizzazione è consentita.
     */
    public boolean syncPermitted = false;

    /**
     * Vera se l'intent è stato chiamato in modalità SPOSTA TAVOLO.
     */
    public boolean fullTableMode = false;

    /*
     * Vera se va spostato l'intero tavolo (valore di SEND_FULL_TABLE).
     */
    public boolean sendFullTable = false;

    /**
     * Handler per il reset ritardato del flag statico.
     */
    public Handler handler = new Handler();

    /***
     * Adapter della lista delle fasce orarie e degli ordini inseriti.
     */
    public DeliveraTimeSlotsAdapter slotsAdapter = null;

    /**
     * Opzione che richiede l'inserimento del nome del tavolo.
     */
    public boolean askTableName = false;

    /**
     * Abilita il pop up per inserire il numero di coperti.
     */
    public boolean requireCovers = false;

    /**
     * Data di base ricevuta dal server con i tavoli; reimpostata a null a ogni aggiornamento.
     */
    public Date baseDate = null;

    /**
     * Differenza in ms tra data di base e ora locale.
     */
    public long timeOffset = 0;

    /**
     * Ritardo in ms.
     */
    public final int refreshDelayMs = 1000;

    /**
     * Orari di inizio e fine turno per la modalita' Delivera.
     */
    public String deliveryStartA = "", deliveryEndA = "";
    /**
     * Second shift bounds. onCreate fills all four bounds from options or fallback strings, and
     * buildTimeSlots skips a shift whose start or end is empty.
     */
    public String deliveryStartB = "", deliveryEndB = "";

    /**
     * Slot length in minutes from the TimeSlotDelivera option, 15 when the option is 0; 30 gives
     * slots 10:00, 10:30 and so on.
     */
    public int timeSlotMinutes;

    /**
     * Variabili di controllo degli intent start for result..
     */
    public final int dateRequestCode = 13345;
    /**
     * onActivityResult handles this code: result 100 from the table popup makes the screen go back
     * through exitView.
     */
    public final int tableRequestCode = 35468;

    /**
     * Calendar selected for Delivera.
     */
    public Calendar selectedDate = null;

    /**
     * Runnable per il reset del flag statico.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Only clears the static flag; callers post it with a 1000 ms delay instead of running
            // it at once.
            resetFlag = Boolean.FALSE;
        }
    };

    /**
     * Returns a new ArrayList holding every input order in the original sequence. It walks the
     * list in runs that end with a follow-command order and appends the trailing run last. For
     * example, a, b (follow), c gives a, b, c.
     */
    public static List<Order> splitSegue(List<Order> lista) {
        List<Order> listaFinale = new ArrayList<>();
        List<Order> tempList = new ArrayList<>();

        for (int i = 0; i < lista.size(); i++) {
            tempList.add(lista.get(i));
            if (lista.get(i).getIsFollowCommand()) {
                listaFinale.addAll(tempList);
                tempList.clear();
            }
        }

        listaFinale.addAll(tempList);
        tempList.clear();

        return listaFinale;
    }

    /**
     * Margins apply only when the view's layout params support them; otherwise the call does
     * nothing. Slider items inflated into a LinearLayout get LinearLayout params, which do support
     * margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Refresha il contenuto dei tavoli, e spedisce necessariamente una richiesta al server per ottenere i dati
     * piu' recenti possibili.
     */
    public final void refreshTables() {
        // Clearing baseDate makes the next getView recompute timeOffset from the first table that
        // carries a server base date.
        baseDate = null;

        // An empty list, as right after onCreate creates it, is first filled from the DAL so the
        // grid shows local tables while the server request runs.
        if (tables.isEmpty()) {
            loadTablesForRoom();
            if (tablesAdapter != null) {
                tablesAdapter.swapItems(tables);
            }
        }
        // The task replaces the list contents with synced data and statuses, first waiting if the
        // sync-permission thread is still pending.
        new GetTableStatusAsyncTask(this).execute();
    }

    /***
     * Funzione per recuperare le sale dal DAL e inserirle come pulsanti sullo scroller orizzontale.
     */
    public final void refreshRoomSlider() {
        // Rooms are reloaded from the DAL on each call, and the slider is rebuilt from scratch.
        rooms = DAL.getAllRooms();

        // Rimuovo eventuale elemento Delivera in gestione Asporto
        for (Iterator<Room> iterator = rooms.iterator(); iterator.hasNext(); ) {
            Room room = iterator.next();
            // The Delivera pseudo-room has its own button, so it is kept out of the slider; only
            // the first match is removed.
            if (room.getId() == Costanti.DELIVERY_ROOM_ID) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                break;
            }
        }


        // Recupero il layout delle sale
        LinearLayout llRoom = findViewById(R.id.saleSlider);

        // The orange background marks move mode, matching the header colours set in onCreate.
        if (fullTableMode) {
            llRoom.setBackgroundColor(getResources().getColor(R.color.customOrange2));
        } else {
            llRoom.setBackgroundColor(Color.TRANSPARENT);
        }

        // Svuoto la lista di pulsanti corrente.
        llRoom.removeAllViews();

        LayoutInflater inflaterRoom = LayoutInflater.from(this);

        for (Room room : rooms) {

            View roomView;
            // Move mode uses a separate item layout; both layouts must contain
            // textSaleSlider_textbt, which is looked up below.
            if (fullTableMode) {
                roomView = inflaterRoom.inflate(R.layout.sale_slider_element_sposta, llRoom, false);
            } else {
                roomView = inflaterRoom.inflate(R.layout.sale_slider_element, llRoom, false);
            }


            roomView.setBackgroundColor(Color.TRANSPARENT);
            setMargins(roomView, sliderMargin, 0, sliderMargin, 0);
            // recupero il button sala
            final Button bSala = roomView.findViewById(R.id.textSaleSlider_textbt);
            bSala.setTextColor(getResources().getColor(R.color.kp_33grey));

            // costruisco l'etichetta da visualizzare sul pulsante della sala corrente
            String text = room.getDescription();
            bSala.setText(text);
            // With a selected room, only the button whose room id matches turns white. With none,
            // the first room built while selectedRoomView is still null is highlighted. A view
            // left from an earlier call keeps every button grey.
            if (MyContext.SELECTED_ROOM_ID != null) {
                if (MyContext.SELECTED_ROOM_ID.getId() == room.getId()) {
                    // assegno il nuovo pulsante della sala selezionata
                    selectedRoomView = roomView;
                    // evidenzio il pulsante
                    bSala.setTextColor(getResources().getColor(R.color.kp_white));

                } else {
                    bSala.setTextColor(getResources().getColor(R.color.kp_33grey));
                }
            } else {
                if (selectedRoomView != null) {
                    bSala.setTextColor(getResources().getColor(R.color.kp_33grey));
                } else {
                    // assegno il nuovo pulsante della sala selezionata
                    selectedRoomView = roomView;
                    // evidenzio il pulsante
                    bSala.setTextColor(getResources().getColor(R.color.kp_white));
                }
            }

            // Assegno il room elements all'oggetto
            bSala.setTag(room);
            // view is the room button itself. After the first click, selectedRoomView holds that
            // button instead of the inflated item, and findViewById on either one finds the label.
            bSala.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on a different room recolours the buttons, hides the Delivera list
                    // and reloads tables via cambiaSala. A click on the current room only switches
                    // the visible panel back.
                    if (view != selectedRoomView) {
                        // aggiorno i colori dei pulsanti e mostro la vista dei tavoli
                        TextView tsl = view.findViewById(R.id.textSaleSlider_textbt);
                        ((Button) findViewById(R.id.buttonDeliveraTables)).setTextColor(getResources().getColor(R.color.kp_33grey));
                        findViewById(R.id.tablesDeliveraView).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.tablesMainView)).setVisibility(View.VISIBLE);

                        if (selectedRoomView != null) {
                            TextView lastSpinnerBt = selectedRoomView.findViewById(R.id.textSaleSlider_textbt);
                            lastSpinnerBt.setTextColor(getResources().getColor(R.color.kp_33grey));
                        }

                        tsl.setTextColor(Color.WHITE);
                        selectedRoomView = view;
                        ((Button) findViewById(R.id.tavoli_btn_al_termine)).setBackground(getResources().getDrawable(R.drawable.action_button_white));
                        ((Button) findViewById(R.id.tavoli_btn_al_termine)).setTextColor(getResources().getColor(R.color.customBlue));
                        // cambiaSala reads the Room from the button's tag, so the setTag above
                        // must stay on bSala.
                        cambiaSala(view);
                    } else {
                        // aggiorno i colori dei pulsanti e mostro la vista dei tavoli
                        ((Button) findViewById(R.id.buttonDeliveraTables)).setTextColor(getResources().getColor(R.color.kp_33grey));
                        findViewById(R.id.tablesDeliveraView).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.tablesMainView)).setVisibility(View.VISIBLE);
                    }
                }
            });
            bSala.setBackgroundColor(Color.TRANSPARENT);
            llRoom.addView(roomView);
        }

        // With no rooms nothing gets selected, and loadTablesForRoom then loads every table
        // without a room filter.
        if (rooms.isEmpty()) return;
        if (MyContext.SELECTED_ROOM_ID == null) {
            // Defaults the selection to the first room so table loading has a room id.
            MyContext.SELECTED_ROOM_ID = rooms.get(0);
        }
    }

    public final void setDeliveraTypeActive(int type) {
        // All three filter labels are deactivated first, so at most one is active after the call.
        int viewId = R.id.textVDelivera_inLav;
        ((TextView) findViewById(R.id.textVDelivera_inLav)).setActivated(false);
        ((TextView) findViewById(R.id.textVDelivera_del)).setActivated(false);
        ((TextView) findViewById(R.id.textVDelivera_asp)).setActivated(false);

        // Any non-negative type activates a label; a value other than the three constants falls
        // back to the in-progress label.
        switch (type) {
            case TYPE_DELIVERY:
                viewId = R.id.textVDelivera_del;
                break;
            case TYPE_INLAV:
                viewId = R.id.textVDelivera_inLav;
                break;
            case TYPE_TAKEAWAY:
                viewId = R.id.textVDelivera_asp;
                break;
        }
        // -1, the no-filter value, leaves every label inactive; for example, type 2 activates only
        // the delivery label.
        if (type > -1) {
            ((TextView) findViewById(viewId)).setActivated(true);
        }
    }

    /***
     * Funzione di supporto il cui scopo è segnalare tramite booleano se Delivera è presente come sala in questo ristorante.
     * @return vero se Delivera risulta presente.
     */
    public final boolean hasDeliveryRoom() {
        // Reads the full DAL list instead of rooms, because refreshRoomSlider removes the Delivera
        // room from that field.
        List<Room> userRooms = DAL.getAllRooms();
        for (com.custom.android.database.Room r : userRooms) {
            if (r.getId() == Costanti.DELIVERY_ROOM_ID) {
                return true;
            }
        }
        return false;
    }

    /***
     * Resetta gli status dei tavoli precedentemente caricati.
     */
    public final void resetTableStatuses() {
        // Marks every loaded table free (status 0). The async task calls it on its background
        // thread before the sync, on the shared list.
        if (tables != null) {
            for (TableDesk td : tables) {
                td.setStatus(0);
            }
        }
    }

    /***
     * Finisce l'activity applicando una animazione inversa di uscita.
     */
    public final void exitWithAnimation() {
        // overridePendingTransition must follow finish to apply the reverse exit animation.
        finish();
        overridePendingTransition(R.anim.keepup_slide_in_reverse, R.anim.keepup_slide_out_reverse);
    }

    /***
     * Funzione secondaria di supporto. Il suo scopo e' quello di rendere di nuovo visibile il tab inferiore con i comandi.
     */
    public final void restoreBottomBar() {
        // Without a selected room the bar stays as it is; otherwise it reappears only if it was
        // marked hidden.
        if (MyContext.SELECTED_ROOM_ID == null) return;

        if (bottomBarHidden) {
            bottomBarHidden = false;

            ((LinearLayout) findViewById(R.id.btn_layout_bottom)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the Delivera panel, wires the date and filter labels, and builds the slot list with an
     * empty order map; applyDeliveryDate fills it later. Each call replaces the listeners and the
     * adapter.
     */
    public final void initDeliveraView() {
        findViewById(R.id.tablesDeliveraView).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.tablesMainView)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.textVDelivera_goNow)).setOnClickListener(view -> {
            // Go now selects today and clears the type filter.
            Date now = Calendar.getInstance().getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            applyDeliveryDate(calendar, -1);
        });

        ((TextView) findViewById(R.id.textVDelivera_goDate)).setOnClickListener(view -> {
            // The date picker opens with back disabled while orders are pending; its result
            // returns through onActivityResult under dateRequestCode.
            Intent intent = new Intent(TavoliActivity.this, CustomDatePicker.class);
            Bundle bundle = new Bundle();
            if (ordersToSend != null && ordersToSend.size() > 0) {
                bundle.putString("back_value", "false");
            } else {
                bundle.putString("back_value", "true");
            }
            bundle.putString("labeltitle_value", "Seleziona data");
            intent.putExtras(bundle);
            startActivityForResult(intent, dateRequestCode);
        });

        ((TextView) findViewById(R.id.textVDelivera_inLav)).setOnClickListener(view -> {
            // Each filter label toggles: a click on the active label clears the filter (-1),
            // otherwise it selects its type. Passing null keeps the current selectedDate.
            if (((TextView) findViewById(R.id.textVDelivera_inLav)).isActivated()) {
                applyDeliveryDate(null, -1);
            } else {
                applyDeliveryDate(null, TYPE_INLAV);
            }
        });
        ((TextView) findViewById(R.id.textVDelivera_del)).setOnClickListener(view -> {
            if (((TextView) findViewById(R.id.textVDelivera_del)).isActivated()) {
                applyDeliveryDate(null, -1);
            } else {
                applyDeliveryDate(null, TYPE_DELIVERY);
            }
        });
        ((TextView) findViewById(R.id.textVDelivera_asp)).setOnClickListener(view -> {
            if (((TextView) findViewById(R.id.textVDelivera_asp)).isActivated()) {
                applyDeliveryDate(null, -1);
            } else {
                applyDeliveryDate(null, TYPE_TAKEAWAY);
            }
        });

        // Viene passato un onclick per gli elementi della lista, che da l'accesso al tavolo di interesse
        View.OnClickListener tableClick = new View.OnClickListener() {
            // With pending orders, a slot click opens PopupMenuTable to place them as a takeaway
            // at that slot time. Without pending orders, the tapped Delivera table is opened after
            // a status refresh.
            @Override
            public void onClick(View view) {
                // controllo se ci sono ordini da inviare
                if (!ordersToSend.isEmpty()) {
                    // The slot row tag is a map whose fasciaOraria entry holds the slot start; the
                    // time stays empty when the tag is null.
                    HashMap<?, ?> dataHashMap = (HashMap<?, ?>) view.getTag();
                    String timeToStart = "";
                    if (dataHashMap != null) {
                        timeToStart = (String) dataHashMap.get("fasciaOraria");
                    }

                    // Disabling the row for 750 ms keeps a double tap from opening the popup
                    // twice.
                    view.setEnabled(false);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 750);

                    // apro il popup
                    Intent intent = new Intent(getBaseContext(), PopupMenuTable.class);
                    Bundle bundle = new Bundle();
                    // Calendar months are 0-based, so index 2 becomes 03, and day and month are
                    // zero-padded for the yyyy-MM-dd HH:mm string. selectedDate is set by
                    // applyDeliveryDate, which the refresh after showTakeawayView triggers.
                    int year = selectedDate.get(Calendar.YEAR);
                    String month = String.format("%02d", selectedDate.get(Calendar.MONTH) + 1);
                    String day = String.format("%02d", selectedDate.get(Calendar.DATE));

                    year = selectedDate.get(Calendar.YEAR);
                    month = String.format("%02d", selectedDate.get(Calendar.MONTH) + 1);
                    day = String.format("%02d", selectedDate.get(Calendar.DATE));

                    bundle.putString("dataAsporto", year + "-" + month + "-" + day + " " + timeToStart);
                    bundle.putString("timeToStart", timeToStart);
                    // The pending list travels serialized in the bundle, so the popup works on its
                    // own copy.
                    bundle.putSerializable("orderListAsporto", (Serializable) ordersToSend);
                    bundle.putString("CUSTOMER_TABLE_ADDRESS", customerAddress);
                    bundle.putString("CUSTOMER_TABLE_TEL_FISSO", customerPhone);
                    bundle.putString("CUSTOMER_TABLE_NAME", customerName);
                    bundle.putInt("CUSTOMER_TABLE_ID", customerTableId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // recupero il tavolo cliccato
                    TableDesk clickedTd = (TableDesk) view.getTag();
                    GetTableStatusAsyncTask myAsyncTask = null;

                    // Re-enabled by onDone 750 ms after the status refresh finishes.
                    view.setEnabled(false);
                    myAsyncTask = new GetTableStatusAsyncTask(TavoliActivity.this);
                    final TableDesk tappedTd = clickedTd;
                    // The checks below run from onPostExecute once the status refresh has
                    // finished, so they read the statuses just fetched.
                    myAsyncTask.onDone = new Runnable() {
                    @Override
                    public void run() {
                        // The tag can be an older instance. The freshly loaded table with the same
                        // id and a Delivera order replaces it; otherwise the tapped instance is
                        // used.
                        TableDesk clickedTd = tappedTd;
                        for (TableDesk td : tables) {
                            if (td.getId() == clickedTd.getId() && td.getDeliveraOrder() != null) {
                                clickedTd = td;
                                break;
                            }
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                            }
                        }, 750);

                        // Status 2 is the busy state, shown with tableStatusBusy, and it blocks
                        // opening.
                        if (clickedTd.getStatus() == 2) {
                            Toast.makeText(TavoliActivity.this, TavoliActivity.this.getString(R.string.tableStatusBusy), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // controllo se l'ordine non è completato
                        if (clickedTd.getDeliveraOrder().getStatus() != DeliveraOrderRI.StatusType.COMPLETATO.getValue()) {
                            // cerco di bloccare il tavolo a cui voglio inserire l'ordine
                            int ret = NETCommunication.syncLockTable((int) clickedTd.getId(), 1);

                            // in caso di errore mostro un messaggio
                            if (ret != 0) {
                                // Only orders not yet COMPLETATO are locked before opening. A
                                // non-zero lock result is decoded into text for the toast, and the
                                // popup is not opened.
                                String rit = ErrorManager.decodeError(context, ret);
                                String messString = String.format(TavoliActivity.this.getString(R.string.sync_error), TavoliActivity.this.getString(R.string.tableLockPhase), ret, rit);

                                // stampo il messaggio
                                Toast.makeText(TavoliActivity.this, messString, Toast.LENGTH_LONG).show();

                                return;
                            }
                        }

                        // apro il popup
                        Intent intent = new Intent(getBaseContext(), PopupMenuTable.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tavolo", clickedTd);
                        intent.putExtras(bundle);
                        // Unlike the grid path, no timeOffset or customer extras are passed here.
                        startActivityForResult(intent, tableRequestCode);
                    }
                    };
                    // onPostExecute calls onDone on the UI thread, before its own error check,
                    // whatever the result.
                    myAsyncTask.execute();
                }
            }
        };

        try {
            // The list is empty here, so the first map is empty and only slot rows appear until
            // applyDeliveryDate supplies orders.
            LinkedList<TableDesk> ordiniDelivera = new LinkedList<>();

            // The adapter receives the static ordersToSend list itself.
            slotsAdapter = new DeliveraTimeSlotsAdapter(this.getApplicationContext(), buildTimeSlots(), buildTimeSlotMap(ordiniDelivera), tableClick, ordersToSend);
            slotsRecycler = findViewById(R.id.listViewTablesDelivera);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            slotsRecycler.setLayoutManager(layoutManager);
            slotsRecycler.addItemDecoration(new DividerItemDecoration(slotsRecycler.getContext(), DividerItemDecoration.VERTICAL));
            slotsRecycler.setAdapter(slotsAdapter);
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).clearData();
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).addData(buildTimeSlots(), buildTimeSlotMap(ordiniDelivera));
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Groups Delivera tables under the slot their order start falls in. A table matches when its
     * start is at or after the slot start, before the slot start plus timeSlotMinutes, and its
     * status is at least CONFERMATO. With 15-minute slots, an order at 12:07 lands under 12:00.
     * Slots with no orders get no key, and a null or empty input gives an empty map.
     */
    public final HashMap<String, LinkedList<TableDesk>> buildTimeSlotMap(LinkedList<TableDesk> ordiniDelivera) {
        HashMap<String, LinkedList<TableDesk>> timeSlotMap = new HashMap<>();
        List<String> timeSlots = buildTimeSlots();


        if (ordiniDelivera != null && ordiniDelivera.size() > 0) {
            for (String timeSlot : timeSlots) {
                LinkedList<TableDesk> ordersInCurrentHour = new LinkedList<>();

                for (TableDesk td : ordiniDelivera) {
                    SimpleDateFormat formatterDBDateFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat formatterDateSD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Calendar calendarDataSelezionata;
                    calendarDataSelezionata = new GregorianCalendar();

                    try {
                        // Only the first 19 characters, yyyy-MM-ddTHH:mm:ss, are parsed, dropping
                        // any suffix. The slot start is rebuilt on the order's own date, so the
                        // match compares times of day.
                        String orderDatetime = td.getDeliveraOrder().getOrder_time_range_start_datetime().substring(0, 19);
                        Date dateDBTimeStart = formatterDBDateFull.parse(orderDatetime);
                        calendarDataSelezionata.setTime(dateDBTimeStart);

                        // Month and day are not zero-padded here; SimpleDateFormat still parses
                        // them because a separator follows each field.
                        Date dateTimeStart = formatterDateSD.parse(
                                (calendarDataSelezionata.get(Calendar.YEAR) + "-" + (calendarDataSelezionata.get(Calendar.MONTH) + 1) + "-" + calendarDataSelezionata.get(Calendar.DAY_OF_MONTH)) + "T" + timeSlot + ":00");
                        // timeSlotMinutes * 60000 is int arithmetic; 15 minutes gives 900000 ms.
                        Date dateTimeEnd = new Date(dateTimeStart.getTime() + (timeSlotMinutes * 60000));
                        if ((dateDBTimeStart.after(dateTimeStart) || dateDBTimeStart.equals(dateTimeStart)) && dateDBTimeStart.before(dateTimeEnd) && td.getDeliveraOrder().getStatus() >= DeliveraOrderRI.StatusType.CONFERMATO.getValue()) {

                            ordersInCurrentHour.add(td);
                        }
                    } catch (Exception e) {
                        // An order whose time is missing or unparsable is skipped for this slot
                        // instead of aborting the whole map.
                        e.getMessage();
                    }

                }

                if (ordersInCurrentHour.size() > 0) {
                    //mappo chiave=>ts valore=>lista
                    timeSlotMap.put(timeSlot, ordersInCurrentHour);


                }
            }

        }
        return timeSlotMap;
    }

    /**
     * Costruisce gli slot temporali per Delivera in base agli orari di apertura e chiusura dei turni.
     */
    public final List<String> buildTimeSlots() {
        // Each shift is stepped from its start, included, to its end, excluded, in timeSlotMinutes
        // steps. For example, 10:00 to 11:00 with 15 gives 10:00, 10:15, 10:30 and 10:45. Both
        // shifts are then merged, deduplicated through a HashSet and sorted as strings, which
        // orders HH:mm correctly.
        List<String> timeSlots = new ArrayList<>();
        // A parse failure anywhere returns only the slots gathered so far, unsorted.
        try {
            Date today = new Date();
            SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = formatterDate.format(today);

            SimpleDateFormat formatterFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Slots are built on today's date, so only the time part of each option matters.
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.ITALY);

            if (deliveryStartA != null && !deliveryStartA.equals("")) {
                if (deliveryEndA != null && !deliveryEndA.equals("")) {
                    Date dateStartA = new Date();
                    Date dateStopA = new Date();

                    // A start of exactly 00:00 is parsed as is; any other value is converted by
                    // Converti.dbDateToDate and reduced to HH:mm.
                    if (deliveryStartA.equals("00:00")) {
                        dateStartA = formatterFull.parse(todayDate + " " + deliveryStartA);
                    } else {
                        dateStartA = formatterFull.parse(todayDate + " " + formatterTime.format(Converti.dbDateToDate(deliveryStartA)));
                    }
                    // An end of 00:00 makes shift A stop at 12:00.
                    if (deliveryEndA.equals("00:00")) {
                        dateStopA = formatterFull.parse(todayDate + " " + "12:00");
                    } else {
                        dateStopA = formatterFull.parse(todayDate + " " + formatterTime.format(Converti.dbDateToDate(deliveryEndA)));
                    }

                    long slotTime = dateStartA.getTime();
                    while (slotTime < dateStopA.getTime()) {
                        timeSlots.add(formatterTime.format(new Date(slotTime)));
                        slotTime += Integer.parseInt(String.valueOf(timeSlotMinutes * 60000));
                    }
                }

            }

            if (deliveryStartB != null && !deliveryStartB.equals("")) {
                if (deliveryEndB != null && !deliveryEndB.equals("")) {
                    Date dateStartB = new Date();
                    Date dateStopB = new Date();

                    if (deliveryStartB.equals("00:00")) {
                        dateStartB = formatterFull.parse(todayDate + " " + "12:00" + deliveryStartB);
                    } else {
                        dateStartB = formatterFull.parse(todayDate + " " + formatterTime.format(Converti.dbDateToDate(deliveryStartB)));
                    }
                    if (deliveryEndB.equals("00:00")) {
                        // 24:00 rolls over to the next midnight under the default lenient parsing,
                        // so shift B runs to the end of the day.
                        dateStopB = formatterFull.parse(todayDate + " " + "24:00");
                    } else {
                        dateStopB = formatterFull.parse(todayDate + " " + formatterTime.format(Converti.dbDateToDate(deliveryEndB)));
                    }

                    long slotTime = dateStartB.getTime();
                    while (slotTime < dateStopB.getTime()) {
                        timeSlots.add(formatterTime.format(new Date(slotTime)));
                        slotTime += Integer.parseInt(String.valueOf(timeSlotMinutes * 60000));
                    }
                }
            }

            if (!timeSlots.isEmpty()) {
                HashSet<String> set = new HashSet<>(timeSlots);
                timeSlots.clear();
                timeSlots.addAll(set);
                Collections.sort(timeSlots);
            }

        } catch (Exception e) {
        }

        return timeSlots;
    }

    public final void initTableStates() {
        // Fills the shared status list only while it is empty, so repeated onCreate calls add
        // nothing. The legend dialog shows at most five of these states.
        if (MyContext.ListaStatoTavoli.isEmpty()) {
            MyContext.ListaStatoTavoli.add(new StatoTavolo(1, getString(R.string.round1Label), Costanti.STATO_TAVOLO_1));
            MyContext.ListaStatoTavoli.add(new StatoTavolo(2, getString(R.string.round2Label), Costanti.STATO_TAVOLO_2));
            MyContext.ListaStatoTavoli.add(new StatoTavolo(3, getString(R.string.round3Label), Costanti.STATO_TAVOLO_3));
            MyContext.ListaStatoTavoli.add(new StatoTavolo(4, getString(R.string.round4Label), Costanti.STATO_TAVOLO_4));
            MyContext.ListaStatoTavoli.add(new StatoTavolo(5, getString(R.string.round5Label), Costanti.STATO_TAVOLO_5));
        }
    }

    /**
     * Funzione di assegnamento tavolo.
     *
     * @param tableId         id del tavolo selezionato.
     * @param customTableName nome personalizzato del tavolo, null se non utilizzato.
     * @param pax             eventuale valore di pax da inviare, -1 se assente.
     * @param verifyDialogs   se vero mostra i dialog di verifica (coperti e nome tavolo).
     * @param tableView       View del tavolo cliccato.
     * @param goToAdd         se vero chiude l'activity svuotando lo scontrino, altrimenti la riavvia.
     */
    public final void assignTable(final int tableId, final String customTableName, final int pax, final boolean verifyDialogs, final View tableView, final boolean goToAdd) {
        // The dialogs below call back into this method, so each re-entry starts here; with no
        // pending orders nothing happens.
        if (ordersToSend.isEmpty()) {
            return;
        }

        // verifyDialogs false, as onCreate passes for SOURCE_TABLE_ID, skips both the covers
        // prompt and the name prompt.
        if (verifyDialogs) {
            // Covers are required either by the global ObbligoCoperto option or by the selected
            // room's own flag.
            boolean roomRequiresCovers = MyContext.SELECTED_ROOM_ID != null && roomRequiresCovers((int) MyContext.SELECTED_ROOM_ID.getId());

            //Chiedi il numero dei coperti solo se l'opzione è stata abilitata
            if (requireCovers || roomRequiresCovers) {
                //Se il numero dei coperti non è valido mostra il popup per l'inserimento dei coperti
                if (pax <= 0) {
                    // recupero il tavolo cliccato
                    TableDesk clickedTd = (TableDesk) tableView.getTag();
                    // The popup edits the PAX of the table held in the view tag, and its count
                    // starts from that table's PAX.
                    final Dialog dialogCoperti = new Dialog(context);
                    dialogCoperti.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogCoperti.setContentView(R.layout.popup_num_coperti);
                    final TextView textViewNumCoperti = dialogCoperti.findViewById(R.id.textView_lblNumCoperti);
                    textViewNumCoperti.setText("" + clickedTd.getPAX());
                    Button buttonAssegna = dialogCoperti.findViewById(R.id.buttonMoreCoperti);
                    buttonAssegna.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Plus adds one cover to the tagged table.
                            int val = clickedTd.getPAX();
                            val++;
                            clickedTd.setPax(val);
                            textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                        }
                    });
                    buttonAssegna = dialogCoperti.findViewById(R.id.buttonLessCoperti);
                    buttonAssegna.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int val = clickedTd.getPAX();
                            // Minus stops at 0, so PAX never goes negative here.
                            if (val > 0) {
                                val--;
                                clickedTd.setPax(val);
                                textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                            }
                        }
                    });
                    buttonAssegna = dialogCoperti.findViewById(R.id.buttonAssegna);
                    buttonAssegna.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Assign closes the popup only when at least one cover is set;
                            // otherwise the popup stays open.
                            if (clickedTd.getPAX() > 0) {
                                dialogCoperti.dismiss();
                            }
                        }
                    });
                    textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                    dialogCoperti.show();
                    // Any dismissal with PAX above 0, including back, calls assignTable again with
                    // that PAX. The new call passes the pax check and continues to the name
                    // prompt.
                    dialogCoperti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (clickedTd.getPAX() > 0) {
                                assignTable(tableId, customTableName, clickedTd.getPAX(), verifyDialogs, tableView, goToAdd);
                            }
                        }
                    });
                    // Nothing is assigned until the popup is dismissed.
                    return;
                }
            }

            // A custom name is asked only when ChiediNomeTavolo is on and no name was given.
            // TableClickListener passes a non-empty customerName, which skips this prompt.
            if (askTableName && customTableName == null) {
                CustomDialogs.createDialog2BtInput(context,
                        R.string.nome_tavolo_apertura_title,
                        R.string.Assegna,
                        R.string.back,
                        "",
                        new CustomDialogs.OnClickButtonInputPopup() {
                            @Override
                            public void onClickBtInputPopup(View view, Dialog dialog, EditText input) {
                                // Se il campo e' stato compilato riprovo l'assegnamento con il nome inserito.
                                if (!input.getText().toString().equals("")) {
                                    // Re-enters with the typed name and the same pax, so covers
                                    // are not asked again.
                                    assignTable(tableId, input.getText().toString(), pax, verifyDialogs, tableView, goToAdd);
                                }
                            }
                        },
                        new CustomDialogs.OnClickButtonInputPopup() {
                            @Override
                            public void onClickBtInputPopup(View view, Dialog dialog, EditText input) {
                                dialog.dismiss();
                            }
                        });
                return;
            }
        }

        // Assegnamento al tavolo di tutti gli ordini inviati.
        for (Order o : ordersToSend) {
            // Every pending order gets the table id; the name and covers are overwritten only when
            // given (name not null, pax not -1).
            o.setTableId(tableId);

            if (customTableName != null) {
                o.setNomeTavolo(customTableName);
            }
            if (pax != -1) {
                o.setCopertiObl(pax);
            }
        }

        // The static field now points to the new list that splitSegue builds, before the customer
        // id loop and the send.
        ordersToSend = splitSegue(ordersToSend);

        // Assegnamento del customerId agli ordini
        if(customerTableId > 0) {
            for (Order o : ordersToSend) {
                o.setCustomerID(customerTableId);
            }
        }

        // Inserimento nella lista di invio e reset dei dati cliente
        NETCommunication.addOrdersToOrderToSendList(ordersToSend);
        // Customer data is cleared after queuing, so a later assignment in this activity does not
        // reuse it.
        customerTableId = -1;
        customerAddress = "";
        customerName = "";
        customerPhone = "";

        // Chiudo svuotando lo scontrino oppure riavvio l'activity
        if (goToAdd) {
            // goToAdd true, used by table clicks, closes the screen and clears the receipt. False,
            // used by the direct SOURCE_TABLE_ID path, restarts this screen with an empty pending
            // list.
            finishWithReceipt();
        } else {
            restartActivity();
        }
    }

    /***
     * Funzione di supporto per determinare se una sala richiede obbligatoriamente i coperti.
     *
     * @param roomId id della sala richiesta.
     * @return vero se la sala richiede l'inserimento dei coperti.
     */
    public final boolean roomRequiresCovers(int roomId) {
        // Looks the room up in the full DAL list; an unknown id or a null list means no
        // requirement. getView calls this for every cell, each time reading all rooms from the
        // DAL.
        List<Room> userRooms = DAL.getAllRooms();
        if (userRooms != null) {
            for (Room room : userRooms) {
                if ((int) room.getId() == roomId) {
                    return room.getObbligoCopertoSala();
                }
            }
        }

        return false;
    }

    public final void applyDeliveryDate(Calendar calendar, int type) {
        // A null calendar keeps the previous selectedDate; only when none exists yet does it
        // default to now.
        if (calendar == null && selectedDate == null) {
            Date now = new Date();
            calendar = Calendar.getInstance();
            calendar.setTime(now);
        }

        if (calendar != null) {
            selectedDate = calendar;
        }

        // Updates the filter labels to match the type used for the query below.
        setDeliveraTypeActive(type);

        // The range covers 00:00 to 23:59 of the selected day, as strings for getTavoliDelivera.
        String dateFrom = selectedDate.get(Calendar.YEAR) + "-" + String.format("%02d", selectedDate.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", selectedDate.get(Calendar.DATE)) + " " + "00:00";
        // The header below indexes a Sunday-first array with DAY_OF_WEEK - 1, because Calendar
        // counts Sunday as 1 and Saturday as 7, and shows the day as dd.MM.yyyy.
        String dateTo = selectedDate.get(Calendar.YEAR) + "-" + String.format("%02d", selectedDate.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", selectedDate.get(Calendar.DATE)) + " " + "23:59";

        ((TextView) findViewById(R.id.textViewDateDelivera)).setText(
                getResources().getString(
                        new int[]{
                                R.string.domenica,
                                R.string.lunedi,
                                R.string.martedi,
                                R.string.mercoledi,
                                R.string.giovedi,
                                R.string.venerdi,
                                R.string.sabato
                        }[selectedDate.get(Calendar.DAY_OF_WEEK) - 1]
                ) + ", " + String.format("%02d",
                        selectedDate.get(Calendar.DATE)) + "." + String.format("%02d", selectedDate.get(Calendar.MONTH) + 1) + "." + selectedDate.get(Calendar.YEAR));

        // Filters the tables already loaded, with no server request here, so the data is as fresh
        // as the last refreshTables.
        LinkedList<TableDesk> ordiniDelivera = getTavoliDelivera(dateFrom, dateTo, type);

        try {
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).clearData();
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).addData(buildTimeSlots(), buildTimeSlotMap(ordiniDelivera));
            ((DeliveraTimeSlotsAdapter) slotsRecycler.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /***
     * Funzione di richiamo dell'activity tavoli.
     */
    public final void restartActivity() {
        // Clears the source table and the pending orders before relaunching. The new intent
        // carries no extras, so the next onCreate neither assigns directly nor sees old orders.
        sourceTableId = -1;
        ordersToSend = new ArrayList<>();
        Intent intent = new Intent(getBaseContext(), TavoliActivity.class);
        // resetFlag is cleared one second later, after this instance has finished.
        handler.postDelayed(resetRunnable, 1000);
        finish();
        startActivity(intent);
    }

    /***
     * Funzione di load dei tavoli di una sala.
     */
    public final void loadTablesForRoom() {
        // Three cases, the same as in the async task: no rooms loads every table; no selection
        // selects the first room; otherwise the selected room's tables load. This replaces the
        // tables reference, while the task refills the list in place.
        if (rooms.size() == 0) {
            tables = DAL.getAllTables();
        } else if (MyContext.SELECTED_ROOM_ID == null) {
            MyContext.SELECTED_ROOM_ID = rooms.get(0);
            tables = DAL.getAllTables((int) MyContext.SELECTED_ROOM_ID.getId());
        } else {
            tables = DAL.getAllTables((int) MyContext.SELECTED_ROOM_ID.getId());
        }
    }

    /***
     * Funzione di attivazione della modalita' Delivera.
     */
    public final void showTakeawayView() {
        // Selects a synthetic Delivera room and saves the previous selection in
        // SELECTED_ROOM_ID_PRE, so the Delivera button can restore it.
        com.custom.android.database.Room deliveraRoom = new com.custom.android.database.Room();
        deliveraRoom.setDescription(getApplicationContext().getResources().getString(R.string.delivera_shipping_asp));
        deliveraRoom.setId(Costanti.DELIVERY_ROOM_ID);

        MyContext.SELECTED_ROOM_ID_PRE = MyContext.SELECTED_ROOM_ID;
        MyContext.SELECTED_ROOM_ID = deliveraRoom;

        findViewById(R.id.tablesDeliveraView).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.tablesMainView)).setVisibility(View.GONE);

        // The refresh click that follows runs the status task, whose onPostExecute sees the
        // Delivera room and calls applyDeliveryDate to fill the slots.
        initDeliveraView();

        ((Button) findViewById(R.id.buttonRefresh)).performClick();
    }

    /**
     * Mostra il popup dei coperti precompilato con il numero di coperti indicato.
     */
    public final void showCoversDialog(final int tableId, final String customTableName, final int pax, final boolean verifyDialogs, final View tableView, final boolean goToAdd) {
        // Same popup as in assignTable, but fixed to the given pax, used when covers were counted
        // from cover items: three items open it showing 3. When covers are not required or
        // verifyDialogs is false, nothing happens and the orders are not assigned.
        if (!ordersToSend.isEmpty() && verifyDialogs) {
            boolean roomRequiresCovers = MyContext.SELECTED_ROOM_ID != null && roomRequiresCovers((int) MyContext.SELECTED_ROOM_ID.getId());

            if (requireCovers || roomRequiresCovers) {
                // recupero il tavolo cliccato
                TableDesk clickedTd = (TableDesk) tableView.getTag();
                final Dialog dialogCoperti = new Dialog(context);
                dialogCoperti.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCoperti.setContentView(R.layout.popup_num_coperti);
                final TextView textViewNumCoperti = dialogCoperti.findViewById(R.id.textView_lblNumCoperti);
                textViewNumCoperti.setText("" + clickedTd.getPAX());
                Button buttonMore = dialogCoperti.findViewById(R.id.buttonMoreCoperti);
                Button buttonLess = dialogCoperti.findViewById(R.id.buttonLessCoperti);

                // il numero di coperti e' quello indicato e non si puo' modificare
                buttonMore.setEnabled(false);
                buttonLess.setEnabled(false);
                // Overwrites the table's PAX with the counted value before it is displayed.
                clickedTd.setPax(pax);
                textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));

                // These listeners stay attached, but the buttons were disabled above, so they
                // receive no clicks.
                buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int val = clickedTd.getPAX() + 1;
                        clickedTd.setPax(val);
                        textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                    }
                });
                buttonLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int val = clickedTd.getPAX();
                        if (val > 0) {
                            val--;
                            clickedTd.setPax(val);
                            textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                        }
                    }
                });
                ((Button) dialogCoperti.findViewById(R.id.buttonAssegna)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickedTd.getPAX() > 0) {
                            dialogCoperti.dismiss();
                        }
                    }
                });
                textViewNumCoperti.setText(String.valueOf(clickedTd.getPAX()));
                dialogCoperti.show();
                // Re-enters assignTable with the counted pax, which passes the pax check there; a
                // table name may still be asked.
                dialogCoperti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (clickedTd.getPAX() > 0) {
                            assignTable(tableId, customTableName, clickedTd.getPAX(), verifyDialogs, tableView, goToAdd);
                        }
                    }
                });
            }
        }
    }

    /***
     * Svuota lo scontrino corrente e chiude l'activity.
     */
    public final void finishWithReceipt() {
        // Clears the receipt of the CassaActivity instance, schedules the resetFlag clear and
        // finishes; used after move confirmations and completed assignments.
        CassaActivity.getInstance().clearScontrino();
        handler.postDelayed(resetRunnable, 1000);
        finish();
    }

    public void cambiaSala(View v) {
        // Expects a view whose tag is a Room, as the slider buttons set, then reloads tables for
        // that room.
        MyContext.SELECTED_ROOM_ID = (Room) v.getTag();
        setNewRoom();
    }

    public void exitView(View v) {
        // The view is ignored; onActivityResult passes null.
        goBack();
    }

    /***
     * Restituisce i tavoli Delivera compresi nell'intervallo di date indicato, filtrati per tipo (-1 per tutti).
     */
    public LinkedList<TableDesk> getTavoliDelivera(String from, String to, int type) {
        // The lower bound needs a result of 0 or more from Utility.compareTwoDateInString, and the
        // upper bound needs exactly -1.
        LinkedList<TableDesk> deliveraTables = new LinkedList<TableDesk>();

        for (TableDesk td : tables) {
            // A table qualifies when it is in the Delivera room, has a start within the range, and
            // matches the type. Takeaway also accepts a null shipping type. In progress needs an
            // order not yet COMPLETATO, whatever the shipping type. Delivery needs shipping type
            // 2. Any negative type accepts all.
            if (td.getRoomId() == Costanti.DELIVERY_ROOM_ID && td.getDeliveraFrom() != null &&
                    (Utility.compareTwoDateInString(td.getDeliveraFrom(), from) >= 0 &&
                            Utility.compareTwoDateInString(td.getDeliveraFrom(), to) == -1) &&
                    (type <= -1 || ((type == TYPE_TAKEAWAY) ?
                            td.getDeliveraShippingType() == null || td.getDeliveraShippingType().equals(String.valueOf(type)) :
                            (type == TYPE_INLAV ?
                                    (td.getDeliveraOrder() != null && td.getDeliveraOrder().getStatus() != DeliveraOrderRI.StatusType.COMPLETATO.getValue()) :
                                    td.getDeliveraShippingType().equals(String.valueOf(type)))))) {
                deliveraTables.add(td);
            }
        }

        return deliveraTables;
    }

    /***
     * Funzione di supporto a onBackPressed.
     */
    public void goBack() {
        // controllo se la sala è in modalità sposta tavolo altrimenti vuol dire che è in modalità inserimento ordine
        if (fullTableMode) {
            // In move mode, back relaunches the screen through its own intent with an empty
            // ORDER_TO_SEND. SOURCE_TABLE_ID and SEND_FULL_TABLE stay in that intent, so the
            // screen reopens in move mode.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getBaseContext(), TavoliActivity.class);
            bundle.putSerializable("ORDER_TO_SEND", new ArrayList<Order>());
            intent.putExtras(bundle);
            getIntent().putExtras(bundle);
            finish();
            startActivity(getIntent());
        } else if (ordersToSend.size() == 0) {
            // With nothing pending, the receipt is cleared on exit; with pending orders, the
            // screen closes with the reverse animation and the receipt is kept.
            finishWithReceipt();
        } else {
            exitWithAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The date picker returns its Calendar under the Calendar extra, and the type
                // filter is reset to -1.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("Calendar")) {
                    Calendar calendar = (Calendar) data.getExtras().get("Calendar");
                    applyDeliveryDate(calendar, -1);
                }
            }
        } else if (requestCode == tableRequestCode) {
            // Result code 100 from the table popup makes this screen go back through goBack.
            if (resultCode == 100) {
                exitView(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b;

        super.onCreate(savedInstanceState);

        // Locks the requested orientation to the current one, so the screen does not rotate while
        // open.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.multikus_tavoli);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.context = this;

        // Each extra is read in its own try, so a missing or wrongly typed value falls back to its
        // default without affecting the others.
        b = getIntent().getExtras();
        try {
            if (getIntent().hasExtra("SOURCE_TABLE_ID")) {
                sourceTableId = b.getInt("SOURCE_TABLE_ID");
            } else {
                sourceTableId = -1;
            }
        } catch (Exception e1) {
            sourceTableId = -1;
        }

        try {
            if (getIntent().hasExtra("CUSTOMER_TABLE_ID")) {
                customerTableId = b.getInt("CUSTOMER_TABLE_ID");
            } else {
                customerTableId = -1;
            }

        } catch (Exception e1) {
            customerTableId = -1;
        }

        try {
            if (getIntent().hasExtra("CUSTOMER_TABLE_TEL_FISSO")) {
                customerPhone = b.getString("CUSTOMER_TABLE_TEL_FISSO");
            } else {
                customerPhone = "";
            }

        } catch (Exception e1) {
            customerPhone = "";
        }

        try {
            if (getIntent().hasExtra("CUSTOMER_TABLE_ADDRESS")) {
                customerAddress = b.getString("CUSTOMER_TABLE_ADDRESS");
            } else {
                customerAddress = "";
            }

        } catch (Exception e1) {
            customerAddress = "";
        }

        try {
            if (getIntent().hasExtra("CUSTOMER_TABLE_NAME")) {
                customerName = b.getString("CUSTOMER_TABLE_NAME");
            } else {
                customerName = "";
            }

        } catch (Exception e1) {
            customerName = "";
        }

        try {
            // The presence of SEND_FULL_TABLE alone turns on move mode; its value then chooses
            // between moving the whole table and moving only the passed orders.
            if (getIntent().hasExtra("SEND_FULL_TABLE")) {
                fullTableMode = true;
                sendFullTable = b.getBoolean("SEND_FULL_TABLE");
            }
        } catch (Exception e1) {
            // nel caso in cui non viene passato nessun parametro
        }

        // Empty options fall back to fixed strings, which buildTimeSlots later passes through
        // Converti.dbDateToDate.
        deliveryStartA = !DAL.getOptionValueS("Delivera_startServiceA").equals("") ? DAL.getOptionValueS("Delivera_startServiceA") : "2024-33-18 10:00";
        deliveryStartB = !DAL.getOptionValueS("Delivera_startServiceB").equals("") ? DAL.getOptionValueS("Delivera_startServiceB") : "2024-33-18 15:00";
        deliveryEndA = !DAL.getOptionValueS("Delivera_endServiceA").equals("") ? DAL.getOptionValueS("Delivera_endServiceA") : "2024-33-18 15:00";
        deliveryEndB = !DAL.getOptionValueS("Delivera_endServiceB").equals("") ? DAL.getOptionValueS("Delivera_endServiceB") : "2024-33-18 23:00";
        // 0 (option unset) becomes 15 minutes, which also keeps the buildTimeSlots loops
        // advancing.
        timeSlotMinutes = !(DAL.getOptionValueI("TimeSlotDelivera") == 0) ? DAL.getOptionValueI("TimeSlotDelivera") : 15;

        // recupero la lista degli ordini da inviare
        try {
            // Without ORDER_TO_SEND the static list keeps its value from an earlier instance or
            // from restartActivity.
            if (this.getIntent().hasExtra("ORDER_TO_SEND")) {
                ordersToSend = (List<Order>) b.getSerializable("ORDER_TO_SEND");
            }
        } catch (Exception e1) {
        }

        // Move mode paints the header and refresh button orange and hides container_bt.
        if (fullTableMode) {
            findViewById(R.id.headerTables).setBackgroundColor(getResources().getColor(R.color.customOrange2));
            findViewById(R.id.buttonRefresh).setBackgroundColor(getResources().getColor(R.color.customOrange2));

            findViewById(R.id.container_bt).setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), R.string.move_table_message, Toast.LENGTH_LONG).show();
        }

        // azzero la data di base
        baseDate = null;

        // se e' indicato un tavolo di partenza assegno subito gli ordini
        if (sourceTableId != -1 && !fullTableMode) {
            // A source table outside move mode is assigned at once without dialogs, and goToAdd
            // false restarts this screen. The grid is not built in this branch.
            assignTable(sourceTableId, null, -1, false, null, false);
        } else {
            // avvio un thread per richiedere il permesso di sincronizzazione
            Thread requestSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        syncPending = true;

                        // A result of 1 grants sync; syncPermitted then enables the table split on
                        // long press.
                        int resCode = NETCommunication.syncPermission(100);

                        if (resCode == 1) {
                            syncPermitted = true;
                        } else {
                            syncPermitted = false;
                        }

                        // Cleared before notifying under syncLock, so a waiting task re-checks its
                        // loop and proceeds; the catch does the same, so a failure also releases
                        // the task.
                        syncPending = false;

                        // risveglio Eventuali thread in attesa della variabile di lock
                        synchronized (syncLock) {
                            syncLock.notify();
                        }
                    } catch (Exception e) {
                        syncPending = false;
                        // risveglio Eventuali thread in attesa della variabile di lock
                        synchronized (syncLock) {
                            syncLock.notify();
                        }
                    }
                }
            });

            // The permission request runs while the UI is being built; GetTableStatusAsyncTask
            // blocks on syncLock while it is pending.
            requestSyncThread.start();

            // refresh delle sale e aggiornamento slider
            refreshRoomSlider();


            // Reopening with the Delivera pseudo-room still selected goes straight to the Delivera
            // view.
            if (MyContext.SELECTED_ROOM_ID != null) {
                if (MyContext.SELECTED_ROOM_ID.getId() == Costanti.DELIVERY_ROOM_ID) {
                    showTakeawayView();
                    // imposto i colori dei pulsanti
                    ((Button) findViewById(R.id.textSaleSlider_textbt)).setTextColor(getResources().getColor(R.color.kp_33grey));
                    ((Button) findViewById(R.id.buttonDeliveraTables)).setTextColor(getResources().getColor(R.color.white));
                }

            }

            initTableStates();

            // The column count comes from a resource integer, so it can differ by screen
            // configuration.
            int itemCount = getResources().getInteger(R.integer.index_list_value);

            gridView1 = findViewById(R.id.gridView1);
            gridView1.setNumColumns(itemCount);

            // tables starts as an empty list held by the adapter, and refreshTables then fills it
            // from the DAL before the server sync.
            tables = new LinkedList<TableDesk>();
            tablesAdapter = new TablesAdapter(this.getApplicationContext(), tables, 0);
            gridView1.setAdapter(tablesAdapter);

            ((HorizontalScrollView) findViewById(R.id.saleSlider_scrollView)).setBackgroundColor(getResources().getColor(R.color.customBlue));
            if (fullTableMode) {
                findViewById(R.id.saleSlider_scrollView).setBackgroundColor(getResources().getColor(R.color.customOrange2));
            }

            restoreBottomBar();

            // controllo se è stata abilitata l'opzione per chiedere il nome del tavolo
            askTableName = DAL.getOptionValueB("ChiediNomeTavolo");

            // controllo se è stata abilitata l'opzione per chiedere il numero di coperti
            requireCovers = DAL.getOptionValueB("ObbligoCoperto");

            ((Button) findViewById(R.id.textBtLegenda)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // creo una finestra di dialogo
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(TavoliActivity.this);
                    View mView = getLayoutInflater().inflate(R.layout.dialog_legenda_tavolo, null);

                    mBuilder.setView(mView);

                    // recupero ogni singolo bottone per stamparci nome e colore
                    int i = 0;
                    // Only the first five states get a button. i advances only when a button was
                    // filled, so the states map in order to btnLegenda1 through btnLegenda5.
                    for (StatoTavolo st : MyContext.ListaStatoTavoli) {
                        Button b = null;
                        if (i == 0) b = (Button) mView.findViewById(R.id.btnLegenda1);
                        if (i == 1) b = (Button) mView.findViewById(R.id.btnLegenda2);
                        if (i == 2) b = (Button) mView.findViewById(R.id.btnLegenda3);
                        if (i == 3) b = (Button) mView.findViewById(R.id.btnLegenda4);
                        if (i == 4) b = (Button) mView.findViewById(R.id.btnLegenda5);
                        if (b != null) {
                            // setto
                            b.setVisibility(View.VISIBLE);
                            b.setText(getApplicationContext().getResources().getString(R.string.stato_tavoli_des) + " " + st.getID_StatoTavoli());
                            // A missing or blank state colour falls back to #DC143C.
                            String colore = st.getColore() != null && !st.getColore().trim().equals("") ? st.getColore() : "#DC143C";
                            // mutate below gives each button its own drawable, so colouring one
                            // button does not tint the others that share the resource.
                            b.setBackgroundResource(R.drawable.tags_rounded_legend);

                            // recupero lo sfondo del bottone
                            GradientDrawable shape = (GradientDrawable) b.getBackground().mutate();

                            // imposto il colore dello stato
                            shape.setColor(Color.parseColor(colore));

                            i++;

                            b.setTag(st);
                            b.setClickable(false);
                        }
                    }

                    mBuilder.show();
                }
            });



            ((Button) findViewById(R.id.buttonDeliveraTables)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshRoomSlider();
                    // Toggles between the Delivera list and the room grid. Returning restores the
                    // room saved by showTakeawayView and refreshes the tables.
                    if (findViewById(R.id.tablesDeliveraView).getVisibility() == View.GONE) {
                        showTakeawayView();
                        refreshRoomSlider();
                        ((Button) findViewById(R.id.textSaleSlider_textbt)).setTextColor(getResources().getColor(R.color.kp_33grey));
                        ((Button) findViewById(R.id.buttonDeliveraTables)).setTextColor(getResources().getColor(R.color.white));
                    } else {
                        ((Button) findViewById(R.id.buttonDeliveraTables)).setTextColor(getResources().getColor(R.color.kp_33grey));
                        ((Button) findViewById(R.id.textSaleSlider_textbt)).setTextColor(getResources().getColor(R.color.kp_white));
                        findViewById(R.id.tablesDeliveraView).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.tablesMainView)).setVisibility(View.VISIBLE);

                        findViewById(R.id.saleSlider_placeholderDelivera).setVisibility(View.GONE);
                        // SELECTED_ROOM_ID_PRE holds the room selected before entering Delivera.
                        MyContext.SELECTED_ROOM_ID = MyContext.SELECTED_ROOM_ID_PRE;
                        refreshRoomSlider();
                        refreshTables();
                    }
                }
            });

            // In move mode the Delivera button is shown but disabled, so the Delivera view cannot
            // be opened while moving.
            if (hasDeliveryRoom()) {
                findViewById(R.id.buttonDeliveraTables).setVisibility(View.VISIBLE);
                if (fullTableMode) {
                    findViewById(R.id.buttonDeliveraTables).setBackgroundColor(getResources().getColor(R.color.customOrange2));
                    findViewById(R.id.buttonDeliveraTables).setEnabled(false);
                }
            } else {
                findViewById(R.id.buttonDeliveraTables).setVisibility(View.GONE);
                findViewById(R.id.deliveraButtonSeparator).setVisibility(View.GONE);
            }

            ((Button) findViewById(R.id.buttonRefresh)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the full server refresh; setNewRoom and showTakeawayView trigger it
                    // through performClick.
                    refreshTables();
                }
            });

            // aggiorno i tavoli
            refreshTables();

        }

    }

    public void setNewRoom() {
        // Loads the new room's local tables into the grid at once; the refresh click then syncs
        // them with the server.
        loadTablesForRoom();
        if (tablesAdapter != null) {
            tablesAdapter.swapItems(tables);
        }

        // premo sul pulsante per consentire il refresh dei tavoli
        ((Button) findViewById(R.id.buttonRefresh)).performClick();
    }

    private int indexOfTable(TableDesk td) {
        // Matches by id rather than by instance, because a refresh refills tables with new
        // objects. Returns -1 when the table is no longer listed.
        for (int i = 0; i < tables.size(); i++) {
            if (tables.get(i).getId() == td.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the full refresh. It shows a modal progress dialog, waits for the sync-permission
     * thread, syncs desks from the server, reloads the current room's tables into the shared list
     * and fetches their statuses. A result of 0 means success.
     */
    public class GetTableStatusAsyncTask extends AsyncTask<Void, Void, Integer> {
        public ProgressDialog progressDialog;
        public Context context;
        /**
         * Optional callback run on the UI thread in onPostExecute, before the result is handled;
         * the Delivera table click sets it.
         */
        private Runnable onDone;

        public GetTableStatusAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        public Integer doInBackground(Void... param) {
            // Resetto la visualizzazione dei tavoli presenti a schermo.
            resetTableStatuses();

            // Waits only while the permission request from onCreate is pending, so table data is
            // not fetched before it ends. An interruption aborts the task with a RuntimeException.
            if (syncPending) {
                // aspetto che la thread di sincronizzazione termini per recuperare i dati dei tavoli.
                synchronized (syncLock) {
                    try {
                        while (syncPending) syncLock.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // refresh della tavola dal server.
            int retSync = NETCommunication.syncTableDeskData();

            // The shared list is cleared in place and refilled whatever retSync is, using the same
            // three cases as loadTablesForRoom.
            tables.clear();

            // In caso in cui la lista di sale fosse vuota allora s'istanza la visualizzazione dei tavoli
            // senza considerare le sale a cui appartengono.
            if (rooms.size() == 0) {
                tables.addAll(DAL.getAllTables());
            } else if (MyContext.SELECTED_ROOM_ID == null) {
                MyContext.SELECTED_ROOM_ID = rooms.get(0);
                tables.addAll(DAL.getAllTables((int) MyContext.SELECTED_ROOM_ID.getId()));
            } else {
                tables.addAll(DAL.getAllTables((int) MyContext.SELECTED_ROOM_ID.getId()));
            }

            // Se si e' riusciti ad aggiornare con successo i dati tavoli allora recupero gli stati di occupazione.
            if (retSync == 0) {
                // Statuses are requested only after a sync that returned 0, and their code becomes
                // the result.
                retSync = NETCommunication.getTableDeskStatus(tables);
            }

            return retSync;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // onDone runs before the result check, whatever the result.
            if (onDone != null) {
                onDone.run();
            }

            // On failure, every loaded table is reset to free with amount 0, and the grid is not
            // swapped, so it keeps its previous contents. The toast shows the code and its decoded
            // text.
            if (result != 0) {
                // Resetto tutto ciò che posso aver scritto in precedenza.
                for (TableDesk td : tables) {
                    td.setStatus(0);
                    td.setAmount(0);
                }

                String messString = String.format(getString(R.string.get_table_status_error), result, ErrorManager.decodeError(context, result));

                // stampo il messaggio
                Toast.makeText(TavoliActivity.this, messString, Toast.LENGTH_LONG).show();
            } else {
                // refresh dell'intera lista di tavoli sullo schermo.
                tablesAdapter.swapItems(tables);
            }

            // SELECTED_ROOM_ID may be null when there are no rooms. Room 999 rebuilds the Delivera slots instead of
            // showing the room total.
            if (MyContext.SELECTED_ROOM_ID != null && (int) MyContext.SELECTED_ROOM_ID.getId() == Costanti.DELIVERY_ROOM_ID) {
                applyDeliveryDate(null, -1);
            } else if (MyContext.SELECTED_ROOM_ID != null) {
                // totale sala
                tablesAdapter.showTotaleSala((int) MyContext.SELECTED_ROOM_ID.getId());
                // aggiorno la vista
                tablesAdapter.notifyDataSetChanged();
            }

            Log.d("GetTableStatusAsyncTask", "StopTask");
        }

        @Override
        public void onPreExecute() {
            Log.d("GetTableStatusAsyncTask", "StartTask");
            super.onPreExecute();

            // Built from the context passed in, which is the activity, since a dialog needs one.
            // It is not cancelable, so input is blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.context.getText(R.string.waitingLabel));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Asks the server to split the table at the given index of tables, and a result of 0 triggers
     * a full refresh. The caller computes the index with indexOfTable and filters out -1.
     */
    public class TableSplitTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        public Integer doInBackground(Integer... param) {
            int tableIndex = param[0];
            TableDesk td = tables.get(tableIndex);

            // splitto il tavolo
            return NETCommunication.syncTableDeskDataSplit((int) td.getId());
        }

        @Override
        public void onPostExecute(Integer result) {
            if (result == 0) {
                refreshTables();
            }

            Log.d("TaskTablesSplit", "StopTask");
        }

        @Override
        public void onPreExecute() {
            Log.d("TaskTablesSplit", "StartTask");
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Adattatore della griglia dei tavoli.
     */
    public class TablesAdapter extends BaseAdapter {
        /**
         * Outer activity, which TableClickListener and the move listeners reach through
         * adapter.activity.
         */
        public final TavoliActivity activity;
        public Context context;
        /**
         * swapItems replaces this with a copy each time, so later changes to tables reach the grid
         * only through another swap.
         */
        public List<TableDesk> _tavoli;
        public int viewMode;

        public TablesAdapter(Context context, List<TableDesk> tavoli, int viewMode) {
            this.context = context;
            this._tavoli = tavoli;
            this.viewMode = viewMode;
            this.activity = TavoliActivity.this;
        }

        @Override
        public int getCount() {
            return _tavoli.size();
        }

        @Override
        public Object getItem(int arg0) {
            return _tavoli.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return _tavoli.get(arg0).getId();
        }

        /**
         * Sums the positive amounts of tables in the given room; for example, 12.50 and 7.50 show
         * as 20.00 and the currency. The part after the label and ": " is bold, which is why the
         * span starts at label length + 2.
         */
        public void showTotaleSala(int idRoom) {
            // recupero il totale dalla lista dei tavoli
            double totalSala = 0;
            for (TableDesk mTableDesk : _tavoli) {
                if (mTableDesk.getRoomId() == idRoom) {
                    if (mTableDesk.getAmount() > 0) {
                        totalSala += mTableDesk.getAmount();
                    }
                }
            }

            // %.2f uses the default locale, so the decimal separator follows the device settings.
            String descr = getResources().getString(R.string.Totale_sala) + ": " + (String.format("%.2f", totalSala)) + " " + getString(R.string.valuta);
            Spannable spanText = new SpannableString(descr);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), (getResources().getString(R.string.Totale_sala).length() + 2), descr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.textTotSala)).setText(spanText);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (position >= _tavoli.size()) {
                return null;
            }
            final TableDesk td = _tavoli.get(position);
            // Status 0 is free and 2 is treated as busy below; any other value counts as occupied.
            final boolean isFree = td.getStatus() == 0;
            final LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated for every position, without reusing the view passed in.
            final FrameLayout deskItem = (FrameLayout) inflater.inflate(
                    R.layout.tavolo_new_kom, parent, false);

            TextView tvTotal = deskItem.findViewById(R.id.buttonTavoloTextTot);
            TextView tvPax = deskItem.findViewById(R.id.buttonTavoloTextPax);
            TextView tvCustomer = deskItem.findViewById(R.id.buttonTavoloTextCliente);
            TextView tvTableName = deskItem.findViewById(R.id.buttonTavoloTextNomeTavolo);
            Chronometer chr = deskItem.findViewById(R.id.chronometerTavolo);

            // recupero la data di base dal server e la differenza con l'ora locale.
            if (baseDate == null && td.getDataDiBase() != null) {
                // The first table with a server base date fixes timeOffset as server time minus
                // local time. For example, server 10:00:05 against local 10:00:00 gives +5000 ms,
                // which the chronometers add to local time.
                baseDate = td.getDataDiBase();

                long currTime = new Date().getTime();
                timeOffset = baseDate.getTime() - currTime;
            }

            // The timer runs only for occupied tables with a non-negative opening time. It counts
            // from the opening time, or from the segue time when isNotSegued is false.
            if (td.getOraAperturaTavolo().getTime() >= 0 && !isFree) {
                chr.setText("");
                try {
                    if (td.isNotSegued()) {
                        chr.setTag(td.getOraAperturaTavolo());
                    } else {
                        chr.setTag(td.getOraSegue());
                    }
                } catch (Exception e) {
                }
                // a ogni tick aggiorno il contatore con il tempo trascorso dalla data nel tag
                chr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer arg0) {
                        // Now is local time shifted by timeOffset, so elapsed time is measured on
                        // the server clock.
                        Date fine = new Date(new Date().getTime() + timeOffset);
                        Date inizio = (Date) arg0.getTag();
                        long t2 = this.elapsed(inizio, fine);
                        arg0.setText(this.formatElapsed(t2));
                    }

                    private long elapsed(Date start, Date now) {
                        return now.getTime() - start.getTime();
                    }

                    // Builds [d ]HH:mm:ss followed by a space. For example, 93784000 ms is 93784
                    // s: 4 s, 1563 min giving 3 min, 26 h giving 2 h and 1 day, so the result is
                    // "1 02:03:04 ". Under a minute, hours and minutes stay 0.
                    private String formatElapsed(long elapsed) {
                        String toRet = "";
                        int dayCount = 0;
                        int hourCount = 0;
                        int minuteCount = 0;
                        int secondCount = 0;
                        int tmpDaysCount = 0;
                        int tmpHoursCount = 0;
                        int tmpMinuteCount = 0;

                        // secondi
                        tmpMinuteCount = (int) (elapsed / 1000);
                        secondCount = tmpMinuteCount % 60;

                        // calcolo i minuti
                        tmpMinuteCount = tmpMinuteCount / 60;
                        if (tmpMinuteCount > 0) {
                            tmpHoursCount = tmpMinuteCount;

                            minuteCount = tmpMinuteCount % 60;

                            // calcolo le ore
                            tmpHoursCount = tmpHoursCount / 60;
                            if (tmpHoursCount > 0) {
                                tmpDaysCount = tmpHoursCount;

                                hourCount = tmpHoursCount % 24;

                                // calcolo i giorni
                                tmpDaysCount = tmpDaysCount / 24;
                                if (tmpDaysCount > 0) {
                                    dayCount = tmpDaysCount;
                                }
                            }
                        }

                        if (dayCount > 0) {
                            toRet = Integer.toString(dayCount) + " ";
                        }
                        String tmpS = Integer.toString(hourCount);
                        toRet = StringConcat.concat(toRet, (tmpS.length() == 1 ? "0" + tmpS : tmpS), ":");
                        tmpS = Integer.toString(minuteCount);
                        toRet = StringConcat.concat(toRet, (tmpS.length() == 1 ? "0" + tmpS : tmpS), ":");
                        tmpS = Integer.toString(secondCount);
                        toRet = StringConcat.concat(toRet, (tmpS.length() == 1 ? "0" + tmpS : tmpS), " ");

                        return toRet;
                    }
                });
                // avvio il cronometro
                chr.start();
            } else {
                // disattivo il cronometro
                chr.setVisibility(View.INVISIBLE);
            }

            // setto il nome del tavolo
            String descr = td.getDescription();
            // Names longer than 10 characters are cut to 10 followed by "...".
            tvTableName.setText((descr.length() > 10) ? (descr.substring(0, 10) + "...") : descr);

            // The total shows only for occupied tables with an opening time after 0 and a
            // non-negative amount.
            if (td.getAmount() >= 0 && td.getOraAperturaTavolo().getTime() > 0 && !isFree) {
                tvTotal.setText(String.format("%.2f", Converti.ArrotondaEccessoDouble(td.getAmount())) + " " + getString(R.string.valuta));
            } else {
                tvTotal.setText("");
            }

            // Computed for each cell and also passed to TableClickListener as its requiresCovers
            // flag.
            boolean roomRequiresCovers = MyContext.SELECTED_ROOM_ID != null && roomRequiresCovers((int) MyContext.SELECTED_ROOM_ID.getId());
            if (td.getPAX() > 0 && !isFree && (requireCovers || roomRequiresCovers)) {
                tvPax.setText(td.getPAX() + " " + getString(R.string.coperto_table));
            } else {
                tvPax.setText("");
            }

            // The subtitle shows for tables with a customer, or shows the custom name when table
            // names are asked; otherwise the row is removed from the layout.
            if (td.getSubDescr() != null && (td.getIdCliente() != 0 || askTableName)) {
                // setto il nome del cliente o il nome personalizzato del tavolo
                descr = td.getSubDescr();
                tvCustomer.setText((descr.length() > 10) ? (descr.substring(0, 10) + "...") : descr);
            } else {
                tvCustomer.setText("");
                tvCustomer.setVisibility(View.GONE);
            }

            boolean busy = td.getStatus() == 2;
            String strColor = td.getBackgroundColor();

            // se la sala e' di tipo SPOSTA TAVOLO allora i tavoli vanno di colore arancio (se non occupati).
            if (fullTableMode && !isFree && !busy) {
                strColor = Costanti.SPOSTA_TAVOLO_COLORE;
            }
            int bgColor = Color.parseColor(strColor);

            int textColor;
            // Text colour: in move mode, white on occupied tables other than the source and orange
            // otherwise; dark blue outside move mode. Busy tables are always white, set below.
            if (fullTableMode && !busy) {
                if (!isFree && (sourceTableId != td.getId())) {
                    textColor = R.color.white;
                } else {
                    textColor = R.color.customOrange2;
                }
            } else {
                textColor = R.color.customDarkBlue;
            }
            tvTotal.setTextColor(getResources().getColor(textColor));
            tvPax.setTextColor(getResources().getColor(textColor));
            tvCustomer.setTextColor(getResources().getColor(textColor));
            tvTableName.setTextColor(getResources().getColor(textColor));
            chr.setTextColor(getResources().getColor(textColor));

            if (busy) {
                tvTotal.setTextColor(Color.WHITE);
                tvPax.setTextColor(Color.WHITE);
                tvCustomer.setTextColor(Color.WHITE);
                tvTableName.setTextColor(Color.WHITE);
                chr.setTextColor(Color.WHITE);
            }

            // renderizzazione del tavolo
            int opacity = Math.round(0.5f * Color.alpha(bgColor)); // 50% dell'opacita'
            int red = Color.red(bgColor);
            int green = Color.green(bgColor);
            int blue = Color.blue(bgColor);
            // The pressed colour keeps the RGB and halves the alpha: 255 gives round(127.5) = 128.
            int newColor = Color.argb(opacity, red, green, blue);
            // Both drawables are mutated copies, so colouring one cell does not change the shared
            // resource used by other cells.
            GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tags_rounded_corners).mutate();
            pressedDrawable.setColor(newColor);

            GradientDrawable rectShape = (GradientDrawable) getResources().getDrawable(R.drawable.tags_rounded_corners).mutate();
            rectShape.setColor(bgColor);

            if (isFree) {
                rectShape.setStroke(1, getResources().getColor(R.color.customBlue));
            } else {
                rectShape.setStroke(1, getResources().getColor(R.color.white));
            }

            // The pressed state is added before the empty default state, because StateListDrawable
            // uses the first entry that matches.
            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            selectorDrawable.addState(new int[]{}, rectShape);
            ((RelativeLayout) deskItem.findViewById(R.id.underThis)).setBackgroundDrawable(selectorDrawable);

            // Assegnamento del tag e aggiunta di onLongClick/onClick per assegnare l'ordine al tavolo
            deskItem.setTag(td);
            // A long press offers a table split, only for non-Delivera tables and only after sync
            // permission was granted. It always returns true, so no click follows.
            deskItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View tableView) {
                    TableDesk localTd = (TableDesk) tableView.getTag();
                    // controllo che non sia un tavolo della sala Delivera
                    if ((int) localTd.getRoomId() != Costanti.DELIVERY_ROOM_ID) {
                        // verifico che la sincronizzazione sia consentita
                        if (activity.syncPermitted) {
                            // chiedo conferma per separare il tavolo
                            CustomDialogs.createDialog2Bt(activity, R.string.Attenzione, R.string.separa_split_text, R.string.SI, R.string.NO, new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View view, Dialog dialog) {
                                    // richiamo la task per splittare i tavoli
                                    int tableIndex = indexOfTable(localTd);
                                    // -1 means the table left tables after a refresh, so no split
                                    // is sent.
                                    if (tableIndex != -1) {
                                        new TableSplitTask().execute(tableIndex);
                                    }
                                    dialog.dismiss();
                                }
                            }, new CustomDialogs.OnClickButtonPopup() {
                                @Override
                                public void onClickBtPopup(View view, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    return true;
                }
            });
            // un tavolo libero senza ordini da inviare mostra solo l'avviso
            if (!isFree || !ordersToSend.isEmpty()) {
                // position indexes _tavoli, which TableClickListener reads back through
                // adapter._tavoli.get(position).
                deskItem.setOnClickListener(new TableClickListener(this, position, isFree, roomRequiresCovers));
            } else {
                deskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // recupero l'oggetto
                        final TableDesk localTd = (TableDesk) view.getTag();
                        // controllo se il tavolo non ha un tavolo padre
                        if (localTd.getIdParent() == 0) {
                            // mostro l'avviso di tavolo occupato
                            CustomDialogs.createDialog1Bt(TavoliActivity.this,
                                    R.string.Attenzione,
                                    R.string.tavolo_occupato,
                                    R.string.Annulla,
                                    new CustomDialogs.OnClickButtonPopup() {
                                        @Override
                                        public void onClickBtPopup(View view, Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            // mostro l'avviso con la possibilita' di eliminare il tavolo
                            CustomDialogs.createDialog2Bt(TavoliActivity.this,
                                    R.string.Attenzione,
                                    R.string.tavolo_occupato,
                                    R.string.Elimina,
                                    R.string.Annulla,
                                    new CustomDialogs.OnClickButtonPopup() {
                                        @Override
                                        public void onClickBtPopup(View view, Dialog dialog) {
                                            // Reached only for a free table with a parent id. The
                                            // delete request carries the table id, isSF 4 and the
                                            // selected operator, and the grid refreshes
                                            // afterwards.
                                            TerminalPayment termPayment = new TerminalPayment();
                                            termPayment.Id_Table = (int) localTd.getId();
                                            termPayment.isSF = 4;
                                            termPayment.Clerk = (int) MyContext.SELECTED_OPERATOR_ID.getId();
                                            NETCommunication.deletedTable(termPayment);
                                            dialog.dismiss();
                                            refreshTables();
                                        }
                                    },
                                    new CustomDialogs.OnClickButtonPopup() {
                                        @Override
                                        public void onClickBtPopup(View view, Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
            }

            return deskItem;
        }

        /**
         * Copies the list so the background task can clear and refill tables without changing what
         * the grid is drawing.
         */
        public void swapItems(List<TableDesk> tav) {
            this._tavoli = new ArrayList<>(tav);
            this.notifyDataSetChanged();
        }
    }
}

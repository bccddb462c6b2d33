/*
 * Shows a full-screen dialog that delivers a receipt in one of three ways: print it, email it to a
 * customer picked from a searchable list, or show its content as a QR code. Every outcome is
 * reported to the caller's DialogInterface.OnClickListener as a code: 0 for print, 1 for email, 2
 * for show QR, and BUTTON_POSITIVE for close. The caller then reads back the chosen customer, the
 * typed email, the file path and the isRomana flag through the getters. When built with showQrCode
 * true, the dialog renders qrContent as a QR image instead and starts a background countdown of
 * about one minute that reports BUTTON_POSITIVE and dismisses the dialog when it ends; dismissing
 * earlier interrupts that thread. Customer suggestions come from CustomerSearchAdapter, which
 * filters a full copy of the customers and refills the list it shares with the dialog.
 */
package com.custom.android.multikus;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DematerializedTicketDialog extends Dialog {

    /**
     * Cast to Activity for runOnUiThread and for the display size, so it must be an Activity
     * context.
     */
    public Context context;
    public final boolean showQrCode;

    public DialogInterface.OnClickListener listener;
    /**
     * Read only when showQrCode is true, where it goes straight to the QR encoder.
     */
    public String qrContent = null;

    public List<TerminalCustomer> customers;
    /**
     * Can be set before the dialog is shown via setCliente; onCreate then keeps this customer even
     * without an email, and prefills its description and email.
     */
    public TerminalCustomer selectedCustomer = null;
    public String filePath = null;
    public boolean isRomana = false;
    /**
     * Kept so that onDismissed can interrupt the countdown; it stays null outside QR mode.
     */
    public Thread countdownThread = null;

    public DematerializedTicketDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        showQrCode = false;
        this.context = context;
        this.listener = listener;
    }


    public DematerializedTicketDialog(Context context, DialogInterface.OnClickListener listener, boolean showQrCode, String qrContent) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.context = context;
        this.showQrCode = showQrCode;
        this.listener = listener;
        this.qrContent = qrContent;
    }

    public final void onInit(){
    }

    public final void onTeardown(){
    }

    public final void onMessage(String message){
    }

public TerminalCustomer getCliente(){
    return selectedCustomer;
}

public void setCliente(TerminalCustomer ordercustomer){
    selectedCustomer = ordercustomer;
}

public void setFilePath(String path){
    filePath = path;
}

    public void setIsRomana(boolean isRomana) {
        this.isRomana = isRomana;
    }

    /**
     * Example: value 3000 shows "30" and animates the bar's progress from 3100 down to 3000 over
     * one second, so consecutive one-second calls give a steady linear descent.
     */
    public static void animateProgress(TextView number, int value, ProgressBar pbMain) {
        number.setText("" + (value / 100));
        ObjectAnimator animation = ObjectAnimator.ofInt(pbMain, "progress", value + 100, value);
        animation.setDuration(1000);
        animation.setAutoCancel(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    public final void startCountdown() {
        final TextView number = findViewById(R.id.tv_countdown);
        final ProgressBar pbMain = findViewById(R.id.pb_countdown);

        countdownThread = new Thread(() -> {
            // Sixty steps of 100 from 5900 down to 0, one per second: the label counts from 59 to
            // 0 and the whole countdown lasts about a minute.
            for (int i = 5900; i >= 0; i = i-100) {
                int finalI = i;
                ((Activity)context).runOnUiThread(() -> animateProgress(number, finalI, pbMain));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

            ((Activity)context).runOnUiThread(this::onCountdownFinished);
        });

        countdownThread.start();
    }

    public final void onCountdownFinished() {
        Log.d(this.getClass().getSimpleName(), "FINITO!!!!!!!!!!!!!!!");
        // Reports the same BUTTON_POSITIVE code as the close button and Back.
        listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //view
        setContentView(R.layout.dialog_dematerialized_ticket);

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // On a screen shorter than the designed dialog height, the root layout shrinks to the
        // screen height minus 50 pixels so that it fits.
        if(size.y < context.getResources().getDimension(R.dimen.kp_fullscreen_dialog_h)){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.ll_master).getLayoutParams();
            params.height = size.y - 50;
            findViewById(R.id.ll_master).setLayoutParams(params);
        }

        setCanceledOnTouchOutside(false);

        customers = DAL.getCustomersOrdered(0);

        // Drops customers without an email, except the preselected one, which is matched by
        // Id_Customer; i-- re-checks the same index after a removal. Example: with [A, B, C] where
        // B and C lack an email, B is removed at i=1, i drops back to 0, and the loop's increment
        // then checks C, which is now at index 1.
        for (int i = 0; i < customers.size(); i++) {
            TerminalCustomer customer = customers.get(i);

            if (customer != null) {
                String email = customer.Email;

                if (email == null || email.isEmpty())
                    if (selectedCustomer == null || customer.Id_Customer != selectedCustomer.Id_Customer) {
                        customers.remove(i);
                        i--;
                    }
            }
        }

        findViewById(R.id.ib_clear_search).setOnClickListener(this::clearSearch);

        AutoCompleteTextView actvLookup = findViewById(R.id.actv_emailsearch);
        actvLookup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ImageButton ibClear = findViewById(R.id.ib_clear_search);
                if(editable.toString().equals("") && ibClear.getVisibility() != View.GONE) {
                    ibClear.setVisibility(View.GONE);
                }
                else if(!editable.toString().equals("") && ibClear.getVisibility() == View.GONE) {
                    ibClear.setVisibility(View.VISIBLE);
                }
            }
        });

        if(selectedCustomer != null) {
            ((TextView)findViewById(R.id.tv_cliente)).setText(selectedCustomer.Description);
            String email = selectedCustomer.Email;
            if(email != null) {
                actvLookup.setText(email);
            }
        }

        // Suggestions start after a single typed character.
        actvLookup.setThreshold(1);
        // The adapter is built on this same customers list, so its filtering refills customers
        // itself, and positions from item clicks index the matches currently shown.
        actvLookup.setAdapter(new CustomerSearchAdapter(context, R.layout.keepup_spinner_item, (ArrayList<TerminalCustomer>) customers));
        actvLookup.setOnItemClickListener((adapterView, view, i, l) -> selectCustomer(actvLookup, adapterView, view, i, l));

        findViewById(R.id.bt_printTicket).setOnClickListener(this::onPrintTicket);
        findViewById(R.id.bt_sendTicket).setOnClickListener(view -> sendTicket(actvLookup, view));

        // QR mode hides the email and print controls and shows the QR image, the close button and
        // the countdown; the spinner ends up hidden because the encoding runs synchronously here.
        if (this.showQrCode) {
            findViewById(R.id.scontrino_QrCode).setVisibility(View.VISIBLE);
            findViewById(R.id.title_scontrino_qrCode).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar_qrCode).setVisibility(View.VISIBLE);
            findViewById(R.id.scontrino_sendEmail).setVisibility(View.GONE);
            findViewById(R.id.title_scontrino_sendEmail).setVisibility(View.GONE);
            findViewById(R.id.bt_printTicket).setVisibility(View.GONE);
            findViewById(R.id.bt_sendTicket).setVisibility(View.GONE);
            findViewById(R.id.bt_showQrCode).setVisibility(View.GONE);
            findViewById(R.id.progress_bar_qrCode).setVisibility(View.GONE);

            generateQrCode(qrContent);

            findViewById(R.id.progress_bar_qrCode).setVisibility(View.GONE);
            findViewById(R.id.imageQRcode).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_closeQrCode).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_countdown).setVisibility(View.VISIBLE);

            this.startCountdown();

            findViewById(R.id.bt_closeQrCode).setOnClickListener(this::onCloseQr);
        } else {
            findViewById(R.id.bt_showQrCode).setOnClickListener(this::onShowQrClick);
        }



        findViewById(R.id.actv_emailsearch).post(() -> { });

        // Routes every way of dismissing the dialog through onDismissed, so the countdown thread
        // is stopped whichever path closes it.
        setOnDismissListener(this::onDismissed);
    }

    public final void clearSearch(View view){
        ((AutoCompleteTextView)findViewById(R.id.actv_emailsearch)).setText("");
        ((TextView)findViewById(R.id.tv_cliente)).setText("");
        selectedCustomer = null;
    }

    public final void selectCustomer(AutoCompleteTextView actv_lookupcustomers, AdapterView<?> parent, View view, int position,
                                long id) {
        ((TextView)findViewById(R.id.tv_cliente)).setText(customers.get(position).Description);
        // Because customers is the adapter's backing list, position points at the filtered entry
        // the user tapped, not at its place in the full list.
        selectedCustomer = customers.get(position);
        selectedCustomer.Email = customers.get(position).Email;
        actv_lookupcustomers.setText(selectedCustomer.Email);

    }

    public final void onPrintTicket(View view) {
        listener.onClick(this, 0);
    }

    public final void sendTicket(AutoCompleteTextView actvLookup, View view) {
        String email = actvLookup.getText().toString();

        String regEx = "^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$";

        Pattern pattern = Pattern.compile(regEx);

        Matcher m = pattern.matcher(email);

        if(m.matches()) {
            // Invio Scontrino Digitale Tramite Email
            listener.onClick(this, 1);
        } else {
            Toast.makeText(context, R.string.configurazione_guidata_mex2_3, Toast.LENGTH_LONG).show();
        }

    }

    public final void onShowQrClick(View view) {
        listener.onClick(this, 2);
    }

    /**
     * Encodes the content into a 300 by 300 BitMatrix and copies it pixel by pixel into an ARGB
     * bitmap, with set modules black and all others white; any exception leaves the image view as
     * it was.
     */
    public final void generateQrCode(String receiptContent) {

        try {

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            int imageSize = 300;
            BitMatrix bitMatrix = qrCodeWriter.encode(receiptContent, BarcodeFormat.QR_CODE, imageSize, imageSize);

            Bitmap qrCodeBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < imageSize; x++) {
                for (int y = 0; y < imageSize; y++) {
                    qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ((ImageView)findViewById(R.id.imageQRcode)).setImageBitmap(qrCodeBitmap);
        } catch (Exception ignore) {
        }

    }

    public final void onCloseQr(View view) {
        listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    /**
     * Interrupting wakes the sleeping countdown thread, which then returns before its finish
     * callback.
     */
    public final void onDismissed(DialogInterface dialogInterface) {
        if (countdownThread != null && countdownThread.isAlive()) {
            countdownThread.interrupt();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean getIsRomana(){
        return isRomana;
    }

    /**
     * Reads the live field text, so a hand-typed address is returned even when no customer was
     * picked.
     */
    public String getSelectedEmail() {
        AutoCompleteTextView actvLookup = findViewById(R.id.actv_emailsearch);

        return actvLookup.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // Back reports BUTTON_POSITIVE before the normal dismissal runs.
        listener.onClick(this, DialogInterface.BUTTON_POSITIVE);

        super.onBackPressed();
    }

    /**
     * Filters over a cloned full list but displays, through ArrayAdapter's clear and add, the list
     * it was given, so the dialog's customers list always holds the current matches.
     */
    public class CustomerSearchAdapter extends ArrayAdapter<TerminalCustomer> {

        public ArrayList<TerminalCustomer> allCustomers;
        public ArrayList<TerminalCustomer> filteredCustomers;

        public ArrayList<TerminalCustomer> items;
        public int layoutResId;

        public CustomerSearchAdapter(final Context context, int layoutResId, ArrayList<TerminalCustomer> customers) {
            super(context, layoutResId, customers);
            this.layoutResId = layoutResId;
            // The clone is never changed, so each new query searches all customers rather than the
            // previous matches.
            this.allCustomers = (ArrayList<TerminalCustomer>) customers.clone();
            this.items = customers;
            filteredCustomers = new ArrayList<>();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    if (constraint != null) {
                        // performFiltering runs off the UI thread and builds a new list on each
                        // pass, which is then handed over as results.values.
                        CustomerSearchAdapter.this.filteredCustomers = new ArrayList<>();
                        Log.d("performFiltering", new Gson().toJson(CustomerSearchAdapter.this.getAllCustomers()));
                        for (TerminalCustomer customer : CustomerSearchAdapter.this.allCustomers) {
                            // Case-insensitive substring match on the description, or on the email
                            // when there is one. Example: typing "ca" matches a description "Cafe
                            // Nord" as well as any email containing "ca".
                            if(customer.Description.toLowerCase().contains(constraint.toString().toLowerCase())
                                || (customer.Email != null && customer.Email.toLowerCase().contains(constraint.toString().toLowerCase()))){
                                CustomerSearchAdapter.this.getFilteredCustomers().add(customer);
                            }
                        }

                        FilterResults filterResults = new FilterResults();

                        filterResults.values = CustomerSearchAdapter.this.getFilteredCustomers();
                        filterResults.count = CustomerSearchAdapter.this.getFilteredCustomers().size();
                        return filterResults;
                    } else {
                        // A null constraint yields a count of 0, which publishResults treats as no
                        // change.
                        return new FilterResults();
                    }
                }


                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<TerminalCustomer> filteredCustomers = (ArrayList<TerminalCustomer>) results.values;

                    // With zero matches, the previous list stays on screen instead of being
                    // emptied.
                    if (results.count > 0) {
                        CustomerSearchAdapter.this.clear();
                        for (TerminalCustomer filteredCustomer : filteredCustomers) {
                            CustomerSearchAdapter.this.add(filteredCustomer);
                        }
                        CustomerSearchAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }

        /**
         * Reuses convertView when one is given and writes the description and the email on two
         * lines into it, so the root of the row layout must be a TextView.
         */
        @Override
        public View getView(int position,  View convertView,  ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(layoutResId, null);
            }

            TerminalCustomer terminalCustomer = items.get(position);

            if (items != null) {
                TextView textView = (TextView) convertView;

                textView.setText(terminalCustomer.Description + "\n" + terminalCustomer.Email);
            }

            return convertView;
        }

        public ArrayList<TerminalCustomer> getFilteredCustomers() {
            return filteredCustomers;
        }

        public ArrayList<TerminalCustomer> getAllCustomers() {
            return allCustomers;
        }
    }
}

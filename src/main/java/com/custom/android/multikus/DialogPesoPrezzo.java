/*
 * Shows a full-screen keypad dialog where the user keys a weight or volume for a Plu, and shows
 * the resulting price after every key. onCreate connects each key in the keypad's columns to
 * clickTastierino, which rebuilds the digit string, computes the price from that quantity and the
 * Plu's price, and decides whether confirm is enabled. The confirm and postpone buttons both write
 * into the Order passed to the constructor through resetProductPrice, then call the listener and
 * close the dialog. Confirm starts disabled and becomes usable only after a key leaves a non-empty
 * entry whose formatted price is at most nine characters.
 */
package com.custom.android.multikus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import unnamed.StringConcat;

public class DialogPesoPrezzo extends Dialog {
	public int position = 0;
	public int pendingCount = 0;
	/**
	 * Formatted price last shown in the total field; only key presses that reach the price
	 * computation write it, so delete-to-empty and clear leave the previous value.
	 */
	public String totalPrice;
	public Plu plu;

	public Context context;
	public Order order;
	public DialogPesoPrezzo.DialogResult resultListener;

	public enum OnClickOperation {
		SKIP, PRICE
	}

	/**
	 * The window animation is set here on the dialog's window, before onCreate runs; order and plu
	 * are kept by reference because resetProductPrice later writes into order from plu.
	 */
	public DialogPesoPrezzo(Context context, Order order, Plu plu, int position, DialogPesoPrezzo.DialogResult resultListener) {
		super(context, R.style.DialogTheme);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = R.style.PopUpAnimationComplete;
		this.plu = plu;
		this.position = position;
		this.resultListener = resultListener;
		this.context = context;
		this.order = order;
	}

    /**
     * Handles one keypad key, identified by the view's tag: "m" deletes the last digit, "x"
     * clears, and any other tag is appended as a digit. Confirm is disabled first, so every early
     * return leaves it disabled; for example, deleting the only digit empties the field, shows
     * total "0" and returns with confirm off.
     */
    public void clickTastierino(View v) {

        String tag = (String) v.getTag();
        String prezzo = ((EditText)findViewById(R.id.card_number_pesoVolume)).getText().toString();
        disabledConfermaButtonClick();

        // cancella
        if(tag.equals("m")){
            // Delete on an empty field changes nothing and keeps confirm disabled.
            if (prezzo.equals(""))
                return;

            if (prezzo.length() == 1) {
                ((EditText) findViewById(R.id.card_number_pesoVolume)).setText("");
                ((TextView)findViewById(R.id.card_number_totale_prezzo_pesoVolume)).setText("0");
                return;
            }
            prezzo = prezzo.substring(0, prezzo.length() - 1);
            ((EditText)findViewById(R.id.card_number_pesoVolume)).setText(prezzo);
            enabledConfermaButtonClick();
        }
        else if(tag.equals("x")){
            ((EditText)findViewById(R.id.card_number_pesoVolume)).setText("");
            ((TextView)findViewById(R.id.card_number_totale_prezzo_pesoVolume)).setText("0");
            return;
    	} else {
    		// uno zero iniziale su campo vuoto non viene scritto
    		if ((prezzo.length() < 1) && (tag.equals("0"))) {
                ((EditText) findViewById(R.id.card_number_pesoVolume)).setText("");
    			((TextView)findViewById(R.id.card_number_totale_prezzo_pesoVolume)).setText("0");
    			return;
    		}else{
    			// A leading zero is dropped before the new digit is appended, so a field "05"
    			// followed by key "3" becomes "53".
    			if ((prezzo.length() >= 1) && (prezzo.startsWith("0"))){
    				prezzo = prezzo.substring(1);
                    ((EditText)findViewById(R.id.card_number_pesoVolume)).setText(prezzo);
                    ((TextView)findViewById(R.id.card_number_totale_prezzo_pesoVolume)).setText("0");
    			}
    		}
            prezzo = StringConcat.concat(prezzo, tag);
            ((EditText)findViewById(R.id.card_number_pesoVolume)).setText(prezzo);
            enabledConfermaButtonClick();
    	}

        // Reached only after an edit that did not return early; the caret is moved to the end so
        // the next digit visibly follows the last one.
        EditText e = ((EditText)findViewById(R.id.card_number_pesoVolume));
        e.requestFocus();
        e.setCursorVisible(true);
        e.setSelection(e.getText().toString().length());
        String valoreMisura = String.valueOf(e.getText());

        // Il prezzo formattato non può superare i 9 caratteri
        double prezzoDaUsare = plu.getPrezzoDaUsare();
        // The entered value is divided by 1000 and multiplied by the Plu's price, e.g. 250 keyed
        // with price 12.00 gives 250 / 1000 * 12.00 = 3.0 before Converti.ArrotondaEccesso formats
        // it.
        double prezzoRicostruito = Double.parseDouble(valoreMisura) / 1000.0 * prezzoDaUsare;
        String prezzoStrutturato = Converti.ArrotondaEccesso((prezzoRicostruito));
        // This check runs after the enable done above, so a price longer than nine characters
        // overrides it and leaves confirm disabled.
        if(prezzoStrutturato.length() > 9)
            disabledConfermaButtonClick();
        else
            enabledConfermaButtonClick();

        ((TextView)findViewById(R.id.card_number_totale_prezzo_pesoVolume)).setText(prezzoStrutturato);
        totalPrice = prezzoStrutturato;
    }

    /**
     * Does nothing for a null field; otherwise asks the context's input method service to hide the
     * soft keyboard attached to the field's window.
     */
    public final void hideKeyboard(EditText cardNumber) {
        if (cardNumber != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
        }
    }

    /**
     * Both enabled and clickable are cleared so the button neither looks active nor reacts to
     * taps; enabledConfermaButtonClick sets both back.
     */
    public void disabledConfermaButtonClick() {
        ((Button) findViewById(R.id.button_conferma)).setEnabled(false);
        ((Button) findViewById(R.id.button_conferma)).setClickable(false);
    }

    public void enabledConfermaButtonClick() {
        ((Button) findViewById(R.id.button_conferma)).setEnabled(true);
        ((Button) findViewById(R.id.button_conferma)).setClickable(true);
    }

    @Override
	@SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_peso_prezzo);
        // Must follow setContentView, otherwise findViewById cannot find the field.
        hideKeyboard((EditText) findViewById(R.id.card_number_pesoVolume));

        // Controllo per schermi più bassi dell'altezza prevista per il dialog
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        Point sizeDisplay = new Point();
        display.getSize(sizeDisplay);
        float heightDialog = this.context.getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);
        // On screens shorter than the dialog's designed height, the root layout is shrunk to the
        // screen height minus 50 pixels; ll_master must carry FrameLayout.LayoutParams for the
        // cast to succeed.
        if(sizeDisplay.y < heightDialog) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((LinearLayout)findViewById(R.id.ll_master)).getLayoutParams();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            params.height = sizeDisplay.y - 50;
            ((LinearLayout) findViewById(R.id.ll_master)).setLayoutParams(params);
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setCanceledOnTouchOutside(false);

        disabledConfermaButtonClick();

        // Measure type 2 switches the labels to volume and the unit to "ml"; any other value keeps
        // the layout's default labels.
        if(plu.getTipoMisura() == 2) {
            ((TextView)findViewById(R.id.label_info_pesoVolume)).setText(R.string.indica_volume_prezzo_articolo);
            ((TextView)findViewById(R.id.label_pesoVolume)).setText(R.string.volume);
            ((TextView)findViewById(R.id.card_unita_pesoVolume)).setText("ml");
        }

        ((TextView)findViewById(R.id.dialog_title)).setText(plu.getDescription());

        // impostare in ascolto i tasti di controllo della calcolatrice
        ViewGroup customFloatingButtonVert = (ViewGroup) findViewById(R.id.customFloatingButtonVert);
        // The keypad is expected as customFloatingButtonVert, whose first child holds the columns
        // and each column's children are the keys; every key is routed to clickTastierino.
        int numberOfColumns = ((ViewGroup) customFloatingButtonVert.getChildAt(0)).getChildCount();
        if (numberOfColumns > 0)
            for (int i = 0; i < numberOfColumns; i++) {
                ViewGroup column = (ViewGroup) ((ViewGroup) customFloatingButtonVert.getChildAt(0)).getChildAt(i);
                if (column.getChildCount() > 0)
                    for (int j = 0; j < column.getChildCount(); j++) {
                        column.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { clickTastierino(v);
                            }
                        });
                    }
            }

        final EditText pesoEdit = (EditText) findViewById(R.id.card_number_pesoVolume);

        ((Button)findViewById(R.id.button_conferma)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm stores the keyed value in the order and reports skipped as false
                        // with empty info.
                        resetProductPrice(pesoEdit, true);
                        resultListener.onDialogResult(context, false, "");
                        hideKeyboard(pesoEdit);
                        dismiss();
                    }
                }
        );

        ((Button)findViewById(R.id.button_posticipa)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Postpone reports the same listener arguments as confirm; the two differ
                        // only in what resetProductPrice writes, here valoreMisura -1.
                        resetProductPrice(pesoEdit, false);
                        resultListener.onDialogResult(context, false, "");
                        hideKeyboard(pesoEdit);
                        dismiss();
                    }
                }
        );
	}

    /**
     * Copies the Plu's measure type and price to the order in both branches. With takePerKg the
     * field text is parsed as a long, and an empty field gives -1; without it the value is always
     * -1. Long.parseLong throws if the text is not a whole number.
     */
    public void resetProductPrice(EditText pesoEdit, boolean takePerKg) {
        if(takePerKg) {
            String valoreMisura = String.valueOf(pesoEdit.getText());
            order.tipoMisura = plu.tipoMisura;
            if(!valoreMisura.equals(""))
                order.valoreMisura = Long.parseLong(valoreMisura);
            else
                order.valoreMisura = -1;
            order.prezzoOriginale = plu.getPrezzoDaUsare();
        } else {
            order.tipoMisura = plu.tipoMisura;
            order.valoreMisura = -1;
            order.prezzoOriginale = plu.getPrezzoDaUsare();
        }
    }

	/**
	 * Callback run by both buttons just before the dialog closes.
	 */
	public interface DialogResult {
        void onDialogResult(Context context, boolean skipped, String pluInfo);
    }
	
	/**
	 * Back does nothing, and touch outside is disabled in onCreate, so the dialog closes only
	 * through its two buttons.
	 */
	@Override
	public void onBackPressed(){
		// nulla;
	}
}

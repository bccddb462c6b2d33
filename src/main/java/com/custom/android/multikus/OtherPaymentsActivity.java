/*
 * Collects how an order total is split across four payment fields (meal vouchers, bank transfer,
 * sconto a pagare and fidelity) and returns the amounts as the activity result. onCreate reads the
 * total and any earlier amounts from the launching intent, and onResume writes those amounts into
 * the fields. The tap handlers fill a field with whatever the other fields leave unpaid, using
 * getRemainingAmount. Meal vouchers are entered in BuoniPastoActivity, and its result updates
 * listBP and amount_buonipasto before onResume redraws the screen. chiudi reads the fields back
 * and finishes with RESULT_OK.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

/**
 * Activity per la gestione degli altri pagamenti
 */
public class OtherPaymentsActivity extends Activity {
	/**
	 * Each tap handler sets this to one of the PAYMENT_ codes; onCreate passes the initial 0 to
	 * setColorImagePayment, which highlights nothing for that value.
	 */
	public int selectedPayment = 0;
	public int PAYMENT_BUONIPASTO = 4;
	public int PAYMENT_SATISPAY = 5;
	public int PAYMENT_BONIFICO = 6;
	public int PAYMENT_CARD = 7;
	public int PAYMENT_OTHER = 8;
	public int PAYMENT_SCONTO_A_PAGARE = 9;
	public int PAYMENT_FIDELITY = 10;
	public double totalAmount = 0;
	public boolean hasChanged = false;
	public boolean allowEdit = true;
	/**
	 * Request code for BuoniPastoActivity; onActivityResult handles only results that carry it.
	 */
	public static final int BP_ACTIVITY = 10223;
	public static final int OTHER_PAYMENTS_REQUEST = 1020;
	/**
	 * Filled from the launch extras, refreshed as a side effect of getRemainingAmount and chiudi,
	 * and for amount_buonipasto also from BuoniPastoActivity's result.
	 */
	public double amount_buonipasto, amount_bonifico, amount_sconto_pagare, amount_fidelity;
	public String pendingValue;
	public String lastValue;
	public String currentInput;

	/**
	 * Voucher list passed as a string to BuoniPastoActivity, replaced by its result and handed
	 * back in chiudi.
	 */
	public String listBP = "";

	public void Fidelity(View view) {
		// Overwrites the fidelity field with the total minus the other three fields;
		// getRemainingText handles the empty and overpaid cases.
		selectedPayment = PAYMENT_FIDELITY;
		((EditText) findViewById(R.id.text_pagamenti_fidelity)).setText(getRemainingText(R.id.text_pagamenti_fidelity));
	}

	/**
	 * Calcola l'importo ancora da pagare, escludendo il campo indicato.
	 */
	public final double getRemainingAmount(int fieldId) {
		// Subtraction runs on the two-decimal integer form, e.g. total 50.00, vouchers 20.00,
		// transfer 10.00, sconto 5.00, asked for fidelity: 50.00 - 20.00 - 10.00 - 5.00 = 15.00.
		long val_ab = Converti.doubleToAbsoluteInteger(totalAmount, 2);
		// Every field except fieldId is subtracted, so the result is what that field must hold to
		// reach the total; each subtracted field also refreshes its amount_ variable.
		if (fieldId != R.id.text_pagamenti_buonipasto) {
			val_ab -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_buonipasto)).getText().toString()), 2);
			// Unlike the three below, this stores the integer form, the same form chiudi divides
			// by 100.
			amount_buonipasto = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_buonipasto)).getText().toString()), 2);
		}
		if (fieldId != R.id.text_pagamenti_bonifico) {
			val_ab -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_bonifico)).getText().toString()), 2);
			amount_bonifico = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_bonifico)).getText().toString());
		}
		if (fieldId != R.id.text_pagamenti_sconto_a_pagare) {
			val_ab -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_sconto_a_pagare)).getText().toString()), 2);
			amount_sconto_pagare = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_sconto_a_pagare)).getText().toString());
		}
		if (fieldId != R.id.text_pagamenti_fidelity) {
			val_ab -= Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString()), 2);
			amount_fidelity = Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString());
		}
		// A negative result means the other fields already exceed the total.
		return Converti.longToRelativeDouble(val_ab, 2);
	}

	/**
	 * Testo da proporre nel campo indicato: il residuo, vuoto se zero,
	 * il valore attuale se il totale e' superato.
	 */
	public final String getRemainingText(int fieldId) {
		double val = getRemainingAmount(fieldId);
		// A zero remainder yields an empty field rather than "0".
		if (val == 0) return "";
		// When the other fields already exceed the total, a toast warns and the field keeps its
		// current text, so the tap changes nothing.
		if (val < 0) {
			Toast.makeText(getApplicationContext(), R.string.superato_titale_pagamento, Toast.LENGTH_SHORT).show();
			return ((EditText) findViewById(fieldId)).getText().toString();
		}
		// Positive remainders are formatted by ArrotondaDifetto.
		return Converti.ArrotondaDifetto(val);
	}
	
	public void bonifico(View view) {
		selectedPayment = PAYMENT_BONIFICO;
		((EditText) findViewById(R.id.text_pagamenti_bonifico)).setText(getRemainingText(R.id.text_pagamenti_bonifico));
	}
	
	public void buoniPasto(View view) {
		selectedPayment = PAYMENT_BUONIPASTO;
		setColorImagePayment(PAYMENT_BUONIPASTO);
		Intent intent = new Intent(getBaseContext(), BuoniPastoActivity.class);
		// The voucher screen receives only what the other three fields leave unpaid, because the
		// voucher field is excluded from the subtraction.
		intent.putExtra("totale", getRemainingAmount(R.id.text_pagamenti_buonipasto));
		intent.putExtra("listBP", listBP);
		startActivityForResult(intent, BP_ACTIVITY);
			
	}
	
	public void chiudi(View view) {
		// The three editable fields are reread in integer form and divided by 100 below;
		// amount_buonipasto is not reread, because its field is disabled and its value comes from
		// onActivityResult or getRemainingAmount.
		amount_bonifico = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_bonifico)).getText().toString()), 2);
		amount_fidelity = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_fidelity)).getText().toString()), 2);
		amount_sconto_pagare = Converti.doubleToAbsoluteInteger(Converti.stringToDouble(((EditText) findViewById(R.id.text_pagamenti_sconto_a_pagare)).getText().toString()), 2);
		
		
		Intent intent = new Intent(getBaseContext(), PagamentiActivity.class);
		intent.putExtra("bonifico", amount_bonifico / 100.0);
		intent.putExtra("buonipasto", amount_buonipasto / 100.0);
		intent.putExtra("fidelity", amount_fidelity / 100.0);
		intent.putExtra("scontoapagare", amount_sconto_pagare / 100.0);
		intent.putExtra("listBP", listBP);
		// The result must be set before finish; exitView finishes without one, so the caller sees
		// a cancelled result.
		setResult(RESULT_OK, intent);

		finish();
	}

	public void exitView(View view) {
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode is not checked, so any returned intent replaces listBP and amount_buonipasto;
		// onResume, which runs afterwards, redraws the voucher field.
		if (requestCode == BP_ACTIVITY && intent != null){
			listBP = intent.getStringExtra("listBP");
			amount_buonipasto = intent.getDoubleExtra("totBP", 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_payments);
		this.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		// getExtras() must be non-null; missing numeric keys read as 0 and a missing listBP reads
		// as null.
		totalAmount = getIntent().getExtras().getDouble("totale");
		amount_bonifico = getIntent().getExtras().getDouble("bonifico");
		amount_sconto_pagare = getIntent().getExtras().getDouble("scontopagare");
		amount_fidelity = getIntent().getExtras().getDouble("fidelity");
		amount_buonipasto = getIntent().getExtras().getDouble("buonipasto");
		listBP = getIntent().getExtras().getString("listBP");
		setColorImagePayment (selectedPayment);
		
		EditText text_satispay = (EditText) findViewById(R.id.text_pagamenti_satispay);
		// The Satispay field is display-only.
		text_satispay.setEnabled(false);
		text_satispay.setClickable(false);
	}
	
	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		// A throwaway View gives getWindowToken an object to be called on when nothing holds
		// focus.
		if (v == null)
	        v = new View(this);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Clears the voucher highlight each time the screen comes back, for example after
		// BuoniPastoActivity, which buoniPasto highlighted.
		setColorImagePayment (-1);
		super.onResume();
		EditText text_bonifico = (EditText) findViewById(R.id.text_pagamenti_buonipasto);
		// The voucher amount is divided by 100 before display, while the other three are shown as
		// stored; a zero amount shows as empty text.
		if (amount_buonipasto != 0)
			text_bonifico.setText(Converti.ArrotondaEccesso(amount_buonipasto/100.0));
		else text_bonifico.setText("");
		text_bonifico.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The voucher field is read-only here and changes only through BuoniPastoActivity.
		text_bonifico.setEnabled(false);
		text_bonifico.setClickable(false);
		text_bonifico = (EditText) findViewById(R.id.text_pagamenti_bonifico);
		if (amount_bonifico != 0)
			text_bonifico.setText(Converti.ArrotondaEccesso(amount_bonifico));
		else text_bonifico.setText("");
		text_bonifico.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		text_bonifico = (EditText) findViewById(R.id.text_pagamenti_sconto_a_pagare);
		if (amount_sconto_pagare != 0)
			text_bonifico.setText(Converti.ArrotondaEccesso(amount_sconto_pagare));
		else text_bonifico.setText("");
		text_bonifico.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text_bonifico = (EditText) findViewById(R.id.text_pagamenti_fidelity);
		if (amount_fidelity != 0)
			text_bonifico.setText(Converti.ArrotondaEccesso(amount_fidelity));
		else text_bonifico.setText("");
		text_bonifico.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public void scontoAPagare(View view) {
		selectedPayment = PAYMENT_SCONTO_A_PAGARE;
		((EditText) findViewById(R.id.text_pagamenti_sconto_a_pagare)).setText(getRemainingText(R.id.text_pagamenti_sconto_a_pagare));
	}

	/**
	 * First resets the voucher icon and label to white, then highlights and focuses the voucher or
	 * fidelity field when value matches; any other value leaves only the reset.
	 */
	public void setColorImagePayment(int value) {
		((ImageView) findViewById(R.id.button_pagamenti_buonipasto))
		.setBackground(getApplicationContext().getResources()
				.getDrawable(R.drawable.keepup_lunch_voucher_white));
		
		

		((TextView) findViewById(R.id.button_pagamenti_buonipasto_text))
					.setTextColor(getApplicationContext().getResources()
						.getColor(R.color.white));
		if(value == PAYMENT_BUONIPASTO) {
			((EditText) findViewById(R.id.text_pagamenti_buonipasto))
			.requestFocus();
			((TextView) findViewById(R.id.button_pagamenti_buonipasto_text))
				.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.customCiano2));
			
			((ImageView) findViewById(R.id.button_pagamenti_buonipasto))
			.setBackground(getApplicationContext().getResources()
					.getDrawable(R.drawable.keepup_lunch_voucher_blu));
			
		} else if(value == PAYMENT_FIDELITY) {
			((EditText) findViewById(R.id.text_pagamenti_fidelity))
			.requestFocus();
			((TextView) findViewById(R.id.button_pagamenti_fidelity_text))
			.setTextColor(getApplicationContext().getResources()
				.getColor(R.color.customCiano2));
			
			((ImageView) findViewById(R.id.button_pagamenti_fidelity))
			.setBackground(getApplicationContext().getResources()
					.getDrawable(R.drawable.fidelity_blue));
		}
	}

}

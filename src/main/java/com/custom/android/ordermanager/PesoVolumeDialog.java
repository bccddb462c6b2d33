/*
 * Full-screen dialog that asks for a weight or volume quantity for an order line's Plu. Confirm
 * parses the entered number into the order's measure fields, while postpone sets the measure value
 * to -1. Both buttons then report false with an empty message to the listener and dismiss the
 * dialog. Key events enable or disable the confirm button so it is never used with an empty field.
 */
package com.custom.android.ordermanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;

public class PesoVolumeDialog extends Dialog {
	public interface DialogResult{
		void onDialogResult(Context context,boolean confirm,String msg);
	}
	
	/**
	 * Called unconditionally by both buttons, so a null listener throws on click.
	 */
	public DialogResult resultListener = null;
	
	public Context context;
	public Order order;
	public Plu plu;
	public String notes;
	public int selectedIndex;

	
	public PesoVolumeDialog(Context context, Order order, Plu plu,int selectedIndex, DialogResult listener) {

		super(context,android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		// The animation is set in the constructor, before onCreate builds the content.
		getWindow().getAttributes().windowAnimations = R.style.PopUpAnimationComplete;
		this.plu = plu;
		this.selectedIndex=selectedIndex;
		resultListener = listener;
		this.context = context;
		this.order = order;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back disables confirm and any other key enables it; the event is still passed to the
		// default dispatch afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			disabledConfermaButtonClick();
		else
			enabledConfermaButtonClick();
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		// Overriding without calling super means back does not cancel the dialog; it only
		// re-enables confirm unless the field is empty.
		enabledConfermaButtonClick();
		if(String.valueOf(((EditText)findViewById(R.id.dialog_peso_volume_edit)).getText()).equals(""))
			disabledConfermaButtonClick();	
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_peso_volume);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(false);
		// Confirm starts disabled until a non-back key event enables it.
		disabledConfermaButtonClick();
		
		// Type 2 switches both labels to volume text; any other type keeps the layout's default
		// texts.
		if(plu.getTipoMisura()==2){
			((TextView)findViewById(R.id.dialog_info_peso_volume)).setText(R.string.indica_volume_prezzo_articolo);
			((TextView)findViewById(R.id.dialog_peso_volume)).setText(R.string.volume);
		}
		
		((TextView)findViewById(R.id.dialog_nome_articolo)).setText(plu.getDescription());
		
		final EditText quantityEdit = (EditText)findViewById(R.id.dialog_peso_volume_edit);
		
		((Button)findViewById(R.id.dialog_bottone_conferma)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field disables the button instead of confirming.
				if(String.valueOf(quantityEdit.getText()).equals("")){
					disabledConfermaButtonClick();
				}else{
					resetProductPrice(quantityEdit,true);
					// Confirm also reports false, the same as postpone.
					resultListener.onDialogResult(context, false,"");
					dismiss();
				}
			}
		});
		
		((Button)findViewById(R.id.dialog_bottone_posticipa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetProductPrice(quantityEdit,false);
				resultListener.onDialogResult(context, false,"");
				dismiss();
			}
		});
	}
	
	public void enabledConfermaButtonClick(){
		((Button)findViewById(R.id.dialog_bottone_conferma)).setEnabled(true);
		((Button)findViewById(R.id.dialog_bottone_conferma)).setClickable(true);
	}
	
	public void disabledConfermaButtonClick(){
		((Button)findViewById(R.id.dialog_bottone_conferma)).setEnabled(false);
		((Button)findViewById(R.id.dialog_bottone_conferma)).setClickable(false);
	}
	
	public void resetProductPrice(EditText quantityEdit,boolean responsePositive){
		if(responsePositive){
			String qtyTxt = String.valueOf(quantityEdit.getText());
			order.tipoMisura = plu.tipoMisura;
			if(!qtyTxt.equals("")){
				// parseLong throws on text that is not a whole number within long range, for
				// example "1.5".
				order.valoreMisura=Long.parseLong(qtyTxt);
			}else{
				order.valoreMisura=-1;
			}
			
			order.prezzoOriginale = order.getPrezzoOriginale();
		}else{
			order.tipoMisura = plu.tipoMisura;
			// Postponing stores the same -1 used for an empty entry.
			order.valoreMisura=-1;
			order.prezzoOriginale = order.getPrezzoOriginale();
		}
	}
	
}

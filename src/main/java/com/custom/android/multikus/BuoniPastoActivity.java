/*
 * Lets the user pick meal vouchers to cover part of an amount due, then hands the selection back
 * to the caller. onCreate reads the amount and a comma-separated id list from the launching intent
 * and rebuilds the earlier selection through DAL. It then builds a row of company tabs; choosing a
 * tab fills a second row with that company's voucher tiles. Tapping a tile adds a voucher to
 * selectedBuoni, which the BuoniAdapter list shows by reference, and updateTotals recomputes the
 * three total labels. When the vouchers cover the amount, or on back or an outside touch, chiudi
 * returns the ids and the voucher total as the activity result.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalBuoniPasto;
import com.custom.android.utils.Converti;

import java.util.ArrayList;
import java.util.List;

public class BuoniPastoActivity extends Activity {
	
	/**
	 * List adapter over the live selection: each row shows a voucher with its value and a button
	 * that removes it from selectedBuoni and refreshes the totals.
	 */
	public class BuoniAdapter extends BaseAdapter 
	{
		public List<TerminalBuoniPasto> items;
		public LayoutInflater inflater;
		
		public BuoniAdapter(Context context, List<TerminalBuoniPasto> lista_marcati)
		{
			inflater = LayoutInflater.from(context);
			// The list is kept by reference, so adds and removes on selectedBuoni show up after
			// notifyDataSetChanged.
			this.items = lista_marcati;
		}
		
		@Override
		public int getCount() 
		{
			return items.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return items.get(position).getID();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			// Rows are recycled, so only a missing row is inflated. The text, tag and listener are
			// all reset below so a reused row never shows a previous voucher.
			if (convertView == null)  
				convertView = inflater.inflate(R.layout.row_buono_pasto, null);

			TerminalBuoniPasto c = items.get(position);

			TextView desc_pietanza = (TextView) convertView.findViewById(R.id.bp_desc);
			desc_pietanza.setText(c.Description + " " + c.DescriptionCompany);
			
			
			TextView value = (TextView)convertView.findViewById(R.id.bp_valore);
			value.setText(Converti.ArrotondaEccesso(c.Prezzo)+ " " + getString(R.string.valuta));

			ImageButton btnDeleteMarked = (ImageButton)convertView.findViewById(R.id.bp_btnMeno);
			// The tag carries this row's voucher so the listener knows which entry to remove.
			btnDeleteMarked.setTag(c);
			// A focusable button inside a ListView row would take focus from the row itself.
			btnDeleteMarked.setFocusableInTouchMode(false);
			btnDeleteMarked.setFocusable(false);

			btnDeleteMarked.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					TerminalBuoniPasto selected = (TerminalBuoniPasto)v.getTag();

					// List.remove(Object) drops only the first matching entry, so a voucher added
					// twice needs two taps to clear.
					selectedBuoni.remove(selected);

					((BuoniAdapter)listView.getAdapter()).notifyDataSetChanged();

					updateTotals();
				}
			});

			convertView.setBackgroundColor(Color.TRANSPARENT);

			return convertView;
		}

	}

	/**
	 * Amount due, read from the launching intent's "totale" extra.
	 */
	public double totalAmount = 0;
	/**
	 * Voucher total returned in the "totBP" extra, set by updateTotals.
	 */
	public double totalBpValue = 0;
	public TextView differenceText;
	public TextView totalBpText;
	public TextView toPayText;
	public HorizontalScrollView pageScroll;
	public HorizontalScrollView buoniScroll;
	public List<TerminalBuoniPasto> pageItems = new ArrayList<TerminalBuoniPasto>(); 
	/**
	 * Current selection, created in onCreate and shared with the list adapter.
	 */
	public List<TerminalBuoniPasto> selectedBuoni = null;
	public LinearLayout pagesLayout = null;
	public LinearLayout buoniPastoLayout;
	public ListView listView;
	
	public void chiudi(View v)
	{
		Intent intent = new Intent(getBaseContext(), OtherPaymentsActivity.class);
		
		// Builds a comma-separated id list. For vouchers with ID_BuoniPasto 4, 7 and 4 the result
		// is "4,7,4", the form onCreate splits back.
		String listIds = "";
		
		for( int i= 0; i < selectedBuoni.size(); i++)
		{
			if (i > 0)
				listIds = listIds + ",";
			listIds = i > 0 ? listIds + "" + selectedBuoni.get(i).ID_BuoniPasto : "" + selectedBuoni.get(i).ID_BuoniPasto;
		}
		
		intent.putExtra("listBP", listIds);
		intent.putExtra("totBP", totalBpValue);
		
		// Both extras are returned with RESULT_OK whether or not the amount is covered, including
		// on back.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void clickPage(TerminalBuoniPasto page)
	{
		// A null company clears the voucher row.
		if (page == null)
		{
		pageItems.clear();
		
		buildBuoniList(pageItems);	
		
		return;
		}
		
		pageItems.clear();
		// Replaces the list with the company's vouchers, fetched by ID_AziendeBuoniPasto with -1
		// in the slot onCreate uses for a voucher id.
		pageItems = DAL.getBPList(-1, page.ID_AziendeBuoniPasto, false);
		
		buildBuoniList(pageItems);		
	}

	/**
	 * Sums the selected vouchers, writes the to-pay, paid and difference labels and stores
	 * totalBpValue. It returns the paid sum, which the tile handlers compare with totalAmount to
	 * decide whether to close.
	 */
	public final double updateTotals()
	{
		double toPay = this.totalAmount;
		double paid = 0;
		
		// A zero qtaPagamento counts as one voucher. With Prezzo 5.29, quantity 0 adds 5.29 and
		// quantity 3 adds 15.87.
		for( TerminalBuoniPasto bp : selectedBuoni)
			if ( bp.qtaPagamento == 0 )
				paid += bp.Prezzo;
			else
				paid += bp.qtaPagamento * bp.Prezzo;
		
		toPayText.setText(Converti.ArrotondaEccessoCustomSep(toPay) + " " + getString(R.string.valuta));
		
		String strPaid = Converti.ArrotondaEccessoCustomSep(paid);
		
		// All dots and commas are stripped before parsing, so a formatted "15.87" is stored as
		// 1587.
		totalBpValue =  Converti.parseDouble(strPaid.replaceAll("[.,]", ""));
		
		totalBpText.setText(strPaid + " " + getString(R.string.valuta));
		
		// The difference is negative when the vouchers exceed the amount due.
		double diff = toPay - paid;
		
		differenceText.setText(Converti.ArrotondaEccessoCustomSep(diff) + " " + getString(R.string.valuta));
		
		return paid;
	}
	
	/**
	 * Rebuilds the company tabs from DAL and selects the first one.
	 */
	public final void buildPageTabs()
	{
		pagesLayout.removeAllViews();
		
		/**Costruisco la tab delle aziende di buoni pasto**/
		
		List<TerminalBuoniPasto> aziende_buoni_pasto = DAL.getBPCompanyList(-1);
		
		float mWidthArticle = getResources().getDimension(R.dimen.lunch_ticke_tile_width);
		float mHeightArticle = getResources().getDimension(R.dimen.lunch_ticket_tile_height);
		float mMargin = getResources().getDimension(R.dimen.lunch_ticket_tile_margin);
		float mImageHeight = getResources().getDimension(R.dimen.lunch_ticket_tile_image_height);
		
		for(TerminalBuoniPasto page: aziende_buoni_pasto)
		{
			FrameLayout tileArticolo = (FrameLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.flat_azienda_buono_pasto, null);
			
			tileArticolo.findViewById(R.id.flat_azienda_bp_segnaposto).setVisibility(View.INVISIBLE);
			
			TextView desc = (TextView)tileArticolo.findViewById(R.id.flat_azienda_bp_nome);
			ImageView image = (ImageView)tileArticolo.findViewById(R.id.flat_azienda_bp_image);			
			image.setVisibility(View.INVISIBLE);
			Button btn = (Button)tileArticolo.findViewById(R.id.flat_azienda_bp_button);
			

			desc.setText(page.DescriptionCompany);
			

			int colore = Color.WHITE;
	
			// Fallback tile color for a company with no color set.
			String valoreColore = "#F2F2F2";

			if (page.ColoreCompany != null && !page.ColoreCompany.trim().equals(""))
			{
				if (page.ColoreCompany.equals("#FFC0C0C0"))
					page.Colore = "#DC143C";
				
				valoreColore = page.ColoreCompany;
			}
				
			colore = Color.parseColor(valoreColore);
			
			// colore attenuato per lo stato premuto
			int alpha = (int)Math.round(Color.alpha(colore) * 0.5f);
			int red = Color.red(colore);
			int blue = Color.blue(colore);
			int green = Color.green(colore);

			// The pressed color keeps the RGB values and halves the alpha, rounded: an opaque 255
			// becomes round(127.5) = 128.
			int mycolore = Color.argb(alpha, red, green, blue);

			// The pressed state is added first because a StateListDrawable uses the first matching
			// entry, and the empty state set matches every state.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed},
			    new ColorDrawable(mycolore));
			states.addState(new int[] { },
			    new ColorDrawable(colore));
			
			btn.setBackground(states);
			
			desc.setTextColor(Color.BLACK);
			
			// The tag lets the click handler load this company's vouchers.
			btn.setTag(page);
			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					hideAllMarkers();
					
					showMarker((Button)v);
					
					clickPage((TerminalBuoniPasto)v.getTag());
				}
			});
			
			LinearLayout.LayoutParams gridViewLayoutParams = new LinearLayout.LayoutParams((int)mWidthArticle, (int)mHeightArticle);
			gridViewLayoutParams.setMargins((int)mMargin,0,(int)mMargin,0);
			
			tileArticolo.setLayoutParams(gridViewLayoutParams);
			
			tileArticolo.setTag(page);
			
			pagesLayout.addView(tileArticolo);
		}
		
		// With at least one company, the first tab gets the marker, its vouchers are loaded and
		// the tab row scrolls back to the start.
		if (aziende_buoni_pasto.size() > 0)
		{
			hideAllMarkers();
			
			if (pagesLayout.getChildAt(0) != null)
			{
				Button bt = (Button)((FrameLayout)pagesLayout.getChildAt(0)).findViewById(R.id.flat_azienda_bp_button);
				showMarker(bt);	
				
				clickPage((TerminalBuoniPasto)bt.getTag());
				
				pageScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			}
			else
				clickPage(null);
			
			clickPage(aziende_buoni_pasto.get(0));
		}
		
	}
	
	
	/**
	 * Replaces the voucher tiles with one per entry; an empty list just clears the row.
	 */
	public final void buildBuoniList(List<TerminalBuoniPasto> buoni)
	{
		float mWidthArticle = getResources().getDimension(R.dimen.lunch_ticke_tile_width);
		float mHeightArticle = getResources().getDimension(R.dimen.lunch_ticket_tile_height);
		float mMargin = getResources().getDimension(R.dimen.lunch_ticket_tile_margin);
		float mImageHeight = getResources().getDimension(R.dimen.lunch_ticket_tile_image_height);
		
		buoniPastoLayout.removeAllViews();

		
		for( int i = 0; i < buoni.size(); i++ )
		{
			TerminalBuoniPasto bp = buoni.get(i);
			
			FrameLayout tileArticolo = (FrameLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.flat_buono_pasto, null);
			
			Button btn = (Button)tileArticolo.findViewById(R.id.flat_azienda_bp_button);
			TextView desc = (TextView)tileArticolo.findViewById(R.id.flat_bp_description);
			ImageView image = (ImageView)tileArticolo.findViewById(R.id.flat_bp_image);
			
			image.setVisibility(View.INVISIBLE);
			
			TextView price = (TextView)tileArticolo.findViewById(R.id.flat_bp_price);
			
			desc.setText(bp.Description);
			price.setText(Converti.ArrotondaEccessoCustomSep(bp.Prezzo) + " " + getString(R.string.valuta));	
			
			String valoreColore = bp.Colore;
			
			int colore = Color.WHITE;

			// Vouchers with no color fall back to a fixed default. Color.parseColor throws on a
			// non-empty value it cannot parse.
			if (valoreColore == null || valoreColore.trim().equals(""))
			{
				valoreColore = "#DC143C";
			}
			
			colore = Color.parseColor(valoreColore);
			
			// colore attenuato per lo stato premuto
			int alpha = (int)Math.round(Color.alpha(colore) * 0.5f);
			int red = Color.red(colore);
			int blue = Color.blue(colore);
			int green = Color.green(colore);

			int mycolore = Color.argb(alpha, red, green, blue);

			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed},
			    new ColorDrawable(mycolore));
			states.addState(new int[] { },
			    new ColorDrawable(colore));

			
			btn.setBackground(states);
			
			
			String descrColore = bp.ColoreTesto;

			// The text color comes from ColoreTesto when set, otherwise black.
			if (descrColore != null && !descrColore.trim().equals(""))
				desc.setTextColor(Color.parseColor(bp.ColoreTesto));
			else
				desc.setTextColor(Color.BLACK);
			
			btn.setTag(bp);
			
			btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					TerminalBuoniPasto bp = (TerminalBuoniPasto)v.getTag();
					
					// buono a importo libero: si chiede l'importo all'utente
					if (bp.Prezzo == 0)
					{
						// The dialog's listener needs final copies of the voucher and the input
						// field.
						final TerminalBuoniPasto bpValoreLibero = bp;
						
						final EditText input = new EditText(BuoniPastoActivity.this);
						// The keyboard accepts signed decimal numbers.
						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						input.setText("");
						input.setSelection(input.getText().length());

						AlertDialog.Builder alert = new AlertDialog.Builder(BuoniPastoActivity.this)
						.setTitle(R.string.inserire_importo)
						.setView(input)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								try 
								{
									// A parse failure is caught by the empty catch below, and
									// nothing is added.
									double importoNuovoBuono = Converti.parseDouble(input.getText().toString());

									// A new voucher is built so its Prezzo can carry the entered
									// amount. It keeps the template's ID_BuoniPasto and company,
									// and its description gets the amount and a trailing asterisk.
									TerminalBuoniPasto newBP = new TerminalBuoniPasto();
									newBP.Prezzo = importoNuovoBuono;
									newBP.ID_AziendeBuoniPasto = bpValoreLibero.ID_AziendeBuoniPasto;
									newBP.DescriptionCompany = bpValoreLibero.DescriptionCompany;
									newBP.Description = bpValoreLibero.Description + " " + Converti.ArrotondaEccessoCustomSep(importoNuovoBuono) + "*";
									newBP.ID_BuoniPasto = bpValoreLibero.ID_BuoniPasto;
		
									selectedBuoni.add(newBP);

									((BuoniAdapter)listView.getAdapter()).notifyDataSetChanged();

									double importoBuoni = updateTotals();
									
									// Once the vouchers cover the amount the activity closes at
									// once. Otherwise the list scrolls to the new last row and the
									// soft keyboard is hidden.
									if (importoBuoni >= totalAmount)
										chiudi(null);
									else
									{
										listView.setSelection(selectedBuoni.size() - 1);
										listView.invalidate();
										
										((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
									}

								}
								catch(Exception e) 
								{ 
								}


							}
						})

						.setNegativeButton(R.string.Annulla, new DialogInterface.OnClickListener()
						{
							// Cancel only dismisses the dialog.
							public void onClick(DialogInterface dialog,int which) {
							}
						});

						alert.show();
					}
					else
					{
						// Fixed-price vouchers are added as the same object, so repeated taps add
						// repeated references.
						selectedBuoni.add(bp);
	
						((BuoniAdapter)listView.getAdapter()).notifyDataSetChanged();
						
						double importoBuoni = updateTotals();
						
						if (importoBuoni >= totalAmount)
							chiudi(null);
						else
						{
							listView.setSelection(selectedBuoni.size() - 1);
							listView.invalidate();							
						}
					}
					
				}
			});
			
			LinearLayout.LayoutParams gridViewLayoutParams = new LinearLayout.LayoutParams((int)mWidthArticle, (int)mHeightArticle);
			gridViewLayoutParams.setMargins((int)mMargin,0,(int)mMargin,0);
			
			tileArticolo.setLayoutParams(gridViewLayoutParams);
			
			buoniPastoLayout.addView(tileArticolo);
		}
		
		
		
		buoniScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
	}
	
	/**
	 * Shows the marker of the tile holding the button. The marker is looked up under the button's
	 * parent, so it must sit inside that view.
	 */
	public final void showMarker(Button btn)
	{
		if (btn == null) return;
		
		View mLayout = (View)btn.getParent();
		View marker = mLayout.findViewById(R.id.flat_azienda_bp_segnaposto);
		marker.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Assumes every child of pagesLayout is a company tile that holds a marker view.
	 */
	public final void hideAllMarkers()
	{
		for( int i=0; i < pagesLayout.getChildCount(); i++)
		{
			View segnaposto = pagesLayout.getChildAt(i).findViewById(R.id.flat_azienda_bp_segnaposto);
			segnaposto.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * Back returns the current selection as a result rather than cancelling.
	 */
	@Override
	public void onBackPressed() 
	{
		chiudi(null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buoni_pasto);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		

		// The extras bundle is read without a null check, so the launching intent must carry
		// "totale".
		Bundle bdl = getIntent().getExtras();
		totalAmount = bdl.getDouble("totale");
		
		
		String listIds = getIntent().getExtras().getString("listBP");
		
		selectedBuoni = new ArrayList<TerminalBuoniPasto>();
		
		// Restores an earlier selection from its id list. Each id is looked up through DAL and
		// only the first match is kept, and ids with no match are dropped. A non-numeric id ends
		// the loop silently through the empty catch.
		if (listIds != null && !listIds.isEmpty())
		{
			try
			{
				String ids[] = listIds.split(",");
				
				for(String id : ids)
				{
					List<TerminalBuoniPasto> listBP = DAL.getBPList(Integer.parseInt(id), -1, false);
					
					if (listBP != null && listBP.size() > 0)
						selectedBuoni.add(listBP.get(0));
				}
				
			}
			catch( Exception e) { }
		}
		
		differenceText = (TextView)findViewById(R.id.textBpDifferenza);
		totalBpText = (TextView)findViewById(R.id.textBpTotaleBp);
		toPayText = (TextView)findViewById(R.id.textBpTotaleDaPagare);
		pageScroll = (HorizontalScrollView)findViewById(R.id.scrollPagineBuoniPasto);
		listView = (ListView)findViewById(R.id.listviewBuoniPasto);
		
		pagesLayout = (LinearLayout)findViewById(R.id.linearLayoutPagineBuoniPasto);
		buoniPastoLayout = (LinearLayout)findViewById(R.id.linearLayoutBuoniPasto);
		buoniScroll = (HorizontalScrollView)findViewById(R.id.scrollBuoniPasto);
		
		// Starts with an empty voucher row; buildPageTabs then loads the first company's vouchers.
		// The views must be found before this point because updateTotals and both builders use
		// them.
		pageItems = new ArrayList<TerminalBuoniPasto>();
		buildBuoniList(pageItems);
		
		listView.setAdapter(new BuoniAdapter(this, selectedBuoni));
		
		updateTotals();
		
		buildPageTabs();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch reported outside the window closes the screen with the current selection.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			chiudi(null);
			return false;
		}
		return super.onTouchEvent(event);
	}
	
}

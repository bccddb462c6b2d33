/*
 * Builds the product buttons for the cashier grid from a list of Plu items. buildItemView inflates
 * or reuses a FrameLayout and first hides every optional part. For a normal item it then shows the
 * name, price, menu marker and a colored button with a pressed state. When the VisualizzaGiacenza
 * option is on, it also shows stock and open-quantity badges. An item whose description equals the
 * marker string gets a separate layout with everything left hidden. reloadGiacenze writes fresh
 * stock and on-table quantities into the listed Plu objects by id.
 */
package com.custom.android.multikus.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class PluAdapter extends BaseAdapter
{
	public List<Plu> articoli;
	public Context context;
	/**
	 * Read once from the VisualizzaGiacenza option in the constructor, so a later change to the
	 * option affects only adapters created afterwards.
	 */
	public boolean showStock = false;

	public View.OnClickListener extraClickListener;
    public View.OnLongClickListener extraLongClickListener;
	
    /**
     * clickListener comes from the constructor; longClickListener is set only through the public
     * field and reaches only buttons built after it is assigned.
     */
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
	
	public PluAdapter(Context context, List<Plu> articoli, final View.OnClickListener clickListener)
	{
		this.context = context; 
		this.articoli = articoli;
		this.clickListener = clickListener;
		this.showStock = DAL.getOptionValueB("VisualizzaGiacenza");
	}
	
	public final FrameLayout buildItemView(final Plu articolo, View convertView)
	{
		boolean addItemMode = false;
		FrameLayout fl = null;
		
		// The marker description identifies the placeholder entry, which is drawn with the
		// button_plu_new3 layout instead of a product button.
		if(articolo.getDescription().equals("_FK_VIEW1234_"))
			addItemMode = true;
		
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(!addItemMode)
				fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new2, null);
			else
				fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new3, null);
		}
		else
		{
			// For a placeholder a fresh button_plu_new3 is always inflated, because the recycled
			// view may have been built from the other layout.
			if(!addItemMode)
				fl = (FrameLayout)convertView;
			else
			{
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new3, null);
			}
		}
		
		// Every optional part is hidden first, because a recycled view still carries the
		// visibility set for the item it showed before.
		fl.findViewById(R.id.flat_plu_nome).setVisibility(View.INVISIBLE);
		fl.findViewById(R.id.flat_plu_prezzo).setVisibility(View.INVISIBLE);
		fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.GONE);
		fl.findViewById(R.id.flat_plu_image).setVisibility(View.GONE);
		fl.findViewById(R.id.flat_plu_comemenu_3).setVisibility(View.GONE);
		fl.findViewById(R.id.flat_plu_giacenza).setVisibility(View.GONE);
		fl.findViewById(R.id.ll_table_count).setVisibility(View.GONE);
		fl.findViewById(R.id.plu_sottoscorta).setVisibility(View.GONE);
		
		if(!addItemMode)
		{
			fl.findViewById(R.id.flat_plu_nome).setVisibility(View.VISIBLE);
			fl.findViewById(R.id.flat_plu_prezzo).setVisibility(View.VISIBLE);
			fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.VISIBLE);
			
			if(articolo.IsMenuFisso)
			{
				int plu_col = DAL.getPreferenceValueI("CASSA_PLU_GRID_COLUMNS");
				
				// Fixed menus use the comemenu_3 marker variant on grids of three or more columns,
				// and the plain comemenu marker otherwise.
				if(plu_col >= 3)
				{
					fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.GONE);
					fl.findViewById(R.id.flat_plu_comemenu_3).setVisibility(View.VISIBLE);
				}
				else
				{
					fl.findViewById(R.id.flat_plu_comemenu_3).setVisibility(View.GONE);
					fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				fl.findViewById(R.id.flat_plu_comemenu_3).setVisibility(View.GONE);
				fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.GONE);
			}
				
			((TextView)fl.findViewById(R.id.flat_plu_nome)).setText(truncate(articolo.getDescription()));
			((TextView)fl.findViewById(R.id.flat_plu_prezzo)).setText(Converti.doubleToStringDoubleDecimal(Converti.ArrotondaEccessoDouble(articolo.getPrezzoDaUsare())) + " \u20ac");
			
			Button button = (Button)fl.findViewById(R.id.flat_plu_button);
			
			String buttonColor = articolo.coloreLayout;
			
			// Accepts only #RRGGBB or #AARRGGBB after trimming; the assignment inside the
			// condition stores the trimmed text, so " #FF0000 " becomes "#FF0000". Null, blank or
			// malformed values fall back to #F2F2F2.
			if(buttonColor == null || buttonColor.trim().equals("") || !(buttonColor = buttonColor.trim()).matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$"))
				buttonColor = "#F2F2F2";
			
			int color = Color.parseColor(buttonColor);
			// The pressed color keeps the RGB and halves the alpha: an opaque color with alpha 255
			// gives round(127.5) = 128.
			int brighterColor = Color.argb((int)Math.round(Color.alpha(color) * 0.5), Color.red(color), Color.green(color), Color.blue(color));
			
			StateListDrawable drawable = new StateListDrawable();
			
			// The pressed state must be added before the empty state set, because
			// StateListDrawable uses the first matching entry and an empty set matches every
			// state.
			drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(brighterColor));
			drawable.addState(new int[]{}, new ColorDrawable(color));
			
			button.setBackground(drawable);
			
			// The Plu is stored as the tag of both the frame and the button, so a listener can
			// recover the item from whichever view it receives.
			fl.setTag(articolo);
			button.setTag(articolo);
			
			if(clickListener != null)
				button.setOnClickListener(clickListener);
			
            if(longClickListener != null)
                button.setOnLongClickListener(longClickListener);
                
			if(showStock)
			{
				// Stock is shown only for items with a non-zero minimum quantity, and the
				// low-stock badge appears when that minimum exceeds the stock.
				if(articolo.getQuantitaMinima() != 0)
				{
					TextView giacenza = (TextView)fl.findViewById(R.id.flat_plu_giacenza);
					giacenza.setVisibility(View.VISIBLE);

					// The "0.###" pattern with RoundingMode.DOWN cuts to at most three decimals
					// without rounding up: 2.5678 shows "2.567" and 3.0 shows "3".
					DecimalFormat df = new DecimalFormat("0.###");
					df.setRoundingMode(RoundingMode.DOWN);
					giacenza.setText(df.format(articolo.getGiacenza()));

					if(articolo.getQuantitaMinima() > articolo.getGiacenza())
						fl.findViewById(R.id.plu_sottoscorta).setVisibility(View.VISIBLE);
				}

				// The open-quantity badge is only for plain items, not menu components or fixed
				// menus, with a positive minimum and a non-zero open quantity.
				if(!articolo.isMenuComp() && !articolo.getIsMenuFisso() && articolo.getQuantitaMinima() > 0 && articolo.getQuantitaAperta() != 0)
				{
					// visibility ll_table_count
                    fl.findViewById(R.id.ll_table_count).setVisibility(View.VISIBLE);

                    TextView quantita = (TextView)fl.findViewById(R.id.flat_plu_quantita_aperta);
                    DecimalFormat df = new DecimalFormat("0.###");
                    df.setRoundingMode(RoundingMode.DOWN);
                    quantita.setText(df.format(articolo.getQuantitaAperta()));
				}
			}			
		}
		
		return fl;
	}

    /**
     * Text longer than 25 characters keeps its first 25 characters plus "..": a 30-character name
     * becomes 27 characters long.
     */
    public final String truncate(String s)
    {
    	String s1 = s;

    	if(s1.length() > 25)
    		s1 = s1.substring(0, 25) + "..";

    	return s1;
    }
	
	public int getCount()
	{
		if(articoli != null && articoli.size() > 0)
			return articoli.size();
		else
			return 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * Returns the Plu's own id as the row id, or -1 when the list is null or empty.
	 */
	public long getItemId(int position)
	{
		if(articoli != null && articoli.size() > 0)
			return articoli.get(position).getId();
		else
			return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(articoli != null && articoli.size() > 0)
		{
			Plu plu = articoli.get(position);
			return buildItemView(plu, convertView);
		}
		else
			return null;
	}
	
	/**
	 * For each id in the stock map, scans the list linearly and updates the first Plu with that
	 * id, then does the same for the on-table map; ids not in the list are ignored. Nothing here
	 * calls notifyDataSetChanged, so shown buttons change only when getView runs again.
	 */
	public void reloadGiacenze(GiacenzaUpdateData data)
	{
		Iterator<Integer> it = data.getGiacenza().keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Iterator<Plu> itp = articoli.iterator();
			
			while(itp.hasNext())
			{
				Plu p = itp.next();
				
				if(p.getId() == id.intValue())
				{
					p.setGiacenza(data.getGiacenza().get(id));
					break;
				}
			}
		}
		
		it = data.getOnTable().keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Iterator<Plu> itp = articoli.iterator();
			
			while(itp.hasNext())
			{
				Plu p = itp.next();
				
				if(p.getId() == id.intValue())
				{
					p.setQuantitaAperta(data.getOnTable().get(id));
					break;
				}
			}
		}
	}
}

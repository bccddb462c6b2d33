/*
 * Drives an editable grid of Plu buttons backed by a LinkedList, which callers can get back
 * through getList. It reports two view types, so marker placeholder entries and normal items are
 * recycled separately. Each bind sets a cyan rounded border for selected items and a deep grey one
 * otherwise. Name, price, image and the plain comemenu marker end up hidden. Only comemenu_3 can
 * remain visible, for fixed menus on grids of three or more columns. resetSelectedList clears the
 * selected flag on every item.
 */
package com.custom.android.multikus.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.custom.android.database.Plu;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

import java.util.LinkedList;

@SuppressLint("InflateParams") public class PluAdapterEdit extends BaseAdapter
{
	public LinkedList<Plu> articoli;
	public Context context;
	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
    public View.OnDragListener dragListener;
    
    public Resources res;
	
	public PluAdapterEdit(Context context, LinkedList<Plu> articoli, final View.OnClickListener clickListener, final Resources res)
	{
		this.context = context;
		this.articoli = articoli;
		this.clickListener = clickListener;
		this.res = res;
    }
	
	public int getCount()
	{
		return articoli.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return articoli.get(position).getId();
	}
	
	public LinkedList<Plu> getList()
	{
		return articoli;
	}

	/**
	 * View type 0 is a normal item and type 1 is the marker placeholder, as returned by
	 * getItemViewType.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return articoli.get(position).getDescription().equals("_FK_VIEW1234_") ? 1 : 0;
	}

	/**
	 * Clears the flag on each item but does not notify the grid, so borders change only when views
	 * are rebound.
	 */
	public void resetSelectedList()
	{
		for(int i = 0; i < articoli.size(); i++)
			articoli.get(i).setSelected(false);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Plu articolo = articoli.get(position);
		boolean addItemMode = false;
		FrameLayout fl = null;
		
		if(articolo.getDescription().equals("_FK_VIEW1234_"))
			addItemMode = true;
		
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(!addItemMode)
			{
				fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new2, null);
				((ImageView)fl.findViewById(R.id.border_rounded)).setImageResource(R.drawable.keepup_borderrounded_deep_grey);
			}
			else
			{
				fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new3, null);
				((ImageView)fl.findViewById(R.id.border_rounded)).setImageResource(R.drawable.keepup_borderrounded_deep_grey);
			}
		}
		else
		{
			// For a placeholder a fresh button_plu_new3 is inflated rather than reusing the
			// recycled view.
			if(!addItemMode)
				fl = (FrameLayout)convertView;
			else
			{
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        fl = (FrameLayout)inflater.inflate(R.layout.button_plu_new3, null);
			}
		}
		
		// The border is set on every bind so a recycled view does not keep the highlight of the
		// item it showed before.
		if(articolo.isSelected())
		    ((ImageView)fl.findViewById(R.id.border_rounded)).setImageResource(R.drawable.keepup_borderrounded_ciano);
		else
			((ImageView)fl.findViewById(R.id.border_rounded)).setImageResource(R.drawable.keepup_borderrounded_deep_grey);
		
		if(articolo.IsMenuFisso)
		{
			int plu_col = DAL.getPreferenceValueI("CASSA_PLU_GRID_COLUMNS");
			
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
		
		fl.findViewById(R.id.flat_plu_nome).setVisibility(View.INVISIBLE);
		fl.findViewById(R.id.flat_plu_prezzo).setVisibility(View.INVISIBLE);
		fl.findViewById(R.id.flat_plu_comemenu).setVisibility(View.GONE);
		fl.findViewById(R.id.flat_plu_image).setVisibility(View.GONE);
		
		return fl;
	}
}

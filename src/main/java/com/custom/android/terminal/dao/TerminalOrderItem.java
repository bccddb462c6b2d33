/*
 * Groups a flat list of order items into items that each carry the options that follow them, and
 * flattens such a grouping back into a flat list. Grouping relies on list order: an option is
 * attached to the nearest preceding non-option item. toBaseList emits each item followed by its
 * options, so grouping and then flattening keeps the input order. Any holder items that were
 * inserted for orphan options are emitted as well.
 */
package com.custom.android.terminal.dao;

import java.util.ArrayList;
import java.util.List;

public class TerminalOrderItem extends TerminalBaseOrderItem {

	public static final int DESCRIPTION_SIZE = 40;

	
	public List<TerminalOrderItem> OptionList = new ArrayList<TerminalOrderItem>();



	public TerminalOrderItem(TerminalBaseOrderItem i_Item) {
		super(i_Item);
	}
	
	public TerminalOrderItem() {
	}



   /**
    * For example, [A, o1, o2, B, o3] becomes [A{o1,o2}, B{o3}]. An option that comes first, or
    * comes after an item whose Id is 0, gets a fresh holder from the no-argument constructor
    * instead.
    */
   public static List<TerminalOrderItem> fromBaseList(List<TerminalBaseOrderItem> i_iItemList) {
	   List<TerminalOrderItem> tmpTerminalOrderItemList = new ArrayList<TerminalOrderItem>();
	   TerminalOrderItem tmpTerminalOrderItem = null;

	   for(int i = 0; i < i_iItemList.size(); i++) {
		   TerminalBaseOrderItem tmpTerminalOrderBaseItem = i_iItemList.get(i);    		   
		   
		   if(tmpTerminalOrderBaseItem.isOption()) {
			   TerminalOrderItem tmpOption = new TerminalOrderItem(tmpTerminalOrderBaseItem);
			   
			   // options without a main item are grouped under an empty item
			   if(tmpTerminalOrderItem == null || tmpTerminalOrderItem.isStandalone()){
			       tmpTerminalOrderItem = new TerminalOrderItem();
			       tmpTerminalOrderItem.OptionList.add(tmpOption);
			       tmpTerminalOrderItemList.add(tmpTerminalOrderItem);
			   }
			   else {
				   tmpTerminalOrderItem.OptionList.add(tmpOption);
			   }
		   }
		   else {
		       tmpTerminalOrderItem = new TerminalOrderItem(tmpTerminalOrderBaseItem);
			   tmpTerminalOrderItemList.add(tmpTerminalOrderItem);
			   
		   }

	   }
	  
	   return tmpTerminalOrderItemList;
    }	 
   
   /**
    * Keeps only main items, and drops options that come before the first main item. Items that are
    * neither options nor main items are skipped without changing the current main item, so options
    * after them still attach to that main item.
    */
   public static List<TerminalOrderItem> fromBaseListToMainAndOptions(List<TerminalBaseOrderItem> i_iItemList) {
		   List<TerminalOrderItem> tmpTerminalOrderItemList = new ArrayList<TerminalOrderItem>();
		   TerminalOrderItem tmpTerminalOrderItem = null;
		   
		   for(int i = 0; i < i_iItemList.size(); i++) {
			   TerminalBaseOrderItem tmpTerminalOrderBaseItem = i_iItemList.get(i);    		   
			   
			   if(tmpTerminalOrderBaseItem.isOption()) {
				   TerminalOrderItem tmpOption = new TerminalOrderItem(tmpTerminalOrderBaseItem);
				   
				   if(tmpTerminalOrderItem != null) {
					   tmpTerminalOrderItem.OptionList.add(tmpOption);
				   }
			   }
			   else if(tmpTerminalOrderBaseItem.isMainItem()){
				   tmpTerminalOrderItem = new TerminalOrderItem(tmpTerminalOrderBaseItem);
				   tmpTerminalOrderItemList.add(tmpTerminalOrderItem);
				   
			   }
	   }
	  
	   return tmpTerminalOrderItemList;
    }	   


	 /**
	  * Items with Id 0 cannot collect options in fromBaseList, so a following option starts a new
	  * holder instead.
	  */
	 public final boolean isStandalone() {
    	return Id == 0;
    } 

	/**
	 * Each item is converted first and its options after it, so the flat list keeps the
	 * main-then-options order.
	 */
	public static List<TerminalBaseOrderItem> toBaseList(List<TerminalOrderItem> iTerminalOrderItemList) {
	   List<TerminalBaseOrderItem> tmpTerminalOrderItemList = new ArrayList<TerminalBaseOrderItem>();
	   		  
	   for(int i = 0; i < iTerminalOrderItemList.size(); i++) {
		   TerminalOrderItem tmpOrderItem = iTerminalOrderItemList.get(i);    
		   
		   tmpTerminalOrderItemList.add(new TerminalBaseOrderItem(tmpOrderItem));
		   
		   for(int k = 0; k < tmpOrderItem.OptionList.size(); k++ ) {
			   TerminalOrderItem tmpOrderOption = tmpOrderItem.OptionList.get(k);    		   
			   tmpTerminalOrderItemList.add(new TerminalBaseOrderItem(tmpOrderOption));
		   }
	   }
	   
   	return tmpTerminalOrderItemList;
	}

}

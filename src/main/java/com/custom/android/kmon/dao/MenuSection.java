/*
 * A serializable menu section: an id, a mandatory flag, how many articles may be chosen, a
 * selected flag, a level and a list of Plu articles. getClone gives a copy with a new list whose
 * items are built by Plu.Clone.
 */
package com.custom.android.kmon.dao;

import com.custom.android.database.Plu;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuSection implements Serializable{
	
	
	private int Id;
	private boolean mandatory = false;
	private int maxArtSelection;
	private boolean isSelected;
	private int currentLevel = 0;
	private ArrayList<Plu> listArts = new ArrayList<Plu>();
	
	/**
	 * With no arguments, maxArtSelection is 1; the other constructors take it as given, and only
	 * the four-argument one sets currentLevel.
	 */
	public MenuSection (){
		this.mandatory = false;
		this.maxArtSelection = 1;
	}
	
	public MenuSection (int Id, boolean mandaroty, int maxArtSelection){
		this.mandatory = mandaroty;
		this.Id = Id;
		this.maxArtSelection = maxArtSelection;
	}
	
	public MenuSection (int Id, boolean mandaroty, int maxArtSelection, int currLev){
		this.mandatory = mandaroty;
		this.Id = Id;
		this.maxArtSelection = maxArtSelection;
		this.currentLevel = currLev;
	}
	
	/**
	 * The copy gets a new ArrayList holding p.Clone() of each article, so adding or removing items
	 * on the copy leaves this section's list alone.
	 */
	public MenuSection getClone(){
		MenuSection section = new MenuSection();
		section.setId(this.getId());
		section.setMandatory(this.mandatory);
		section.isSelected = this.isSelected;
		section.setMaxArtSelection(this.maxArtSelection);
		section.setCurrentLevel(this.currentLevel);
		ArrayList<Plu> clist = new ArrayList<Plu>();
		for(Plu p: this.listArts){
			clist.add(p.Clone());
		}
		section.listArts = clist;
		return section;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public int getId() {
		return Id;
	}

	/**
	 * Returns the live list. setListArts stores the given list as it is, without copying it.
	 */
	public ArrayList<Plu> getListArts() {
		return listArts;
	}

	public int getMaxArtSelection() {
		return maxArtSelection;
	}

	public boolean getSelected() {
		if(isSelected)return true;
		else return false;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setListArts(ArrayList<Plu> listArts) {
		this.listArts = listArts;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setMaxArtSelection(int maxArtSelection) {
		this.maxArtSelection = maxArtSelection;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	

}

/*
 * Holds two maps from integer key to double value, giacenza and onTable, filled one entry at a
 * time or merged in bulk; on a duplicate key the last value put wins.
 */
package com.custom.android.kmon.dao;

import java.util.HashMap;

public class GiacenzaUpdateData {
	
	private final HashMap<Integer, Double> giacenza;
	private final HashMap<Integer, Double> onTable;
	
	public GiacenzaUpdateData (){
		giacenza = new HashMap<Integer, Double>();
		onTable = new HashMap<Integer, Double>();
	}
	
	/**
	 * Merges both maps of data into this one, replacing entries whose keys are already here; data
	 * must not be null.
	 */
	public void addAllData (GiacenzaUpdateData data){
		giacenza.putAll(data.getGiacenza());
		onTable.putAll(data.getOnTable());
	}
	
	public void addAllGiacenza (HashMap<Integer, Double> giac){
		giacenza.putAll(giac);
	}
	
	public void addAllOnTable (HashMap<Integer, Double> onTab){
		onTable.putAll(onTab);
	}
	
	public void addGiacenza (int key, double value){
		giacenza.put(key, value);
	}
	
	public void addOnTable (int key, double value){
		onTable.put(key, value);
	}
	
	/**
	 * Returns the live map, so changes made by the caller change this object.
	 */
	public HashMap<Integer, Double> getGiacenza (){
		return giacenza;
	}
	
	public HashMap<Integer, Double> getOnTable (){
		return onTable;
	}
}

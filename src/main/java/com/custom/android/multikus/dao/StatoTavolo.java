/*
 * Mutable holder for an ID, a description and a colour stored as a String. The fields are public,
 * and the getters and setters read and write them directly with no checks, so null values pass
 * straight through.
 */
package com.custom.android.multikus.dao;

public class StatoTavolo {
	 public int idStatoTavoli;
	  public String descrizione;
	  public String colore;
	  
	  
	public StatoTavolo(int id, String descrizione, String colore) {
		super();
		this.idStatoTavoli = id;
		this.descrizione = descrizione;
		this.colore = colore;
	}
	public String getColore() {
		return colore;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public int getID_StatoTavoli() {
		return idStatoTavoli;
	}
	public void setColore(String colore) {
		this.colore = colore;
	}
	public void setDescrizione(String description) {
		this.descrizione = description;
	}
	public void setID_StatoTavoli(int id) {
		this.idStatoTavoli = id;
	}
	  

}

/*
 * Holds page fields as an archive record. Searching uses Alias, while getID always returns 0 and
 * getFieldAt always returns null.
 */
package com.custom.android.multikus.dao;

public class Pagine extends ArchiviBase {

	public int ID_Pagina;
	public String Alias;
	public int PosizionePagina;
	public boolean comemenu;
	public int fk_Sotto_Articolo;

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public String getFieldAt(int requestedField) {
		return null;
	}

	@Override
	public String getSearchable() {
		return Alias;
	}
}

package com.custom.android.terminal.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Articolo o menu con le sue varianti
 */

public class TerminalSimpleMenuArt
{
	/**
	 * Id articolo o menu
	 */
	public int id;
	
	/**
	 * Varianti dell'articolo
	 */
	public List<TerminalVariante> var_list = new ArrayList<TerminalVariante>();
	/**
	 * Descrizione extra associata all'articolo
	 */	
	public String note;
	
	/**
	* Variante di un articolo
	*/
	public static class TerminalVariante
	{
		public int var_id;
		public int lis;
		public boolean neg;
	}
}

package com.custom.android.terminal.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Sezione di menu con i suoi articoli
 */

public class TerminalSimpleSection
{
	/**
	 * Id section
	 */
	public int Id_S;
	
	public int currentLevel;
	
	public List<TerminalSimpleMenuArt> list_P = new ArrayList<TerminalSimpleMenuArt>();
}

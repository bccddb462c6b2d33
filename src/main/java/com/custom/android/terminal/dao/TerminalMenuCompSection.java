/*
 * Holds one composed-menu section: its id, level, mandatory flag, selection cap and PLU entries.
 */
package com.custom.android.terminal.dao;

import java.util.ArrayList;

public class TerminalMenuCompSection {

	/**
	 * ID section
	 */
	public int Id = 0;
	
	public int level = 0;
	
	public boolean Mandatory = false;

	public int maxArtSelection;
	
	public ArrayList<TerminalMenuCompPlu> PluList;
}

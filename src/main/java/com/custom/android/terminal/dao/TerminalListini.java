/*
 * Converts a price-list entry, made of a numeric id and a description, to and from one fixed-width
 * text line. The line holds a one-character marker, an eight-digit id and a 40-character
 * description, and ends in a newline. fromLineBuffer reads the fields in the same order that
 * toLineBuffer writes them, so any change to the layout must be made in both methods.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;

public class TerminalListini
{	
	public static final int LISTINI_PERMISSION_NORMAL = 1;
	public static final int LISTINI_PERMISSION_SUPERUSER = 2;


	public static final int DESCRIPTION_SIZE = 40;
	
	/**
	 *  ID
	 */
	public int Id = 0;
	
	/**
	 * descrizione
	 */
	public String Description = "";	

	public static TerminalListini fromLineBuffer(String tmpLine)
	{
		// One-element array used as a cursor, so each read below starts where the previous read
		// stopped.
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		
		TerminalListini listino = new TerminalListini();
		
		// skip the record marker
		sTokenizer[0]++;
		listino.Id = read_int_from_str(tmpLine,sTokenizer,8);  	  
		listino.Description = read_str_from_str_trimend(tmpLine,sTokenizer,DESCRIPTION_SIZE);


		return listino;
	}

	public String toLineBuffer()
	{
		final int padLength = DESCRIPTION_SIZE;
		
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		// The record marker is 'O'. The reader skips the first character without checking what it
		// is.
		String strReturn = "O";
		
		strReturn += myFormatter.format(Id);
		strReturn += fill_description_field(Description, ' ', padLength);


		strReturn += "\n";

		return strReturn;
	}

}

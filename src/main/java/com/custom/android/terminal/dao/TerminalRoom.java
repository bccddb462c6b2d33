/*
 * Converts a room to and from one line: a '^' marker, an eight-digit id, a 40-character
 * description and a single digit for ObbligoCopertoSala, followed by a newline.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;

import unnamed.StringBuilderTail;

public class TerminalRoom
{
	public static final int DESCRIPTION_SIZE = 40;
	/**
	 * Id 
	 */
	public int Id = 0;
	
	/**
	 * descrizione
	 */
	public String Description = "";	
	
	
	public boolean ObbligoCopertoSala = false;	
	
	
	public static TerminalRoom fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		
		TerminalRoom room = new TerminalRoom();
		
		// skip the record marker
		sTokenizer[0]++;
		room.Id = read_int_from_str(tmpLine,sTokenizer,8);  	  
		room.Description = read_str_from_str_trimend(tmpLine,sTokenizer,DESCRIPTION_SIZE);
		// Only the digit 1 maps to true; 0 or any other digit gives false.
		int tmpObbl = read_int_from_str(tmpLine,sTokenizer,1);
		room.ObbligoCopertoSala = tmpObbl == 1 ? true : false;

		return room;
	}
	
	
	public String toLineBuffer()
	{
		final int padLength = DESCRIPTION_SIZE;
		
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		StringBuilder strReturn = new StringBuilder("^");

		strReturn.append(myFormatter.format(Id));
		strReturn.append(fill_description_field(Description, ' ', padLength));

		// The flag is written as 1 or 0, the only values whose round trip is exact. The builder,
		// the digit and the line end are handed to StringBuilderTail.appendAndBuild to produce the
		// returned text.
		return StringBuilderTail.appendAndBuild(strReturn, ObbligoCopertoSala ? "1" : "0", "\n");
	}
	
	
}

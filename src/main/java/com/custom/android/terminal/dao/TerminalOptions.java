/*
 * Converts an option's value and description to and from one line: a '#' marker followed by two
 * 40-character fields, value first. Id is not part of the line format and keeps its default after
 * parsing.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;

public class TerminalOptions
{
	
	protected static final int GENERIC_DESCRIPTION_SIZE = 40;

	/**
	 * ID opzione
	 */
	public int Id = 0;
	
	/**
	 * Descrizione dell'opzione
	 */
	public String Description = "";
	
	/**
	 * Valore dell'opzione
	 */
	public String Value = "";	

	public static TerminalOptions fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		
		TerminalOptions option = new TerminalOptions();
		
		// skip the record marker
		sTokenizer[0]++;

		// Value comes before Description on the line, matching the order in toLineBuffer.
		option.Value = read_str_from_str_trimend(tmpLine,sTokenizer,GENERIC_DESCRIPTION_SIZE);
		option.Description = read_str_from_str_trimend(tmpLine,sTokenizer,GENERIC_DESCRIPTION_SIZE);


		return option;
	}

	public String toLineBuffer()
	{
		final int padLength = GENERIC_DESCRIPTION_SIZE;
		
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		String strReturn = "#";

		strReturn += fill_description_field(Value, ' ', padLength);
		strReturn += fill_description_field(Description, ' ', padLength);


		// Trailing zero field that fromLineBuffer never reads, because it stops after the
		// description.
		strReturn += "00000000";
		
		strReturn += "\n";

		return strReturn;
	}	
	
}

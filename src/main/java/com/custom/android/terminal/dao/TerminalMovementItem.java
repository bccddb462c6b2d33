/*
 * Encodes a table-move request as one line: a '^' marker, then the clerk, source table and
 * destination table as eight-digit fields, then a one-digit move-all value. Reading follows the
 * same order with one shared cursor.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;

import java.text.DecimalFormat;

public class TerminalMovementItem
{
	
	public static final int DESCRIPTION_SIZE = 40;

	public int SrcTable = -1;
	public int DstTable = -1;
	public int Clerk = 0;
	public int moveAll = 0;
	
	
	

	public static TerminalMovementItem fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		
		TerminalMovementItem spesa = new TerminalMovementItem();
		
		// skip the record marker
		sTokenizer[0]++;

		spesa.Clerk = read_int_from_str(tmpLine, sTokenizer, 8);
		spesa.SrcTable = read_int_from_str(tmpLine, sTokenizer, 8);
		spesa.DstTable = read_int_from_str(tmpLine, sTokenizer, 8);
		// Only one character is read here, so moveAll round-trips only for values 0 to 9.
		spesa.moveAll = read_int_from_str(tmpLine, sTokenizer, 1);


		return spesa;
	}	
	
	public String toLineBuffer()
	{
		DecimalFormat myFormatter = new DecimalFormat("00000000");
		DecimalFormat ZeroOne = new DecimalFormat("0");


		String strReturn = "^";



		// Clerk is written through custom8_format, while the reader takes it as an eight-wide
		// integer field.
		strReturn += TerminalUtils.custom8_format(Clerk);
		strReturn += myFormatter.format(SrcTable);
		strReturn += myFormatter.format(DstTable);
		strReturn += ZeroOne.format(moveAll);
		
		
		strReturn += "\n";

		return strReturn;
	}	


}

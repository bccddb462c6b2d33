/*
 * Serializes a menu record as one text line: a marker, an eight-digit id, three prices stored as
 * hundredths, a 40-character description, then a variable-length list of eight-digit PLU ids
 * closed by a zero id. The reader walks the fields in the same order with one shared cursor. It
 * divides each price by 100 and stops collecting PLU ids at the first zero.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_double_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ScaledAmountAppender;

public class TerminalMenu
{
	protected static final int GENERIC_DESCRIPTION_SIZE = 40;
	
	/**
	 * ID menu
	 */
	public int Id = 0;

	/**
	 * menu description
	 */
	public String Description = "";
	
	/**
	 * price 4
	 */
	public double Price4 = 0;
	
	/**
	 * price 3
	 */
	public double Price3 = 0;
	
	/**
	 * price 2
	 */
	public double Price2 = 0;
	
	
	/**
	 * price 1
	 */
	public double Price1 = 0;
	
	/**
	 * PLU ids in line order. Each id must be non-zero, because zero marks the end of the list in
	 * the line format.
	 */
	public List<Integer> PluList = new ArrayList<Integer>();

	
	public static TerminalMenu fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		TerminalMenu ret = new TerminalMenu();

		
		// skip the record marker
		sTokenizer[0]++;
		ret.Id = read_int_from_str(tmpLine,sTokenizer,8);
		// Prices are stored in hundredths, so a field of 00001250 becomes 12.5. Only Price1 to
		// Price3 are on the line, and Price4 keeps its default after parsing.
		ret.Price1 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		ret.Price2 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		ret.Price3 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		

		ret.Description = read_str_from_str_trimend(tmpLine,sTokenizer,GENERIC_DESCRIPTION_SIZE);
		int iVatTmp = -1;
		
		// the plu list ends with a zero id
		while(iVatTmp != 0)
		{
			// Reads ids until it meets a zero. For a tail of 00000007 00000000 the list becomes
			// [7].
			iVatTmp = read_int_from_str(tmpLine,sTokenizer,8);
			if(iVatTmp != 0)
			{
				ret.PluList.add(iVatTmp);
			}
		}
		

		return ret;
	}


	public String toLineBuffer()
	{
		final int padLength = GENERIC_DESCRIPTION_SIZE;
		
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		StringBuilder strReturn = new StringBuilder("#");

		strReturn.append(myFormatter.format(Id));
		ScaledAmountAppender.appendScaled(Price1, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(Price2, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(Price3, 100.0, strReturn);


		strReturn.append(fill_description_field(Description, ' ', padLength));

		for (int i = 0; i < PluList.size(); i++)
		{
			strReturn.append(myFormatter.format(PluList.get(i)));
		}
		
		// Zero terminator that the reader's loop depends on as its stop value. For PluList [5, 12]
		// the tail is 00000005 00000012 00000000.
		strReturn.append("00000000");
		strReturn.append("\n");

		return strReturn.toString();
	}

}

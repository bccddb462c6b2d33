/*
 * Converts a composed-menu item to and from one fixed-width text line, and also carries the item's
 * section list. The line holds a marker, an eight-digit id, five prices in hundredths, a
 * 40-character description, the department and five eight-digit attribute numbers. After these
 * come two filler fields and a bit-flag field for the two cooking booleans. fromLineBuffer
 * consumes the fields in exactly the order toLineBuffer appends them, through one shared cursor.
 * Category, IVA, ColorPlu and menuSecs are not part of the line and keep their defaults after
 * parsing.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_double_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.ScaledAmountAppender;

public class TerminalMenuComp
{
	protected static final int GENERIC_DESCRIPTION_SIZE = 40;
	/**
	 * Bit values inside the flag field. They can be set independently, so a field value of 3 sets
	 * both booleans.
	 */
	public static int FORCE_COOKING_FLAG = 0x01;
	public static int COOKING_FLAG = 0x02;
	
	/**
	 * ID plu
	 */
	public int Id = 0;

	/**
	 * plu description
	 */
	public String Description = "";

	/**
	 * plu category
	 */
	public int Category = 0;

	/**
	 * price asporto
	 */
	public double PriceAsporto = 0;
	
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
	 * IVA rate
	 */
	public double IVA = 0;
	
	public int Department = 0;
	
	public boolean ForceCooking = false;
	public boolean isCooking = false;
	
	public int isCoperto = 0;
	public int isBis = 0;
	public int isTris = 0;
	public int isCambioListino = 0;
	public int tipoMisura = 0;
	public String ColorPlu = "#D0D0D0";

	/**
	 * Not filled by fromLineBuffer, so it stays null after parsing.
	 */
	public ArrayList<TerminalMenuCompSection> menuSecs;
	public static TerminalMenuComp fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		TerminalMenuComp plu = new TerminalMenuComp();
		
		// skip the record marker
		sTokenizer[0]++;
		
		plu.Id = read_int_from_str(tmpLine,sTokenizer,8);
		// Each price field is in hundredths, so 00000350 parses to 3.5.
		plu.Price1 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price2 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price3 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price4 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.PriceAsporto = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Description = read_str_from_str_trimend(tmpLine,sTokenizer,GENERIC_DESCRIPTION_SIZE);
		
		plu.Department = read_int_from_str(tmpLine,sTokenizer,8);
		
		plu.isCoperto = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isBis = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isTris = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isCambioListino = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.tipoMisura = read_int_from_str(tmpLine, sTokenizer, 8);
		
		// The filler fields are read only to move the cursor forward to the flag field.
		read_str_from_str(tmpLine, sTokenizer, 8); // unused field
		read_int_from_str(tmpLine, sTokenizer, 8); // unused field
		
		// Each bit is tested on its own: 1 sets ForceCooking, 2 sets isCooking, 3 sets both, and 0
		// leaves both false.
		int tmpFlag = read_int_from_str(tmpLine,sTokenizer,8);
		if ((tmpFlag & FORCE_COOKING_FLAG) != 0) {
			plu.ForceCooking = true;
		}
		if ((tmpFlag & COOKING_FLAG) != 0) {
			plu.isCooking = true;
		}

		return plu;
	}


	public String toLineBuffer()
	{
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		StringBuilder strReturn = new StringBuilder("#");

		strReturn.append(myFormatter.format(Id));
		ScaledAmountAppender.appendScaled(Price1, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(Price2, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(Price3, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(Price4, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(PriceAsporto, 100.0, strReturn);


		strReturn.append(fill_description_field(Description, ' ', GENERIC_DESCRIPTION_SIZE));
		strReturn.append(myFormatter.format(Department));

		strReturn.append(myFormatter.format(isCoperto));
		strReturn.append(myFormatter.format(isBis));
		strReturn.append(myFormatter.format(isTris));
		strReturn.append(myFormatter.format(isCambioListino));
		strReturn.append(myFormatter.format(tipoMisura));

		// Filler written as zeros so that the reader's two skipped fields stay in place.
		strReturn.append("00000000").append(myFormatter.format(0)); // unused fields
		
		// Rebuilds the flag field from the booleans, as the inverse of the test in fromLineBuffer.
		// For example, isCooking alone gives 00000002.
		int tmpFlag = 0;
		if (ForceCooking) {
			tmpFlag |= FORCE_COOKING_FLAG;
		}
		if(isCooking) {
			tmpFlag |= COOKING_FLAG;
		}
		strReturn.append(myFormatter.format(tmpFlag));
		
		
		strReturn.append("\n");

		return strReturn.toString();
	}

}

/*
 * Converts a PLU article to and from one fixed-width text line that starts with a '#' marker. The
 * layout begins like the composed-menu item, with the id, four prices in hundredths, a
 * 40-character description, the department, five attribute numbers, two fillers and the cooking
 * flag bits. It then adds ColorPlu in 7 characters, Giacenza, QuantitaMinima, PriceNegative and
 * PriceAsporto in hundredths, and ColorPluLayout in 9 characters. The line ends with a second flag
 * field holding the IsMenuFisso bit, followed by QuantityContiAperti. Reading and writing share
 * one field order through a single cursor, and Category and IVA are not on the line.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_double_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;

import unnamed.ScaledAmountAppender;

public class TerminalPlu
{
	protected static final int GENERIC_DESCRIPTION_SIZE = 40;
	public static int FORCE_COOKING_FLAG = 0x01;
	public static int COOKING_FLAG = 0x02;
	/**
	 * Has the same bit value as FORCE_COOKING_FLAG, but it is tested against the separate second
	 * flag field, so the two never collide.
	 */
	public static int MENU_FISSO_FLAG = 0x01;
	
	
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
	/**
	 * This default fits the 7-character colour field exactly.
	 */
	public String ColorPlu = "#D0D0D0";
	
	public double Giacenza = 0;
	public double QuantitaMinima = 0;
	public double PriceNegative = 0;
	public double PriceAsporto = 0;
	public boolean IsMenuFisso = false;
	
	/**
	 * Written into a 9-character field, two characters wider than this default.
	 */
	public String ColorPluLayout = "#D0D0D0";
	
	public double QuantityContiAperti = 0;
	

	public static TerminalPlu fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		TerminalPlu plu = new TerminalPlu();
		
		// skip the record marker
		sTokenizer[0]++;

		plu.Id = read_int_from_str(tmpLine,sTokenizer,8);
		plu.Price1 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price2 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price3 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Price4 = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.Description = read_str_from_str_trimend(tmpLine,sTokenizer,GENERIC_DESCRIPTION_SIZE);
		
		plu.Department = read_int_from_str(tmpLine,sTokenizer,8);
		
		plu.isCoperto = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isBis = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isTris = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.isCambioListino = read_int_from_str(tmpLine, sTokenizer, 8);
		plu.tipoMisura = read_int_from_str(tmpLine, sTokenizer, 8);
		
		// The filler fields are read only to keep the cursor aligned with the zeros that
		// toLineBuffer writes.
		read_str_from_str(tmpLine, sTokenizer, 8); // unused field
		read_int_from_str(tmpLine, sTokenizer, 8); // unused field
		
		
		// Flag bits: 1 sets ForceCooking and 2 sets isCooking, so a value of 3 sets both.
		int tmpFlag = read_int_from_str(tmpLine,sTokenizer,8);
		if ((tmpFlag & FORCE_COOKING_FLAG) != 0) {
			plu.ForceCooking = true;
		}
		if ((tmpFlag & COOKING_FLAG) != 0) {
			plu.isCooking = true;
		}
		
		// The colour widths of 7 and 9 must match the widths used in toLineBuffer, or every later
		// field shifts.
		plu.ColorPlu = read_str_from_str_trimend(tmpLine,sTokenizer,7);
		
		// These quantities are also kept in hundredths, so 00000150 reads as 1.5.
		plu.Giacenza = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.QuantitaMinima = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.PriceNegative = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.PriceAsporto = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		plu.ColorPluLayout = read_str_from_str_trimend(tmpLine,sTokenizer,9);
		
		// Only bit 1 of this second flag field is used, so 00000001 sets IsMenuFisso.
		int tmpFlagMF = read_int_from_str(tmpLine,sTokenizer,8);
		if ((tmpFlagMF & MENU_FISSO_FLAG) != 0) {
			plu.IsMenuFisso = true;
		}
		plu.QuantityContiAperti = read_double_from_str(tmpLine,sTokenizer,8)/100.0;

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
		strReturn.append(fill_description_field(Description, ' ', GENERIC_DESCRIPTION_SIZE));
		strReturn.append(myFormatter.format(Department));

		strReturn.append(myFormatter.format(isCoperto));
		strReturn.append(myFormatter.format(isBis));
		strReturn.append(myFormatter.format(isTris));
		strReturn.append(myFormatter.format(isCambioListino));
		strReturn.append(myFormatter.format(tipoMisura));

		strReturn.append("00000000").append(myFormatter.format(0)); // unused fields
		
		// Combines the booleans into one field: ForceCooking alone gives 00000001, and both
		// together give 00000003.
		int tmpFlag = 0;
		if (ForceCooking) {
			tmpFlag |= FORCE_COOKING_FLAG;
		}
		if(isCooking) {
			tmpFlag |= COOKING_FLAG;
		}
		strReturn.append(myFormatter.format(tmpFlag));
		
		strReturn.append(fill_description_field(ColorPlu, ' ', 7));
		ScaledAmountAppender.appendScaled(Giacenza, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(QuantitaMinima, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(PriceNegative, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(PriceAsporto, 100.0, strReturn);
		strReturn.append(fill_description_field(ColorPluLayout, ' ', 9));
		// IsMenuFisso is written as 00000001 or 00000000 in its own field, which is read back by
		// the MENU_FISSO_FLAG test.
		strReturn.append(myFormatter.format(IsMenuFisso ? MENU_FISSO_FLAG : 0));
		ScaledAmountAppender.appendScaled(QuantityContiAperti, 100.0, strReturn);
		
		strReturn.append("\n");

		return strReturn.toString();
	}

}

/*
 * Converts a payment request to and from one long fixed-width line that starts with a '|' marker.
 * The line carries table and customer ids, amounts for several payment kinds in hundredths, split,
 * quantity and item fields, the clerk and a description. It also carries an e-mail for
 * dematerialized receipts, further payment amounts, a 40-character listBP field and, last, a
 * receipt text field 6000 characters wide. fromLineBuffer consumes the fields in exactly the order
 * toLineBuffer appends them, through one shared cursor. Any new field must therefore be added at
 * the same position in both methods.
 */
package com.custom.android.terminal.dao;

import static com.custom.android.terminal.dao.TerminalUtils.custom8_format;
import static com.custom.android.terminal.dao.TerminalUtils.fill_description_field;
import static com.custom.android.terminal.dao.TerminalUtils.read_double_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_int_from_str;
import static com.custom.android.terminal.dao.TerminalUtils.read_str_from_str_trimend;

import java.text.DecimalFormat;

import unnamed.ScaledAmountAppender;

public class TerminalPayment
{
    public static final int PAGAMENTO_DIRETTO_MULTICASSA = 7;
    public static final int PAGAMENTO_ROMANA_MULTICASSA = 8;
    public static final int PAGAMENTO_FATTURA_MULTICASSA = 9;
    
	/**
	 * Field widths: one for the description and listBP fields, one for the e-mail field, and one
	 * for the receipt field.
	 */
	public static final int DESCRIPTION_SIZE = 40;
	public static final int EMAIL_SIZE = 60;
	public static final int RECEIPT_SIZE = 6000;	
	
	/**
	 * Id Table
	 */
	public int Id_Table = 0;
	
	public String Description = "";		
	
	/**
	 * Id Customer
	 */
	public int Id_Customer = 0;
	
	public double amount_cash = 0;	
	
	public double amount_debit = 0;

	public double amount_credit = 0;
	
	public double amount_creditcard = 0;
	
	public double amount_cpay = 0;
	
	public int goToDutch = 0;
	
	public int onlyPrice = 0;
	
	public double resultPrice = 0;
	
	public int quantity = 0;
	
	public long Id_Item = 0;
	
	public int isSF = 0;
	
	public int nonFiscale = 0;
	
	public int Clerk = 0;
	
	public int dematerialized = 0;
	
	public String dematerializedEmail = "";
	
	public String Receipt = "";
	
	public double amount_bonifico = 0;	
	
	public double amount_fidelity = 0;
	
	public double amount_buonipasto = 0;
	
	public double amount_sconto_pagare = 0;
	
	public double amount_custom_pay = 0;
	
	public String listBP = "";

	

	
	public static TerminalPayment fromLineBuffer(String tmpLine)
	{
		int [] sTokenizer = new int[1];
		sTokenizer[0] = 0;
		
		TerminalPayment pay = new TerminalPayment();
		
		// skip the record marker
		sTokenizer[0]++;

		pay.Id_Table = read_int_from_str(tmpLine,sTokenizer,8);
		pay.Id_Customer = read_int_from_str(tmpLine,sTokenizer,8);
		// Amounts are stored in hundredths, so 00002000 reads back as 20.0.
		pay.amount_cash = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_debit = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_credit = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_creditcard = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.goToDutch = read_int_from_str(tmpLine,sTokenizer,8);
		pay.onlyPrice = read_int_from_str(tmpLine,sTokenizer,8);
		pay.quantity = read_int_from_str(tmpLine,sTokenizer,8);
		// Id_Item is a long, but it is read through the integer reader and written with the
		// eight-digit format.
		pay.Id_Item = read_int_from_str(tmpLine,sTokenizer,8);
		pay.isSF = read_int_from_str(tmpLine,sTokenizer,8);
		pay.nonFiscale = read_int_from_str(tmpLine,sTokenizer,8);
		pay.resultPrice = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.Clerk = read_int_from_str(tmpLine,sTokenizer,8);
		// Description comes after the clerk here, mirroring its place in the write order.
		pay.Description = read_str_from_str_trimend(tmpLine,sTokenizer,DESCRIPTION_SIZE);
		pay.amount_cpay = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.dematerialized = read_int_from_str(tmpLine,sTokenizer,8);
		pay.dematerializedEmail = read_str_from_str_trimend(tmpLine,sTokenizer,EMAIL_SIZE);
		
		pay.amount_bonifico = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_fidelity = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_buonipasto = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_sconto_pagare = read_double_from_str(tmpLine,sTokenizer,8)/100.0;
		pay.amount_custom_pay = read_double_from_str(tmpLine,sTokenizer,8)/100.0;	
		pay.listBP = read_str_from_str_trimend(tmpLine,sTokenizer,DESCRIPTION_SIZE);
		
		
		// Receipt is read last with width 6000, matching the field that closes the written line.
		pay.Receipt = read_str_from_str_trimend(tmpLine,sTokenizer,RECEIPT_SIZE);

		return pay;
	}


	public String toLineBuffer()
	{
		final int padLength = DESCRIPTION_SIZE;
		
		DecimalFormat myFormatter = new DecimalFormat("00000000");

		
		// Marker character. The reader skips the first character without checking it.
		StringBuilder strReturn = new StringBuilder("|");

		strReturn.append(myFormatter.format(Id_Table));
		strReturn.append(myFormatter.format(Id_Customer));
		
		ScaledAmountAppender.appendScaled(amount_cash, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_debit, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_credit, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_creditcard, 100.0, strReturn);

		// goToDutch and Clerk are written with custom8_format, while the reader takes them as
		// eight-wide integer fields like the rest.
		strReturn.append(custom8_format(goToDutch));
		strReturn.append(myFormatter.format(onlyPrice));
		strReturn.append(myFormatter.format(quantity));
		strReturn.append(myFormatter.format(Id_Item));
		strReturn.append(myFormatter.format(isSF));
		strReturn.append(myFormatter.format(nonFiscale));
		ScaledAmountAppender.appendScaled(resultPrice, 100.0, strReturn);
		strReturn.append(custom8_format(Clerk));
		
		strReturn.append(fill_description_field(Description, ' ', padLength));	
		ScaledAmountAppender.appendScaled(amount_cpay, 100.0, strReturn);
		strReturn.append(myFormatter.format(dematerialized));
		strReturn.append(fill_description_field(dematerializedEmail, ' ', EMAIL_SIZE));	
		
		ScaledAmountAppender.appendScaled(amount_bonifico, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_fidelity, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_buonipasto, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_sconto_pagare, 100.0, strReturn);
		ScaledAmountAppender.appendScaled(amount_custom_pay, 100.0, strReturn);
		
		strReturn.append(fill_description_field(listBP, ' ', padLength));
		
		
		// The receipt field is 6000 characters wide, the widest field on the line.
		strReturn.append(fill_description_field(Receipt, ' ', RECEIPT_SIZE));
		
		strReturn.append("\n");


		return strReturn.toString();
	}	
	
}

/*
 * Holds the fields of a payment app response and turns its receipt text into print objects.
 * manageReceipt reflows the text, and getReceiptObj splits it into two parallel row lists, one for
 * local printing and one for the service receipt, both wrapped in a CPayPrint. receipt has no
 * setter here, and both methods split it directly, so it must be non-null before either is called.
 */
package com.custom.android.app2pay.dao.pax;

import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.customPay.Constants;
import com.custom.android.app2pay.dao.customPay.Result;
import com.custom.android.ordermanager.DAL;
import com.custom.printing.PrintingService;
import com.custom.printing.dao.CPayPrint;
import com.custom.printing.dao.CPayPrintReceipt;
import com.custom.printing.dao.CPayPrintingItem;

import java.util.ArrayList;

public class PaxResponse {
	private String result;
	private String errorCode;
	private int cardType;
	private String message;
	private String receipt;

	public int getCardType() {
		return cardType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getReceipt() {
		return receipt;
	}

	/**
	 * Each receipt line becomes one CPayPrintingItem and one ReceiptItem with the same text, both
	 * centered. When the preference EXTERNAL_PAYMENT_PAX_AND_USER_COPY is 1 and justForMerchat is
	 * false, a service row is tagged for both customer and merchant. Otherwise it is tagged
	 * merchant only, so justForMerchat=true always yields merchant rows.
	 */
	public CPayPrint getReceiptObj(boolean justForMerchat) {
		CPayPrintReceipt retVal = new CPayPrintReceipt();
		CPayServiceRes.Receipt retValRece = new CPayServiceRes.Receipt();

		ArrayList<CPayPrintingItem> listItems = new ArrayList<CPayPrintingItem>();
		ArrayList<CPayServiceRes.ReceiptItem> listPrintItems = new ArrayList<CPayServiceRes.ReceiptItem>();

		// String.split drops trailing empty strings, so newlines at the end of the receipt add no
		// blank rows.
		String[] array = receipt.split("\n");

	 
		for (int i = 0; i < array.length; i++) {
 
			CPayPrintingItem item = new CPayPrintingItem();
			item.setText(array[i]);
			item.setAlignment(CPayPrintingItem.TEXT_ALIGNMENT_TYPE.CENTER);
			listItems.add(item);
			
			CPayServiceRes.ReceiptItem printItem = new CPayServiceRes.ReceiptItem();
			printItem.setText(array[i]);
			// The preference is read again on every line, not once per receipt.
			int copia = DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND_USER_COPY");
			if (copia==1 && !justForMerchat){
				printItem.setAttributes(new String[] {Result.Row.RoleType.CUSTOMER.getValue(),Result.Row.RoleType.MERCHANT.getValue()} );
			}
			else
			printItem.setAttributes(new String[] {Result.Row.RoleType.MERCHANT.getValue()} );
			printItem.setAlignment(Constants.TextAlignType.CENTER.getValue());
			listPrintItems.add(printItem);
		}
		retVal.setRows(listItems);
		retValRece.setRows(listPrintItems);

		CPayPrint fullObj = new CPayPrint();
		// PRINT_FROM_SERVICE is set on the public field; the two setters attach the local and
		// service row lists.
		fullObj.type = PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM.PRINT_FROM_SERVICE;
		fullObj.setReceipt(retVal);
		fullObj.setReceiptService(retValRece);

		return fullObj;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Takes the first line's length as the width and breaks each longer line once at that width.
	 * For example, with a 24-character first line, a 30-character line becomes 24 characters, a
	 * newline, then 6. A remainder longer than the width is not broken again. Every line, the last
	 * included, ends with "\n".
	 */
	public  void manageReceipt() {
		String[] length = this.receipt.split("\n");
		int maxlength = length[0].length();
		String rec = "";
		for (int i = 0; i < length.length; i++) {
			if (length[i].length()>maxlength ) 
				length[i] = length[i].substring(0,maxlength) +"\n" + length[i].substring(maxlength);
			rec = rec+length[i]+"\n";
			}
		this.receipt = rec;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(String result) {
		this.result = result;
	}

}

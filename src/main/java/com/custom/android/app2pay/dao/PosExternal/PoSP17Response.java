/*
 * Holds the outcome of a P17 point-of-sale exchange (card code, error text and a print job) and
 * turns the terminal's plain-text receipt into that print job. getReceiptObj splits the text into
 * lines and builds two parallel row lists: one for local printing and one in the service format,
 * which carries role attributes. Both lists are centred and wrapped in a single CPayPrint marked
 * to print from service. setCard folds card code 3 into 1 before storing it.
 */
package com.custom.android.app2pay.dao.PosExternal;

import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.customPay.Constants;
import com.custom.android.app2pay.dao.customPay.Result;
import com.custom.android.ordermanager.DAL;
import com.custom.printing.PrintingService;
import com.custom.printing.dao.CPayPrint;
import com.custom.printing.dao.CPayPrintReceipt;
import com.custom.printing.dao.CPayPrintingItem;

import java.util.ArrayList;
import java.util.Objects;

public class PoSP17Response {
    private int Card;
    private String Error;
    private CPayPrint Receipt;

    public PoSP17Response() {
    }

    public int getCard() {
        return this.Card;
    }

    public String getError() {
        return this.Error;
    }

    public CPayPrint getReceipt() {
        return this.Receipt;
    }

    /**
     * Each line separated by "\n" becomes one row in both lists, so the two lists always match in
     * length and order. For example, "TOTAL\nOK" gives two rows in each list. String.split drops
     * trailing empty lines, so "A\n\n" gives one row, while an empty receipt gives one empty row.
     * A null receipt throws NullPointerException.
     */
    public CPayPrint getReceiptObj(String pReceipt, PoSP17.FUNCTION_TYPE p17FuncType) {
        CPayPrintReceipt receiptPrint = new CPayPrintReceipt();
        CPayServiceRes.Receipt receiptService = new CPayServiceRes.Receipt();
        ArrayList<CPayPrintingItem> printingItemArray = new ArrayList();
        ArrayList<CPayServiceRes.ReceiptItem> printingItemServiceArray = new ArrayList();
        for (String rowText : pReceipt.split("\n")) {
            CPayPrintingItem printingItem = new CPayPrintingItem();
            printingItem.setText(rowText);
            printingItem.setAlignment(CPayPrintingItem.TEXT_ALIGNMENT_TYPE.CENTER);
            printingItemArray.add(printingItem);
            CPayServiceRes.ReceiptItem printingItemService = new CPayServiceRes.ReceiptItem();
            printingItemService.setText(rowText);
            // Non-payment functions tag each row merchant-only. A payment also tags the customer
            // role only when the preference reads exactly "1"; a missing (null) preference
            // compares unequal, so the receipt stays merchant-only.
            if (p17FuncType != PoSP17.FUNCTION_TYPE.PAYMENT) {
                printingItemService.setAttributes(new String[]{Result.Row.RoleType.MERCHANT.getValue()});
            } else if (Objects.equals(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_USER_COPY"), "1")) {
                // Tagging rows with both roles is what makes
                // CPayServiceRes.Receipt.isDoubleReceipt report a double receipt.
                printingItemService.setAttributes(new String[]{Result.Row.RoleType.CUSTOMER.getValue(), Result.Row.RoleType.MERCHANT.getValue()});
            } else {
                printingItemService.setAttributes(new String[]{Result.Row.RoleType.MERCHANT.getValue()});
            }
            printingItemService.setAlignment(Constants.TextAlignType.CENTER.getValue());
            printingItemServiceArray.add(printingItemService);
        }
        receiptPrint.setRows(printingItemArray);
        receiptService.setRows(printingItemServiceArray);
        CPayPrint print = new CPayPrint();
        print.type = PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM.PRINT_FROM_SERVICE;
        print.setReceipt(receiptPrint);
        print.setReceiptService(receiptService);
        return print;
    }

    public void setCard(int card) {
        this.Card = card;
        // Only code 3 is remapped: setCard(3) makes getCard() return 1, and every other value is
        // stored unchanged.
        if (card == 3) {
            this.Card = 1;
        }
    }

    public void setError(String error) {
        this.Error = error;
    }

    public void setReceipt(CPayPrint pCPayPrint) {
        this.Receipt = pCPayPrint;
    }
}

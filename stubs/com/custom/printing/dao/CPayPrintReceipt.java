// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing.dao;

import java.util.ArrayList;

/**
 * The rows of a receipt for the local printer.
 */
public class CPayPrintReceipt {
    private ArrayList<CPayPrintingItem> rows;

    public void setRows(ArrayList<CPayPrintingItem> rows) {
        this.rows = rows;
    }
}

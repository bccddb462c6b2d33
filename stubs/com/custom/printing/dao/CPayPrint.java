// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing.dao;

import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.printing.PrintingService;

/**
 * A POS receipt in two forms: rows for the local printer and the service-format receipt that the
 * app forwards to the central station. Plain data, serialised with Gson.
 */
public class CPayPrint {
    public PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM type;
    private CPayPrintReceipt receipt;
    private CPayServiceRes.Receipt receiptService;

    public void setReceipt(CPayPrintReceipt receipt) {
        this.receipt = receipt;
    }

    public CPayServiceRes.Receipt getReceiptService() {
        return receiptService;
    }

    public void setReceiptService(CPayServiceRes.Receipt receiptService) {
        this.receiptService = receiptService;
    }
}

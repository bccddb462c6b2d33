// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing;

public class PrintingService {

    /**
     * How a POS receipt reaches the printer; the app's receipts come from the payment service.
     */
    public enum POS_CONNECTOR_PRN_TYPE_ENUM {
        PRINT_FROM_SERVICE
    }
}

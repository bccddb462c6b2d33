package com.custom.android.ordermanager.NonFiscalConnection;

/**
 * Unchecked, so it can be thrown without a throws clause.
 */
public class NonFiscalPrinterException extends RuntimeException {
	// Eccezione generica delle primitive NonFiscalPrinter
}

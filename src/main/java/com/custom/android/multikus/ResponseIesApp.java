package com.custom.android.multikus;

/**
 * Risposta del servizio: dati, codice e descrizione dell'errore.
 */
public class ResponseIesApp {
    /**
     * Same fields as the JSON response read in PaymentSyncThread.
     */
    public String data;
    public int errorCode;
    public String errorDesc;
}

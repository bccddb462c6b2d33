/*
 * Parses a fixed-layout byte reply from a POS terminal into string fields. Bytes 0-7 hold the
 * terminal id, byte 9 the message code and bytes 10-11 the result. On result "00", bytes 31-33 are
 * read as the transaction type and bytes 34-39 as the authorization code. On "01", bytes 12-35 are
 * read as an error description. Byte 47 selects the card type.
 */
package com.custom.android.app2pay.dao.PosExternal;

public class PosExchangeResponse {

    public enum CardType{
        Bancomat,
        CreditCard,
        Altro,
        NULL,
    }
    public boolean errorPresent = false;
    public String tid;
    public String msgCode;
    public String transResult;
    public String tranErrDesc;
    public String transType;
    public String authCode;
    public CardType cardType;

public PosExchangeResponse(){}

    /**
     * Rejects null or fewer than 48 bytes with IllegalArgumentException. For result codes other
     * than "00" and "01", transType, authCode and tranErrDesc stay null. All strings are decoded
     * with the platform default charset.
     */
    public PosExchangeResponse(byte[] pResponse) {
        if (pResponse == null || pResponse.length < 48) {
            throw new IllegalArgumentException("Invalid POS response length");
        }
        byte[] tid = new byte[8];
        byte[] transResult = new byte[2];
        byte[] topType = new byte[3];
        byte[] authCode = new byte[6];
        byte[] tranErrDesc = new byte[24];

        CardType cType;

        System.arraycopy(pResponse,0,tid,0,8);
        System.arraycopy(pResponse,10,transResult,0,2);
        this.tid=new String(tid);
        byte[] msgCod = new byte[1];
        msgCod[0] = pResponse[9];
        msgCode=new String(msgCod);
        this.transResult = new String(transResult);
        if (this.transResult.equals("00")){
            System.arraycopy(pResponse,30+1,topType,0,3);
            System.arraycopy(pResponse,33+1,authCode,0,6);
            this.transType=new String(topType);
            this.authCode = new String(authCode);
        }else if(this.transResult.equals("01")){
            System.arraycopy(pResponse,11+1,tranErrDesc,0,24);
            this.tranErrDesc = new String(tranErrDesc);
            errorPresent=true;
        }
        int  card=-1;
        // The card byte minus 49 (the character '1') indexes CardType: '1' gives Bancomat, '2'
        // CreditCard, '3' Altro and '4' NULL. Any byte outside '1' to '4', such as '0' or '9',
        // falls back to NULL instead of going out of range.
        if(pResponse[48-1]-49<0 || pResponse[48-1]-49>=CardType.values().length){
            card=CardType.NULL.ordinal();
        } else {
            card=pResponse[48-1]-49;
        }
        cType = CardType.values()[card];

        cardType = cType;

    }

/**
 * Recomputes the flag from transResult rather than reading the errorPresent field. transResult
 * must already be set, which only the byte-array constructor does.
 */
public boolean errorPresent() {
    boolean error = false;

    if (transResult.equals("01")) {
       error = true;
    }

    return error;
}
}

/*
 * Holds one terminal response as plain public fields with matching getters and setters and no
 * logic of its own. Identifiers and counters such as terminalId, gtId, onlineOpNumber, gtAmount
 * and cardType are ints, while most codes and amounts are kept as Strings. Cb2ResponseKUS carries
 * the same fields but uses Strings and enums in place of several of these. Because the class is
 * Serializable, the whole object, including its receipt lists, posList and additionalData, can be
 * written with Java serialization, provided the list elements and list implementations are
 * serializable too.
 */
package com.custom.android.app2pay.dao;

import com.custom.android.app2pay.Receipt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Cb2Response implements Serializable {

    public String uuid;
    /**
     * Unset int and long fields read as 0 rather than null, so through this class a missing
     * terminalId cannot be told apart from a real 0.
     */
    public int terminalId;
    public String terminalSW;
    public int gtId;
    /**
     * result, trxType and cardType are kept raw here. Cb2ResponseKUS stores them as the Result,
     * TrxType and CardType enums.
     */
    public String result;
    public String trxResultMessage;
    public String actionCode;
    public String addInfo;
    public String pan;
    public String trxType;
    public String accreditAuthCode;
    public String authHostCode;
    public String addInfoLength;
    public String idAcquirer;
    public String timestamp;
    /**
     * terminalDate is stored as a long number, unlike timestamp above, which is kept as a String.
     */
    public long terminalDate;
    public String stan;
    public int onlineOpNumber;
    /**
     * gtAmount is an int, while terminalTotalAmount, gtCloseAmount and terminalCloseAmount are
     * Strings, so comparing them needs a conversion first.
     */
    public int gtAmount;
    public String verifyAuthCode;
    public String terminalTotalAmount;
    public String gtCloseAmount;
    public String terminalCloseAmount;
    public String  paymentActionCode;
    public String terminalStatus;
    public String track2Result;
    public String track2Content;
    /**
     * An int cardType is the form that CardType.stringToCardType in Cb2ResponseKUS accepts: 2 maps
     * to CREDIT and any other number, including an unset 0, maps to DEBIT.
     */
    public int cardType ;

    /**
     * A single String, separate from the per-recipient Receipt lists below.
     */
    public String receipt;

    /**
     * Customer and merchant receipts are kept in separate lists; each element is a Receipt with
     * its own text and chars.
     */
    public List<Receipt> receiptListCustomer;
    public List<Receipt> receiptListMerchant;

    public String currencyCode;
    public String currencyAmount;
    /**
     * currencyFlag is an int, while the code, amount and ratio beside it are Strings.
     */
    public int currencyFlag;
    public String currencyRatio;

    public HashMap<String, String> additionalData; //Mappa aggiuntiva attaccabile ad ogni istanza

    public List<PosInfo> posList;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalSW() { return terminalSW; }

    public void setTerminalSW(String terminalSW) { this.terminalSW = terminalSW; }

    public int getGtId() {
        return this.gtId;
    }

    public void setGtId(int gtId) {
        this.gtId = gtId;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result= result;
    }

    public String getTrxResultMessage() {
        return this.trxResultMessage;
    }

    public void setTrxResultMessage(String trxResultMessage) {
        this.trxResultMessage= trxResultMessage;
    }

    public String getActionCode() {
        return this.actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode= actionCode;
    }

    public String getAddInfo() {
        return this.addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo= addInfo;
    }

    public String getPan() {
        return this.pan;
    }

    public void setPan(String pan) {
        this.pan= pan;
    }

    public String getTrxType() { return this.trxType; }

    public void setTrxType(String trxType) { this.trxType= trxType;
    }

    public String getAccreditAuthCode() {
        return this.accreditAuthCode;
    }

    public void setAccreditAuthCode(String accreditAuthCode) {
        this.accreditAuthCode= accreditAuthCode;
    }

    public String getAuthHostCode() {
        return this.authHostCode;
    }

    public void setAuthHostCode(String authHostCode) {
        this.authHostCode= authHostCode;
    }

    public String getAddInfoLength() {
        return this.addInfoLength;
    }

    public void setAddInfoLength(String addInfoLength) {
        this.addInfoLength= addInfoLength;
    }

    public String getIdAcquirer() {
        return this.idAcquirer;
    }

    public void setIdAcquirer(String idAcquirer) {
        this.idAcquirer= idAcquirer;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp= timestamp;
    }

    public String getStan() {
        return this.stan;
    }

    public void setStan(String stan) {
        this.stan= stan;
    }

    public String getVerifyAuthCode() {
        return this.verifyAuthCode;
    }

    public void setVerifyAuthCode(String verifyAuthCode) {
        this.verifyAuthCode= verifyAuthCode;
    }

    public String getReceipt() { return receipt; }

    public void setReceipt(String receipt) { this.receipt= receipt; }

    public String getTerminalStatus() { return terminalStatus; }

    public void setTerminalStatus(String terminalStatus) { this.terminalStatus= terminalStatus; }

    public int getCardType() { return cardType; }

    public void setCardType(int cardType) { this.cardType= cardType; }

    public String getTrack2Result() { return track2Result; }

    public void setTrack2Result(String track2Result) { this.track2Result= track2Result; }

    public String getTrack2Content() { return track2Content; }

    public void setTrack2Content(String track2Content) { this.track2Content= track2Content; }

    /**
     * Returns the map itself, not a copy, so changes the caller makes show up in this object.
     */
    public HashMap<String, String> getAdditionalData() { return this.additionalData; }

    public void setAdditionalData(HashMap<String, String> additionalData) { this.additionalData= additionalData;}

    public long getTerminalDate() {
        return terminalDate;
    }

    public void setTerminalDate(long terminalDate) {
        this.terminalDate = terminalDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(String currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public int getCurrencyFlag() {
        return currencyFlag;
    }

    public void setCurrencyFlag(int currencyFlag) {
        this.currencyFlag = currencyFlag;
    }

    public String getCurrencyRatio() {
        return currencyRatio;
    }

    public void setCurrencyRatio(String currencyRatio) {
        this.currencyRatio = currencyRatio;
    }

    public int getOnlineOpNumber() {
        return onlineOpNumber;
    }

    public void setOnlineOpNumber(int onlineOpNumber) {
        this.onlineOpNumber = onlineOpNumber;
    }

    public int getGtAmount() {
        return gtAmount;
    }

    public void setGtAmount(int gtAmount) {
        this.gtAmount = gtAmount;
    }

    public String getTerminalTotalAmount() {
        return terminalTotalAmount;
    }

    public void setTerminalTotalAmount(String terminalTotalAmount) {
        this.terminalTotalAmount = terminalTotalAmount;
    }

    public String getGtCloseAmount() {
        return gtCloseAmount;
    }

    public void setGtCloseAmount(String gtCloseAmount) {
        this.gtCloseAmount = gtCloseAmount;
    }

    public String getTerminalCloseAmount() {
        return terminalCloseAmount;
    }

    public void setTerminalCloseAmount(String terminalCloseAmount) {
        this.terminalCloseAmount = terminalCloseAmount;
    }

    public String getPaymentActionCode() {
        return paymentActionCode;
    }

    public void setPaymentActionCode(String paymentActionCode) {
        this.paymentActionCode = paymentActionCode;
    }

    /**
     * The list getters and setters pass references straight through. A list handed to a setter
     * stays shared with the caller, and null is stored as given.
     */
    public List<PosInfo> getPosList() {
        return posList;
    }

    public void setPosList(List<PosInfo> posList) {
        this.posList = posList;
    }

    public List<Receipt> getReceiptListCustomer() {
        return receiptListCustomer;
    }

    public void setReceiptListCustomer(List<Receipt> receiptListCustomer) {
        this.receiptListCustomer = receiptListCustomer;
    }

    public List<Receipt> getReceiptListMerchant() {
        return receiptListMerchant;
    }

    public void setReceiptListMerchant(List<Receipt> receiptListMerchant) {
        this.receiptListMerchant = receiptListMerchant;
    }
}

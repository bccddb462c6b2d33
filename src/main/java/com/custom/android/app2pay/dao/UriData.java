package com.custom.android.app2pay.dao;

import unnamed.StringBuilderHelper;

public class UriData {
    public String op;
    public int printerMode;
    public String responseUri;
    public String enablerKey;
    public String uuid;
    public String callerPackage;
    public String amount;

    public String UriAsString(UriData uriData){
        String s = "cb2inge://execute?op=" + uriData.getOp() + "&";
        s = StringBuilderHelper.of(s, "printerMode=").append(uriData.getPrinterMode()).append("&").toString();

        if(getAmount() != null && !getAmount().equals("")){
            s = StringBuilderHelper.of(s, "amount=").append(uriData.getAmount()).append("&").toString();
        }

        // %3A%2F%2F is "://" percent-encoded, so the responseUri value becomes a scheme followed
        // by result.
        s = s + "responseUri=" + uriData.getResponseUri() + "%3A%2F%2Fresult&";
        s = s + "&enablerKey={" + uriData.getEnablerKey() + "}&";
        s = s + "&uuid=" + uriData.getUuid() + "&";
        s = s + "callerPackage=" + uriData.getCallerPackage() + "&";

        return s;
    }


    public String getAmount() {
        return amount;
    }

    public String getCallerPackage() {
        return callerPackage;
    }

    public String getEnablerKey() {
        return enablerKey;
    }

    public String getOp() {
        return op;
    }

    public int getPrinterMode() {
        return printerMode;
    }

    public String getResponseUri() {
        return responseUri;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCallerPackage(String callerPackage) {
        this.callerPackage = callerPackage;
    }

    public void setEnablerKey(String enablerKey) {
        this.enablerKey = enablerKey;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setPrinterMode(int printerMode) {
        this.printerMode = printerMode;
    }

    public void setResponseUri(String responseUri) {
        this.responseUri = responseUri;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

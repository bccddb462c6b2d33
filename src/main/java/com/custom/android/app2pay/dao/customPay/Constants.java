/*
 * Shared constants for talking to the payment app: its package name, the URI used to invoke it,
 * the response name and the service name placed in every request. Each enum pairs a constant with
 * the string value exchanged with the service. Requests fills command types from OperationType,
 * card types from CardType and the service name from SERVICE_NAME. PoSP17Response takes row
 * alignment from TextAlignType, and Responses maps an action string back to OperationType.
 */
package com.custom.android.app2pay.dao.customPay;

import android.net.Uri;

public class Constants {
    public static final String CUSTOMPAY_PACKAGE = "biz.custom.pay";
    /**
     * Uri.parse builds the Uri without validating it, so a malformed string would surface only
     * when the Uri is used.
     */
    public static final Uri CUSTOMPAY_URI = Uri.parse("bizcustompay://execute");
    public static final String RESPONSE_URI = "comcustomandroidordermanager";
    public static final String SERVICE_NAME = "KeepUPSmart";
    /**
     * The values match the constant names one for one, so name() and getValue() give the same
     * text.
     */
    public enum ResultType{
        PERFORMED("PERFORMED"),
        WRONG_SEQUENCE("WRONG_SEQUENCE"),
        NOT_FOUND("NOT_FOUND"),
        ABORTED_BY_USER("ABORTED_BY_USER"),
        INACTIVITY_TIMEOUT("INACTIVITY_TIMEOUT"),
        UNAUTHORIZED("UNAUTHORIZED"),
        EMV_COMMUNICATION_ERROR("EMV_COMMUNICATION_ERROR"),
        HOST_COMMUNICATION_ERROR("HOST_COMMUNICATION_ERROR"),
        EMV_ERROR("EMV_ERROR"),
        TRANSACTION_NOT_FOUND("TRANSACTION_NOT_FOUND")
        ;

        private final String value;

        private ResultType(final String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Constant names and exchanged values differ here: VOID sends "CloseSession", REFUND sends
     * "Reversal" and STATUS sends "ServiceStatus". Converting between the two must go through
     * getValue rather than name(). UNKNOWN is the fallback that Responses returns for unmatched
     * action types.
     */
    public enum OperationType {
        UNKNOWN("UNKNOWN"),
        STATUS("ServiceStatus"),
        PAYMENT("Payment"),
        VOID("CloseSession"),
        REFUND("Reversal"),
        LAST_TRANSACTION("LastTransaction");

        private final String value;

        private OperationType(final String newValue){
            value = newValue;
        }

        public String getValue(){
            return value;
        }
    }

    /**
     * PaymentRequest starts with UNKNOWN until setCardType replaces it.
     */
    public enum CardType{
        UNKNOWN("UNKNOWN"),
        DEBIT("DEBIT"),
        CREDIT("CREDIT"),
        LOYALTY("LOYALTY");

        private final String value;

        private CardType(final String newValue){
            value = newValue;
        }

        public String getValue(){
            return value;
        }
    }

    public enum EsitoType {
        SUCCESS("SUCCESS"),
        FAILURE("FAILURE");

        private final String value;

        private EsitoType(final String newValue){
            value = newValue;
        }

        public String getValue(){
            return value;
        }
    }

    /**
     * Each enum below repeats the same pattern: a private constructor stores the string, and
     * getValue returns it unchanged.
     */
    public enum StateType {
        OPERATIVE("OPERATIVE"),
        TO_CONFIGURE("TO_CONFIGURE"),
        TO_INITIALIZE("TO_INITIALIZE"),
        TO_RECOVER("TO_RECOVER"),
        MAINTENANCE("MAINTENANCE"),
        SECURITY_EXCEPTION("SECURITY_EXCEPTION"),
        DISCONNECTED("DISCONNECTED"),
        STOPPED("STOPPED");

        private final String value;
        private StateType(final String newValue){
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

    public enum OpStatusType {
        SERVICE_INIT("SERVICE_INIT"),
        SERVICE_STATUS("SERVICE_STATUS"),
        PAYMENT("PAYMENT"),
        REVERSAL("REVERSAL"),
        CLOSE_SESSION("CLOSE_SESSION"),
        LAST_TRANSACTION("LAST_TRANSACTION");

        private final String value;
        private OpStatusType(final String newValue){
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * PoSP17Response centres every service receipt row with CENTER.
     */
    public enum TextAlignType {
        LEFT("LEFT"),
        CENTER("CENTER"),
        RIGHT("RIGHT");

        private final String value;
        private TextAlignType(final String newValue){
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * These values mirror row character types, while CPayServiceRes checks attributes against
     * Result.Row.CharType values instead.
     */
    public enum TextAttributeType{
        DOUBLE_HEIGHT("DOUBLE_HEIGHT"),
        COMPRESSED("COMPRESSED"),
        BOLD("BOLD");

        private final String value;

        private TextAttributeType(final String newValue){
            value = newValue;
        }

        public String getValue() {
            return value;
        }

    }
}

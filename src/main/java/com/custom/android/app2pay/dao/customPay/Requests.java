/*
 * Request objects for the payment service. Each subclass's constructor fixes its command type from
 * Constants.OperationType and its service name from Constants.SERVICE_NAME. Payment, reversal and
 * void requests also draw a fresh random UUID as the transaction id each time one is built. Public
 * setters let callers replace the service name, transaction id, amount or card type after
 * construction.
 */
package com.custom.android.app2pay.dao.customPay;

import java.util.UUID;

public class Requests {
    /**
     * getActionType and setActionType read and write the CommandType field. It is protected so
     * that each subclass constructor can assign its fixed command value directly.
     */
    public static class BaseRequest {
        protected String CommandType;

        public String getActionType() {
            return this.CommandType;
        }

        public void setActionType(String actionType) {
            this.CommandType = actionType;
        }
    }

    /**
     * Asks for the last transaction. It carries only the command "LastTransaction" and the service
     * name, with no transaction id.
     */
    public static class LastTransactionRequest extends BaseRequest {
        private String ServiceName;

        public LastTransactionRequest() {
            this.CommandType = Constants.OperationType.LAST_TRANSACTION.getValue();
            this.ServiceName = Constants.SERVICE_NAME;
        }

        public String getServiceName() {
            return this.ServiceName;
        }

        public void setServiceName(String serviceName) {
            this.ServiceName = serviceName;
        }
    }

    public static class PaymentRequest extends BaseRequest {
        private long Amount;
        private String TransactionId;
        private String ServiceName;
        private String CardType;

        /**
         * The amount is stored as given, with no check for zero or negative values. The card type
         * starts as "UNKNOWN".
         */
        public PaymentRequest(long newAmount) {
            this.CommandType = Constants.OperationType.PAYMENT.getValue();
            this.Amount = newAmount;
            // A new UUID per construction means that two requests built for the same amount still
            // carry different transaction ids, unless setTransactionId overrides one.
            this.TransactionId = UUID.randomUUID().toString();
            this.ServiceName = Constants.SERVICE_NAME;
            this.CardType = Constants.CardType.UNKNOWN.getValue();
        }

        public long getAmount() {
            return this.Amount;
        }

        public void setAmount(long amount) {
            this.Amount = amount;
        }

        public void setCardType(String cardType) {
            this.CardType = cardType;
        }

        public String getCardType() {
            return this.CardType;
        }

        public String getServiceName() {
            return this.ServiceName;
        }

        public String getTransactionId() {
            return this.TransactionId;
        }

        public void setServiceName(String serviceName) {
            this.ServiceName = serviceName;
        }

        public void setTransactionId(String transactionId) {
            this.TransactionId = transactionId;
        }
    }

    public static class ReversalRequest extends BaseRequest {
        private String TransactionId;
        private String ServiceName;

        /**
         * Sends command "Reversal" with its own freshly generated transaction id. Whatever flag is
         * passed, the constructed request is the same.
         */
        public ReversalRequest(boolean revers) {
            this.CommandType = Constants.OperationType.REFUND.getValue();
            this.TransactionId = UUID.randomUUID().toString();
            this.ServiceName = Constants.SERVICE_NAME;
        }

        public String getServiceName() {
            return this.ServiceName;
        }

        public String getTransactionId() {
            return this.TransactionId;
        }

        public void setServiceName(String serviceName) {
            this.ServiceName = serviceName;
        }

        public void setTransactionId(String transactionId) {
            this.TransactionId = transactionId;
        }
    }

    public static class StatusRequest extends BaseRequest {
        private String ServiceName;

        /**
         * Queries service status with command "ServiceStatus". It needs no transaction id.
         */
        public StatusRequest() {
            this.CommandType = Constants.OperationType.STATUS.getValue();
            this.ServiceName = Constants.SERVICE_NAME;
        }

        public String getServiceName() {
            return this.ServiceName;
        }

        public void setServiceName(String serviceName) {
            this.ServiceName = serviceName;
        }
    }

    public static class VoidRequest extends BaseRequest {
        private String TransactionId;
        private String ServiceName;

        /**
         * Sends command "CloseSession" rather than a value spelled "Void", plus a fresh random
         * transaction id.
         */
        public VoidRequest() {
            this.CommandType = Constants.OperationType.VOID.getValue();
            this.TransactionId = UUID.randomUUID().toString();
            this.ServiceName = Constants.SERVICE_NAME;
        }

        public String getServiceName() {
            return this.ServiceName;
        }

        public String getTransactionId() {
            return this.TransactionId;
        }

        public void setServiceName(String serviceName) {
            this.ServiceName = serviceName;
        }

        public void setTransactionId(String transactionId) {
            this.TransactionId = transactionId;
        }
    }
}

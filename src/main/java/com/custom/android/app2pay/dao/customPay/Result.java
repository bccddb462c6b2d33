/*
 * Holds the outcome of a card payment as plain fields filled through setters, together with an
 * optional receipt made of text rows. Each Row carries string tags in its attributes array. Its
 * is* methods report whether one of the RoleType or CharType values appears there, by exact,
 * case-sensitive string match. Receipt.isDoubleReceipt scans the same tags across all rows to tell
 * whether both a merchant and a customer tag are present. No field has a default beyond Java's
 * own, so each getter returns null, 0 or false until its setter has run.
 */
package com.custom.android.app2pay.dao.customPay;

import com.custom.printing.PrintingService;

import java.util.List;

/**
 * Mutable bean with no validation: each setter stores exactly what it is given, null included, and
 * each getter hands back the stored field.
 */
public class Result {

    private String actionCode;
    private String acquirerId;
    private String acquirerName;
    /**
     * Stored as given by setAmount, with no conversion or scaling in this class, so its unit is
     * whatever the caller filling it uses.
     */
    private long amount;
    private String approvalCode;
    private String authorizationType;
    private String cardNumber;
    private String cardType;
    private String courtesyMessage;
    private String merchantId;
    private String operationType;
    private String pan;
    /**
     * Set independently of receiptAvailable; nothing here keeps the two in step, so receipt can be
     * null while receiptAvailable is true, or the reverse.
     */
    private Receipt receipt;
    private boolean receiptAvailable;
    private String resultMessage;
    private String stan;
    private String technologyType;
    private String terminalId;
    private String transactionDate;
    private String transactionId;
    private String transactionResultCode;
    private String transactionTime;
    /**
     * Typed with the enum nested in PrintingService; this class only stores and returns it.
     */
    private PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM type;

    // Receipt model
    public static class Receipt {
        private List<Row> rows;
        private boolean signatureRequired;

        public List<Row> getRows() {
            return rows;
        }

        /**
         * Returns true once both a MERCHANT tag and a CUSTOMER tag have been seen across all rows,
         * whether on separate rows or on a single row tagged with both. rows must be set before
         * this is called; only rows whose attributes are null are skipped.
         */
        public boolean isDoubleReceipt() {
            boolean merchant = false;
            boolean customer = false;
            // An empty list skips the loop and yields false. Example: rows A{"MERCHANT"}, B with
            // null attributes, C{"COMPRESSED","CUSTOMER"}: A sets merchant, B is skipped,
            // COMPRESSED matches neither tag, and CUSTOMER sets customer, so true is returned
            // inside row C.
            for (Row row : rows) {
                if (row.getAttributes() == null) {
                    continue;
                }
                // Each tag is the receiver of equals, so a null entry inside a non-null attributes
                // array throws NullPointerException rather than being skipped.
                for (String att : row.getAttributes()) {
                    if (att.equals(Row.RoleType.MERCHANT.getValue())) {
                        merchant = true;
                    }
                    if (att.equals(Row.RoleType.CUSTOMER.getValue())) {
                        customer = true;
                    }
                    // The check sits inside the inner loop so the scan stops once both tags are seen
                    // instead of walking the rest of the receipt.
                    if (merchant && customer) {
                        return true;
                    }
                }

            }

            return false;
        }

        public boolean isSignatureRequired() {
            return signatureRequired;
        }

        public void setRows(List<Row> rows) {
            this.rows = rows;
        }

        public void setSignatureRequired(boolean signatureRequired) {
            this.signatureRequired = signatureRequired;
        }
    }

    /**
     * One receipt line: its text plus two string arrays. Only attributes is read by the methods
     * here; alignment is stored and returned as set.
     */
    public static class Row {
        private String[] alignment;
        private String[] attributes;
        private String text;

        public String[] getAlignment() {
            return alignment;
        }

        public String[] getAttributes() {
            return attributes;
        }

        public String getText() {
            return text;
        }

        /**
         * Linear scan of attributes for the COMPRESSED tag value. A null array counts as no tags,
         * and an empty array also gives false. A null entry inside the array throws, because it is
         * the receiver of equals.
         */
        public boolean isCompressed() {
            if (attributes != null) {
                for (String att : attributes) {
                    if (att.equals(CharType.COMPRESSED.getValue())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same scan as isCompressed for the CUSTOMER tag, but limited to this one row, unlike
         * isDoubleReceipt, which looks across the whole receipt.
         */
        public boolean isCustomer() {
            if (attributes != null) {
                for (String att : attributes) {
                    if (att.equals(RoleType.CUSTOMER.getValue())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same scan as isCompressed, matching the exact string returned by
         * CharType.DOUBLE_HEIGHT.getValue().
         */
        public boolean isDoubleHeight() {
            if (attributes != null) {
                for (String att : attributes) {
                    if (att.equals(CharType.DOUBLE_HEIGHT.getValue())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same scan as isCustomer for the MERCHANT tag on this row only.
         */
        public boolean isMerchant() {
            if (attributes != null) {
                for (String att : attributes) {
                    if (att.equals(RoleType.MERCHANT.getValue())) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void setAlignment(String[] alignment) {
            this.alignment = alignment;
        }

        public void setAttributes(String[] attributes) {
            this.attributes = attributes;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Tag strings compared with attribute entries through getValue(), not through name(), so
         * the stored value string is what a row must contain.
         */
        public enum RoleType {
            MERCHANT ("MERCHANT"),
            CUSTOMER ("CUSTOMER");

            private final String value;

            RoleType(final String s) {
                value = s;
            }

            public String getValue() { return value; }
        }

        /**
         * Formatting tag strings matched against Row attributes through getValue().
         */
        public enum CharType {

            COMPRESSED ("COMPRESSED"),
            DOUBLE_HEIGHT ("DOUBLE_HEIGHT\n"),
            QRCODE ("QRCODE");

            private final String value;

            CharType(final String s) {
                value = s;
            }

            public String getValue() { return value; }
        }


    }

    public String getAcquirerId() {
        return acquirerId;
    }

    public String getAcquirerName() {
        return acquirerName;
    }

    public String getActionCode() {
        return actionCode;
    }

    public long getAmount() {
        return amount;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCourtesyMessage() {
        return courtesyMessage;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getPan() {
        return pan;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getStan() {
        return stan;
    }

    public String getTechnologyType() {
        return technologyType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionResultCode() {
        return transactionResultCode;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM getType() {
        return type;
    }

    public boolean isReceiptAvailable() {
        return receiptAvailable;
    }

    public void setAcquirerId(String acquirerId) {
        this.acquirerId = acquirerId;
    }

    public void setAcquirerName(String acquirerName) {
        this.acquirerName = acquirerName;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setAuthorizationType(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCourtesyMessage(String courtesyMessage) {
        this.courtesyMessage = courtesyMessage;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Stores the reference only and does not change receiptAvailable.
     */
    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public void setReceiptAvailable(boolean receiptAvailable) {
        this.receiptAvailable = receiptAvailable;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public void setTechnologyType(String technologyType) {
        this.technologyType = technologyType;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionResultCode(String transactionResultCode) {
        this.transactionResultCode = transactionResultCode;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setType(PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM type) {
        this.type = type;
    }
}

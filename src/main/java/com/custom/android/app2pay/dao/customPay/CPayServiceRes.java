/*
 * Models a payment service's response. Receipt rows carry text, an alignment and a list of
 * attribute strings, and a receipt groups those rows. Base and Payment hold command and
 * transaction result fields. The row helpers scan the attribute array for role or character-type
 * values defined in Result.Row. Receipt.isDoubleReceipt uses those role values to tell whether
 * both merchant and customer copies are present, which PoSP17Response.getReceiptObj produces for
 * payments when the customer copy is enabled.
 */
package com.custom.android.app2pay.dao.customPay;

import java.util.ArrayList;

public class CPayServiceRes {

    /**
     * Attributes starts as an empty array, so before setAttributes every role or character check
     * returns false and isNoCustomerMerchant returns true. setAttributes stores the given array
     * reference, and it may be null, which every helper guards against.
     */
    public static class ReceiptItem {
        private String Alignment = "";
        private String[] Attributes = new String[0];
        private boolean Signature;
        private String Text;

        private void setSignature(boolean signature) {
            this.Signature = signature;
        }

        public String getAlignment() {
            return this.Alignment;
        }

        public String[] getAttributes() {
            return this.Attributes;
        }

        public boolean getSignature() {
            return this.Signature;
        }

        public String getText() {
            return this.Text;
        }

        /**
         * Returns true on the first element equal to the compressed value. Because equals is
         * called on each element, the array must not contain null entries.
         */
        public boolean isCompressed() {
            boolean compressed = false;
            if (this.Attributes != null) {
                for (String summerAttribute : this.Attributes) {
                    if (summerAttribute.equals(Result.Row.CharType.COMPRESSED.getValue())) {
                        compressed = true;
                        break;
                    }
                }
            }
            return compressed;
        }

        /**
         * Same scan as isCompressed but for the double-height value. An attribute array may mark a
         * row both compressed and double height.
         */
        public boolean isDoubleHeight() {
            boolean doubleheight = false;
            if (this.Attributes != null) {
                for (String summerAttribute : this.Attributes) {
                    if (summerAttribute.equals(Result.Row.CharType.DOUBLE_HEIGHT.getValue())) {
                        doubleheight = true;
                        break;
                    }
                }
            }
            return doubleheight;
        }

        /**
         * isCustomer and isMerchant are independent checks: a row tagged with both roles returns
         * true from each.
         */
        public boolean isCustomer() {
            boolean customer = false;
            if (this.Attributes != null) {
                for (String summerAttribute : this.Attributes) {
                    if (summerAttribute.equals(Result.Row.RoleType.CUSTOMER.getValue())) {
                        customer = true;
                        break;
                    }
                }
            }
            return customer;
        }

        public boolean isMerchant() {
            boolean merchant = false;
            if (this.Attributes != null) {
                for (String summerAttribute : this.Attributes) {
                    if (summerAttribute.equals(Result.Row.RoleType.MERCHANT.getValue())) {
                        merchant = true;
                        break;
                    }
                }
            }
            return merchant;
        }

        /**
         * Acts as the negation of isCustomer() || isMerchant(). A null or empty array gives true,
         * and an array holding only the merchant value gives false.
         */
        public boolean isNoCustomerMerchant() {
            boolean nocustmerchant = true;
            if (this.Attributes == null) {
                return nocustmerchant;
            }
            for (String summerAttribute : this.Attributes) {
                if (summerAttribute.equals(Result.Row.RoleType.CUSTOMER.getValue()) || summerAttribute.equals(Result.Row.RoleType.MERCHANT.getValue())) {
                    nocustmerchant = false;
                    break;
                }
            }
            return nocustmerchant;
        }

        public void setAlignment(String alignment) {
            this.Alignment = alignment;
        }

        public void setAttributes(String[] attributes) {
            this.Attributes = attributes;
        }

        public void setText(String text) {
            this.Text = text;
        }
    }

    /**
     * Rows is null until setRows is called, and setRows keeps the caller's list rather than
     * copying it, so later changes to that list show up here.
     */
    public static class Receipt {
        private ArrayList<ReceiptItem> Rows;

        public ArrayList<ReceiptItem> getRows() {
            return this.Rows;
        }

        // A receipt is double when at least two role attributes (merchant/customer) appear across its rows
        public boolean isDoubleReceipt() {
            boolean doublereceipt = false;
            if (this.Rows != null) {
                // Both roles must appear across the rows: one row tagged customer and merchant
                // counts, merchant-only rows stay single.
                boolean merchant = false;
                boolean customer = false;
                for (ReceiptItem receiptItem : this.Rows) {
                    if (receiptItem.getAttributes() != null) {
                        for (String attr : receiptItem.getAttributes()) {
                            if (attr.equals(Result.Row.RoleType.MERCHANT.getValue())) {
                                merchant = true;
                            }
                            if (attr.equals(Result.Row.RoleType.CUSTOMER.getValue())) {
                                customer = true;
                            }
                            // The flags persist across rows, so merchant on one row and customer
                            // on a later row also count. For example, rows [merchant] and
                            // [customer] become true while scanning the second row.
                            if (merchant && customer) {
                                doublereceipt = true;
                                break;
                            }
                        }
                    }
                    // Needed because the inner break leaves only the attribute loop; this check
                    // stops the row loop too.
                    if (doublereceipt) {
                        break;
                    }
                }
            }
            return doublereceipt;
        }

        public void setRows(ArrayList<ReceiptItem> rows) {
            this.Rows = rows;
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing CPayServiceRes instance. Its
     * private setters can be called only from code inside CPayServiceRes.
     */
    public class Base {
        private String CommandResult;
        private String CommandType;

        private void setCommandResult(String commandResult) {
            this.CommandResult = commandResult;
        }

        private void setCommandType(String commandType) {
            this.CommandType = commandType;
        }

        public String getCommandResult() {
            return this.CommandResult;
        }

        public String getCommandType() {
            return this.CommandType;
        }
    }

    /**
     * Payment adds the transaction fields to Base. Amounts, approval code and totals are longs,
     * and the receipt uses the Receipt type above. As in Base, every setter is private.
     */
    public class Payment extends Base {
        private long Amount;
        private long ApprovalCode;
        private Receipt Receipt;
        private long RemoteTotals;
        private String Result;
        private String Timestamp;
        private String TransactionId;

        private void setAmount(long amount) {
            this.Amount = amount;
        }

        private void setApprovalCode(long approvalCode) {
            this.ApprovalCode = approvalCode;
        }

        private void setReceipt(Receipt receipt) {
            this.Receipt = receipt;
        }

        private void setRemoteTotals(long remoteTotals) {
            this.RemoteTotals = remoteTotals;
        }

        private void setResult(String result) {
            this.Result = result;
        }

        private void setTimestamp(String timestamp) {
            this.Timestamp = timestamp;
        }

        private void setTransactionId(String transactionId) {
            this.TransactionId = transactionId;
        }

        public long getAmount() {
            return this.Amount;
        }

        public long getApprovalCode() {
            return this.ApprovalCode;
        }

        public Receipt getReceipt() {
            return this.Receipt;
        }

        public long getRemoteTotals() {
            return this.RemoteTotals;
        }

        public String getResult() {
            return this.Result;
        }

        public String getTimestamp() {
            return this.Timestamp;
        }

        public String getTransactionId() {
            return this.TransactionId;
        }
    }
}

package com.custom.android.app2pay.dao.nexiA2A;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.customPay.Constants;
import com.custom.android.app2pay.dao.customPay.Result;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;
import com.custom.printing.PrintingService;
import com.custom.printing.dao.CPayPrint;
import com.custom.printing.dao.CPayPrintReceipt;
import com.custom.printing.dao.CPayPrintingItem;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answer of the Nexi payment app, read from the query parameters of the nexikusresponse:// URI
 * (samples in NexiA2A.MockResponses). Only the parameters are kept, so the object serialises
 * with Gson. "result=0" is success.
 */
public abstract class NexiA2AResult {

    /**
     * Outcome of the operation, with the message shown for it.
     */
    public enum Outcome {
        OK(R.string.OK),
        KO(R.string.errore_generico);

        private final int resId;

        Outcome(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    public Map<String, String> params = new LinkedHashMap<>();

    protected NexiA2AResult() {
    }

    protected NexiA2AResult(Uri uri) {
        for (String name : uri.getQueryParameterNames())
            params.put(name, uri.getQueryParameter(name));
    }

    public final String get(String name) {
        return params.get(name);
    }

    /**
     * The first of the names that the answer carries, or null.
     */
    public final String first(String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value != null && !value.isEmpty())
                return value;
        }
        return null;
    }

    public boolean isResultOk() {
        return "0".equals(get("result"));
    }

    public Outcome getResult() {
        return isResultOk() ? Outcome.OK : Outcome.KO;
    }

    public String getCallerTrxId() {
        return get("callerTrxId");
    }

    /**
     * Builds the receipt from lines; each row goes to the copies in roles. Null when there are no
     * lines or no copy is wanted.
     */
    public static CPayPrint buildTicket(ArrayList<String> lines, String[] roles) {
        if (lines.isEmpty() || roles.length == 0)
            return null;
        ArrayList<CPayPrintingItem> printItems = new ArrayList<>();
        ArrayList<CPayServiceRes.ReceiptItem> serviceItems = new ArrayList<>();
        for (String line : lines) {
            CPayPrintingItem item = new CPayPrintingItem();
            item.setText(line);
            item.setAlignment(CPayPrintingItem.TEXT_ALIGNMENT_TYPE.CENTER);
            printItems.add(item);
            CPayServiceRes.ReceiptItem serviceItem = new CPayServiceRes.ReceiptItem();
            serviceItem.setText(line);
            serviceItem.setAttributes(roles);
            serviceItem.setAlignment(Constants.TextAlignType.CENTER.getValue());
            serviceItems.add(serviceItem);
        }
        CPayPrintReceipt receipt = new CPayPrintReceipt();
        receipt.setRows(printItems);
        CPayServiceRes.Receipt receiptService = new CPayServiceRes.Receipt();
        receiptService.setRows(serviceItems);
        CPayPrint print = new CPayPrint();
        print.type = PrintingService.POS_CONNECTOR_PRN_TYPE_ENUM.PRINT_FROM_SERVICE;
        print.setReceipt(receipt);
        print.setReceiptService(receiptService);
        return print;
    }

    public static void addLine(ArrayList<String> lines, String label, String value) {
        if (value != null && !value.trim().isEmpty())
            lines.add(label + value.trim());
    }

    /**
     * Amounts travel in cents, zero-padded ("000000000123" is 1.23).
     */
    public static String formatAmount(String cents) {
        try {
            return String.format("%.2f", Converti.longToRelativeDouble(Long.parseLong(cents.trim()), 2));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Answer to a payment: its ticket fields are the CTxxx and fNN parameters.
     */
    public static class Payment extends NexiA2AResult {

        protected Payment() {
        }

        public Payment(Uri uri) {
            super(uri);
        }

        public static Payment fromEncoded(String encoded) {
            String json = new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, Payment.class);
        }

        /**
         * The answer as Base64 of its Gson JSON; fromEncoded reads it back.
         */
        public String getEncryptedJson() {
            return Base64.encodeToString(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }

        public String getTerminalId() {
            return first("terminalId", "f41");
        }

        public String getAmount() {
            return get("amount");
        }

        /**
         * The "timestamp" of the answer; a payment answer gives date and time instead (CT106
         * "dd/MM/yyyy", CT107 "HH:mm"), put in the same ddMMyyHHmm form.
         */
        public String getTimestamp() {
            String timestamp = get("timestamp");
            String date = get("CT106");
            String time = get("CT107");
            if (timestamp == null && date != null && time != null && date.length() == 10 && time.length() == 5)
                timestamp = date.substring(0, 2) + date.substring(3, 5) + date.substring(8, 10)
                        + time.substring(0, 2) + time.substring(3, 5);
            return timestamp;
        }

        /**
         * The receipt to forward to the central station: the merchant copy when
         * EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY is 1, the customer copy when
         * EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY asks for a printed one (2 or 3). Null when the
         * answer has no ticket fields or no copy is wanted.
         */
        public CPayPrint getPaymentTicket() {
            ArrayList<String> lines = new ArrayList<>();
            addLine(lines, "", get("CT120"));
            addLine(lines, "", get("CT121"));
            addLine(lines, "TML ", getTerminalId());
            addLine(lines, "ESE ", first("f42", "merchantId"));
            if (get("CT106") != null)
                addLine(lines, "", get("CT106") + " " + (get("CT107") != null ? get("CT107") : ""));
            addLine(lines, "", first("CT109", "CT108"));
            addLine(lines, "PAN ", first("CT112", "pan"));
            addLine(lines, "", first("CT115"));
            addLine(lines, "AUT. ", first("f38", "authorizationNumber"));
            addLine(lines, "STAN ", first("f11", "stan"));
            if (get("amount") != null)
                addLine(lines, "IMPORTO EUR ", formatAmount(get("amount")));
            addLine(lines, "", get("resultDescription"));
            addLine(lines, "", get("CT119"));

            ArrayList<String> roles = new ArrayList<>();
            int customerCopy = DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY");
            if (customerCopy == 2 || customerCopy == 3)
                roles.add(Result.Row.RoleType.CUSTOMER.getValue());
            if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY") == 1)
                roles.add(Result.Row.RoleType.MERCHANT.getValue());
            return buildTicket(lines, roles.toArray(new String[0]));
        }
    }

    /**
     * Answer to the void of the last payment.
     */
    public static class Reversal extends Payment {
        public Reversal(Uri uri) {
            super(uri);
        }
    }

    /**
     * Answer to the reprint of the last transaction: the same fields as a payment.
     */
    public static class Reprint extends Payment {
        public Reprint(Uri uri) {
            super(uri);
        }
    }

    /**
     * Answer to the accounting closure: host and terminal totals.
     */
    public static class Closing extends NexiA2AResult {
        public Closing(Uri uri) {
            super(uri);
        }

        /**
         * Always a merchant receipt: title, the two totals and the outcome.
         */
        public CPayPrint getClosingTicket(Context context) {
            ArrayList<String> lines = new ArrayList<>();
            lines.add(context.getString(R.string.close_pos));
            addLine(lines, context.getString(R.string.Totale) + " HOST EUR ", formatAmount(get("hostTotal") != null ? get("hostTotal") : ""));
            addLine(lines, context.getString(R.string.Totale) + " TERMINALE EUR ", formatAmount(get("terminalTotal") != null ? get("terminalTotal") : ""));
            lines.add(context.getString(getResult().getResId()));
            return buildTicket(lines, new String[]{Result.Row.RoleType.MERCHANT.getValue()});
        }
    }
}

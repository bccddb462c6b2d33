/*
 * Drives a POS terminal reached over Ethernet at an address taken from preferences.
 * functionExchange shows a waiting dialog and starts a thread. On that thread operationsPOS builds
 * a request frame (STX, fields, ETX, LRC), and transactionPOS sends an enable frame, then that
 * request, and reads the fixed-size replies for the operation. paymentReceipts fetches receipt
 * blocks with ACK frames, and ticketPos, manageReceipt and addNewlineEvery24Chars turn them into
 * 24-column text. Results reach the caller only through the PaymentResult callback on the UI
 * thread, so setPaymentResult must come before functionExchange.
 */
package com.custom.android.app2pay.dao.PosExternal;

import android.app.Activity;
import android.app.Dialog;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.multikus.CustomDialogs;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.NonFiscalConnection.CommPortEthernet;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.FieldWriter;
import unnamed.LineJoiner;
import unnamed.StringBuilderHelper;
import unnamed.StringConcat;

public class PoSP17 {

    /**
     * Created by dialogConnection and dismissed from the UI thread by both the success and the
     * failure path of the exchange thread.
     */
    private Dialog myDialog;
    public enum FUNCTION_TYPE {PAYMENT,VOID,CLOSING,REPRINT, NONE}
    /**
     * A new connection is made on each exchange thread; transactionPOS and paymentReceipts share
     * it, and transactionPOS closes it in its finally block.
     */
    private CommPortEthernet posEth;
    private String ip;
    private String port;
    private final int MINUTE = 60000; // milliseconds
    /**
     * Thirty seconds, used only to open the connection; every read waits up to 180000 ms, three
     * MINUTEs.
     */
    private int timeout = MINUTE / 2;
    /**
     * True only when the IP and port preferences are both non-empty and the enabling preference
     * equals "1".
     */
    private boolean isAcustomDevice = false;
    /**
     * Every call to it goes through runOnUiThread; set it with setPaymentResult before any
     * exchange.
     */
    private App2Pay.PaymentResult paymentResult;

    public PoSP17() {

        if(!Objects.equals(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_IP"), "") && !Objects.equals(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_PORT"), "")) {
            if(Objects.equals(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17"), "1")){
                this.ip = DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_IP");
                this.port = DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_PORT");
                this.isAcustomDevice = true;
            }
        }
    }

    /**
     * The dialog text is the msg string, a newline, then the amount text, which is empty for every
     * type but PAYMENT.
     */
    public void dialogConnection(final Activity activity, final int dialogTitle, final int msg, final int btn, String amount){
        myDialog = CustomDialogs.createDialog1Bt(activity, activity.getString(msg) + "\n" + amount);
    }

    public boolean isValid() {
        return this.isAcustomDevice;
    }

    /**
     * amount must be exactly eight characters for every type, because operationsPOS checks its
     * length. For PAYMENT it is also parsed as a long here, on the calling thread, before the
     * thread starts.
     */
    public void functionExchange(final Activity activity, final String terminalID, final String amount, final String data, final FUNCTION_TYPE type){

        String amount_;
        int title = 0;

        if(type == FUNCTION_TYPE.PAYMENT){
            // The parsed value goes through Converti.longToRelativeDouble with 2 and is shown with
            // two decimals and a euro sign after two blank lines.
            amount_ = "\n\n"  + String.format("%."+2+"f",Converti.longToRelativeDouble(Long.parseLong(amount),2))+" €" ;
            title = R.string.pagam_elettronico;
        }
        else {
            if(type == FUNCTION_TYPE.VOID) title = R.string.storno_ultima_trans_pos;
            else if(type == FUNCTION_TYPE.CLOSING) title = R.string.close_pos;
            else if(type == FUNCTION_TYPE.REPRINT) title = R.string.ristampa_ultima_trans_pos;
            amount_ = "";
        }

        dialogConnection(activity, title, R.string.continue_operation_pos, R.string.dialog_cancel, amount_);

        // Socket work runs off the UI thread, and the dialog is dismissed through runOnUiThread
        // because Android views must be touched on the UI thread.
        new Thread(() -> {
            try {

                posEth = new CommPortEthernet();

                transactionPOS(activity, operationsPOS(terminalID,amount,data, type), new byte[3], type);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }catch (Exception e) {
                // Reached for exceptions that escape transactionPOS, such as an IOException from
                // posEth.close; the dialog closes but no result callback is sent.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(myDialog != null){
                                myDialog.dismiss();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Order matters: open, enable frame, its reply, request, first reply. Only an ACK as the first
     * byte leads on to the per-operation reply and the receipt fetch.
     */
    public void transactionPOS(final Activity activity, byte[] transaction, byte[] receipt, FUNCTION_TYPE transactionType) throws IOException {
        try {
            posEth.open(ip, port, timeout);
            posEth.write(enablePrintECR(), 0, enablePrintECR().length);
            byte[] startPrintECR = new byte[3];
            // These three bytes are read before the request goes out and are not inspected.
            posEth.read(startPrintECR, 180000);
            posEth.write(transaction, 0, transaction.length);
            posEth.read(receipt, 180000);

            // Any first byte other than 0x06 is reported as "Pos Occupato" with a false result.
            if(receipt[0]==0x06){ // 0x06 -> POS OK
                switch (transactionType)
                {
                    case PAYMENT:
                        byte[] okInitPagamento = new byte[1];
                        posEth.read(okInitPagamento, 180000);

                        // While the status byte is 0x01, a 21-byte text block follows and is
                        // discarded, then the next status byte is read.
                        while(okInitPagamento[0] == (char)0x01){
                            byte[] txtPos = new byte[21];
                            posEth.read(txtPos, 180000);
                            okInitPagamento = new byte[1];
                            posEth.read(okInitPagamento, 180000);
                        }

                        byte[] bufRisp = new byte[118];
                        byte[] firstResponse = new byte[118];
                        posEth.read(bufRisp, 180000);
                        // The 118 bytes are shifted one place right and STX is put at index 0, so
                        // offsets match a frame that begins with STX. The last byte read is
                        // dropped.
                        System.arraycopy(bufRisp,0,firstResponse,1,bufRisp.length-1);
                        firstResponse[0] = (char)0x02; // STX
                        // Success only when bytes 11 and 12 are both ASCII '0' (48): "00" gives
                        // true, "01" gives false.
                        paymentReceipts(activity, firstResponse,  !(firstResponse[11] != 48 || firstResponse[12] != 48), transactionType);
                        break;
                    case VOID:
                        // VOID and CLOSING replies are read whole at fixed lengths, 87 and 47
                        // bytes, and tested at the same offsets.
                        byte[] secondResponse = new byte[87];
                        posEth.read(secondResponse, 180000);
                        paymentReceipts(activity, secondResponse,  !(secondResponse[11] != 48 || secondResponse[12] != 48), transactionType);
                        break;
                    case CLOSING:
                        byte[] thirdResponse = new byte[47];
                        posEth.read(thirdResponse, 180000);
                        paymentReceipts(activity, thirdResponse,  !(thirdResponse[11] != 48 || thirdResponse[12] != 48), transactionType);
                        break;
                    case REPRINT:
                        // REPRINT reads no further reply; the first 3-byte reply is passed on and
                        // success is assumed.
                        paymentReceipts(activity, receipt,  true, transactionType);
                        break;
                }
            }
            else{ // POS OCCUPATO!
                PoSP17Response resp = new PoSP17Response();
                resp.setError("Pos Occupato");
                activity.runOnUiThread(() -> {
                    // UI
                    this.paymentResult.onPaymentCompleted(false, resp);
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception during the exchange, open and read failures included, is reported as
            // "Pos Irraggiungibile" with a false result.
            PoSP17Response resp = new PoSP17Response();
            resp.setError("Pos Irraggiungibile");
            activity.runOnUiThread(() -> {
                // UI
                this.paymentResult.onPaymentCompleted(false, resp);
            });
        }finally {
            // Reached after either branch above.
            posEth.close();
        }
    }

    /**
     * Returns null unless terminalID (null becomes eight '0' characters) and amount are exactly 8
     * characters and data is at most 128. Each size is STX, the 8-byte id, the field lengths
     * written, ETX and LRC: PAYMENT 1+8+15+8+128+8+1+1 = 170, VOID and CLOSING 1+8+18+1+1 = 29,
     * REPRINT 1+8+14+1+1 = 25.
     */
    public byte[] operationsPOS(String terminalID, String amount, String data, FUNCTION_TYPE transactionType){
        if(terminalID == null) terminalID = "00000000";
        if(terminalID.length() == 8 && amount.length() == 8 && data.length() <= 128){
            byte[] dimension = new byte[170];
            switch(transactionType)
            {
                case PAYMENT:
                    dimension = new byte[170];
                    break;
                case VOID:
                    dimension = new byte[29];
                    break;
                case CLOSING:
                    dimension = new byte[29];
                    break;
                case REPRINT:
                    dimension = new byte[25];
                    break;
            }

            int lrcStart = 0;
            // lrcStart is the write cursor: STX goes at 0, and each exchange method returns the
            // cursor at which ETX is written.
            dimension[lrcStart] = Converti.IntegerToByte((char)0x02);
            lrcStart++;

            switch(transactionType)
            {
                case PAYMENT:
                    lrcStart = payExchange(terminalID, amount, data, dimension, lrcStart);
                    break;
                case VOID:
                    lrcStart = voidExchange(terminalID, amount, data, dimension, lrcStart);
                    break;
                case CLOSING:
                    lrcStart = closingExchange(terminalID, amount, data, dimension, lrcStart);
                    break;
                case REPRINT:
                    lrcStart = reprintExchange(terminalID, amount, data, dimension, lrcStart);
                    break;
            }

            dimension[lrcStart] = Converti.IntegerToByte((char)0x03);
            lrcStart++;
            // calcLrc covers every byte but the last, so the LRC must land in the final slot, e.g.
            // index 169 of 170 for PAYMENT.
            dimension[lrcStart] = calcLrc(dimension);

            return dimension;
        }
        return null;
    }

    public static int payExchange(String terminalID, String amount, String data, byte[] dimension, int lrcStart){

        System.arraycopy(terminalID.getBytes(), 0, dimension, lrcStart, terminalID.length());
        lrcStart += terminalID.length();
        // header fields after the terminal id
        int fieldsStart = lrcStart;
        // The last argument is the field's end offset from fieldsStart, the running total of the
        // lengths: 1,1,8,1,2,1,1 give 1,2,10,11,13,14,15.
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 1);
        lrcStart = FieldWriter.write("P", 0, dimension, lrcStart, 1, fieldsStart, 2);
        lrcStart = FieldWriter.write("00000000", 0, dimension, lrcStart, 8, fieldsStart, 10);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 11);
        lrcStart = FieldWriter.write("00", 0, dimension, lrcStart, 2, fieldsStart, 13);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 14);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 15);
        System.arraycopy(amount.getBytes(), 0, dimension, lrcStart, amount.length());
        lrcStart += amount.length();
        // data right-aligned in a 128 character field
        String paddedData = String.format("%1$128s", data);
        System.arraycopy(paddedData.getBytes(), 0, dimension, lrcStart, paddedData.length());
        lrcStart += paddedData.length();
        lrcStart = FieldWriter.write("00000000", 0, dimension, lrcStart, 8, lrcStart, 8);

        return lrcStart;
    }

    /**
     * Six header fields total 18 bytes (ends 1,2,10,16,17,18); amount and data are not written.
     */
    public static int voidExchange(String terminalID, String amount, String data, byte[] dimension, int lrcStart){

        System.arraycopy(terminalID.getBytes(), 0, dimension, lrcStart, terminalID.length());
        lrcStart += terminalID.length();
        // header fields after the terminal id
        int fieldsStart = lrcStart;
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 1);
        lrcStart = FieldWriter.write("S", 0, dimension, lrcStart, 1, fieldsStart, 2);
        lrcStart = FieldWriter.write("00000000", 0, dimension, lrcStart, 8, fieldsStart, 10);
        lrcStart = FieldWriter.write("000000", 0, dimension, lrcStart, 6, fieldsStart, 16);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 17);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 18);

        return lrcStart;
    }

    /**
     * Five header fields total 18 bytes (ends 1,2,10,11,18); amount and data are not written.
     */
    public static int closingExchange(String terminalID, String amount, String data, byte[] dimension, int lrcStart){

        System.arraycopy(terminalID.getBytes(), 0, dimension, lrcStart, terminalID.length());
        lrcStart += terminalID.length();
        // header fields after the terminal id
        int fieldsStart = lrcStart;
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 1);
        lrcStart = FieldWriter.write("C", 0, dimension, lrcStart, 1, fieldsStart, 2);
        lrcStart = FieldWriter.write("00000000", 0, dimension, lrcStart, 8, fieldsStart, 10);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 11);
        lrcStart = FieldWriter.write("0000000", 0, dimension, lrcStart, 7, fieldsStart, 18);

        return lrcStart;
    }

    /**
     * Five header fields total 14 bytes (ends 1,2,3,4,14); amount and data are not written.
     */
    public static int reprintExchange(String terminalID, String amount, String data, byte[] dimension, int lrcStart){

        System.arraycopy(terminalID.getBytes(), 0, dimension, lrcStart, terminalID.length());
        lrcStart += terminalID.length();
        // header fields after the terminal id
        int fieldsStart = lrcStart;
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 1);
        lrcStart = FieldWriter.write("R", 0, dimension, lrcStart, 1, fieldsStart, 2);
        lrcStart = FieldWriter.write("1", 0, dimension, lrcStart, 1, fieldsStart, 3);
        lrcStart = FieldWriter.write("0", 0, dimension, lrcStart, 1, fieldsStart, 4);
        lrcStart = FieldWriter.write("0000000000", 0, dimension, lrcStart, 10, fieldsStart, 14);

        return lrcStart;
    }

    /**
     * XORs every byte except the last, starting from 0xff ^ 0x80 = 0x7f. For the ACK frame, 0x7f ^
     * 0x06 = 0x79, then ^ 0x03 = 0x7a.
     */
    private static byte calcLrc(final byte[] data)
    {
        byte lrc = (0Xff ^ 0x80);

        for (int i = 0; i <= data.length-2; i++)
            lrc = Converti.IntegerToByte(lrc ^ data[i]);

        return (lrc);
    }

    /**
     * STX, ETX, ACK and NAK become tags, other bytes below 0x20 become two-digit hex such as
     * |0x1b|, and the rest are appended as characters.
     */
    private String byteArrayToReadableString(byte[] array) {
        String out = "";
        for(int i=0; i<array.length; i++)
            if (array[i] == (char)0x02) { // START OF TEXT
                out = StringConcat.concat(out, "|STX|");
            }
            else if (array[i] == (char)0x03) { // END OF TEXT
                out = StringConcat.concat(out, "|ETX|");
            }
            else if (array[i] == (char)0x06) { // ACKNOWLEDGE
                out = StringConcat.concat(out, "|ACK|");
            }
            else
            if (array[i] == (char)0x15) { // NEGATIVE ACKNOWLEDGE
                out = StringConcat.concat(out, "|NAK|");
            } else if (array[i] < 0x20) {
                String myHexString = Integer.toHexString(array[i]);
                String newHexString = String.format("%2s", myHexString);
                String resHex = newHexString.replace(" ", "0");
                out = StringBuilderHelper.of(out, "|0x").append(resHex).append("|").toString();
            }
            else {
                out = StringBuilderHelper.of(out).append((char)array[i]).toString();
            }

        return out;
    }

    /**
     * Reports esito and the response on the UI thread even when fetching the receipt threw; in
     * that case no receipt is set.
     */
    public void paymentReceipts(final Activity activity, byte[] rObj, boolean esito, FUNCTION_TYPE transactionType) throws IOException {

        PoSP17Response resp = new PoSP17Response();

        if(transactionType == FUNCTION_TYPE.PAYMENT){
            // Byte 47 holds an ASCII digit, so subtracting 48 gives its value: '3' gives 3.
            resp.setCard(rObj[47] - 48);
        }
        if(!esito){
            byte[] errore = new byte[24];
            // On failure, the 24 bytes from offset 13 (13 to 36) become the trimmed error text.
            System.arraycopy(rObj, 13, errore, 0, errore.length);
            resp.setError(new String(errore).trim());
        }
        try {
            byte[] ack = new byte[3];
            boolean isTicketOk = false;

            ack[0] = (char)0x06; // ACKNOWLEDGE
            ack[1] = (char)0x03; // END OF TEXT
            ack[2] = calcLrc(ack);

            ArrayList<byte[]> rcptBuffer = new ArrayList<byte[]>();

            while (!isTicketOk)
            {
                byte []buffer = new byte[214];
                posEth.write(ack, 0, ack.length);
                posEth.read(buffer,180000);
                boolean isLastLine = false;
                for (int i = 0; i < 214; i++) {
                    if (buffer[i] == (char)0x1b) { // ESCAPE
                        isLastLine = true;
                        break;
                    }
                }

                if (buffer[0] != 0x00) rcptBuffer.add(buffer);
                // Blocks starting with 0 are not stored and always loop again unless they contain
                // ESC. Otherwise the loop ends on an ESC block or on a block whose byte 10 is not
                // 'S'.
                if (!isLastLine && !((buffer[0] != 0x00) && (buffer[10] != 'S'))) continue; // performa questo fino quando non trova l'ultima riga del ticket
                isTicketOk = true;
            }

            String ticket = manageReceipt(ticketPos(rcptBuffer));

            resp.setReceipt(resp.getReceiptObj(ticket, transactionType));

        }catch (Exception e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(() -> {
            // UI
            this.paymentResult.onPaymentCompleted(esito, resp);
        });
    }

    public ArrayList<String> ticketPos(ArrayList<byte[]> receiptAsByteArrayList){
        ArrayList<String> lines = new ArrayList<>();
        try {
            for(byte[] bytesLine : receiptAsByteArrayList) {
                int size = 0;
                for (int i = 0; i < bytesLine.length; i++) {
                    // The last 3 in the block sets the length, its index minus 11: a 3 at index 35
                    // gives 24 characters starting at 11.
                    if (bytesLine[i] == 3) size = i - 11;
                    // Marker bytes, 3 and ESC among them, become spaces only after the size check
                    // in the same pass.
                    if(bytesLine[i] == 125 || bytesLine[i] == 126 || bytesLine[i] == 127 || bytesLine[i] == 123 || bytesLine[i] == 124 || bytesLine[i] == 94 || bytesLine[i] == 27 || bytesLine[i] == 3 || bytesLine[i] == 4){
                        bytesLine[i] = 32;
                    }
                }
                // No 3 gives size 0 and an empty line. A 3 before index 11 gives a negative size,
                // and the exception ends the loop with the lines built so far.
                byte[] row = new byte[size];
                System.arraycopy(bytesLine, 11, row, 0, row.length);
                lines.add(new String(row));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Line breaks follow a 24-character width rather than the block borders: all lines are joined,
     * cut into 24-character pieces, then rejoined with LineJoiner using a newline.
     */
    public String manageReceipt(ArrayList<String> ticketPoS){
        String toPrint = "";
        String wholeReceipt = "";
        String finalRcpt = "";

        for(int i = 0; i < ticketPoS.size();i++){
            wholeReceipt = StringBuilderHelper.of(wholeReceipt).append(ticketPoS.get(i)).toString();
        }
        wholeReceipt = addNewlineEvery24Chars(wholeReceipt);
        String[] lineStrings = wholeReceipt.split("\n");

        for(int i = 0; i < lineStrings.length; i++){
            if(lineStrings[i].length() > 24){
                lineStrings[i] = lineStrings[i].substring(0, 23)+"\n"+lineStrings[i].substring(24);
            }
            finalRcpt = lineStrings[i];
            toPrint = LineJoiner.join(StringBuilderHelper.of(toPrint), finalRcpt, "\n");
        }
        return toPrint;
    }

    /**
     * A fixed 14-byte frame: STX, eight '0' characters, "0", "E", "1", ETX, then the LRC.
     */
    public byte[] enablePrintECR(){
        byte[] enable = new byte[14];
        enable[0] = Converti.IntegerToByte((char)0x02);
        System.arraycopy("00000000".getBytes(), 0, enable, 1,8);
        System.arraycopy("0".getBytes(), 0, enable, 9,1);
        System.arraycopy("E".getBytes(), 0, enable, 10,1);
        System.arraycopy("1".getBytes(), 0, enable, 11,1);
        enable[12] = Converti.IntegerToByte((char)0x03);
        enable[13] = calcLrc(enable);
        return enable;
    }

    public App2Pay.PaymentResult getPaymentResult() {
        return this.paymentResult;
    }

    public void setPaymentResult(App2Pay.PaymentResult result) {
        this.paymentResult = result;
    }

    /**
     * Puts a newline between 24-character chunks but not after the last one: 50 characters give
     * 24, 24 and 2, and exactly 48 give two chunks with one newline. Empty input returns an empty
     * string.
     */
    public String addNewlineEvery24Chars(String input) {
        StringBuilder result = new StringBuilder();
        int length = input.length();

        // Itera attraverso i caratteri della stringa
        for (int i = 0; i < length; i += 24) {
            // Aggiunge un pezzo di 24 caratteri (o meno, se siamo alla fine della stringa)
            if (i + 24 < length) {
                result.append(input.substring(i, i + 24));
            } else {
                result.append(input.substring(i));  // Aggiunge l'ultima parte se è più corta di 24 caratteri
            }

            // Aggiunge un \n dopo ogni pezzo di 24 caratteri, tranne alla fine della stringa
            if (i + 24 < length) {
                result.append("\n");
            }
        }

        return result.toString();
    }

}

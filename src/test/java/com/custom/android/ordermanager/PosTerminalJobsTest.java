/*
 * Checks each job of the card-terminal screen against two payment apps that the test installs and
 * then answers for. The CUSTOM_PAY preferences make the screen start an intent with JSON in
 * requestData, which customPayAnswers answers through CPayResponseActivity. The NEXI preferences
 * make it start a URI whose query holds the request, which nexiAnswers answers by building
 * NexiA2AResponseActivity. Each test reads the request the screen started, checks its fields and
 * feeds back an answer. It then checks the forwarded receipt and whether the screen closed. A
 * payment's answer also supplies the later void's terminal id, amount and timestamp.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.custom.android.app2pay.CPayResponseActivity;
import com.custom.android.app2pay.NexiA2AResponseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The card-terminal screen: pay a typed amount, reprint the last receipt, void the last payment, daily closing. */
public class PosTerminalJobsTest extends CardTerminalTestBase {
    /**
     * Preference key and value pairs passed to openPos; NEXI sets two keys.
     */
    private static final String[] CUSTOM_PAY = {"DIRECT_PAYMENT_CUSTOM_PAY", "1"};
    private static final String[] NEXI = {"EXTERNAL_PAYMENT_NEXI_A2A", "1", "EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY", "1"};

    /** Custom Pay answers on the scheme it was given, with its JSON in requestData. */
    private static void customPayAnswers(Intent request, String command, String... rows) {
        // Commas go only between elements, so two rows become {row1},{row2} inside the Rows array.
        StringBuilder receipt = new StringBuilder();
        for (String row : rows)
            receipt.append(receipt.length() == 0 ? "" : ",").append("{\"Alignment\":\"CENTER\",\"Text\":\"").append(row).append("\"}");
        String answer = "{\"CommandType\":\"" + command + "\",\"Result\":\"PERFORMED\",\"Receipt\":{\"Rows\":[" + receipt + "]}}";
        // The answer is sent to the scheme named in the request's responseURI extra, as if it came
        // from the installed payment app's package.
        answerFrom("biz.custom.pay", CPayResponseActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(request.getStringExtra("responseURI") + "://")).putExtra("requestData", answer));
    }

    private static JsonObject requestData(Intent request) {
        // Every request must target the execute URI; its JSON is then parsed for the caller's
        // checks.
        assertEquals("bizcustompay://execute", request.getDataString());
        return JsonParser.parseString(request.getStringExtra("requestData")).getAsJsonObject();
    }

    /** Nexi answers on the URI it was given, with the request's caller id and its own fields. */
    private static void nexiAnswers(Uri request, String fields) {
        // The target is the request's uri parameter, with its callerTrxId echoed back ahead of the
        // answer's own fields. setup() takes the activity through its lifecycle so it handles the
        // answer at once.
        Robolectric.buildActivity(NexiA2AResponseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                request.getQueryParameter("uri") + "?callerTrxId=" + request.getQueryParameter("callerTrxId") + "&" + fields))).setup();
    }

    @Test
    public void paysTheTypedAmountAndForwardsTheReceipt() throws Exception {
        install("biz.custom.pay", null);
        ViewPosActivity pos = openPos(CUSTOM_PAY);
        pay(pos, "1250");
        Intent request = started(pos);
        JsonObject data = requestData(request);
        assertEquals("Payment", data.get("CommandType").getAsString());
        // The typed 1250 goes out as 1250 cents, which matches the 12,50 on the receipt.
        assertEquals(1250, data.get("Amount").getAsLong());
        customPayAnswers(request, "Payment", "CUSTOM PAY", "IMPORTO EUR 12,50");
        assertTrue(forwarded(1).get(0).body.contains("IMPORTO EUR 12,50"));
        assertTrue(closedOk(pos));
    }

    @Test
    public void reprintsTheLastReceipt() throws Exception {
        install("biz.custom.pay", null);
        ViewPosActivity pos = openPos(CUSTOM_PAY);
        pos.findViewById(R.id.buttonRistampaUltimaTransPos).performClick();
        Intent request = started(pos);
        assertEquals("LastTransaction", requestData(request).get("CommandType").getAsString());
        customPayAnswers(request, "LastTransaction", "COPIA", "IMPORTO EUR 7,00");
        assertTrue(forwarded(1).get(0).body.contains("COPIA"));
        assertTrue(closedOk(pos));
    }

    @Test
    public void voidNeedsTheVoidRight() throws Exception {
        install("it.nexi.mpos", "neximpos");
        ViewPosActivity pos = openPos(NEXI);
        pos.findViewById(R.id.buttonStornoUltimaTransPos).performClick();
        // The default operator lacks the right, so a toast appears and no request is started.
        assertEquals(pos.getString(R.string.operatorBlock), ShadowToast.getTextOfLatestToast());
        assertNull(started(pos));
    }

    @Test
    public void voidsTheLastPaymentWithTheVoidRight() throws Exception {
        install("it.nexi.mpos", "neximpos");
        // Operator index 0 with password 1111 holds the void right.
        ViewPosActivity pos = openPosAs(0, "1111", NEXI); // Mario, who may void
        pay(pos, "1250");
        Uri request = started(pos).getData();
        assertEquals("neximpos://payment", request.getScheme() + "://" + request.getHost());
        assertEquals("1250", request.getQueryParameter("amount"));
        // The payment answer's amount is padded to twelve digits. Its terminalId, CT106 and CT107
        // are kept and reused by the void below.
        nexiAnswers(request, "result=0&amount=000000001250&terminalId=30321509&CT106=26%2F08%2F2025&CT107=11%3A22&CT120=BAR%20CENTRALE");
        assertTrue(forwarded(1).get(0).body.contains("BAR CENTRALE"));
        assertTrue(closedOk(pos));

        pos = open(ViewPosActivity.class, posIntent);
        pos.findViewById(R.id.buttonStornoUltimaTransPos).performClick();
        request = started(pos).getData();
        assertEquals("neximpos://reversal", request.getScheme() + "://" + request.getHost());
        assertEquals("30321509", request.getQueryParameter("terminalId"));
        assertEquals("000000001250", request.getQueryParameter("amount"));
        // The void's timestamp joins the payment's CT106 date, as day, month and two-digit year,
        // with its CT107 hours and minutes, with no separators.
        assertEquals("2608251122", request.getQueryParameter("timestamp"));
        nexiAnswers(request, "result=0&amount=1250&terminalId=30321509&resultDescription=STORNO%20ESEGUITO");
        // forwarded(2) counts both receipts, and the void's is the second.
        assertTrue(forwarded(2).get(1).body.contains("STORNO ESEGUITO"));
        assertTrue(closedOk(pos));
    }

    @Test
    public void dailyClosingForwardsTheTotals() throws Exception {
        install("it.nexi.mpos", "neximpos");
        ViewPosActivity pos = openPos(NEXI);
        pos.findViewById(R.id.buttonClosePos).performClick();
        Uri request = started(pos).getData();
        assertEquals("neximpos://accounting_closure", request.getScheme() + "://" + request.getHost());
        nexiAnswers(request, "result=0&hostTotal=123456&terminalTotal=123456&operationType=ACCOUNTING_CLOSURE");
        String receipt = forwarded(1).get(0).body;
        // The totals arrive in cents, so 123456 is shown as 1234.56 with two decimals, in the
        // default locale's format.
        assertTrue(receipt, receipt.contains(pos.getString(R.string.close_pos)) && receipt.contains(String.format("%.2f", 1234.56)));
        assertTrue(closedOk(pos));
    }

    @Test
    public void refusedPaymentShowsTheReasonAndKeepsTheScreen() throws Exception {
        install("it.nexi.mpos", "neximpos");
        ViewPosActivity pos = openPos(NEXI);
        pay(pos, "1250");
        nexiAnswers(started(pos).getData(), "result=1&amount=000000001250&resultDescription=TRANSAZIONE%20NEGATA");
        // A result of 1 shows the app's generic error, not the description the terminal sent.
        assertEquals(pos.getString(R.string.errore_generico), warning(pos));
        assertFalse(pos.isFinishing());
    }
}

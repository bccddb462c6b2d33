/*
 * Drives App2Pay through a full round trip for three app types. use() installs the target package
 * and wires a result callback that records each outcome and parsed answer. pay() starts a payment
 * from a plain caller activity and captures the outgoing intent. Each test then hands a reply
 * intent to the matching response activity, mostly through answerFrom. The outcomes and answers
 * lists are shared by all payments in a test, so their indices follow the order of the loop cases.
 * PaxFiles serves reply files from a temporary directory so that the content URI in a reply can be
 * opened.
 */
package com.custom.android.app2pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.custom.android.AppTestBase;
import com.custom.android.app2pay.dao.customPay.CPayServiceRes;
import com.custom.android.app2pay.dao.nexiA2A.NexiA2AResult;
import com.custom.android.app2pay.dao.pax.PaxResponse;
import com.custom.android.ordermanager.CardTerminalTestBase;
import com.custom.android.ordermanager.PaymentActivity;
import com.custom.android.ordermanager.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each payment app's answer, as that app hands it back, parsed into the result the callers get. */
public class PaymentAppAnswersTest extends AppTestBase {
    /**
     * Filled by the callback set in use(), with one entry per delivered answer in arrival order; a
     * reply that never reaches the callback adds nothing.
     */
    private final List<Boolean> outcomes = new ArrayList<>();
    /**
     * The parsed object handed to the callback, at the same index as its outcome.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * A bare activity that starts the payment; its shadow records the intent that pay() reads
     * back.
     */
    private Activity caller;
    private App2Pay app;

    /** The PAX app's files, as it shares them: a content URI naming the answer it wrote. */
    public static class PaxFiles extends ContentProvider {
        /**
         * Set by paxApprovedRefusedAndCancelled before the provider is registered; openFile
         * resolves the URI's last path segment inside it, so a URI ending in APPROVED opens the
         * file dir/APPROVED.
         */
        static File dir;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Only read access is granted; a missing file raises an IOException, which
                // surfaces as IllegalStateException.
                return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The other provider operations do nothing: onCreate reports success so the provider can
         * be set up, and the rest return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The provider as the payment screens create it; the caller stands for the screen that starts the payment. */
    private void use(App2Pay.APP_TYPE type, String installedPackage) throws Exception {
        // use() can run twice in one test, as anAnswerFromAnotherAppLeavesThePaymentWaiting does;
        // each call replaces caller and app while outcomes and answers keep accumulating.
        launch();
        CardTerminalTestBase.install(installedPackage, null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The same instance is also stored in the static PaymentActivity.app2Payment, the field
        // the payment screens hold it in.
        app = PaymentActivity.app2Payment = new App2Pay(type);
        app.setPaymentResult((ok, data) -> {
            outcomes.add(ok);
            answers.add(data);
        });
    }

    /** Starts a payment as the payment screens do and returns the intent sent to the other app. */
    private Intent pay(long cents) throws Exception {
        // Reset before every payment so that repeated payments on one App2Pay instance each start
        // unprocessed.
        app.setAlreadyProcessed(false);
        app.payCard(caller, cents);
        // getNextStartedActivity consumes the recorded intent, so each pay() call sees only its
        // own payment's intent.
        Intent sent = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent;
    }

    private static List<String> texts(CPayServiceRes.Receipt receipt) {
        List<String> ret = new ArrayList<>();
        for (CPayServiceRes.ReceiptItem row : receipt.getRows())
            ret.add(row.getText());
        return ret;
    }

    @Test
    public void customPayApprovedRefusedAndCancelled() throws Exception {
        use(App2Pay.APP_TYPE.CUSTOM, "biz.custom.pay");
        // Three results in turn on one provider; only PERFORMED is a success, so the outcomes
        // become true, false, false.
        for (String result : new String[] {"PERFORMED", "UNAUTHORIZED", "ABORTED_BY_USER"}) {
            Intent sent = pay(1250);
            assertEquals("bizcustompay://execute", sent.getDataString());
            assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE) && sent.hasCategory(Intent.CATEGORY_DEFAULT));
            assertEquals("KeepUPSmart", sent.getStringExtra("requestCaller"));
            // The request travels as JSON in the requestData extra, and Amount carries the same
            // 1250 passed to pay().
            JsonObject request = JsonParser.parseString(sent.getStringExtra("requestData")).getAsJsonObject();
            assertEquals("Payment", request.get("CommandType").getAsString());
            assertEquals(1250, request.get("Amount").getAsLong());

            JsonObject answer = new JsonObject();
            answer.addProperty("CommandType", "Payment");
            answer.addProperty("Result", result);
            answer.addProperty("Amount", 1250);
            // Echoes the request's TransactionId so that the answer matches the pending payment.
            answer.add("TransactionId", request.get("TransactionId"));
            // Aborted answers come back without a receipt; the others carry two centred rows, the
            // second being the result, which the receipt assertions read back.
            if (!result.startsWith("ABORTED"))
                answer.add("Receipt", JsonParser.parseString("{\"Rows\":[{\"Alignment\":\"CENTER\",\"Text\":\"CUSTOM PAY\"},"
                        + "{\"Alignment\":\"CENTER\",\"Text\":\"" + result + "\"}]}"));
            // The reply is addressed to the scheme given in responseURI and comes from the
            // installed payment package itself.
            answerFrom("biz.custom.pay", CPayResponseActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(sent.getStringExtra("responseURI") + "://")).putExtra("requestData", answer.toString()));
        }
        assertEquals(List.of(true, false, false), outcomes);
        assertEquals(List.of("CUSTOM PAY", "PERFORMED"), texts(((CPayServiceRes.Payment) answers.get(0)).getReceipt()));
        assertEquals(List.of("CUSTOM PAY", "UNAUTHORIZED"), texts(((CPayServiceRes.Payment) answers.get(1)).getReceipt()));
        // The aborted answer is still parsed and delivered; only its result is checked, because it
        // has no receipt.
        assertEquals("ABORTED_BY_USER", ((CPayServiceRes.Payment) answers.get(2)).getResult());
    }

    @Test
    public void anAnswerFromAnotherAppLeavesThePaymentWaiting() throws Exception {
        use(App2Pay.APP_TYPE.CUSTOM, "biz.custom.pay");
        Intent sent = pay(1250);
        // Same reply shape as a real answer, but sent from a package other than the installed one.
        answerFrom("com.other.app", CPayResponseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(sent.getStringExtra("responseURI") + "://"))
                .putExtra("requestData", "{\"CommandType\":\"Payment\",\"Result\":\"PERFORMED\",\"Receipt\":{\"Rows\":[{\"Text\":\"PAID\"}]}}"));
        // Repeats the check for the PAX type, whose reply URI comes from the request's uri query
        // parameter.
        use(App2Pay.APP_TYPE.PAX, "com.paxitalia.cb2");
        sent = pay(1250);
        answerFrom("com.other.app", PaxResponseActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(sent.getData().getQueryParameter("uri")).buildUpon().appendQueryParameter("result", "APPROVED").build()));
        // Neither foreign reply produced an outcome, so the list stays empty across both
        // providers.
        assertEquals(List.of(), outcomes);
    }

    @Test
    public void paxApprovedRefusedAndCancelled() throws Exception {
        use(App2Pay.APP_TYPE.PAX, "com.paxitalia.cb2");
        // A fresh temporary directory per run; the provider is registered under the authority that
        // the extendedUri values below use.
        PaxFiles.dir = Files.createTempDirectory("pax").toFile();
        Robolectric.setupContentProvider(PaxFiles.class, "com.paxitalia.cb2.files");
        // Each case lists the result, the errorCode and the receipt's last line. A null last line
        // means no file and no extendedUri; an empty string writes a zero-byte file.
        String[][] cases = {{"APPROVED", "00", "APPROVATA"}, {"DECLINED", "51", "NEGATA"}, {"CANCELLED", "99", null}, {"ERROR", "05", ""}};
        for (String[] c : cases) {
            Intent sent = pay(1250);
            Uri request = sent.getData();
            assertEquals("pax://payment", request.getScheme() + "://" + request.getHost());
            assertEquals("1250", request.getQueryParameter("amount"));
            assertEquals("PAYMENT", request.getQueryParameter("paymentType"));
            assertEquals("com.custom.android.ordermanager", request.getQueryParameter("callerPackage"));
            // The request must open the other app in a new task with any existing task cleared.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, sent.getFlags());

            Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getQueryParameter("uri")).buildUpon()
                    .appendQueryParameter("result", c[0]).appendQueryParameter("errorCode", c[1]).build());
            if (c[2] != null) {
                // The file is named after the result, which the content URI's last segment then
                // selects; its receipt field is newline-separated text.
                Files.write(new File(PaxFiles.dir, c[0]).toPath(), c[2].isEmpty() ? new byte[0] : ("{\"result\":\"" + c[0] + "\",\"errorCode\":\""
                        + c[1] + "\",\"cardType\":1,\"receipt\":\"PAX APP CARTE   \\nIMPORTO EUR 12,50\\n" + c[2] + "\"}").getBytes(StandardCharsets.UTF_8));
                answer.putExtra("extendedUri", Uri.parse("content://com.paxitalia.cb2.files/" + c[0]));
            }
            answerFrom("com.paxitalia.cb2", PaxResponseActivity.class, answer);
        }
        assertEquals(List.of(true, false, false, false), outcomes); // an empty answer file still reaches the caller
        // Lines longer than 16 characters are expected to wrap: the 17-character IMPORTO EUR 12,50
        // becomes the two rows IMPORTO EUR 12,5 and 0.
        assertEquals(List.of("PAX APP CARTE   ", "IMPORTO EUR 12,5", "0", "APPROVATA"),
                texts(((PaxResponse) answers.get(0)).getReceiptObj(false).getReceiptService()));
        assertEquals(List.of("PAX APP CARTE   ", "IMPORTO EUR 12,5", "0", "NEGATA"),
                texts(((PaxResponse) answers.get(1)).getReceiptObj(false).getReceiptService()));
        // A refused answer keeps the errorCode given in its file.
        assertEquals("51", ((PaxResponse) answers.get(1)).getErrorCode());
        assertEquals("CANCELLED", ((PaxResponse) answers.get(2)).getResult());
        // The CANCELLED case sent no extendedUri, so its parsed response has no receipt.
        assertNull(((PaxResponse) answers.get(2)).getReceipt());
    }

    @Test
    public void nexiApprovedRefusedAndMalformed() throws Exception {
        // Replies for this type go straight to the response activity as a URI, without answerFrom.
        use(App2Pay.APP_TYPE.NEXIA2A, "it.nexi.mpos");
        // Two well-formed replies, result 0 and result 1, and a third that is a bare key with no
        // value, standing for a malformed answer.
        String[] results = {"result=0&resultDescription=TRANSAZIONE%20APPROVATA",
                "result=1&resultDescription=TRANSAZIONE%20NEGATA", "esito"};
        for (String result : results) {
            Uri request = pay(1250).getData();
            assertEquals("neximpos://payment", request.getScheme() + "://" + request.getHost());
            assertEquals("1250", request.getQueryParameter("amount"));
            assertEquals("true", request.getQueryParameter("urlTicket"));
            assertEquals(caller.getString(R.string.app_name), request.getQueryParameter("callerName"));
            // The reply echoes this callerTrxId so that it matches the pending payment; its amount
            // is zero-padded to twelve digits.
            String trx = request.getQueryParameter("callerTrxId");
            Robolectric.buildActivity(NexiA2AResponseActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(request.getQueryParameter("uri") + "?callerTrxId=" + trx + "&amount=000000001250&terminalId=30321509&"
                            + result))).setup();
        }
        // Only result=0 succeeds; the malformed reply still delivers a false outcome.
        assertEquals(List.of(true, false, false), outcomes);
        NexiA2AResult.Payment refused = (NexiA2AResult.Payment) answers.get(1);
        assertEquals(R.string.errore_generico, refused.getResult().getResId());
        // The malformed reply is only cast to the base NexiA2AResult, not to Payment, and it maps
        // to the same generic error as the refusal.
        assertEquals(R.string.errore_generico, ((NexiA2AResult) answers.get(2)).getResult().getResId());
        assertEquals(R.string.OK, ((NexiA2AResult) answers.get(0)).getResult().getResId());
        assertFalse(refused.isResultOk());
        // The terminalId from the reply is kept on the refused payment.
        assertEquals("30321509", refused.getTerminalId());
    }
}

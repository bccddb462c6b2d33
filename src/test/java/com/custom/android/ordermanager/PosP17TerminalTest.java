/*
 * Runs the card-terminal screen against a local terminal started with a spending limit, which
 * approves amounts up to that limit. The app reaches it over TCP, or, for the unreachable cases,
 * is pointed at port 1 instead. Each test opens the screen through openWithTerminal, pays or
 * closes, and checks the warning, the forwarded receipt and what the terminal received.
 * stopTerminal shuts the terminal down after every test.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.custom.android.standin.PosP17StandIn;

import org.junit.After;
import org.junit.Test;

/** The PAX P17 terminal over TCP: the preferences point the app at it; it approves or refuses by the amount. */
public class PosP17TerminalTest extends CardTerminalTestBase {
    /**
     * Set by openWithTerminal; it stays null if a test never opened the screen, which is why
     * stopTerminal checks it.
     */
    private PosP17StandIn terminal;

    @After
    public void stopTerminal() {
        if (terminal != null)
            terminal.stop();
    }

    private ViewPosActivity openWithTerminal(long limit, boolean reachable) throws Exception {
        terminal = PosP17StandIn.start(limit);
        // The terminal starts even when the unreachable case is asked for, so received() can show
        // that nothing got to it; the app is told to use port 1 instead.
        return openPos("EXTERNAL_PAYMENT_PAX_P17", "1", "EXTERNAL_PAYMENT_PAX_P17_IP", "127.0.0.1",
                "EXTERNAL_PAYMENT_PAX_P17_PORT", String.valueOf(reachable ? terminal.port() : 1));
    }

    @Test
    public void approvedPaymentForwardsTheTerminalsReceipt() throws Exception {
        ViewPosActivity pos = openWithTerminal(50000, true);
        pay(pos, "1250");
        String receipt = forwarded(1).get(0).body;
        assertTrue(receipt, receipt.contains("IMPORTO EUR 12,50") && receipt.contains("TRANSAZIONE ESEGUITA"));
        // Message index 1, the second one, is the payment. Its first 23 characters end with 1250
        // cents padded to eight digits.
        assertEquals("0P0000000000000" + "00001250", terminal.received().get(1).substring(0, 23));
        assertTrue(closedOk(pos));
    }

    @Test
    public void paymentOverWhatTheCardHasLeftIsRefused() throws Exception {
        // A limit of 1000 against a payment of 1250 makes the terminal refuse.
        ViewPosActivity pos = openWithTerminal(1000, true);
        pay(pos, "1250");
        assertEquals("FONDI INSUFFICIENTI", warning(pos));
        assertTrue(forwarded(1).get(0).body.contains("TRANSAZIONE NEGATA"));
    }

    @Test
    public void unreachableTerminalStillGivesTheCallerAResult() throws Exception {
        ViewPosActivity pos = openWithTerminal(50000, false);
        pay(pos, "1250");
        assertEquals("Pos Irraggiungibile", warning(pos));
        assertTrue(terminal.received().isEmpty());
        // With no terminal answering, the screen stays open so the user can retry.
        assertFalse(pos.isFinishing());
    }

    @Test
    public void closingOnAnUnreachableTerminalWarns() throws Exception {
        ViewPosActivity pos = openWithTerminal(50000, false);
        pos.findViewById(R.id.buttonClosePos).performClick();
        assertEquals("Pos Irraggiungibile", warning(pos));
    }
}

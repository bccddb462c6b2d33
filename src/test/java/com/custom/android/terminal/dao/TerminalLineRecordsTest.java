/*
 * Checks that `toLineBuffer` and `fromLineBuffer` round-trip a payment and a room record, and that
 * a cut, non-numeric room line parses to default values.
 */
package com.custom.android.terminal.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fixed-width line records every sync reads and the central station writes with toLineBuffer. */
public class TerminalLineRecordsTest {

    @Test
    public void paymentRoundTripKeepsAmountsInCents() {
        TerminalPayment pay = new TerminalPayment();
        pay.Id_Table = 12;
        pay.amount_cash = 25.5;
        pay.amount_creditcard = 4.25;
        // A negative amount and a negative clerk id both have to survive the fixed-width layout.
        pay.resultPrice = -2.5;
        pay.Clerk = -1; // the built-in ADMIN
        pay.Description = "Tavolo 12";
        pay.dematerializedEmail = "a@b.it";

        String line = pay.toLineBuffer();
        TerminalPayment back = TerminalPayment.fromLineBuffer(line);

        assertEquals(12, back.Id_Table);
        assertEquals(25.5, back.amount_cash, 0.001);
        assertEquals(4.25, back.amount_creditcard, 0.001);
        assertEquals(-2.5, back.resultPrice, 0.001);
        assertEquals(-1, back.Clerk);
        assertEquals("Tavolo 12", back.Description);
        // The email is compared after trimming, since it can come back padded to its field width.
        assertEquals("a@b.it", back.dematerializedEmail.trim());
    }

    @Test
    public void roomRoundTripAndMalformedLine() {
        TerminalRoom room = new TerminalRoom();
        room.Id = 3;
        room.Description = "Sala grande";
        // A true flag has to come back true, not fall to the default.
        room.ObbligoCopertoSala = true;

        TerminalRoom back = TerminalRoom.fromLineBuffer(room.toLineBuffer());
        assertEquals(3, back.Id);
        assertEquals("Sala grande", back.Description);
        assertTrue(back.ObbligoCopertoSala);

        // A cut, non-numeric line yields the defaults instead of an exception.
        TerminalRoom bad = TerminalRoom.fromLineBuffer("^ab");
        assertEquals(0, bad.Id);
        assertEquals("", bad.Description);
        assertFalse(bad.ObbligoCopertoSala);
    }
}

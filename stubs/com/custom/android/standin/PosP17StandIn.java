// Stand-in for the PAX P17 card terminal on the LAN (Italian ECR "P17" framing), which is not in this project: a
// plain TCP device on 127.0.0.1 that reads the frames app2pay's PoSP17 writes and answers them the way PoSP17 reads
// them. The card it holds has a spending limit: a payment within what is left is approved, a larger one is refused.
package com.custom.android.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Frames: STX, terminal id (8), '0', operation letter, fields, ETX, LRC (0x7F XOR every byte before it). The ECR sends
 * E (enable printing), P (payment, 8-digit amount in cents at offset 24), S (void of the last payment), C (closing),
 * R (reprint of the last receipt) and ACK frames (06 03 LRC), each ACK asking for the next receipt block. The terminal
 * answers every operation frame with an ACK frame, then: a payment with a 0x01 text block (21 bytes) and a 119-byte
 * result frame, a void with an 87-byte one, a closing with a 47-byte one (result code at 11-12, "00" = approved,
 * message at 13-36, card type at 47); then one receipt line (24 characters) a block, 'S' at offset 10 while more
 * follow, 'E' on the last.
 */
public class PosP17StandIn {
    public static final int STX = 2, ETX = 3, ACK = 6;
    public static final String TERMINAL_ID = "00000000";

    private final ServerSocket server;
    private final Thread thread;
    /** Cents the card may still spend; approved payments take from it, a void gives back. */
    private long available;
    /** Approved payments not voided since the last closing, in cents. */
    private final List<Long> payments = new ArrayList<>();
    private List<String> lastReceipt = new ArrayList<>();
    /** Every operation frame received, as text between the terminal id and ETX. */
    private final List<String> received = new ArrayList<>();

    private PosP17StandIn(long limit) throws IOException {
        available = limit;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "PosP17StandIn");
        thread.start();
    }

    /** Starts listening on 127.0.0.1 at a free port (see port()), with a card that can spend limit cents. */
    public static PosP17StandIn start(long limit) throws IOException {
        return new PosP17StandIn(limit);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            thread.join(5000);
        } catch (IOException | InterruptedException e) {
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session(s.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                // closed by the ECR or by stop()
            }
        }
    }

    private void session(InputStream in, OutputStream out) throws IOException {
        LinkedList<byte[]> blocks = new LinkedList<>();
        byte[] frame;
        while ((frame = readFrame(in)) != null) {
            if (frame[0] == ACK) {
                out.write(blocks.isEmpty() ? line("", 'E') : blocks.removeFirst());
                continue;
            }
            if (frame.length < 12 || lrc(frame, frame.length - 1) != frame[frame.length - 1]) {
                out.write(new byte[] {0x15, ETX, lrc(new byte[] {0x15, ETX}, 2)}); // NAK
                continue;
            }
            String body = new String(frame, 9, frame.length - 11, StandardCharsets.US_ASCII);
            synchronized (this) {
                received.add(body);
            }
            out.write(ack());
            List<String> lines = operation(body, out);
            blocks.clear();
            for (int i = 0; i < lines.size(); i++)
                blocks.add(line(lines.get(i), i < lines.size() - 1 ? 'S' : 'E'));
        }
    }

    /** Answers one operation frame and returns its receipt lines. */
    private synchronized List<String> operation(String body, OutputStream out) throws IOException {
        char op = body.charAt(1);
        List<String> lines = new ArrayList<>();
        if (op == 'P') {
            long amount = Long.parseLong(body.substring(15, 23));
            boolean ok = amount > 0 && amount <= available;
            if (ok) {
                available -= amount;
                payments.add(amount);
            }
            out.write(textBlock("ATTESA CARTA"));
            out.write(result('P', ok ? "00" : "05", ok ? "TRANSAZIONE ESEGUITA" : "FONDI INSUFFICIENTI", 119,
                    String.format("%-10s", "") + "1" + String.format("%08d", amount)));
            lines.add("PAGAMENTO");
            lines.add("IMPORTO EUR " + euro(amount));
            lines.add(ok ? "TRANSAZIONE ESEGUITA" : "TRANSAZIONE NEGATA");
        } else if (op == 'S') {
            boolean ok = !payments.isEmpty();
            long amount = ok ? payments.remove(payments.size() - 1) : 0;
            available += amount;
            out.write(result('S', ok ? "00" : "12", ok ? "STORNO ESEGUITO" : "NESSUNA TRANSAZIONE", 87, ""));
            lines.add("STORNO");
            lines.add("IMPORTO EUR " + euro(amount));
            lines.add(ok ? "STORNO ESEGUITO" : "STORNO NEGATO");
        } else if (op == 'C') {
            long total = 0;
            for (long p : payments)
                total += p;
            out.write(result('C', "00", "CHIUSURA ESEGUITA", 47, String.format("%08d", total)));
            lines.add("CHIUSURA CONTABILE");
            lines.add("OPERAZIONI " + payments.size());
            lines.add("TOTALE EUR " + euro(total));
            payments.clear();
        } else if (op == 'R') {
            lines.addAll(lastReceipt);
            return lines;
        } else {
            return lines; // E: printing on the ECR, nothing to answer but the ACK
        }
        lastReceipt = lines;
        return lines;
    }

    private static String euro(long cents) {
        return String.format("%d,%02d", cents / 100, cents % 100);
    }

    /** Reads an ACK frame (3 bytes) or STX..ETX plus LRC; null at the end of the stream. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0)
                return null;
        } while (b != STX && b != ACK);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(b);
        if (b == ACK) {
            f.write(in.read());
            f.write(in.read());
            return f.toByteArray();
        }
        while ((b = in.read()) >= 0) {
            f.write(b);
            if (b == ETX) {
                f.write(in.read());
                return f.toByteArray();
            }
        }
        return null;
    }

    private static byte lrc(byte[] data, int length) {
        byte lrc = 0x7F;
        for (int i = 0; i < length; i++)
            lrc ^= data[i];
        return lrc;
    }

    private static byte[] ack() {
        byte[] a = {ACK, ETX, 0};
        a[2] = lrc(a, 2);
        return a;
    }

    /** A frame of the given total length: STX, id, '0', op, text padded with spaces, ETX, LRC. */
    private static byte[] frame(char op, String text, int length) {
        byte[] f = new byte[length];
        Arrays.fill(f, (byte) ' ');
        f[0] = STX;
        byte[] t = (TERMINAL_ID + "0" + op + text).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, f, 1, Math.min(t.length, length - 3));
        f[length - 2] = ETX;
        f[length - 1] = lrc(f, length - 1);
        return f;
    }

    private static byte[] result(char op, String code, String message, int length, String fields) {
        return frame(op, code + String.format("%-24.24s", message) + fields, length);
    }

    private static byte[] textBlock(String text) {
        byte[] b = new byte[22];
        b[0] = 1;
        System.arraycopy(String.format("%-21.21s", text).getBytes(StandardCharsets.US_ASCII), 0, b, 1, 21);
        return b;
    }

    /** One receipt block: the line padded to 24 characters, then ETX and LRC. */
    private static byte[] line(String text, char more) {
        return frame(more, String.format("%-24.24s", text), 37);
    }
}

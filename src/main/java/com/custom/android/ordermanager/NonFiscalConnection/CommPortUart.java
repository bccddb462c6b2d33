/*
 * UART port for a printer on a /dev/ttymxc device. An alias such as "COM2:9600:8:N:1:HW" is
 * decoded into a UartConfig, and configure copies it into the instance fields. Those fields drive
 * the SerialPort created in open, which then drains stale input and, when a timeout is given,
 * sends a probe and requires a reply. Writes go through writeChunked, which keeps retrying partial
 * writes until every byte is out or a fixed timeout expires.
 */
package com.custom.android.ordermanager.NonFiscalConnection;

import com.custom.android.utils.Timer;

import custom.android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

public class CommPortUart extends CommPort {

    /**
     * Both prefixes are compared case-insensitively, and any alias starting with COMI also starts
     * with COM, so it counts as a COM device too.
     */
    public static final String COM_UART_IDENTIFIER = "COM";
    public static final String FUSION_COM_IDENTIFIER = "COMI";

    /**
     * Upper limit for one chunked write, 30 seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30*1000;
    public static final String CUSTOM_DEVICE_NOT_CONNECTED = "serial custom device not connected";

    public SerialPort serialPort = null;
    /**
     * configure overwrites this with /dev/ttymxc followed by the decoded index.
     */
    public String 		devicePath = "/dev/ttymxc4";
    public int			dataBits = 8;
    public int			parity = 0;
    public int 		stopBits = 1;
    public int 		flowControl = 1;  // 1 -> Hw
    public int 		baudrate = 115200;

    public static boolean IsComDevice(String portName) {
        return (portName.toUpperCase().startsWith(COM_UART_IDENTIFIER));
    }

    /**
     * True only when the alias has the COM prefix and its first field decodes to INTERNAL_INDEX,
     * for example "COMI" and "COM0", and also "COM5", because 5 - 1 = 4.
     */
    public static boolean IsFusionCom(String portName) {
        UartConfig cfg = new UartConfig();
        return decodeUartParams(portName, cfg) && cfg.IsInternal();
    }

    /**
     * Checks the prefix only; unlike IsFusionCom it does not match "COM0" or "COM5".
     */
    public static boolean IsFusionComFastCheck(String portName) {
        return (portName.toUpperCase().startsWith(FUSION_COM_IDENTIFIER));
    }

    /**
     * Parses colon-separated fields in a fixed order: COMn, baud rate, data bits, parity, stop
     * bits, flow control. Missing trailing fields keep their defaults and extra fields are
     * ignored. cfg is filled even when the alias is rejected, and the return value only reports
     * whether the COM prefix was present. Example: "COM2:9600:7:E:2:SW" gives Index 1, baud 9600,
     * 7 data bits, parity 2, 2 stop bits and flow control 2.
     */
    public static boolean decodeUartParams(String portName, UartConfig cfg) {
        int index = 0;
        int baudrate = 115200;

        int dataBits = 8;
        int parity = 0;
        int stopBits = 1;
        int flowControl = 1;
        boolean result = false;

        if (!portName.toUpperCase().startsWith(COM_UART_IDENTIFIER)) {
            // Param non compatibili: restano quelli di default
        }
        else {
            String [] words = portName.split(":");

            for(int i = 0; i < words.length; i++) {
                String word = words[i];
                switch (i) {
                    case 0: {	// COMXX, ma XX va da 1 in poi, se non riusciamo a determinare il numero allora index=4
                        int specifiedIndex = -1;
                        if (word.toUpperCase().startsWith(COM_UART_IDENTIFIER)) {
                            // Drops the three-letter prefix, so "COM3" leaves "3" and index 2; a
                            // bare "COM" leaves an empty string, which fails to parse and selects
                            // the internal index.
                            String indexGet = word.substring(3);
                            try {
                                specifiedIndex = Integer.parseInt(indexGet.toString());
                            }
                            catch(NumberFormatException e) {
                            }

                            if (specifiedIndex > 0) {
                                index = specifiedIndex - 1;
                            } else {
                                // A zero, negative or non-numeric suffix selects the internal port.
                                index = UartConfig.INTERNAL_INDEX;
                            }
                        }
                    } break;
                    case 1: {	// Baudrate
                        int specifiedRate = -1;
                        try {
                            specifiedRate = Integer.parseInt(word.toString());
                        }
                        catch(NumberFormatException e) {
                        }

                        // An unparsable or unlisted rate falls back to 57600, not to the 115200
                        // used when the field is absent.
                        switch (specifiedRate) {
                            case 115200:
                            case 57600:
                            case 38400:
                            case 19200:
                            case 9600: 	baudrate = specifiedRate; break;
                            default: baudrate = 57600; break;
                        }
                    } break;

                    case 2: {	// Data bits
                        int specifiedDataBits = -1;
                        try {
                            specifiedDataBits = Integer.parseInt(word.toString());
                        }
                        catch(NumberFormatException e) {
                        }

                        // Any value outside 5 to 8, including text that fails to parse, gives 8.
                        switch (specifiedDataBits) {
                            case 8:	dataBits = specifiedDataBits; break;
                            case 7: dataBits = specifiedDataBits; break;
                            case 6: dataBits = specifiedDataBits; break;
                            case 5: dataBits = specifiedDataBits; break;
                            default: dataBits = 8; break;
                        }
                    } break;

                    case 3: {	// Parita'
                        // "O" gives 1, "E" gives 2, and any other text, such as "N", gives 0.
                        parity = word.toUpperCase().equals("O") ? 1 : word.toUpperCase().equals("E") ? 2 : 0;
                    } break;

                    case 4: {	// Stop bits
                        int specifiedStopBits = -1;
                        try {
                            specifiedStopBits = Integer.parseInt(word.toString());
                        }
                        catch(NumberFormatException e) {
                        }

                        // Only exactly 2 gives two stop bits; anything else gives 1.
                        stopBits = (specifiedStopBits == 2) ? 2 : 1;
                    } break;

                    case 5: {	// Flow control
                        // "SW" gives 2, "HW" gives 1, and any other text gives 0, while an absent
                        // field keeps the default of 1.
                        flowControl = word.toUpperCase().equals("SW") ? 2 : word.toUpperCase().equals("HW") ? 1 : 0;
                    } break;

                    default: break;
                }
            }
            // Set as soon as the prefix matched, because every invalid field has already been
            // replaced by a fallback value.
            result = true;
        }


        cfg.DataBits = dataBits;
        cfg.Parity = parity;
        cfg.StopBits = stopBits;
        cfg.Flowcontrol = flowControl;
        cfg.Index = index;
        cfg.Baudrate = baudrate;

        return result;
    }

    /**
     * Updates the fields even when decoding fails, so an alias without the COM prefix leaves
     * devicePath as /dev/ttymxc0 with the default settings.
     */
    public final boolean configure(String portName) {
        UartConfig cfg = new UartConfig();

        boolean result = decodeUartParams(portName, cfg);

        devicePath 	= "/dev/ttymxc" + cfg.Index;
        dataBits 	= cfg.DataBits;
        parity	 	= cfg.Parity;
        stopBits	= cfg.StopBits;
        flowControl = cfg.Flowcontrol;
        baudrate 	= cfg.Baudrate;

        return result;
    }

    /**
     * Discards pending input in 256-byte reads, stopping when a read returns zero or less or after
     * ten reads, so the reply check in open does not see bytes left over from earlier traffic.
     */
    public final void flushInput() {
        int readCount = 0;
        byte[] inBuffer = new byte[256];
        while (serialPort.ReadBuf(inBuffer) > 0) {
            if (++readCount >= 10) {	// al massimo 10 letture
                break;
            }
        }
    }

    /**
     * Sends a fixed probe, then polls every 2 ms until any byte arrives or the timer expires.
     * Success needs bytes to have arrived while the timer had still not expired when checked, so a
     * reply landing just at expiry counts as no reply.
     */
    public final boolean waitForReply(int timeoutMs) throws IOException {
        boolean response = false;
        int readCount;

        byte[] cmd = { 0x1D, 0x49, 0x01 };  // serve solo che il dispositivo risponda
        write(cmd, 0, cmd.length);
        flush();

        byte buf[] = new byte[256];
        Timer timer = new Timer();
        timer.Set(timeoutMs);
        timer.Start();

        do {
            readCount = readBytesAvailable(buf);

            if (readCount == 0) {
                try {
                    Thread.sleep(2);
                }
                catch (Exception ex) {
                }
            }
        } while (readCount == 0 && !timer.Expired());

        response = (readCount !=0 && !timer.Expired());

        return response;
    }

    @Override
    public void close() throws IOException {
        if (serialPort != null) {
            serialPort.Close();
        }
    }

    @Override
    public int open(String alias, String portName, int timeoutMs) throws IOException {

        // Configure device
        boolean parse = configure(alias);

        // The device comes from the alias; portName is not used for UART. open fails if the alias
        // lacks the COM prefix or the derived device node does not exist.
        File device = new File(devicePath);
        if (!parse || !device.exists()) {
            throw new IOException("device not found");
        }

        serialPort = new SerialPort(new File(devicePath), baudrate, 0);
        serialPort.setParameters(dataBits, parity, stopBits, flowControl);

        flushInput();

        if (timeoutMs > 0) {
            // The probe gets twice the caller's timeout, and a timeout of zero or less skips the
            // probe. When no reply comes, the port is closed and set to null before throwing.
            if (!waitForReply(timeoutMs * 2)) {
                close();
                serialPort = null;
                throw new IOException(CUSTOM_DEVICE_NOT_CONNECTED);
            }
        }

        return 0;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        // Returns whatever ReadBuf reports, possibly negative, whereas readBytesAvailable turns
        // negative values into 0.
        return serialPort.ReadBuf(buf);
    }
    @Override
    public int readBytesAvailable(byte[] buf) throws IOException {
        int len = serialPort.ReadBuf(buf);
        return (len < 0) ? 0 : len;
    }

    @Override
    public int write(byte[] buf, int offset, int count) throws IOException {
        int written = 0;

        // A write of the whole array goes straight through; any other slice is copied into a new
        // buffer of length count before chunked writing.
        if (offset == 0 && count == buf.length) {
            written = writeChunked(buf);
        }
        else {
            byte[] temp = new byte[count];
            System.arraycopy(buf, offset, temp, 0, count < (buf.length - offset) ? count : (buf.length - offset));
            written = writeChunked(temp);
        }

        return written;
    }

    @Override
    public void discardData() throws IOException {
        if (serialPort != null) {
            serialPort.TcFlush();
        }
    }

    /**
     * Writes until every byte is accepted or DEFAULT_TIMEOUT_MS passes, and returns the count
     * actually written, which is smaller than buf.length on timeout. After a partial write the
     * remainder is copied into nextBuf, and a write returning zero or less sleeps PAUSE_MS before
     * the next try.
     */
    public final int writeChunked(byte[] buf) throws IOException {
        byte[] nextBuf = null;
        int written = 0;
        int res;

        final int PAUSE_MS = 10;		// Pausa quando la scrittura ritorna 0, per non tenere occupato il micro
        int writeCount = buf.length;
        Timer timeout = new Timer();
        timeout.Set(DEFAULT_TIMEOUT_MS);
        timeout.Start();

        while (written < writeCount && !timeout.Expired()) {
            if (written == 0) {
                res = serialPort.WriteBuf(buf);
            }
            else {
                int nextToWrite = writeCount - written;

                // Ricrea il buffer del resto solo se la lunghezza e' cambiata
                if (nextBuf == null || nextToWrite != nextBuf.length) {
                    nextBuf = new byte[nextToWrite];
                    System.arraycopy(buf, written, nextBuf, 0, nextToWrite);
                }
                res = serialPort.WriteBuf(nextBuf);
            }

            if (res > 0) {
                written += res;
                continue;
            }

            try {
                Thread.sleep(PAUSE_MS);
            }
            catch (Exception ex) {
            }
        }

        return written;
    }
}

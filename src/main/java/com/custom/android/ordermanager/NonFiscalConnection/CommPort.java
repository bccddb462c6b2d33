/*
 * Serial and network port abstraction for a printer link. The static factory chooses a concrete
 * port from the alias, and the instance methods make up the open, write, flush, read and close
 * sequence that subclasses override. The base methods do nothing and report zero bytes, so a plain
 * CommPort performs no I/O.
 */
package com.custom.android.ordermanager.NonFiscalConnection;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class CommPort {
    public static final int NF_COMMPORT_TYPE_NONE = 1;
    public static final int NF_COMMPORT_TYPE_ETH = 1;
    public static final int NF_COMMPORT_TYPE_SERIAL = 2;
    public static final int NF_COMMPORT_TYPE_USB = 3;

    // Comm type deduced from the first characters of alias.
    public static CommPort GetCommPort(String alias, String portName) {
        int portType = getCommPortType(alias, portName);

        switch (portType) {
            case NF_COMMPORT_TYPE_SERIAL:	return new CommPortUart();
            case NF_COMMPORT_TYPE_ETH:
            default: 						return new CommPortEthernet();
        }
    }


    /**
     * Only the alias is examined and portName is ignored. The result is SERIAL for an alias
     * starting with COM in any case and ETH for everything else, so no USB type is ever returned
     * here.
     */
    public static int getCommPortType(String alias, String portName) {
        if (CommPortUart.IsComDevice(alias)) {
            return NF_COMMPORT_TYPE_SERIAL;
        } else {
            return NF_COMMPORT_TYPE_ETH;
        }
    }

    public void close() throws IOException {
    }

    public void flush() throws IOException {
    }

    public int read(byte[] buf) throws IOException {
        return 0;
    }

    public int readBytesAvailable(byte[] buf) throws IOException {
        return 0;
    }

    public int write(byte[] buf, int offset, int count) throws IOException {
        return 0;
    }

    public int open(String alias, String portName, int timeoutMs) throws IOException {
        return 0;
    }

    // USB connection is not supported by default.
    public int USBConnect(int alias, UsbDevice device, Context context) throws Exception{
        return -1;
    }
    public void discardData() throws IOException {
    }
}

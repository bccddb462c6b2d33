/*
 * USB port for printers with one fixed vendor id, built from a device key and an Android Context.
 * open lists attached devices with that vendor id, picks the one whose identifier string matches
 * the key, finds its printer-class interface and endpoints, opens and claims it, and sends two
 * setup commands. Reads and writes are bulk transfers on the stored connection and endpoints, so
 * they need a successful open first. Writes split data into packets of the endpoint's maximum size
 * and stop after several empty transfers in a row.
 */
package com.custom.android.ordermanager.NonFiscalConnection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class CommPortUsb extends CommPort {
    public static final String COM_USB_IDENTIFIER = "USB";
    public static final int USBINTTYPE_VENDOR = 0xff;
    public static final int USBINTTYPE_PRINTER = 0x07;
    /**
     * Only devices reporting this vendor id are listed or opened.
     */
    public static final int VENDOR_ID = 0xdd4;

    /**
     * Millisecond timeouts for each bulk transfer; defaultRetryCount below is how many failed or
     * empty transfers in a row a write tolerates.
     */
    public int writeTimeout = 500;
    public int readTimeout = 50;
    public final int defaultRetryCount = 5;

    public String syncLock = "lock";
    public UsbManager usbManager = null;
    public static final String USB_PERMISSION_ACTION = "it.custom.printer.communication.USB_PERMISSION";
    public UsbInterface usbInterface = null;
    public UsbEndpoint outEndpoint = null;
    public UsbEndpoint inEndpoint = null;
    public UsbDeviceConnection connection = null;
    /**
     * Passed to claimInterface so the interface is claimed even if a kernel driver holds it.
     */
    public boolean forceClaim = true;
    public String androidVersion = Build.VERSION.RELEASE;
    public boolean initialized = false;
    public BufferedOutputStream bufferedOutputStream = null;
    public Context context;

    /**
     * Compared by getInterface against strings of the form "USB:0xVVVV:0xPPPP", optionally
     * followed by a third colon-separated field.
     */
    public String deviceKey;

    public static boolean checkIfUSBDevice(String portName){
        return (portName.toUpperCase().startsWith(COM_USB_IDENTIFIER));
    }

    /**
     * Maps 0 to 255 onto the signed byte with the same bit pattern, for example 224 becomes -32.
     */
    public static byte IntegerToByte(int key) {
        if (key < 128) {
            return (byte) key;
        }
        else {
            return (byte) (key - 256);
        }
    }

    public CommPortUsb(String deviceKey, Context context) {
        this.context=context;
        this.deviceKey = deviceKey;
    }

    public static String IntToStringHex2(int p) {
        // Pads to at least four upper-case hex digits, so VENDOR_ID, 3540, becomes "0x0DD4".
        return String.format("0x%04X", p);
    }

    /**
     * Makes two passes over the device map: the first counts matching devices to size the array,
     * the second fills it in map iteration order. Returns null rather than an empty array when
     * none match.
     */
    public static UsbDevice[] EnumUsbDevices(Context context) throws Exception {
        HashMap<String, UsbDevice> deviceList = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        UsbDevice[] result = null;
        int i = 0;

        for(UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == VENDOR_ID) {
                ++i;
            }
        }

        if (i == 0) {
            return null;
        }

        result = new UsbDevice[i];
        i = 0;

        for(UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == VENDOR_ID) {
                result[i++] = device;
            }
        }

        return result;
    }

    /**
     * Returns the index in devices of the first entry matching usbID, or -1. The three-field
     * identifier takes its last part from invoking, by reflection, the public method at position
     * 17 of the device class. Only if that call throws is the two-field vendor:product form
     * compared instead, so a two-field key matches just in that case.
     */
    public static int getInterface(UsbDevice[] devices, String usbID) {
        int itfIndex = -1;
        String UsbIdFound;
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                if (devices[i].getVendorId() == VENDOR_ID) {

                    try {
                        Class<?> clazz = devices[i].getClass();
                        Method[] methodList = clazz.getMethods();
                        String serial;
                        serial = "USB:" + IntToStringHex2(devices[i].getVendorId()) + ":" + IntToStringHex2(devices[i].getProductId()) + ":" + (String)methodList[17].invoke(devices[i], (Object[])null);

                        if(serial.equals(usbID))
                        {
                            itfIndex = i;
                            break;
                        }

                    } catch (Exception e) {
                        UsbIdFound = "USB:" + IntToStringHex2(devices[i].getVendorId()) + ":" + IntToStringHex2(devices[i].getProductId());
                        if(UsbIdFound.equals(usbID))
                        {
                            itfIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        return itfIndex;
    }

    /**
     * Errors from both steps are swallowed; with a null connection the release throws and is
     * ignored, so close can run before open or twice without throwing.
     */
    public void close() throws IOException {
        try {
            this.connection.releaseInterface(this.usbInterface);
        } catch (Exception releaseError) {
        }

        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception closeError) {
        }
    }

    /**
     * Neither portName nor usbid is used; the device comes from deviceKey. Returns 0 once a
     * printer-class interface is set up, and -1 when no device matches or when an exception
     * reaches the outer catch, which first closes the port.
     */
    public int open(String portName, String usbid, int timeoutMS) throws IOException {
        UsbDevice[] interfaceList = null;
        try {
            interfaceList = EnumUsbDevices(context);
        } catch (Exception e){
        }
        UsbDevice device = null;
        int parseInt = -1;

        if (interfaceList != null && interfaceList.length>0) {
            parseInt = getInterface(interfaceList, deviceKey);
            if (parseInt >= 0) {
                device = interfaceList[parseInt];
            }
        }
        if (device == null) {
            return -1;
        } else if (device.getVendorId() != VENDOR_ID) {
            return -1;
        }

        try {
            // A connection left over from an earlier open is closed before reopening.
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }

            this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

            int i;
            for(i = 0; i < device.getInterfaceCount(); ++i) {
                this.usbInterface = device.getInterface(i);
                // Only the first printer-class interface is used. The OUT endpoint (host to
                // device) becomes output and the other becomes input.
                if (this.usbInterface.getInterfaceClass() == USBINTTYPE_PRINTER) {
                    this.outEndpoint = this.usbInterface.getEndpoint(0);
                    if (this.outEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        this.inEndpoint = this.usbInterface.getEndpoint(1);
                    } else {
                        this.inEndpoint = this.outEndpoint;
                        this.outEndpoint = this.usbInterface.getEndpoint(1);
                    }

                    // Permission is only requested, not waited for; openDevice runs straight
                    // afterwards.
                    if (!this.usbManager.hasPermission(device)) {
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), 0);
                        this.usbManager.requestPermission(device, permissionIntent);
                    }

                    this.connection = this.usbManager.openDevice(device);

                    // A failed claim is ignored and setup continues.
                    try {
                        this.connection.claimInterface(this.usbInterface, this.forceClaim);
                    } catch (Exception claimError) {
                    }

                    // Both command tables are converted from int to byte arrays and sent right
                    // after the device is opened.
                    write(IntegerToByte(Cmd_CommandSetESCPOSforSV), 0, Cmd_CommandSetESCPOSforSV.length);
                    write(IntegerToByte(Cmd_CommandCAN), 0, Cmd_CommandCAN.length);

                    return 0;
                }
            }

            // Reached only when no interface has the printer class, and sent to the -1 path below.
            throw new Exception("Err");
        } catch (Exception openError) {
            this.close();
        }
        return -1;
    }

    public int read(byte[] buf) throws IOException {
        int readTotal = 0;

        try {
            // bulkTransfer gives the byte count or a negative value on failure, which is passed
            // back unchanged; 0 is returned only when the call throws.
            readTotal = this.connection.bulkTransfer(this.inEndpoint, buf, buf.length, this.readTimeout);
        } catch (Exception ignored) {}

        return readTotal;
    }

    /**
     * Fills a new 512-byte array with one bulk transfer and returns it; transfer errors are
     * swallowed and leave the array zeroed.
     */
    public synchronized byte[] readByteBuffer(int bufferLength) throws Exception {
        byte receivedDataBuffer[] = new byte[512];
        try {
            connection.bulkTransfer(inEndpoint, receivedDataBuffer, 512, readTimeout);

        } catch(Exception e) {}
        return receivedDataBuffer;
    }

    public int readBytesAvailable(byte[] buf) throws IOException {
        int readTotal = 0;

        try {
            readTotal = this.connection.bulkTransfer(this.inEndpoint, buf, buf.length, this.readTimeout);
        } catch (Exception readError) {
        }

        return readTotal;
    }

    /**
     * Sends packets of at most the endpoint's maximum packet size, waiting writeTimeout ms for
     * each one. A result of 0 or -1 counts as an error; five in a row, or any exception, end the
     * loop, and the bytes accepted so far are returned. Example with offset 0, len 100 and a
     * 64-byte packet size: one packet of 64, then one of 36, total 100.
     */
    public int write(byte[] dataBuf, int offset, int len) throws IOException {
        int maxPacketSize = this.outEndpoint.getMaxPacketSize();
        byte[] dataPage = new byte[maxPacketSize];
        int writeTotal = 0;
        int i = 0;
        int errCount = 0;
        int checkLen = 0;

        do {
            checkLen = writeTotal + maxPacketSize;
            if (checkLen > len) {
                i = len - writeTotal;
            } else {
                i = maxPacketSize;
            }

            int j;
            try {
                for(j = offset; j < i; ++j) {
                    dataPage[j] = dataBuf[j + writeTotal];
                }
                int l = this.connection.bulkTransfer(this.outEndpoint, dataPage, i, this.writeTimeout);
                if (l != -1 && l != 0) {
                    writeTotal += l;
                    checkLen = writeTotal;
                    errCount = 0;
                } else {
                    ++errCount;
                    if (errCount >= this.defaultRetryCount) {
                        throw new Exception("err");
                    }

                    checkLen = writeTotal;
                }
            } catch (Exception e) {
                break;
            }
        } while(checkLen < len);

        return writeTotal;
    }

    public byte[] writeDataForResponse(byte[] dataBuf, int bufferLength) throws Exception {
        // Rejects a size below 1 or above 1024 before anything is sent.
        if (bufferLength < 1 ||
                bufferLength > 1024) {
            throw new Exception("Invalid readSize. It must be between 1-1024");
        }
        byte[] responseBuf = new byte[bufferLength];
        byte usbresponseBuf[]=null;
        clearReadBuffer();
        writeDataToDevice(dataBuf);
        usbresponseBuf = readByteBuffer(bufferLength);
        // The result is a copy of the array readByteBuffer returned, and null only when that array
        // is empty.
        int dataLength = (usbresponseBuf != null) ? usbresponseBuf.length : 0;
        if (dataLength != 0) {
            byte[] data = new byte[dataLength];
            for (int j = 0; j < dataLength; j++) {
                data[j] = usbresponseBuf[j];
            }
            return data;
        } else {
            return null;
        }
    }

    public synchronized void writeDataToDevice(byte[] dataBuf) throws Exception {
        writeDataToDevice(dataBuf, dataBuf.length);
    }

    /**
     * Uses the same packet loop as write but always starts at index 0 of dataBuf. After five
     * failed transfers in a row, or any exception, it returns silently without reporting how much
     * was sent.
     */
    public synchronized void writeDataToDevice(byte[] dataBuf, int len) {
        int maxPacketSize = outEndpoint.getMaxPacketSize();
        byte[] dataPage = new byte[maxPacketSize];
        int sentLength = 0;
        int sentLengthReceipt = 0;
        int chunkSize = 0;
        int errorCount = 0;
        do {
            chunkSize = sentLength + maxPacketSize;
            if (chunkSize > len) {
                chunkSize = len - sentLength;
            } else {
                chunkSize = maxPacketSize;
            }
            try {
                for (int i = 0; i < chunkSize; i++) {
                    dataPage[i] = dataBuf[i + sentLength];
                }
                sentLengthReceipt = connection.bulkTransfer(outEndpoint, dataPage, chunkSize, writeTimeout);
                if (sentLengthReceipt == -1 || sentLengthReceipt == 0) {
                    if (++errorCount >= defaultRetryCount) {
                        throw new Exception("err");
                    }
                } else {
                    sentLength = sentLength + sentLengthReceipt;
                    errorCount = 0;
                }
            } catch (Exception ex) {
                return;
            }
        } while (sentLength < len);
    }


    public void clearReadBuffer() throws Exception {}

    @Override
    public void discardData() throws IOException {}

    public void flush() throws IOException {}

    /**
     * Converts element by element; used to turn the command tables below into byte arrays.
     */
    public static byte[] IntegerToByte(int[] key) {
        byte IntegerToChar[] = new byte[key.length];
        for (int x = 0; x < key.length; x++) {
            IntegerToChar[x] = IntegerToByte(key[x]);
        }
        return IntegerToChar;
    }
    /**
     * Setup commands sent by open, stored as ints and converted with IntegerToByte before writing.
     */
    public static final int[] Cmd_CommandSetESCPOSforSV = { 0x1C, 0x3C, 0x45, 0x50, 0x4F, 0x53, 0x3E };
    public static final int[] Cmd_CommandCAN = { 0x18 };
}

/*
 * TCP port: open reads the alias as the host and portName as a decimal TCP port, connects within
 * the given timeout and wraps the socket streams. Every later read, write and flush goes through
 * those streams, so open must succeed before any other call, and close ends the socket.
 */
package com.custom.android.ordermanager.NonFiscalConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CommPortEthernet extends CommPort {
    public Socket socket = null;

    public DataOutputStream  outputStream = null;
    public DataInputStream inputStream = null;

    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public int open(String alias, String portName, int timeoutMs) throws IOException {
        String ip = alias;
        // A non-numeric portName throws NumberFormatException here, before any socket is created.
        int port = Integer.parseInt(portName);

        InetSocketAddress sad = new InetSocketAddress(ip, port);
        // An unresolved host is reported as an IOException with no message.
        if (sad.isUnresolved())
            throw new IOException();

        socket = new Socket();
        socket.connect(sad, timeoutMs);
        socket.setKeepAlive(true);

        if(socket != null){
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
            return 0;
        }
        return -1;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return inputStream.read(buf,0, buf.length);
    }

    @Override
    public int readBytesAvailable(byte[] buf) throws IOException {
        int len = 0;
        // Reads at most the count currently reported as available, so it does not block when
        // nothing is waiting; buf must hold at least that many bytes.
        if (inputStream.available() > 0) {
            len = inputStream.read(buf, 0, inputStream.available());
            if (len >= 0) {
                return len;
            }
        }
        return 0;
    }

    @Override
    public int write(byte[] buf, int offset, int count) throws IOException {
        outputStream.write(buf, offset, count);
        // DataOutputStream.write either writes every byte or throws, so returning count matches
        // what was sent.
        return count;
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    public int read(byte[] buf, int timeoutMs) throws IOException {
        // The timeout stays set on the socket, so later calls to read(buf) also time out after the
        // same delay.
        socket.setSoTimeout(timeoutMs);
        return inputStream.read(buf, 0, buf.length);
    }

    @Override
    public void discardData() throws IOException {
    }
}

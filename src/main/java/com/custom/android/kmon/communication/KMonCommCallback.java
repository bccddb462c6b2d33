package com.custom.android.kmon.communication;

/**
 * What the kitchen-monitor server asks of its owner: the answer to a request, the check of the client's MAC
 * address, and a periodic call between sessions.
 */
public interface KMonCommCallback {
    byte[] RequestReceivedGetResponse(String request, byte[] mac, int requestCounter);

    boolean connectionMacAddressValid(byte[] macAddress);

    void setConnectionMacAddress(byte[] macAddress);

    void periodicCallBack();
}

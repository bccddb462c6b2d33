/*
 * Starts and stops the KMon socket server on the fixed KOM port. The callback is made with a null
 * Context, so table notifications are skipped. StopServer needs StartServer to have run first, or
 * server is still null.
 */
package com.custom.android.kmon.utils;

import com.custom.android.kmon.communication.SocketCommKMon;
import com.custom.android.kmon.communication.SocketCommServerKMon;

public class KMonServerUtils {

  public KMonServerCallback callback;
  public SocketCommServerKMon server;

  public void StartServer() {
    callback = new KMonServerCallback(null);
    server = new SocketCommServerKMon(SocketCommKMon.SERVER_PORT_KOM);
    server.BindCallback(callback);
    server.StartReceiver();
  }

  public void StopServer() {
    server.StopReceiver();
  }


}

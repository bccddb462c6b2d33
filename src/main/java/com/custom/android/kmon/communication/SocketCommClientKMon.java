/*
 * Runs one client request/response exchange with a server over a socket on a worker thread, driven
 * by a state machine in performRequest. The exchange connects, asks for a hash, and rebuilds the
 * cipher from the returned bytes. It then sends the encrypted request, waits for an ACK, reads the
 * response and answers it with ACK or NACK. Callers start it through startRequest and poll
 * GetOperationInProgress, GetOperationResult and GetOperationResponse. The volatile flags and the
 * socket field are shared between caller, worker and watchdog, and a timeout is enforced by
 * closing that socket from another thread.
 */
package com.custom.android.kmon.communication;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import unnamed.Packet2;

public class SocketCommClientKMon extends SocketCommKMon {

  /**
   * FIFO of items handed to the receive callback; it is touched only while holding lock because
   * the callback and the reader run on different threads.
   */
  public List<DataItem> responses = null;

  /**
   * STATE_START and STATE_ACK_SENT have no case in performRequest, so reaching either ends the
   * loop through the default branch.
   */
  public static final int STATE_RECV_RESPONSE = 6;
  public static final int STATE_CHECK_RESPONSE = 7;
  public static final int STATE_ACK_SENT = 8;
  public static final int STATE_DONE = 9;

  /**
   * Per-read timeout and overall wait limit passed to each ReceivePacket call.
   */
  public static final int RECEIVE_TIMEOUT_MS = 10000;
  public static final int RECEIVE_MAX_WAIT_MS = 60000;

  public static final int CONNECT_TIMEOUT_MS = 10000;

  /**
   * 10000 + 2000 = 12000 ms.
   */
  public static final int JOIN_TIMEOUT_MS = CONNECT_TIMEOUT_MS + 2000;

  public static final int STATE_START = 1;
  public static final int STATE_SEND_HASH_CMD = 2;
  public static final int STATE_RECV_HASH = 3;
  public static final int STATE_SEND_REQUEST = 4;
  public static final int STATE_RECV_ACK = 5;

  /**
   * Written by the worker thread and read by callers; volatile makes the writes visible without
   * locking.
   */
  public volatile boolean operationInProgress;
  public volatile boolean succeeded;
  public int requestCode;
  public volatile int resultCode;
  public volatile boolean aborted;
  public Object lock;

  public Thread operationThread = null;

  public String host = null;
  public String request = null;

  /**
   * Set by the worker once connected and cleared when it ends, so a non-null value means an
   * exchange is still using it; closing it from another thread unblocks a pending read.
   */
  public volatile Socket socket;

  // watchdog timer
  public Thread monitorThread = null;
  /**
   * stopFlag 1 ends the watchdog loop, and finishedFlag turns 1 once the watchdog thread has left
   * watchTimeout.
   */
  public int timeoutMsec;
  public volatile int finishedFlag;
  public volatile int stopFlag;

  public int port;

  public SocketCommClientKMon(int port) {
    this.port = port;
    lock = new Object();
    responses = new ArrayList<DataItem>();

    monitorThread = null;
  }

  /**
   * Polls every 100 ms; with timeoutMsec 5000 it fires after more than 5000 ms. If the socket is
   * null at that moment, it exits without marking an abort.
   */
  public final void watchTimeout() {
    long startTimeMsec = getCurrentTimeMsec();
    while (stopFlag == 0) {
      if (getCurrentTimeMsec() > (timeoutMsec + startTimeMsec)) {
        // Local copy because the worker may set the field to null at any time.
        Socket localSocket = socket;
        if (localSocket != null) {
          // close socket to interrupt/unblock thread
          resultCode = ERROR_GLOBAL_TIMEOUT;
          aborted = true;
          try {
            localSocket.close();
          } catch (Exception ex) {
          }
        }
        break;
      }
      try {
        Thread.sleep(100);
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Wraps the received data in a DataItem and queues it for GetOperationResponse; always returns
   * 0.
   */
  @Override
  public int clbk_Client_ResponseReceived(String request, byte[] response_array,
      int offset, int length, byte[] serial,
      long checksum, int seqCounter) {
    DataItem dataItem = new DataItem(request, response_array, offset,
        length, serial, checksum, seqCounter);
    synchronized (lock) {
      responses.add(dataItem);
    }
    return 0;
  }

  public boolean GetOperationInProgress() {
    return operationInProgress;
  }

  /**
   * Removes and returns the oldest queued item, or null when the queue is empty.
   */
  public DataItem GetOperationResponse() {
    DataItem result = null;
    synchronized (lock) {
      if (responses.size() > 0) {
        result = responses.remove(0);
      }
    }
    return result;
  }

  /**
   * Checked in priority order: running, success, watchdog/sync abort, then the stored code. A
   * stored 0 maps to ERROR_GENERIC, so a failed exchange never reports 0.
   */
  public int GetOperationResult() {
    int result = 0;
    if (operationInProgress) {
      result = ERROR_OPINPROGRESS;
    } else if (succeeded) {
      result = 0;
    } else if (aborted) {
      result = ERROR_GLOBAL_TIMEOUT;
    } else {
      result = resultCode;
      if (result == 0) {
        result = ERROR_GENERIC;
      }
    }
    return result;
  }

  public int StartClientReqRespAsync(String host, String request,
      int timeoutMsec, int requestCode) {
    return startRequest(host, request, false, timeoutMsec, requestCode);
  }

  public int StartClientReqRespSync(String host, String request,
      int timeoutMsec, int requestCode) {
    return startRequest(host, request, true, timeoutMsec, requestCode);
  }

  public final int startRequest(String host, String request, boolean syncFlag,
      int timeoutMsec, int requestCode) {
    if ((host == null) || (host.compareTo("0.0.0.0") == 0) || (request == null))
      return -1;
    if (isThreadAlive(operationThread)) {
      // if operation in progress_do nothing
      return -1;
    }

    this.host = host;
    this.request = request;

    // Reset before the worker starts, so a poll right after this call already reports
    // ERROR_OPINPROGRESS.
    succeeded = false;
    operationInProgress = true;
    resultCode = 0;
    aborted = false;

    this.requestCode = requestCode;

    socket = null;

    monitorThread = null;

    // Drops responses left from a previous operation.
    synchronized (lock) {
      responses.clear();
    }

    operationThread = new Thread(new Runnable() {
      public void run() {
        // succeeded is written before operationInProgress becomes false, so a caller that sees
        // false also reads the final result.
        succeeded = performRequest();
        operationInProgress = false;
        // Clearing the socket tells the sync path and the watchdog that there is nothing left to
        // abort.
        socket = null;
        // stop watchdog
        stopWatchdog();
      }
    });
    operationThread.start();

    if (syncFlag) {
      // wait for operation end
      try {
        // Waits at most timeoutMsec; if the worker is still connecting, socket is null and nothing
        // is aborted here.
        operationThread.join(timeoutMsec);
      } catch (Exception ex) {
      }

      Socket localSocket = socket;
      if (localSocket != null) {
        // close socket to interrupt/unblock thread
        resultCode = ERROR_GLOBAL_TIMEOUT;
        aborted = true;
        try {
          localSocket.close();
        } catch (Exception ex) {
        }
      }
    } else {
      // start watchdog timer
      startWatchdog(timeoutMsec);
    }
    return 0;
  }

  /**
   * Returns true only when a response packet was accepted by manage_response; every failure path
   * records resultCode.
   */
  public final boolean performRequest() {
    boolean validResponseReceived = false;

    String localHost = host;
    String localRequest = request;

    int connectTimeout = TIMEOUT_CONNECT;
    int receiveTimeout = RECEIVE_TIMEOUT_MS;
    int requestCode = this.requestCode;

    Socket localSocket;

    // One-element array used as an out-parameter for receive and NACK error codes.
    int[] errorCode = new int[1];

    localSocket = CreateConnectSocket(localHost, port, connectTimeout);
    if (localSocket != null) {
      int state = STATE_SEND_HASH_CMD;

      // Published only after connecting, so timeouts can close it.
      socket = localSocket;

      // The first exchange uses a cipher built with null, which selects the default IV.
      byte transferKey[] = SocketCommHashKMon.getEmptyHash();
      SocketCommHashKMon scryptor = new SocketCommHashKMon(null);

      while (state != STATE_DONE) {

        switch (state) {
        case STATE_SEND_HASH_CMD: {
          boolean valid = SendCmdGetHashPacket(localSocket, scryptor,
              transferKey) != 0;
          if (valid == true) {
            state = STATE_RECV_HASH;
          } else {
            resultCode = ERROR_SENDING;
            state = STATE_DONE;
          }
        }
          break;
        case STATE_RECV_HASH: {
          Packet2 packet = ReceivePacket(localSocket, errorCode,
              receiveTimeout, RECEIVE_MAX_WAIT_MS);
          boolean valid = false;
          if (packet != null) {
            // A NACK is checked first, and its error code becomes the result.
            valid = IsNackPacket(packet, errorCode) != 0;
            if (valid) {
              resultCode = errorCode[0];
              state = STATE_DONE;
            } else {
              valid = (packet.header.command == CMD_SET_HASH) && (packet.data != null);
              if (valid) {
                byte tempKey[] = new byte[SocketCommHashKMon.HashLength];
                valid = get_hash_buf(packet, tempKey, scryptor) != 0;
                if (valid != true) {
                  resultCode = ERROR_CRC;
                  // NACK =>
                  SendNackPacket(localSocket, ERROR_CRC);
                  state = STATE_DONE;
                } else {
                  transferKey = tempKey;
                  // recreate scryptor for new key
                  scryptor = new SocketCommHashKMon(transferKey);
                  state = STATE_SEND_REQUEST;
                }
              } else {
                resultCode = ERROR_CRC;
                // NACK =>
                SendNackPacket(localSocket, ERROR_CRC);
                state = STATE_DONE;
              }
            }
          } else {
            resultCode = errorCode[0];
            // error receiving packet => finish
            state = STATE_DONE;
          }
        }
          break;
        case STATE_SEND_REQUEST: {
          boolean valid = SendCmdRequestPacket(localSocket, localRequest,
              requestCode, scryptor) != 0;
          if (valid == true) {
            state = STATE_RECV_ACK;
          } else {
            resultCode = ERROR_SENDING;
            state = STATE_DONE;
          }
        }
          break;
        case STATE_RECV_ACK: {
          Packet2 packet = ReceivePacket(localSocket, errorCode,
              receiveTimeout, RECEIVE_MAX_WAIT_MS);
          if (packet != null) {
            // An ACK moves on to the response; a NACK or any other packet ends the exchange with
            // an error.
            boolean valid = IsAckPacket(packet) != 0;
            if (valid) {
              state = STATE_RECV_RESPONSE;
            } else {
              valid = IsNackPacket(packet, errorCode) != 0;
              if (valid) {
                resultCode = errorCode[0];
                state = STATE_DONE;
              } else {
                // neither ACK nor NACK => finish anyway...
                resultCode = ERROR_ACK_EXPECTED;
                state = STATE_DONE;
              }
            }
          } else {
            // error receiving packet => finish
            resultCode = errorCode[0];
            state = STATE_DONE;
          }
        }
          break;
        case STATE_RECV_RESPONSE: {
          Packet2 packet = ReceivePacket(localSocket, errorCode,
              receiveTimeout, RECEIVE_MAX_WAIT_MS);
          if (packet != null) {
            boolean valid = (packet.header.command == CMD_SEND_RESP)
                && (packet.data != null);
            if (valid) {
              // responded service request code in the packet header is not
              // checked
              validResponseReceived = manage_response(packet, localRequest,
                  requestCode, null, scryptor) != 0;
            }
            // An invalid packet leaves validResponseReceived false, so the next state sends a
            // NACK.
            state = STATE_CHECK_RESPONSE;
          } else {
            resultCode = errorCode[0];
            // error receiving packet => finish
            state = STATE_DONE;
          }
        }
          break;
        case STATE_CHECK_RESPONSE: {
          if (validResponseReceived == true) {
            SendAckPacket(localSocket);
            // finish even if ACK not transmitted correctly
            state = STATE_ACK_SENT;
          } else {
            // unknown response => NACK
            resultCode = ERROR_CRC;
            SendNackPacket(localSocket, ERROR_CRC);
            state = STATE_DONE;
          }
        }
          break;
        default: {
          state = STATE_DONE;
        }
        }
      }

      // operation end
      CloseSocketConnection(localSocket);
    } else {
      // On connect failure the loop is skipped and false is returned.
      resultCode = ERROR_CONNECT;
    }
    return validResponseReceived;
  }

  /**
   * It is synchronized with stopWatchdog. If the worker finishes and calls stopWatchdog before
   * monitorThread is set, that call does nothing, so the check below stops the watchdog instead.
   */
  public final synchronized int startWatchdog(int timeoutMsec) {
    stopFlag = 0;
    finishedFlag = 0;
    this.timeoutMsec = timeoutMsec;

    monitorThread = new Thread(new Runnable() {
      public void run() {
        watchTimeout();
        finishedFlag = 1;
      }
    });
    monitorThread.start();
    // worker already finished: stop watchdog now
    if (!operationInProgress)
      stopWatchdog();
    return 0;
  }

  /**
   * Sets stopFlag, interrupts the sleep, then joins in 100 ms slices until finishedFlag is 1;
   * finishedFlag is reset only by startWatchdog.
   */
  public final synchronized int stopWatchdog() {
    if (monitorThread != null) {
      stopFlag = 1;
      if (monitorThread != null)
        monitorThread.interrupt();
      while (finishedFlag == 0) {
        try {
          if (monitorThread != null)
            monitorThread.join(100);
        } catch (Exception ex) {
        }
      }
      monitorThread = null;
    }
    return 0;
  }

  public final boolean isThreadAlive(Thread thread) {
    return ((thread != null) && thread.isAlive());
  }
}

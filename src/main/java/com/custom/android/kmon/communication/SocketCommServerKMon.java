/*
 * Runs a TCP server that takes connections on a listen thread and serves them one at a time on a
 * receiver thread, in arrival order. The two threads share only pendingConnections, always under
 * lock, and the volatile stop/done flags. Each accepted socket waits in the queue until
 * processTermFrames takes it and runs the handleClient handshake, while a short-lived watchdog
 * thread closes the socket if the session outlasts TERM_WAIT_MS. Bind the callback before
 * StartReceiver. StopReceiver stops the receiver, then the listener, then closes whatever is still
 * queued.
 */
package com.custom.android.kmon.communication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import unnamed.PendingConnection;
import unnamed.Packet2;

public class SocketCommServerKMon extends SocketCommKMon
{
	/**
	 * The CMD_ and STATUS_ values are also used as state numbers in handleClient, next to the
	 * STATE_ values, so all eleven must stay distinct; a duplicate case label would not compile.
	 */
	public static final int CMD_HASH     = 0x04;
	public static final int CMD_ACK      = 0x05;
	public static final String BACK_DOOR_C_RAWDATA = "C_RAWDATA";

	public static final int CMD_RESPONSE = 0x06;
	public static final int CMD_TERM     = 0x07;
	public static final int CMD_NACK     = 0x08;

	public static final int STATUS_DONE         = 0x09;
	public static final int STATUS_ACK_RECEIVED = 0x0A;
	public static final int STATUS_END          = 0x0B;

	/**
	 * Interval between periodicCallBack calls made by the receiver loop.
	 */
	public static final long DEFAULT_TIMEOUT_MS = 5000L;

	/**
	 * Both values are passed to ReceivePacket for the first two packets of a session.
	 */
	public static final int LISTEN_TIMEOUT_MS  = 5000;
	public static final int RECEIVE_TIMEOUT_MS = 10000;
	public static final int ACCEPT_TIMEOUT_MS  = 5000;

	public static final int TERM_TIMEOUT_MS    = 60000;
	/**
	 * Used only for the last receive, where the client's ack to the response is awaited.
	 */
	public static final int REPLY_TIMEOUT_MS   = 10000;
	public static final int ACK_TIMEOUT_MS     = 12000;
	/**
	 * Time limit for one whole session, given to the watchdog in processTermFrames.
	 */
	public static final int TERM_WAIT_MS       = 30000;

	public static final int STATE_CONNECTED    = 0x01;
	public static final int STATE_WAITING      = 0x02;
	public static final int STATE_CLOSING      = 0x03;

	/**
	 * Kept so the listen loop can try CreateListenSocket again whenever it has no server socket.
	 */
	public int port;
	/**
	 * Guards every read and write of pendingConnections.
	 */
	public Object lock;

	/**
	 * FIFO queue: the listen thread adds at the tail and the receiver thread removes from the
	 * head.
	 */
	public List<PendingConnection> pendingConnections;

	/**
	 * Handshake flags: stopManager sets managerStop, and the watchdog thread sets managerDone as
	 * it exits.
	 */
	public volatile int managerStop;
	public volatile int managerDone;
	public Thread managerThread = null;

	public int timeoutMsec;
	/**
	 * The socket now being served. The watchdog closes it; processTermFrames sets it before
	 * starting the watchdog and clears it before stopping it.
	 */
	public Socket currentSocket;

	/**
	 * May be null; every use below checks it first.
	 */
	public KMonCommCallback callback = null;

	public volatile int listenStop = 0;
	public volatile int listenDone = 0;
	public Thread listenThread = null;

	public volatile int receiverStop = 0;
	public volatile int receiverDone = 0;
	public Thread receiverThread = null;

	/**
	 * Polls every 100 ms. Once more than timeoutMsec has passed, it closes currentSocket once, so
	 * any blocking read on it throws, and returns. It returns earlier if managerStop is set.
	 */
	private void closeAfterTimeout()
	{
		long start_time = getCurrentTimeMsec();
		while (managerStop==0)
		{
			// Example: timeoutMsec 30000 and start_time 1000 mean the socket is closed at the
			// first poll after 31000.
			if (getCurrentTimeMsec() > start_time + timeoutMsec)
			{
				// Reads the field once, so the null check and the close act on the same socket
				// even if the receiver thread clears the field meanwhile.
				Socket socket = currentSocket;
				if (socket!=null)
				{
					try
					{
						socket.close();
					}
					catch (Exception ex)
					{
					}
				}
				break;
			}
			try
			{
				// The interrupt from stopManager lands here. It is swallowed, and the loop then
				// sees managerStop.
				Thread.sleep(100);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Clears both flags before starting, so stopManager waits for this run and not a finished
	 * earlier one. Always returns 0.
	 */
	private int startManager(int timeout_msec)
	{
		managerStop = 0;
		managerDone = 0;
		timeoutMsec = timeout_msec;
		managerThread = new Thread(new Runnable() {
			public void run() {
				closeAfterTimeout();
				managerDone = 1;
			}
		});
		managerThread.start();
		return 0;
	}

	/**
	 * Sets the stop flag, interrupts the sleep and joins in 100 ms steps until the thread reports
	 * done. Does nothing if no watchdog was started.
	 */
	private int stopManager()
	{
		if (managerThread!=null)
		{
			managerStop = 1;
			if (managerThread!=null)
				managerThread.interrupt();
			while (managerDone==0)
			{
				try
				{
					managerThread.join(100);
				}
				catch (Exception ex)
				{
				}
			}
			managerThread = null;
		}
		return 0;
	}

	/**
	 * Only prepares state; no thread starts until StartReceiver.
	 */
	public SocketCommServerKMon(int newport)
	{
		port = newport;
		lock = new Object();
		pendingConnections = new ArrayList<PendingConnection>();
	}

	public void BindCallback(KMonCommCallback newCallback)
	{
		callback = newCallback;
	}

	public void StartReceiver()
	{
		startAll();
	}

	public void StopReceiver()
	{
		stopAll();
	}

	/**
	 * Forwards the request to the bound callback and returns its buffer, or null when no callback
	 * is bound.
	 */
	@Override
	public byte[] clbk_Server_RequestReceivedGetResponse(String request, byte[] mac, int requestCounter)
	{
		byte[] buffer = null;

		if (callback!=null)
		{
			buffer = callback.RequestReceivedGetResponse(request, mac, requestCounter);
		}

		return buffer;
	}

	/**
	 * Receiver loop. About every 100 ms it takes at most one queued connection and serves it to
	 * the end before looking again. Because handleClient blocks, the periodic callback can be
	 * late. Example: last call at 0 and a session ending at 7200 give the next call at 7200, and
	 * the next timing counts from there.
	 */
	public final void processTermFrames()
	{
		long current_time;
		long LastCallbackTime = System.currentTimeMillis();
		while (receiverStop==0)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
			}
			PendingConnection pc = dequeueConnection();
			if (pc!=null)
			{
				printf_debug(String.format("Manage term frame\n"));
				Socket connSocket = pc.socket;
				// currentSocket is set before startManager so that the watchdog can see the
				// socket.
				currentSocket = connSocket;
				startManager(TERM_WAIT_MS);
				try
				{
					handleClient(connSocket);
				}
				catch (RuntimeException ex)
				{
					printf_debug(String.format("Session error\n"));
				}
				// The socket is cleared before the watchdog stops so a late timeout cannot close
				// it twice. It is then closed here whether or not the watchdog fired.
				currentSocket = null;
				stopManager();
				CloseSocketConnection(connSocket);
			}
			current_time = System.currentTimeMillis();
			if (current_time - LastCallbackTime >= DEFAULT_TIMEOUT_MS)
			{
				firePeriodicCallback();
				LastCallbackTime = current_time;
			}
		}
		// stopReceiverThread waits for this flag.
		receiverDone = 1;
	}

	/**
	 * Listen loop. timeout_ex_happened really means "back off": it is true when there is no server
	 * socket, when setting the timeout fails or when accept fails with anything but a timeout, and
	 * then the loop sleeps 1 s before trying again.
	 */
	public final void acceptConnections()
	{
		boolean timeout_ex_happened;
		ServerSocket server_socket = CreateListenSocket(port);
		while (listenStop==0)
		{
			timeout_ex_happened = true;
			if (server_socket==null)
			{
				server_socket = CreateListenSocket(port);
			}
			if (server_socket!=null)
			{
				try
				{
					server_socket.getSoTimeout();
					// With a 1000 ms accept timeout, listenStop is checked about once a second
					// even when no client connects.
					server_socket.setSoTimeout(1000);
					timeout_ex_happened = false;
				}
				catch (Exception ex)
				{
				}
				Socket connSocket = null;
				try
				{
					connSocket = server_socket.accept();
				}
				catch (SocketTimeoutException ex)
				{
				}
				catch (IOException ex)
				{
					timeout_ex_happened = true;
				}
				if (connSocket!=null)
				{
					InetSocketAddress isa = (InetSocketAddress)connSocket.getRemoteSocketAddress();
					if (isa!=null)
					{
						printf_debug(String.format("Server: connect from host %s, port %d.\n", isa.getAddress().getHostAddress(), isa.getPort()));
					}
					// When the queue is full, the new socket is closed at once.
					boolean place_found = enqueueConnection(connSocket);
					if (!place_found)
					{
						CloseSocketConnection(connSocket);
					}
					printf_debug(String.format("Server: place_found=%b\n", place_found));
				}
			}
			if (timeout_ex_happened)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
				}
			}
		}
		// The server socket is closed only after the loop ends, and only then is listenDone set.
		if (server_socket!=null)
		{
			try
			{
				server_socket.close();
			}
			catch (IOException ex)
			{
			}
		}
		listenDone = 1;
	}

	/**
	 * The receiver is stopped before the listener, then whatever is still queued is closed and
	 * dropped from the list.
	 */
	public final void stopAll()
	{
		stopReceiverThread();
		stopListenThread();
		synchronized (lock)
		{
			for (PendingConnection pc : pendingConnections)
				CloseSocketConnection(pc.socket);
			pendingConnections.clear();
		}
	}

	/**
	 * Empties the queue, then starts the receiver before the listener, so the queue can be drained
	 * from the first connection on.
	 */
	public final void startAll()
	{
		synchronized (lock)
		{
			pendingConnections.clear();
		}
		startReceiverThread();
		startListenThread();
	}

	/**
	 * Returns false when the queue is full; the caller must then close the socket itself.
	 */
	public final boolean enqueueConnection(Socket connSocket)
	{
		boolean result;
		synchronized (lock)
		{
			// at most 10 connections wait to be served
			if (pendingConnections.size()<MAX_TERM_CONNECTIONS)
			{
				PendingConnection pc = new PendingConnection(0);
				pc.socket = connSocket;
				pc.status = 0;
				pendingConnections.add(pc);
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Removes and returns the oldest entry, or null when the queue is empty.
	 */
	public final PendingConnection dequeueConnection()
	{
		PendingConnection pc = null;

		synchronized (lock)
		{
			if (pendingConnections.size()>0)
			{
				pc = pendingConnections.remove(0);
			}
		}
		return pc;
	}

	// Handshake: hash exchange, command request, ack, response, final ack; errors are answered with a nack.
	public final void handleClient(Socket connSocket)
	{
		// Filled by getRequest, then checked through the callback before any response is sent.
		byte[] macAddress = new byte[INFO_ADDRESS_LENGTH];
		for (int i=0; i<INFO_ADDRESS_LENGTH; i++)
			macAddress[i] = 0;
		// Starts with a null argument; it is rebuilt from the new hash once the set-hash packet
		// has been sent.
		SocketCommHashKMon hashObj = new SocketCommHashKMon(null);
		// One-element out-parameter: after a failed receive, it holds ReceivePacket's error code,
		// or 0.
		int[] lengthOut = {0};
		int errorCode = 0;
		int currentStatus = STATE_CONNECTED;
		int hashEnabled = 0;
		Packet2 inPkt;
		String request = null;
		int currentPacketId = 0;

		if (connSocket!=null)
		{
			try
			{
				connSocket.setTcpNoDelay(true);
			}
			catch (Exception ex)
			{
			}
		}

		// Normal path: 1 receive hash, 2 send new hash, 3 receive request, 4 send ack, 5 send
		// response, 6 wait for ack, 10, then default gives STATUS_END. A protocol error goes to 8,
		// which sends a nack, then 10. A failed send goes to 9. Both end the loop through default.
		while (currentStatus!=STATUS_END)
		{
			printf_debug(String.format("current status = %d\n", currentStatus));
			switch (currentStatus)
			{
			case STATE_CONNECTED:
				inPkt = ReceivePacket(connSocket, lengthOut, LISTEN_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
				if (inPkt!=null)
				{
					// The first packet must be CMD_HASH and carry data; anything else is nacked.
					if (inPkt.header.command==CMD_HASH && inPkt.data!=null)
					{
						byte[] buffer16 = new byte[SocketCommHashKMon.HashLength];
						// A nonzero result means the hash was read; zero is answered with
						// ERROR_CRC.
						if (get_hash_buf(inPkt, buffer16, hashObj)!=0)
						{
							currentStatus = STATE_WAITING;
						}
						else
						{
							errorCode = ERROR_CRC;
							currentStatus = CMD_NACK;
						}
					}
					else
					{
						errorCode = ERROR_INVALID_COMMAND;
						currentStatus = CMD_NACK;
					}
				}
				else
				{
					// A failed receive reports its own code in lengthOut[0]; ERROR_INVALID_PACKET is used
					// when it gave none.
					if (lengthOut[0]!=0)
						errorCode = lengthOut[0];
					else
						errorCode = ERROR_INVALID_PACKET;
					currentStatus = CMD_NACK;
				}
				// Called even when inPkt is null.
				FreePacket(inPkt);
				break;
			case STATE_WAITING:
				// A new hash is sent. Once sent, hashObj is rebuilt from the same buffer, so
				// getRequest and SendResponsePacket use it.
				byte[] output_buffer = SocketCommHashKMon.getHash();
				hashEnabled = SendCmdSetHashPacket(connSocket, hashObj, output_buffer);
				if (hashEnabled!=0)
				{
					hashObj = new SocketCommHashKMon(output_buffer);
					currentStatus = STATE_CLOSING;
				}
				else
				{
					// If the send fails, the session ends without a nack.
					currentStatus = STATUS_DONE;
				}
				break;
			case STATE_CLOSING:
				inPkt = ReceivePacket(connSocket, lengthOut, LISTEN_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
				if (inPkt!=null && inPkt.data!=null)
				{
					// Only CMD_SEND_REQ and CMD_PLU_COUNTER packets carry a request; any other type is
					// nacked with ERROR_INVALID_COMMAND.
					if (inPkt.header.command==CMD_SEND_REQ || inPkt.header.command==CMD_PLU_COUNTER)
					{
						request = getRequest(inPkt, macAddress, hashObj);
						// The header param is kept and passed to SendResponsePacket as the packet
						// id.
						currentPacketId = inPkt.header.param;
						boolean connection_allowed = true;
						if (callback!=null)
						{
							// The MAC is stored on the callback before it is validated. A rejected
							// MAC is answered with nack ERROR_INVALID_MAC.
							callback.setConnectionMacAddress(macAddress);
							if (!callback.connectionMacAddressValid(macAddress))
							{
								errorCode = ERROR_INVALID_MAC;
								currentStatus = CMD_NACK;
								connection_allowed = false;
							}
						}
						if (connection_allowed)
						{
							// Here CMD_HASH means "send the ack for the request".
							currentStatus = CMD_HASH;
						}
					}
					else
					{
						errorCode = ERROR_INVALID_COMMAND;
						currentStatus = CMD_NACK;
					}
				}
				else
				{
					if (lengthOut[0]!=0)
						errorCode = lengthOut[0];
					else
						errorCode = ERROR_INVALID_PACKET;
					currentStatus = CMD_NACK;
				}
				FreePacket(inPkt);
				break;
			case CMD_HASH:
				if (SendAckPacket(connSocket)!=0)
				{
					currentStatus = CMD_ACK;
				}
				else
				{
					currentStatus = STATUS_DONE;
				}
				break;
			case CMD_ACK:
				if (SendResponsePacket(connSocket, request, hashObj, macAddress, currentPacketId)!=0)
				{
					currentStatus = CMD_RESPONSE;
				}
				else
				{
					currentStatus = STATUS_DONE;
				}
				break;
			case CMD_RESPONSE:
				// Longer limits are used here, while the client builds its ack to the response.
				inPkt = ReceivePacket(connSocket, lengthOut, REPLY_TIMEOUT_MS, ACK_TIMEOUT_MS);
				if (inPkt!=null)
				{
					// Only an ack counts as success. A nack's code is only logged, and any other
					// packet just ends the session.
					if (IsAckPacket(inPkt)!=0)
					{
						currentStatus = STATUS_ACK_RECEIVED;
					}
					else
					{
						int[] nackCodeOut = new int[1];
						if (IsNackPacket(inPkt, nackCodeOut)!=0)
						{
							printf_debug(String.format("Nack received, error code=%d\n", nackCodeOut[0]));
						}
						currentStatus = STATUS_DONE;
					}
				}
				else
				{
					currentStatus = STATUS_DONE;
				}
				FreePacket(inPkt);
				break;
			case CMD_TERM:
				if (SendAckPacket(connSocket)!=0)
				{
					currentStatus = STATUS_ACK_RECEIVED;
				}
				else
				{
					currentStatus = STATUS_DONE;
				}
				break;
			case CMD_NACK:
				// The nack's send result is ignored; the session ends either way.
				SendNackPacket(connSocket, errorCode);
				currentStatus = STATUS_ACK_RECEIVED;
				break;
			default:
				// Reached by STATUS_DONE and STATUS_ACK_RECEIVED, which have no case of their own.
				currentStatus = STATUS_END;
				break;
			}
		}
	}

	/**
	 * Runs on the receiver thread; does nothing when no callback is bound.
	 */
	public final void firePeriodicCallback()
	{
		if (callback!=null)
		{
			callback.periodicCallBack();
		}
	}

	/**
	 * Clears both flags before starting, so a later stop waits for this thread.
	 */
	public final int startReceiverThread()
	{
		receiverStop = 0;
		receiverDone = 0;
		receiverThread = new Thread(new Runnable() {
			public void run() {
				processTermFrames();
			}
		});
		receiverThread.start();
		return 0;
	}

	public final int startListenThread()
	{
		listenStop = 0;
		listenDone = 0;
		listenThread = new Thread(new Runnable() {
			public void run() {
				acceptConnections();
			}
		});
		listenThread.start();
		return 0;
	}

	/**
	 * Sets the stop flag and polls every 100 ms until the loop reports done. The interrupt only
	 * wakes the 100 ms sleep; Java socket reads are not interrupted, so a session in progress
	 * finishes first. Returns at once if the thread was never started.
	 */
	public final int stopReceiverThread()
	{
		receiverStop = 1;
		if (receiverThread!=null)
			receiverThread.interrupt();
		while (receiverDone==0 && receiverThread!=null)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * The loop sees the flag within about one accept timeout (1 s), or sooner if the interrupt
	 * cuts its back-off sleep.
	 */
	public final int stopListenThread()
	{
		listenStop = 1;
		if (listenThread!=null)
			listenThread.interrupt();
		while (listenDone==0 && listenThread!=null)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
		return 0;
	}
}

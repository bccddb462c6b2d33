/*
 * Answers discovery broadcasts. A background thread receives UDP datagrams on PORT_LISTEN and, for
 * each one containing both MARKER_CECU and MARKER_ZERO, sends a fixed reply to the sender's
 * address on PORT_REPLY. Start and Stop coordinate through the volatile stopRequested and finished
 * flags. Exceptions from setup or receiving are stored in searchError rather than thrown.
 */
package com.custom.android.terminal.communication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import unnamed.StringBuilderHelper;

public class UdpSearchServer
{
	public static final int PORT_LISTEN 			= 15002;
	public static final int PORT_REPLY 				= 15003;
	public static final String MARKER_CECU 			= "<CECU>";
	public static final String MARKER_ZERO 			= "<0000>";
	public static final String MARKER_MAC 			= "<MAC>";
	public static final int RETRY_COUNT 			= 5;
	public volatile int stopRequested = 0;
	public volatile int finished = 0;
	public Thread searchThread = null;
	public Exception searchError = null;

	/**
	 * finished is set even when runSearchLoop throws, so Stop never waits on a thread that has
	 * already died.
	 */
	public void Start()
	{
		stopRequested = 0;
		finished = 0;

		this.searchThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					try {
						runSearchLoop();
					}
					catch (Exception ex) 
					{
						searchError = ex;
					}
					finished = 1;
				}
			}
		);
		this.searchThread.start();
	}

	/**
	 * The loop sees stopRequested within about one receive timeout (1000 ms) plus its 100 ms
	 * sleep; the interrupt only shortens the sleep. Always returns 0.
	 */
	public int Stop()
	{
		this.stopRequested = 1;
		if (this.searchThread != null) {
			this.searchThread.interrupt();
		}

		while (this.searchThread != null && this.finished == 0) {
			try {
				Thread.sleep(100);
			}
			catch (Exception ex) {

			}
		}
		return 0;
	}

	/** internal */
	public final String bytesToString(byte[] databuffer, int length) 
	{
		String s = "";
		for (int i = 0;i < length;i++) {
			char c = (char)databuffer[i];
			s = StringBuilderHelper.of(s).append(c).toString();
		}
		return s;	
	}

	public final void runSearchLoop()
	{
		// Datagrams longer than 1024 bytes are cut to the buffer size, and getLength reports at
		// most 1024.
		int buffsize = 1024;
		byte[] databuffer = new byte[buffsize];
		String currentLine;
		DatagramPacket packet = null;
		DatagramSocket listenSocket = null;
		DatagramSocket replySocket = null;
		String host;
		long lastRecvMillis; 
		try {
			replySocket = new DatagramSocket(PORT_REPLY);
			replySocket.setReuseAddress(true);

			listenSocket = new DatagramSocket(PORT_LISTEN);
			listenSocket.setSoTimeout(1000);
			listenSocket.setBroadcast(true);

		}
		catch (Exception ex) {
			// When either bind fails, the reply socket is closed if it was opened, the error is
			// recorded and the thread ends.
			if (replySocket != null) {
				replySocket.close();
			}
			this.searchError = ex;
			return;
		}

		lastRecvMillis = System.currentTimeMillis();
		while (this.stopRequested == 0) {
			long currentMillis = System.currentTimeMillis();

			try {

				packet = new DatagramPacket(databuffer, buffsize);
				listenSocket.receive(packet);

				/** check for broadcast packet */
				currentLine = bytesToString(databuffer, packet.getLength());
				if (currentLine.indexOf(MARKER_CECU) == -1 || currentLine.indexOf(MARKER_ZERO) == -1) {
					continue;
				}

				/** reply with CECU with mac address */
				InetAddress address2 = packet.getAddress();
				host = address2.toString().replace("/", "");

				try {
					InetAddress address3 = InetAddress.getByName(host);

					// The reply goes to PORT_REPLY on the sender's host, not to the datagram's
					// source port. Its length comes from String.length, which equals the byte
					// count for this ASCII text.
					packet = new DatagramPacket(MARKER_CECU.concat(MARKER_MAC).concat("<00:00:00:00:00:00>").getBytes(), MARKER_CECU.concat(MARKER_MAC).concat("<00:00:00:00:00:00>").length(), address3, PORT_REPLY);
					replySocket.send(packet);
				}
				catch (Exception ex) {

				}
			}
			catch (SocketTimeoutException ex) {

			}
			catch (Exception ex) {
				// receive errors are recorded and polling continues
				this.searchError = ex;
			}

			try {
				Thread.sleep(100);
			}
			catch (Exception ex) {

			}
		}

		listenSocket.close();
		replySocket.close();
	}
}

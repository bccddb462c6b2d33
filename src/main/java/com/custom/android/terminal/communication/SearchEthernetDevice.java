package com.custom.android.terminal.communication;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import unnamed.StringBuilderHelper;
import unnamed.TextBuilder;

public class SearchEthernetDevice {
	public Exception lastException = null;
	public int timeoutMillis;
	public String[] strDeviceList = null;
	public int deviceCount = 0;
	public static final int SEND_PORT = 15002;
	public static final int RECV_PORT = 15003;
	public final static String CECU_TAG = "<CECU>";
	public final static String QUERY_TAG = "<0000>";
	public final static String MAC_TAG = "<MAC>";
	public final static int MAX_SEND_FAILURES = 5;

	/**
	 * Runs the search on the caller's thread with whatever timeoutMillis and deviceCount the
	 * instance already holds, resetting neither.
	 */
	public static void runSearch(SearchEthernetDevice searcher) {
		searcher.searchDevices();
	}

	/**
	 * Takes the first non-null broadcast address on a wlan0 or eth0 interface; IPv6 addresses have
	 * none, so only IPv4 ones can match.
	 */
	public static InetAddress getBroadcastAddress() {
		InetAddress broadcastAddr = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (broadcastAddr == null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				String name = networkInterface.getName();
				if (name.contains("wlan0") || name.contains("eth0")) {
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
						broadcastAddr = interfaceAddress.getBroadcast();
						if (broadcastAddr != null) {
							break;
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return broadcastAddr;
	}

	/**
	 * Blocks the caller, since the worker is joined at once. The result is null when nothing
	 * answered or setup failed, and the cause is then left in lastException.
	 */
	public String[] EnumEthernetDevices(int timeout) {
		this.strDeviceList = null;
		this.timeoutMillis = timeout;
		this.deviceCount = 0;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					searchDevices();
				} catch (Exception e) {
					lastException = e;
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (Exception e) {
		}
		return this.strDeviceList;
	}

	/**
	 * Casts each byte to a char, so ASCII replies read as text; only the first len bytes count,
	 * because the shared buffer may hold older data beyond them.
	 */
	public final String bytesToString(byte[] bytes, int len) {
		String res = "";
		for (int i = 0; i < len; i++) {
			res = StringBuilderHelper.of(res).append((char) bytes[i]).toString();
		}
		return res;
	}

	public final void searchDevices() {
		String[] strDevices = new String[128];
		byte[] buffer = new byte[1024];
		DatagramSocket sockSend = null;
		DatagramSocket sockRecv = null;
		try {
			sockSend = new DatagramSocket(SEND_PORT);
			sockSend.setReuseAddress(true);
			sockSend.setBroadcast(true);
			sockRecv = new DatagramSocket(RECV_PORT);
			sockRecv.setSoTimeout(200);
		} catch (Exception e2) {
			if (sockSend != null) {
				sockSend.close();
			}
			this.lastException = e2;
			return;
		}
		long timeStart = System.currentTimeMillis();
		int iGateFlip = 0;
		int iFailures = 0;
		while (true) {
			// With a 3000 ms timeout, for example, rounds of sending plus at least 200 ms of
			// listening repeat until three seconds after timeStart.
			if (this.timeoutMillis + timeStart < System.currentTimeMillis()) {
				sockRecv.close();
				sockSend.close();
				if (this.deviceCount == 0) {
					this.strDeviceList = null;
					return;
				}
				this.strDeviceList = new String[this.deviceCount];
				for (int i = 0; i < this.deviceCount; i++) {
					this.strDeviceList[i] = strDevices[i];
				}
				return;
			}
			try {
				// alternate between the global broadcast and the interface broadcast address
				InetAddress broadcastAddress;
				if (iGateFlip % 2 == 0) {
					broadcastAddress = InetAddress.getByName("255.255.255.255");
				} else {
					broadcastAddress = SearchEthernetDevice.getBroadcastAddress();
					if (broadcastAddress == null) {
						broadcastAddress = InetAddress.getByName("255.255.255.255");
					}
				}
				iGateFlip++;
				sockSend.send(new DatagramPacket((CECU_TAG + QUERY_TAG).getBytes(), 12, broadcastAddress, SEND_PORT));
			} catch (Exception e4) {
				iFailures++;
				Log.d("SEARCH_ETH_DEVICE", TextBuilder.build("Send UDP error: Try ", iFailures, " of 5 Error:").append(e4.toString()).toString());
				if (iFailures >= 5) {
					sockRecv.close();
					sockSend.close();
					this.lastException = e4;
					return;
				}
				try {
					Thread.sleep(1200);
				} catch (Exception e3) {
				}
				// Restarting the clock after a failed send gives the search its full window again
				// once sending recovers.
				timeStart = System.currentTimeMillis();
			}
			// collect answers until the receive timeout ends the loop
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, 1024);
					sockRecv.receive(packet);
					String strResp = bytesToString(buffer, packet.getLength());
					if (strResp.indexOf(CECU_TAG) != -1 && strResp.indexOf(MAC_TAG) != -1) {
						// InetAddress.toString puts a slash before the IP text, and stripping it
						// leaves a key such as 192.168.1.20.
						String strAddres = packet.getAddress().toString().replace("/", "");
						int iIndex = 0;
						while (iIndex < this.deviceCount) {
							if (strDevices[iIndex] != null && strAddres.compareTo(strDevices[iIndex]) == 0) {
								break;
							}
							iIndex++;
						}
						// Adds only when the scan found no match, and ignores new hosts once 128
						// are stored.
						if (iIndex >= this.deviceCount && iIndex < strDevices.length) {
							this.deviceCount++;
							strDevices[iIndex] = strAddres;
						}
					}
				}
			} catch (Exception e) {
				// The 200 ms receive timeout, or any other receive error, ends the listening loop,
				// and this short pause comes before the next broadcast.
				try {
					Thread.sleep(100);
				} catch (Exception e6) {
				}
			}
		}
	}

	public Exception getInternalException() {
		return this.lastException;
	}
}

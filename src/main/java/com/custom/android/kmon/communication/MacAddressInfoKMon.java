/*
 * Resolves a six-byte hardware address and keeps it in the shared static macAddress array.
 * Initialize tries the Wi-Fi connection info, then a network interface named wlan0 or eth0, then
 * falls back to all zeros. If the result formats as 02:00:00:00:00:00, it is replaced with the
 * last line of /sys/class/net/eth0/address. GetMacAddress returns zeros until Initialize has run.
 * The Wi-Fi name and signal helpers are independent and return null or 0 on any exception.
 */
package com.custom.android.kmon.communication;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressInfoKMon {

	/**
	 * Shared by all callers. GetMacAddress returns this array itself, so a write into it changes
	 * the value for everyone.
	 */
	public static byte[] macAddress = new byte[6];

	public static byte[] GetMacAddress() {
		return MacAddressInfoKMon.macAddress;
	}
	
	public static void Initialize(Context context) {

		String macString;
		String wifiName = MacAddressInfoKMon.getWifiMacAddress(context);
		boolean done = false;
		
		if (wifiName != null) {
			// The Wi-Fi string must split on ':' into at least six hex parts. Otherwise
			// parseMacAddress throws, and the exception propagates out of Initialize.
			if (wifiName.length() > 0) {
				byte[] mac = MacAddressInfoKMon.parseMacAddress(wifiName);
				System.arraycopy(mac, 0, macAddress, 0, 6);
				done = true;
			}
		}
		if (!done) {
			byte[] ether = MacAddressInfoKMon.getInterfaceMacAddress();
			// Only an address of exactly six bytes is accepted.
			if ((ether != null) && (ether.length == 6)) {
				System.arraycopy(ether, 0, macAddress, 0, 6);
				done = true;
			}
		}
		if (!done) {
			for (int i = 0; i < 6; i++)
				macAddress[i] = 0;
		}

		macString = "";
		for(int i = 0; i < macAddress.length; i++) {
			// %02X on a byte prints its unsigned value, so a byte of -1 prints as FF and a byte of
			// 10 prints as 0A.
			macString += String.format("%02X", macAddress[i]);
			if (i + 1 < macAddress.length) macString += ":";
		}

		// The formatted text is compared, so only this exact uppercase string triggers the file
		// read.
		if (macString.equals("02:00:00:00:00:00")) {
			BufferedReader br = null;
			try {
				String str = "";
				br = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
				while (true) {
					String line = br.readLine();
					if (line == null) break;
					// Only the last line read is kept.
					str = line;
				}
				// Parsing happens before the copy. A missing file or a bad line is caught by the
				// empty handler, and macAddress keeps the value found above.
				byte[] mac = MacAddressInfoKMon.parseMacAddress(str);
				System.arraycopy(mac, 0, macAddress, 0, 6);
			} catch (Exception e) {
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}


		}
	}
	
	public static byte[] parseMacAddress(String mac) {
		
		// For example, "0a:1B:ff:00:01:02" gives 10 and 27 first. Then parseInt yields 255 for
		// "ff", which byteValue turns into -1.
		String[] hex = mac.split(":");
		byte[] bytes = new byte[6];
		
		for(int i = 0; i < 6; i++) {
			int value = Integer.parseInt(hex[i], 16);
			bytes[i] = (Integer.valueOf(value)).byteValue();
		}
		
		return bytes;
	}

	public static String getWifiMacAddress(Context context) {
		
		String retString = null;
		
		try {
		    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = manager.getConnectionInfo();
		    retString = info.getMacAddress();
		}
		catch (Exception e) {
		}
		
		return retString;
	}

	public static byte[] getInterfaceMacAddress() {

        byte[] res = null;
        boolean done = false;

        try {
            Enumeration<NetworkInterface> ifaces =  NetworkInterface.getNetworkInterfaces();
            while ((!done) && (ifaces.hasMoreElements())) {
                NetworkInterface iface = ifaces.nextElement();
                String name = iface.getName();
                // contains also matches names that have extra text around "wlan0" or "eth0". The
                // loop stops at the first match with a non-null address; if there is none, it
                // returns null.
                if (name.contains("wlan0") || name.contains("eth0")) {
                    res = iface.getHardwareAddress();
                    if (res != null) done = true;
                }
            }
        }
        catch (SocketException e) {
        }

        return res;
    }

	public static String getWifiName(Context context) {
		
		String retString = null;
		
		try {
		    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (manager.isWifiEnabled()) {
				WifiInfo wifiInfo = manager.getConnectionInfo();
				if (wifiInfo != null) {
					NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
					// The SSID is returned only while the connection is established or obtaining
					// an IP address; otherwise the result is null.
					if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
					    retString = wifiInfo.getSSID();
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		return retString;
	}

	public static int getWifiSignalLevel(Context context, int numLevels) {
		
		int result = 0;
		
		try {
		    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = manager.getConnectionInfo();
		    // calculateSignalLevel maps the RSSI to a level from 0 to numLevels-1. Any exception
		    // leaves the result at 0.
		    result = WifiManager.calculateSignalLevel(info.getRssi(), numLevels);
		}
		catch (Exception e) {
		}
		
		return result;
	}

}

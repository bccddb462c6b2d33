/*
 * Keeps a six-byte device address in a shared static array, which Initialize fills and
 * GetMacAddress returns, plus Wi-Fi helpers for the SSID and signal level. Initialize reads Base64
 * bytes from the opt_main preferences. When none are stored, it builds a random address, falls
 * back to the wlan0/eth0 interface address and then to the wlan0 sysfs file, and writes the result
 * back so later starts reuse it. getSeedMacAddress caches the Wi-Fi manager's reported address
 * under a separate key in the same preferences file. Until Initialize runs, the array holds six
 * zero bytes.
 */
package com.custom.android.terminal.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;

public class MacAddressInfo {

    public static byte[] localMacAddress = new byte[6];

    /**
     * Returns the static array itself, not a copy, so a caller writing into it changes the address
     * for everyone.
     */
    public static byte[] GetMacAddress() {
        return localMacAddress;
    }

    // Loads the stored address, or creates one (random first, then hardware fallbacks) and stores it.
    public static void Initialize(Context context) {
        boolean macLoaded = false;
        SharedPreferences prefs = context.getSharedPreferences("opt_main", 0);
        String stored = prefs.getString("seed_macalt", null);
        byte[] macBytes = null;
        if (stored == null) {
            String randomMac = generateRandomMacAddress();
            // The shown generateRandomMacAddress never returns an empty string, so this branch is
            // the one taken and the hardware fallbacks below apply only when it is not.
            if (randomMac != null && randomMac.length() > 0) {
                macBytes = parseMacAddress(randomMac);
                System.arraycopy(macBytes, 0, localMacAddress, 0, 6);
                macLoaded = true;
            } else {
                macLoaded = false;
            }
            if (!macLoaded) {
                macBytes = getEthernetMacAddress();
                if (macBytes != null && macBytes.length == 6) {
                    System.arraycopy(macBytes, 0, localMacAddress, 0, 6);
                    macLoaded = true;
                }
            }
            if (!macLoaded) {
                macBytes = readWlanMacFile();
                if (macBytes != null && macBytes.length == 6) {
                    System.arraycopy(macBytes, 0, localMacAddress, 0, 6);
                    macLoaded = true;
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Persists whichever bytes were chosen; flag 0 is Base64.DEFAULT, whose trailing
            // newline decode accepts on the next start.
            editor.putString("seed_macalt", Base64.encodeToString(macBytes, 0));
            editor.commit();
        } else {
            // The stored value must decode to at least six bytes, or arraycopy throws.
            byte[] decoded = Base64.decode(stored, 0);
            System.arraycopy(decoded, 0, localMacAddress, 0, 6);
            macLoaded = true;
        }
        if (!macLoaded) {
            for (int i = 0; i < 6; i++) {
                localMacAddress[i] = (byte) 0;
            }
        }
        return;
    }

    /**
     * Parses the first six colon-separated hex parts, so "a4" gives 164, stored as byte -92, and
     * "ff" gives -1. Fewer than six parts throws ArrayIndexOutOfBoundsException, and non-hex text
     * throws NumberFormatException.
     */
    public static byte[] parseMacAddress(String macString) {
        String[] macParts = macString.split(":");
        byte[] mac = new byte[6];
        for (int index = 0; index < 6; index++) {
            mac[index] = Integer.valueOf(Integer.parseInt(macParts[index], 16)).byteValue();
        }
        return mac;
    }

    public static String getSeedMacAddress(Context context) {
        String seedMac = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("opt_main", 0);
            // Its own key: Initialize keeps the Base64 bytes of its address under seed_macalt.
            String stored = prefs.getString("seed_mac", null);
            if (stored == null) {
                SharedPreferences.Editor editor = prefs.edit();
                String macAddress = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
                // Android reports this fixed value when apps may not read the Wi-Fi MAC; putting
                // null removes the key, so the next call queries again.
                if (macAddress.equals("02:00:00:00:00:00")) {
                    macAddress = null;
                }
                editor.putString("seed_mac", macAddress);
                editor.commit();
                seedMac = macAddress;
            } else {
                seedMac = stored;
            }
        } catch (Exception e) {
        }
        return seedMac;
    }

    /**
     * Returns the hardware address of the first interface whose name contains wlan0 or eth0 and
     * that has one; it returns null when none does or enumeration throws SocketException.
     */
    public static byte[] getEthernetMacAddress() {
        byte[] localhostMac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (localhostMac == null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String name = networkInterface.getName();
                if (name.contains("wlan0") || name.contains("eth0")) {
                    localhostMac = networkInterface.getHardwareAddress();
                    if (localhostMac != null) {
                        break;
                    }
                }
            }
        } catch (SocketException e) {
        }
        return localhostMac;
    }

    public static byte[] readWlanMacFile() {
        byte[] wlan_mac = null;
        String macAddress = null;
        try {
            // Reads only the first line, expected as six colon-separated hex pairs; a missing file
            // leaves macAddress null, so the method returns null.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            macAddress = reader.readLine();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (macAddress != null) {
            String[] macParts = macAddress.split(":");
            wlan_mac = new byte[6];
            for (int index = 0; index < 6; index++) {
                wlan_mac[index] = Integer.valueOf(Integer.parseInt(macParts[index], 16)).byteValue();
            }
        }
        return wlan_mac;
    }

    public static String generateRandomMacAddress() {
        // Self-seeded, so calls made at the same moment produce different addresses.
        Random rand = new SecureRandom();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);
        // clear the multicast bit
        macAddr[0] = (byte) (macAddr[0] & -2);
        StringBuilder sb = new StringBuilder(18);
        for (byte b : macAddr) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            // %02x on a Byte prints negative values unsigned, so -1 becomes ff; six pairs plus
            // five colons make 17 characters.
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    public static String getWifiName(Context context) {
        String wifiName = null;
        try {
            String ssid;
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            if (wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        ssid = connectionInfo.getSSID();
                    } else {
                        ssid = null;
                    }
                } else {
                    ssid = null;
                }
            } else {
                ssid = null;
            }
            // A null ssid makes this call throw, and the catch returns null. The "<unknown ssid>"
            // placeholder triggers one fresh read of the connection info.
            if (ssid.equals("<unknown ssid>")) {
                ssid = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getSSID();
            }
            wifiName = ssid;
        } catch (Exception e) {
        }
        return wifiName;
    }

    public static int getWifiSignalLevel(Context context, int numLevels) {
        int signalLevel = 0;
        try {
            // Passing numLevels + 1 makes the result run from 0 to numLevels, so 4 gives 0 to 4;
            // any exception yields 0.
            signalLevel = WifiManager.calculateSignalLevel(((WifiManager) context.getSystemService("wifi"))
                    .getConnectionInfo()
                    .getRssi(), numLevels + 1);
        } catch (Exception e) {
        }
        return signalLevel;
    }
}

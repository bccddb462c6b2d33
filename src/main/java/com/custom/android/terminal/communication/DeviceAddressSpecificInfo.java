/*
 * Builds this device's address from Build.MODEL, using the bit-set fields that DeviceAddressInfo
 * compares. Each known pid is a single bit in the last of four words (1, 2, 4 up to 1024), so pids
 * can be ORed together and tested with AND. BuildDeviceAddress lowercases the model and checks
 * substrings in a fixed order, and the first match wins. Every branch uses TYPE_KOM. A model that
 * matches nothing gets VID_UNKNOWN and PID_UNKNOWN, whose bits never overlap VID_CUSTOM or any
 * known pid.
 */
package com.custom.android.terminal.communication;

import android.os.Build;

public class DeviceAddressSpecificInfo {

	public static final long TYPE_UNKNOWN = 1;
	public static final long TYPE_KOM = 2;
	public static final long VID_UNKNOWN = 1;
	public static final long VID_CUSTOM = 2;
	public static final long[] PID_UNKNOWN = new long[] { 0, 0, 0, 1 };
	public static final long[] PID_MARTE = new long[] { 0, 0, 0, 2 };
	public static final long[] PID_ARGO = new long[] { 0, 0, 0, 4 };
	public static final long[] PID_LUNA = new long[] { 0, 0, 0, 8 };
	public static final long[] PID_VENERE = new long[] { 0, 0, 0, 16 };
	public static final long[] PID_APOLLO = new long[] { 0, 0, 0, 32 };
	public static final long[] PID_RANGER = new long[] { 0, 0, 0, 64 };
	public static final long[] PID_VEGA = new long[] { 0, 0, 0, 128 };
	public static final long[] PID_ARES = new long[] { 0, 0, 0, 256 };
	public static final long[] PID_RANGER_PRO = new long[] { 0, 0, 0, 512 };
	public static final long[] PID_SILK = new long[] { 0, 0, 0, 1024 };

	public static byte[] BuildDeviceAddress() {
		String model = Build.MODEL;
		byte[] deviceAddress = null;
		if (model.toLowerCase().contains("marte")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_MARTE);
		} else if (model.toLowerCase().contains("argo")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_ARGO);
		} else if (model.toLowerCase().contains("luna")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_LUNA);
		} else if (model.toLowerCase().contains("venere")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_VENERE);
		} else if (model.toLowerCase().contains("apollo")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_APOLLO);
		} else if (model.toLowerCase().contains("ranger_pro") || model.toLowerCase().contains("rp100") || model.toLowerCase().contains("rp3")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_RANGER_PRO);
		} else if (model.toLowerCase().contains("ranger")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_RANGER);
		} else if (model.toLowerCase().contains("vega")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_VEGA);
		} else if (model.toLowerCase().contains("ares")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_ARES);
		} else if (model.toLowerCase().contains("s2802")) {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_CUSTOM, PID_SILK);
		} else {
			deviceAddress = DeviceAddressInfo.createDeviceAddress(TYPE_KOM, VID_UNKNOWN, PID_UNKNOWN);
		}
		return deviceAddress;
	}

}

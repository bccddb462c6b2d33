/*
 * Encodes, decodes and compares a 24-byte big-endian device address: a 4-byte type at offset 0, a
 * 4-byte vid at offset 4 and four 4-byte pid words from offset 8. createDeviceAddress writes the
 * fields with htonl and htonxl, and getDeviceInfoFromAddress reads them back with ntohl and ntohxl
 * into a DeviceInfo. GetDeviceAddress caches the address that DeviceAddressSpecificInfo builds for
 * the current model. MatchDeviceAddress treats each field as a bit set: two addresses match when
 * their types share a bit, their vids share a bit and at least one pid word pair shares a bit.
 */
package com.custom.android.terminal.communication;

import android.content.Context;

public class DeviceAddressInfo {

	public static final long TYPE_MASK = 0xFFFFFFFF;
	public static final long VID_MASK = 0xFFFFFFFF;
	public static final long[] PID_MASK = { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF };

	public static final int INT_FIELD_SIZE = 4;

	public static final int NUM_OFFSET = 4;
	public static final int TYPE_OFFSET = 0;
	public static final int VID_OFFSET = 4;
	public static final int PID_OFFSET = 8;
	/**
	 * PID_MASK has 4 entries, so this is 4 * 4 = 16 bytes.
	 */
	public static final int PID_BYTES_LENGTH = INT_FIELD_SIZE * PID_MASK.length;
	/**
	 * 4 + 4 + 16 = 24 bytes.
	 */
	public static final int DeviceInfoLength = INT_FIELD_SIZE + INT_FIELD_SIZE + PID_BYTES_LENGTH;

	/**
	 * Filled by the first GetDeviceAddress call or by InitDeviceAddress. InitDeviceAddress
	 * rebuilds it and replaces it on every call.
	 */
	public static byte[] deviceAddressCache = null;

	public static byte[] buildDefaultDeviceAddress() {
		return DeviceAddressSpecificInfo.BuildDeviceAddress();
	}

	public static byte[] GetDeviceAddress() {
		if (deviceAddressCache == null) {
			InitDeviceAddress();
		}
		return deviceAddressCache;
	}

	public static void Initialize(Context context) {
	}

	public static synchronized byte[] InitDeviceAddress() {
		deviceAddressCache = DeviceAddressSpecificInfo.BuildDeviceAddress();
		return deviceAddressCache;
	}

	public static boolean MatchDeviceAddress(byte[] deviceAddress1, byte[] deviceAddress2) {
		DeviceInfo d1 = getDeviceInfoFromAddress(deviceAddress1);
		DeviceInfo d2 = getDeviceInfoFromAddress(deviceAddress2);
		return MatchDeviceAddress(d1, d2);
	}

	public static boolean MatchDeviceAddress(byte[] deviceAddress1, DeviceInfo d2) {
		DeviceInfo d1 = getDeviceInfoFromAddress(deviceAddress1);
		return MatchDeviceAddress(d1, d2);
	}

	/**
	 * Example: type 2 & 2 is nonzero. Vid 2 against vid 1 gives 0, so the result is false. With
	 * equal vids, pid {0,0,0,2} against {0,0,0,6} gives 2 & 6 = 2, so the result is true.
	 */
	public static boolean MatchDeviceAddress(DeviceInfo d1, DeviceInfo d2) {
		if ((d1.getType() & d2.getType()) == 0) {
			return false;
		}
		if ((d1.getVid() & d2.getVid()) == 0) {
			return false;
		}
		long[] f1 = d1.getPid();
		long[] f2 = d2.getPid();
		for (int i = 0; i < PID_MASK.length; i++) {
			if ((f1[i] & f2[i]) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a signed byte to 0..255; for example, -1 becomes 255.
	 */
	public static int toUnsignedInt(byte x) {
		return ((int) x) >= 0 ? (int) x : 256 + (int) x;
	}

	/**
	 * Maps 0..255 back to a signed byte; for example, 200 becomes -56.
	 */
	public static byte toSignedByte(int x) {
		return x < 128 ? (byte) x : (byte) (x - 256);
	}

	// deviceinfo set/get utility functions
	public static byte[] createDeviceAddress(long type, long vid, long[] pid) {
		byte[] deviceAddress = new byte[DeviceInfoLength];
		setTypeInAddress(deviceAddress, type);
		setVidInAddress(deviceAddress, vid);
		setPidInAddress(deviceAddress, pid);
		return deviceAddress;
	}

	public static long[] getPidFromAddress(byte[] deviceAddress) {
		byte[] pidBuf = new byte[PID_BYTES_LENGTH];
		System.arraycopy(deviceAddress, PID_OFFSET, pidBuf, 0, pidBuf.length);
		long[] pid = ntohxl(pidBuf);
		return pid;
	}

	public static long getTypeFromAddress(byte[] deviceAddress) {
		byte[] typeBuf = new byte[INT_FIELD_SIZE];
		System.arraycopy(deviceAddress, TYPE_OFFSET, typeBuf, 0, typeBuf.length);
		long type = ntohl(typeBuf);
		return type;
	}

	public static long getVidFromAddress(byte[] deviceAddress) {
		byte[] vidBuf = new byte[INT_FIELD_SIZE];
		System.arraycopy(deviceAddress, VID_OFFSET, vidBuf, 0, vidBuf.length);
		long vid = ntohl(vidBuf);
		return vid;
	}

	public static void setPidInAddress(byte[] deviceAddress, long[] pid) {
		byte[] buffer = htonxl(pid);
		System.arraycopy(buffer, 0, deviceAddress, PID_OFFSET, buffer.length);
	}

	/**
	 * num is always 0 here, because the byte layout has no num field.
	 */
	public static DeviceInfo getDeviceInfoFromAddress(byte[] deviceAddress) {
		DeviceInfo device = new DeviceInfo();
		device.setNum(0);
		device.setType(getTypeFromAddress(deviceAddress));
		device.setVid(getVidFromAddress(deviceAddress));
		device.setPid(getPidFromAddress(deviceAddress));
		return device;
	}

	public static void setTypeInAddress(byte[] deviceAddress, long type) {
		byte[] buffer = htonl(type);
		System.arraycopy(buffer, 0, deviceAddress, TYPE_OFFSET, buffer.length);
	}

	/**
	 * Writes bits 31..0 of val as 4 bytes, most significant first, and ignores higher bits. For
	 * example, 0x01020304 becomes {1,2,3,4}.
	 */
	public static byte[] htonl(long val) {
		byte[] res = new byte[INT_FIELD_SIZE];
		for (int i = 0; i < INT_FIELD_SIZE; i++) {
			res[i] = Long.valueOf(val >>> (INT_FIELD_SIZE * 8 - 8)).byteValue();
			val = val << 8;
		}
		return res;
	}

	/**
	 * Applies the htonl layout to each of the first 4 words. For example, {0,0,0,2} becomes 15
	 * zero bytes followed by 2.
	 */
	public static byte[] htonxl(long[] vals) {
		byte[] res = new byte[PID_MASK.length * INT_FIELD_SIZE];
		for (int i = 0; i < PID_MASK.length; i++) {
			long val = vals[i];
			for (int j = 0; j < INT_FIELD_SIZE; j++) {
				res[(INT_FIELD_SIZE * i) + j] = Long.valueOf(val >>> (INT_FIELD_SIZE * 8 - 8)).byteValue();
				val = val << 8;
			}
		}
		return res;
	}

	public static void setVidInAddress(byte[] deviceAddress, long vid) {
		byte[] buffer = htonl(vid);
		System.arraycopy(buffer, 0, deviceAddress, VID_OFFSET, buffer.length);
	}

	/**
	 * Reads the first 4 bytes as an unsigned big-endian value in 0..0xFFFFFFFF. For example,
	 * {0xFF,0,0,0} gives 4278190080, which is not negative because the result is a long.
	 */
	public static long ntohl(byte[] vals) {
		long res = 0;
		for (int i = 0; i < INT_FIELD_SIZE; i++) {
			res = (res << 8) | toUnsignedInt(vals[i]);
		}
		return res;
	}

	/**
	 * Inverse of htonxl: it reads 16 bytes into 4 unsigned 32-bit words.
	 */
	public static long[] ntohxl(byte[] vals) {
		long[] res = new long[PID_MASK.length];
		for (int i = 0; i < res.length; i++) {
			long val = 0;
			for (int j = 0; j < INT_FIELD_SIZE; j++) {
				val = (val << 8) | toUnsignedInt(vals[(i * INT_FIELD_SIZE) + j]);
			}
			res[i] = val;
		}
		return res;
	}

}

/*
 * Holds a decoded device address: type, vid and four pid words, plus a num field. The list form of
 * setPid ORs several pid arrays into one set, so one DeviceInfo can match any of several models.
 */
package com.custom.android.terminal.communication;

import java.util.List;

public class DeviceInfo {

	public int num;
	public long type;
	public long vid;
	public long[] pid;

	public DeviceInfo() {
		num = 0;
	}

	public int getNum() {
		return num;
	}

	public long[] getPid() {
		return pid;
	}

	public long getType() {
		return type;
	}

	public long getVid() {
		return vid;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Copies the array, so later changes to the caller's array do not change this object.
	 */
	public void setPid(long[] pid) {
		this.pid = new long[pid.length];
		System.arraycopy(pid, 0, this.pid, 0, pid.length);
	}

	/**
	 * Example: {0,0,0,2} and {0,0,0,4} combine into {0,0,0,6}. An empty list leaves all four words
	 * at 0, which then matches nothing.
	 */
	public void setPid(List<long[]> pidarr) {
		pid = new long[DeviceAddressInfo.PID_MASK.length];
		for (int i = 0; i < pid.length; i++) {
			pid[i] = 0;
		}
		for (int i = 0; i < pidarr.size(); i++) {
			long[] currPid = pidarr.get(i);
			for (int j = 0; j < pid.length; j++) {
				pid[j] = pid[j] | currPid[j];
			}
		}
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}
}

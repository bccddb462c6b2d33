package com.custom.android.database;

/**
 * One row of the Notification table: a message from the kitchen monitor. dtime is the arrival
 * time in ms. The type tells which kind of kitchen message it came from and is not stored.
 */
public class KomNotification {

	int id;
	String title;
	String text;
	long dtime;
	boolean read;
	int type;

	public KomNotification()
	{
		this.id = 0;
		this.title = "";
		this.text = "";
		this.dtime = 0;
		this.read = false;
		this.type = 0;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public long getDtime() {
		return dtime;
	}

	public boolean getRead() {
		return read;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setType(int type) {
		this.type = type;
	}
}

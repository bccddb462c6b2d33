package com.custom.android.multikus;

import java.util.Calendar;

/**
 * One choice in a combo: its id, the shown value, a checked flag and an optional date.
 */
public class ComboData {

	public int id;
	public String value;
	public boolean checked = false;
	public Calendar date;

	public ComboData()
	{
	}
	
	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}


	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public ComboData(int id, String obj)
	{
		this.id = id; this.value = obj;
	}
	
	
	/**
	 * @return the date
	 */
	public Calendar getDate() {
		return date;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	public void setDate(Calendar d)
	{
		// Keeps a private copy, so later changes to the caller's Calendar do not reach it. A null
		// argument throws NullPointerException.
		this.date = (Calendar)d.clone();
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}


	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}

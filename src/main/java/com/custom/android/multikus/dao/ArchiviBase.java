/*
 * Serializable base for records that expose fields by index, a searchable string and an integer
 * ID. It also holds a selection flag and a deletion flag, and both start false.
 */
package com.custom.android.multikus.dao;

import java.io.Serializable;

public abstract class ArchiviBase implements Serializable {

	public boolean selectedItem = false;
	public boolean Deleted;
	private static final long serialVersionUID = 1L;

	public abstract String getFieldAt(int idx);

	public abstract String getSearchable();

	public abstract int getID();

	/**
	 * @return the selectedItem
	 */
	public boolean getSelectedItem() {
		return selectedItem;
	}

	/**
	 * @param selectedItem
	 *            the selectedItem to set
	 */
	public void setSelectedItem(boolean selectedItem) {
		this.selectedItem = selectedItem;
	}

}

package com.custom.android.database;

/**
 * A price list of the local Listini table: the server's list number (ID_Listini) and its name.
 */
public class Listini {

	int id;
	String description;

	public Listini()
	{
		this.id = 0;
		this.description = "";
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

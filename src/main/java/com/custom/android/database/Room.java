package com.custom.android.database;

/**
 * A room of the local Room table (the stored form of TerminalRoom). ObbligoCopertoSala asks for the
 * number of covers on every table of the room.
 */
public class Room {

	int id;
	String description;
	boolean obbligoCopertoSala;

	public Room()
	{
		this.id = 0;
		this.description = "";
		this.obbligoCopertoSala = false;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public boolean getObbligoCopertoSala() {
		return obbligoCopertoSala;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setObbligoCopertoSala(boolean obbligoCopertoSala) {
		this.obbligoCopertoSala = obbligoCopertoSala;
	}
}

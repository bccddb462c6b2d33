/*
 * A message with an id, a type code, a ticket list, settings, stock update data and a name.
 * deJSONMessage parses JSON with Gson into a temporary Message and copies its fields into this
 * one.
 */
package com.custom.android.kmon.dao;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Message
{
	public static final int SETTINGS_TYPE = 0;
	public static final int TICKETS_TYPE = 1;
	public static final int TICKETS_DONE = 2;
	public static final int TEST_CONNECTION = 3;
	public static final int KITCHEN_CALL = 3;
    public static final int PLU_COUNTERS = 5;
	
	private int id = 0;
	/**
	 * -1 means no type has been set.
	 */
	private int typeMessage = -1;
	private ArrayList<Ticket> recipesList;
	private Settings settingsList;
    private GiacenzaUpdateData dataToUpdate;

    private String kmName = "";
	
	/**
	 * Copies references only: the ticket list, settings and update data stay shared with mex.
	 */
	public void cloneMessage (Message mex)
	{
		this.setID(mex.getID());
		this.setTypeMessage(mex.getTypeMessage());
		this.setTicketsList(mex.getTicketsList());
		this.setSettingsList(mex.getSettingsList());
		this.setDataToUpdate(mex.getDataToUpdate());
	    this.setKmName(mex.getKmName());

	}

	/**
	 * Any parse error, or a null parse result (which makes cloneMessage throw before it sets
	 * anything), is swallowed and leaves this message unchanged. Fields missing from the JSON keep
	 * Message's defaults (id 0, type -1, empty kmName) and overwrite this object's values.
	 */
	public void deJSONMessage (String messageJSON)
	{
		try {
			Gson gson = new Gson();
			this.cloneMessage(gson.fromJson(messageJSON, Message.class));
		}
		catch (Exception e) {
		}
	}

    public GiacenzaUpdateData getDataToUpdate() {
        return dataToUpdate;
    }

    public int getID()
	{
		return id;
	}

    public String getKmName() {
        return kmName;
    }

    public Settings getSettingsList() {
		return settingsList;
	}

	/**
	 * The list is stored in the recipesList field.
	 */
	public ArrayList<Ticket> getTicketsList() {
		return recipesList;
	}

	public int getTypeMessage() {
		return typeMessage;
	}

    public void setDataToUpdate(GiacenzaUpdateData dataToUpdate) {
        this.dataToUpdate = dataToUpdate;
    }

    public void setID(int id) {
		this.id = id;
	}

    public void setKmName(String kmName) {
        this.kmName = kmName;
    }

    public void setSettingsList(Settings settigsList) {
		this.settingsList = settigsList;
	}

	public void setTicketsList(ArrayList<Ticket> ticketsList) {
		this.recipesList = ticketsList;
	}

	public void setTypeMessage(int typeMessage) {
		this.typeMessage = typeMessage;
	}
}

/*
 * Holds one option value with its id, description and operator id. getOperatorID turns a null
 * operator id into an empty string. Clone builds a new instance from the same four values.
 */
package com.custom.android.database;

public class DeviceOption {
	
	int id;
	String description;
	String operatorID;
	String value;

	public DeviceOption()
	{
		this.id=0;
		this.description="";
		// "*" lasts only for the no-arg constructor. The four-argument one overwrites it with
		// whatever it receives, null included.
		this.operatorID="*";
		this.value="";
	}
	
	public DeviceOption Clone()
	{
		DeviceOption toClone = new DeviceOption(this.id, this.description,
												this.operatorID, this.value);
		return toClone;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	public String getOperatorID() {
		if (operatorID==null)
			return "";
		else
		return this.operatorID;
	}

	public String getValue() {
		return this.value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOperatorID(String operatorID) {
		this.operatorID = operatorID;
	}

	public void setValue(String value) {
			this.value = value;
	}

	public DeviceOption (int id, String description, String operatorID, String value)
		{
		this();
		this.id=id;
		this.description=description;
		this.operatorID=operatorID;
		this.value=  value;
		}
	}

/*
 * Holds one terminal operation record as plain fields with getters and setters. The fields are the
 * type, source and destination tables, operator, timestamp, a JSON payload string, a counter, the
 * customer, the payment type and a fiscal flag. Three constructors fill the first eight fields,
 * and Clone copies a record field by field.
 */
package com.custom.android.database;

public class TerminalOperation {
	/**
	 * These defaults apply to every constructor: operatorID starts at -1, jsonData at an empty
	 * string, and all other numbers at 0.
	 */
	int id                = 0;
	int operationType     = 0;
	int sourceTableID     = 0;
	int destinationTableID= 0;
	int operatorID		  = -1;
	long timeStamp        = 0;
	String jsonData       = "";
	int terminalCounter   = 0;
	int customerID        = 0;
	int paymentTypeID     = 0;
	int isFiscale		  = 0;
	
	public TerminalOperation() {}

	/**
	 * Builds the copy with the eight-argument constructor, then sets the three fields it does not
	 * take. A new field must be added here too, or the copy keeps that field's default. The
	 * jsonData string is shared, not copied.
	 */
	public TerminalOperation Clone() {
		TerminalOperation terminalOperation = 
			new TerminalOperation(id, operationType, sourceTableID, destinationTableID, operatorID, 
								  timeStamp, jsonData, terminalCounter);
		
		terminalOperation.setCustomerID(this.getCustomerID());
		terminalOperation.setPaymentTypeID(this.getPaymentTypeID());
		terminalOperation.setIsFiscale(this.getIsFiscale());
		
		return terminalOperation;
	}
	
	public int getCustomerID() {
		return customerID;
	}

	public int getDestinationTableID() {
		return destinationTableID;
	}

	public int getId() {
		return id;
	}

	public int getIsFiscale() {
		return isFiscale;
	}

	public String getJsonData() {
		return jsonData;
	}

	public int getOperationType() {
		return operationType;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public int getPaymentTypeID() {
		return paymentTypeID;
	}

	public int getSourceTableID() {
		return sourceTableID;
	}

	public int getTerminalCounter() {
		return terminalCounter;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public void setDestinationTableID(int destinationTableID) {
		this.destinationTableID = destinationTableID;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsFiscale(int isFiscale) {
		this.isFiscale = isFiscale;
	}


	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public void setPaymentTypeID(int paymentTypeID) {
		this.paymentTypeID = paymentTypeID;
	}

	public void setSourceTableID(int sourceTableID) {
		this.sourceTableID = sourceTableID;
	}

	public void setTerminalCounter(int terminalCounter) {
		this.terminalCounter = terminalCounter;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Leaves id at 0, and leaves the customer, payment type and fiscal flag at their defaults.
	 */
	public TerminalOperation( int operationType,
							  int sourceTableID, int destinationTableID, int operatorID, long timeStamp, String jsonData, int terminalCounter) {
		this();		
		this.operationType = operationType;
		this.sourceTableID = sourceTableID;
		this.destinationTableID = destinationTableID;
		this.operatorID = operatorID;
		this.timeStamp = timeStamp;
		this.jsonData = jsonData;
		this.terminalCounter = terminalCounter;		
	}
	
	public TerminalOperation(
			int id, int operationType, int sourceTableID,
			int destinationTableID, int operatorID, long timeStamp,
			String jsonData, int terminalCounter) {
		this();
		this.id = id;
		this.operationType = operationType;
		this.sourceTableID = sourceTableID;
		this.destinationTableID = destinationTableID;
		this.operatorID = operatorID;
		this.timeStamp = timeStamp;
		this.jsonData = jsonData;
		this.terminalCounter = terminalCounter;
	}
	
	/**
	 * Same as the constructor above, but takes the timestamp as text.
	 */
	public TerminalOperation(
			int id, int operationType, int sourceTableID,
			int destinationTableID, int operatorID, String timeStamp,
			String jsonData, int terminalCounter) {
		this();
		this.id = id;
		this.operationType = operationType;
		this.sourceTableID = sourceTableID;
		this.destinationTableID = destinationTableID;
		this.operatorID = operatorID;
		// Long.parseLong accepts only a decimal integer. A null or non-numeric string such as
		// "12.5" throws NumberFormatException, and no object is created.
		this.timeStamp = Long.parseLong(timeStamp);
		this.jsonData = jsonData;
		this.terminalCounter = terminalCounter;
		
	}

}

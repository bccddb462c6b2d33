package com.custom.android.database;

import com.custom.android.multikus.DeliveraOrderRI;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.ordermanager.MyContext;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A table of the local TableDesk table, plus the state the central station reports for it
 * (TerminalTableStatus) and, for the takeaway room 999, its Delivera order. Status: 0 free, 1
 * occupied, 2 locked by another terminal, 11 to 15 occupied at follow state 1 to 5.
 */
public class TableDesk implements Serializable {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	int id;
	String description;
	int roomId;
	int status;
	double amount;
	int pax;
	/**
	 * Customer name or custom table name; null when the station sent none.
	 */
	public String subDescr;
	int idCliente;
	int idParent;
	// Server times as sent, "yyyy-MM-dd HH:mm:ss"; empty when the station sent none.
	String oraAperturaTavolo;
	String oraSegue;
	String dataDiBase;
	String deliveraFrom;
	String deliveraTo;
	String deliveraShippingType;
	DeliveraOrderRI deliveraOrder;

	public TableDesk()
	{
		this.id = 0;
		this.description = "";
		this.roomId = 0;
		this.status = 0;
		this.amount = 0;
		this.pax = 0;
		this.subDescr = null;
		this.idCliente = 0;
		this.idParent = 0;
		this.oraAperturaTavolo = "";
		this.oraSegue = "";
		this.dataDiBase = "";
		this.deliveraFrom = null;
		this.deliveraTo = null;
		this.deliveraShippingType = null;
		this.deliveraOrder = null;
	}

	/**
	 * Null for an empty or unreadable time.
	 */
	private static Date parseDateTime(String value) {
		if (value == null || value.trim().isEmpty())
			return null;
		try {
			return new SimpleDateFormat(DATE_TIME_PATTERN).parse(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public long getRoomId() {
		return roomId;
	}

	public int getStatus() {
		return status;
	}

	public double getAmount() {
		return amount;
	}

	public int getPAX() {
		return pax;
	}

	public String getSubDescr() {
		return subDescr;
	}

	public int getIdCliente() {
		return idCliente;
	}

	public int getIdParent() {
		return idParent;
	}

	/**
	 * Opening time of the table. Without one the date has a negative time, which the screens
	 * read as "no opening time".
	 */
	public Date getOraAperturaTavolo() {
		Date date = parseDateTime(oraAperturaTavolo);
		return (date != null) ? date : new Date(-1);
	}

	/**
	 * Time of the last follow; null when there is none.
	 */
	public Date getOraSegue() {
		return parseDateTime(oraSegue);
	}

	public boolean isNotSegued() {
		return getOraSegue() == null;
	}

	/**
	 * The station's clock when it sent the status; null when unknown.
	 */
	public Date getDataDiBase() {
		return parseDateTime(dataDiBase);
	}

	public String getDeliveraFrom() {
		return deliveraFrom;
	}

	public String getDeliveraShippingType() {
		return deliveraShippingType;
	}

	public DeliveraOrderRI getDeliveraOrder() {
		return deliveraOrder;
	}

	/**
	 * Tables of the Delivera room are takeaway or delivery orders.
	 */
	public boolean isAsporto() {
		return roomId == Costanti.DELIVERY_ROOM_ID;
	}

	/**
	 * Follow state the table is at: 1 to 5 for status 11 to 15, else 0.
	 */
	public int getSegueAttuale() {
		return (status >= 11 && status <= 15) ? status - 10 : 0;
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" colour of the table: white when free, red when locked by another
	 * terminal, the colour of its follow state when occupied (state 1 when the state is unknown).
	 */
	public String getBackgroundColor() {
		switch (status) {
			case 0:
				return Costanti.COLORE_BASE_TAVOLO_APERTO;
			case 2:
				return Costanti.TAVOLO_LOCKED;
			default:
				int segue = getSegueAttuale();
				return MyContext.getColoreSegue((segue > 0) ? segue : 1);
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPax(int pax) {
		this.pax = pax;
	}

	public void setSubDescr(String subDescr) {
		this.subDescr = subDescr;
	}

	public void setIdCliente(int idCliente) {
		this.idCliente = idCliente;
	}

	public void setIdParent(int idParent) {
		this.idParent = idParent;
	}

	public void setOraAperturaTavolo(String oraAperturaTavolo) {
		this.oraAperturaTavolo = oraAperturaTavolo;
	}

	public void setOraSegue(String oraSegue) {
		this.oraSegue = oraSegue;
	}

	public void setDataDiBase(String dataDiBase) {
		this.dataDiBase = dataDiBase;
	}

	public void setDeliveraFrom(String deliveraFrom) {
		this.deliveraFrom = deliveraFrom;
	}

	public void setDeliveraTo(String deliveraTo) {
		this.deliveraTo = deliveraTo;
	}

	public void setDeliveraShippingType(String deliveraShippingType) {
		this.deliveraShippingType = deliveraShippingType;
	}

	public void setDeliveraOrder(DeliveraOrderRI deliveraOrder) {
		this.deliveraOrder = deliveraOrder;
	}
}

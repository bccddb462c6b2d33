/*
 * Holds a kitchen note for one department, sent by the selected operator. Both dates start as
 * null, and setDataInvio stamps the current time.
 */
package com.custom.android.database;

import com.custom.android.ordermanager.MyContext;

import java.util.Date;

public class KitchenMsg {
	private long selectedDep;
	private int idOperatore;
	private Date dataInvio, dataRicezione;
	private String textNota;
	public String getTextNota() {
		return textNota;
	}

	public void setDataInvio() {
		this.dataInvio = new Date();
	}

	public void setTextNota(String textNota) {
		this.textNota = textNota;
	}

	public KitchenMsg (long selDep){
		
		this.selectedDep =selDep;
		// Falls back to operator id 0 when no operator is selected.
		this.idOperatore = MyContext.SELECTED_OPERATOR_ID !=null?(int) MyContext.SELECTED_OPERATOR_ID.getId():0;
		this.textNota = "";
		this.dataInvio = null ;
		this.dataRicezione = null ;
	}
}

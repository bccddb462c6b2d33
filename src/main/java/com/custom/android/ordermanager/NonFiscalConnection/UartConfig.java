/*
 * Holds decoded UART settings, where Index is the zero-based port number; index 4 counts as the
 * internal port and is shown as "I" rather than a number.
 */
package com.custom.android.ordermanager.NonFiscalConnection;

public class UartConfig {
	public static final int INTERNAL_INDEX = 4;
	
	public int DataBits = 8;
	public int Parity = 0;
	public int StopBits = 1;
	public int Flowcontrol = 1;
	public int Baudrate = 115200;
	public int Index = 0;
	
	public String GetComStrIndex() {
		if (IsInternal()) {
			return "I";
		}
		else {
			return Integer.toString(Index + 1);
		} 
	}
	
	public boolean IsInternal() {
		return (Index == INTERNAL_INDEX);
	}
}

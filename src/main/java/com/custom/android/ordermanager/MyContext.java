package com.custom.android.ordermanager;

import com.custom.android.database.Operator;
import com.custom.android.database.Room;
import com.custom.android.multikus.dao.Costanti;
import com.custom.android.multikus.dao.Pagine;
import com.custom.android.multikus.dao.StatoTavolo;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state shared by the order-taking screens and the cash register. The logins fill the
 * central station address and ONLY_DEPT from the device options (id 1 and "ONLY_DEPT") and set the
 * operator; the table screens set the room.
 */
public class MyContext {

	/**
	 * Address of the central station, read from device option 1 at login and set again by the
	 * settings screen. Empty until then.
	 */
	public static String CENTRAL_STATION_IP = "";

	public static boolean ONLY_DEPT = false;

	/**
	 * The logged-in operator; null until a login.
	 */
	public static Operator SELECTED_OPERATOR_ID = null;

	/**
	 * The room shown by the table screens; null until one is chosen. SELECTED_ROOM_ID_PRE keeps
	 * the room to go back to when the cash register leaves the takeaway room.
	 */
	public static Room SELECTED_ROOM_ID = null;
	public static Room SELECTED_ROOM_ID_PRE = null;

	/**
	 * The follow states 1 to 5 with their labels and colours. TavoliActivity fills it the first
	 * time the table map opens.
	 */
	public static List<StatoTavolo> ListaStatoTavoli = new ArrayList<StatoTavolo>();

	/**
	 * Page shown by the cash register's PLU grid.
	 */
	public static Pagine CUR_PAGE = null;

	/**
	 * Name of the screen that opened the cash-register login, "HomeActivity" or empty.
	 */
	public static String oldActivity = "";

	/**
	 * Colour of follow state n: the colour of state n in ListaStatoTavoli, else the fixed colour of
	 * that state. A number outside 1 to 5 gives the colour of an open table.
	 */
	public static String getColoreSegue(int followCounter) {
		for (StatoTavolo st : ListaStatoTavoli) {
			if (st.getID_StatoTavoli() == followCounter && st.getColore() != null
					&& !st.getColore().trim().isEmpty())
				return st.getColore();
		}

		switch (followCounter) {
			case 1:
				return Costanti.STATO_TAVOLO_1;
			case 2:
				return Costanti.STATO_TAVOLO_2;
			case 3:
				return Costanti.STATO_TAVOLO_3;
			case 4:
				return Costanti.STATO_TAVOLO_4;
			case 5:
				return Costanti.STATO_TAVOLO_5;
			default:
				return Costanti.COLORE_BASE_TAVOLO_APERTO;
		}
	}

	/**
	 * The licence rule that decided this was stripped from the code (blank keys in Hash), so no
	 * key is recognised and the app always runs in the demo mode.
	 */
	public static boolean isRegisteredVersion() {
		return false;
	}

	/**
	 * The hardware rule that decided this was stripped from the code, so no device is allowed.
	 */
	public static boolean isHardwareAllowed() {
		return false;
	}
}

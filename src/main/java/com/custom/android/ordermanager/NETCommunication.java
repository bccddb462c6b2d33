/*
 * Exchanges data between this terminal and the server at MyContext.CENTRAL_STATION_IP through
 * SocketCommClient. Each command string is the "1.00-" prefix, a configuration letter and a
 * command code, with any extra arguments joined by '$'. The synchronous sync*, import* and
 * request* methods send a command and wait for the reply. The reply is decoded as UTF-8 text with
 * one record per line, or as Gson JSON, through the parse* helpers; the result is then stored
 * through DAL, added to a caller's list, or returned with a status in an outResultCode array.
 * Orders, table moves, kitchen messages and payments are instead queued as TerminalOperation items
 * on TerminalClientManager's buffered writer, and getFileItemFromTerminalOperation later turns
 * such an item into a FileItem whose payload comes from the serialize* helpers. Init must run
 * first, because it sets the static context, searchDevice and KOM_CONFIG_TYPE that many methods
 * read.
 */
package com.custom.android.ordermanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.custom.android.database.KitchenMsg;
import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.database.TerminalOperation;
import com.custom.android.log.LibLog;
import com.custom.android.multikus.DeliveraOrderRI;
import com.custom.android.terminal.TerminalClientManager;
import com.custom.android.terminal.TerminalClientWriteBuffered;
import com.custom.android.terminal.communication.FileItem;
import com.custom.android.terminal.communication.MacAddressInfo;
import com.custom.android.terminal.communication.SearchEthernetDevice;
import com.custom.android.terminal.communication.SocketCommClient;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalBuoniPasto;
import com.custom.android.terminal.dao.TerminalClerk;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalDepartment;
import com.custom.android.terminal.dao.TerminalDirectPayment;
import com.custom.android.terminal.dao.TerminalListini;
import com.custom.android.terminal.dao.TerminalMenu;
import com.custom.android.terminal.dao.TerminalMenuComp;
import com.custom.android.terminal.dao.TerminalMovementItem;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.terminal.dao.TerminalPlu;
import com.custom.android.terminal.dao.TerminalRoom;
import com.custom.android.terminal.dao.TerminalSubPage;
import com.custom.android.terminal.dao.TerminalSubPagePlu;
import com.custom.android.terminal.dao.TerminalTable;
import com.custom.android.terminal.dao.TerminalTableStatus;
import com.custom.android.terminal.dao.TerminalVariant;
import com.custom.android.utils.Converti;
import com.custom.printing.dao.CPayInfo;
import com.custom.printing.dao.CPayPrint;
import com.custom.printing.dao.CPayResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NETCommunication {
	
	/**
	 * Letter placed after the protocol prefix in many command strings, such as "1.00-M_DSC". Init
	 * sets it to "M" when DAL.getConfigType() returns 1 and to "C" otherwise, so its value is
	 * settled only after Init. Commands such as C_CUST, C_PLUP and C_4TAVP in
	 * syncTableDeskDataInSyncOp hard-code "C" and ignore it.
	 */
	public static String KOM_CONFIG_TYPE="C"; //Può valere C oppure M
	/**
	 * getCentralStationAddress returns this text followed by the search exception's message in
	 * place of an address. Callers can tell an error from an address by checking for this prefix.
	 */
	public static final String MAGIC_EXCEPTION = "MAGIC_EXCEPTION";
	/**
	 * Same text as the "1.00-" prefix that every command string in this class writes out
	 * literally.
	 */
	public static final String KOM_PROTOCOL_VERSION = "1.00-";
	/**
	 * Set by Init. Read by TerminalClientManager.getInstance, by the string resource lookups in
	 * getCentralStationAddress and by the Wi-Fi queries, so those calls depend on Init having run.
	 */
	public static Context context;
	
	/**
	 * Timeout in milliseconds passed to most socket calls and to the buffered writer.
	 * syncDematerialized passes a fixed 60000 instead.
	 */
	public static int ServerTimeoutMsec = 20000;
	/**
	 * Created in Init and used only by getCentralStationAddress to enumerate Ethernet devices.
	 */
	public static SearchEthernetDevice searchDevice;

	/**
	 * Stores ctx before StartTerminalService runs, because that method reads the static context.
	 * The start result is ignored here. The configuration letter is chosen last, from
	 * DAL.getConfigType().
	 */
	public static void Init(Context ctx) {
		context = ctx;
		searchDevice = new SearchEthernetDevice();
		StartTerminalService();
		
		
		if ((DAL.getConfigType()==1)){
			KOM_CONFIG_TYPE = "M";
		}else{
			KOM_CONFIG_TYPE = "C";
		}
		
	}

	/**
	 * Returns whatever StartService reports. Any exception, including one raised when getInstance
	 * runs before Init, is logged and becomes false instead of propagating.
	 */
	public static boolean StartTerminalService() {
		boolean started;
		try {
			started = TerminalClientManager.getInstance(context).StartService();
		} catch (Exception e) {
			LibLog.WriteE(e.getMessage());
			e.printStackTrace();
			started = false;
		}
		return started;
	}

	/**
	 * Mirror of StartTerminalService. Any exception while stopping is logged and reported as
	 * false.
	 */
	public static boolean StopTerminalService() {
		boolean stopped;
		try {
			stopped = TerminalClientManager.getInstance(context).StopService();
		} catch (Exception e) {
			LibLog.WriteE(e.getMessage());
			e.printStackTrace();
			stopped = false;
		}
		return stopped;
	}

	// Ritorno le sale
	public static List<TerminalRoom> parseRooms(byte[] content) {
		// Decodes the reply as UTF-8, splits it on '\n' and turns each non-empty line into a
		// TerminalRoom with fromLineBuffer, keeping the server's order. For example, "r1\n\nr2\n"
		// gives two rooms: the blank middle line is skipped, and split drops the trailing empty
		// string.
		ArrayList<TerminalRoom> ret = new ArrayList<TerminalRoom>();

		String sdatasiren = "";
		try {
			// If content is null, the String constructor throws NullPointerException. The empty
			// catch absorbs it and leaves sdatasiren as "", so the method returns an empty list
			// instead of failing.
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		// split never returns null, so the null check always passes. An empty text gives a
		// one-element array holding "", which the length test below skips.
		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalRoom riga = TerminalRoom.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	// Ritorno la lista di plu
	public static List<TerminalPlu> parsePlus(byte[] content) {
		// Same line-per-record decoding as parseRooms, producing TerminalPlu rows; importPlus
		// stores them through DAL.
		ArrayList<TerminalPlu> ret = new ArrayList<TerminalPlu>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalPlu riga = TerminalPlu.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalTable> parseTables(byte[] content) {
		// Line-per-record decoding into TerminalTable rows, used by importTables for the table
		// layout commands.
		ArrayList<TerminalTable> ret = new ArrayList<TerminalTable>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalTable riga = TerminalTable
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalTableStatus> parseTableStatuses(byte[] content) {
		// Line-per-record decoding into TerminalTableStatus rows. importTableDeskStatus matches
		// these rows to TableDesk objects by Id.
		ArrayList<TerminalTableStatus> ret = new ArrayList<TerminalTableStatus>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalTableStatus riga = TerminalTableStatus
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalOptions> parseOptions(byte[] content) {
		// Line-per-record decoding into TerminalOptions. It gives the same result as
		// manage_parse_C_CONF.
		List<TerminalOptions> ret = new ArrayList<TerminalOptions>();
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalOptions riga = TerminalOptions
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalVariant> parseVariants(byte[] content) {
		// Line-per-record decoding into TerminalVariant rows; importDepartmentChanges uses it for
		// the C_OPZP reply.
		ArrayList<TerminalVariant> ret = new ArrayList<TerminalVariant>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalVariant riga = TerminalVariant
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalBaseOrderItem> parseBaseOrderItems(
			byte[] content) {
		// Gives the same result as parseBaseOrderItemList; isEmpty and length() > 0 pick out the
		// same lines. getAnalyticalPriceOrders uses this one.
		ArrayList<TerminalBaseOrderItem> ret = new ArrayList<TerminalBaseOrderItem>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (!sRiga[i].isEmpty()) {
					TerminalBaseOrderItem riga = TerminalBaseOrderItem
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalBaseOrderItem> parseBaseOrderItemList(
			byte[] content) {
		// Line-per-record decoding into TerminalBaseOrderItem; requestProformaOrders converts the
		// result with Order.fromBaseList.
		ArrayList<TerminalBaseOrderItem> ret = new ArrayList<TerminalBaseOrderItem>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalBaseOrderItem riga = TerminalBaseOrderItem
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static void startAsyncWrite(String destAddress, String infoString,
			int timeoutMsec, int[] outResultCode) {

		// 24 stays in place when the write is still in progress on return. It is replaced only
		// once the client reports the operation as finished.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		// Sends only the command string: the payload is an empty byte array with offset 0.
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteAsync(destAddress, infoString, new byte[0], 0,
				timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				if (outResultCode != null) {
					outResultCode[0] = 0;
				}
			}
			// Once the operation has finished, the slot ends up holding the client's result code
			// whatever its value, so 0 reads as success.
			if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}
		return;

	}

	public static int writeBytesSync(String destAddress, String infoString,
			byte[] rawData, int offst, int timeoutMsec) {

		// Returns -1 when the client still reports an operation in progress after the synchronous
		// call. Otherwise it returns the client's result code, which the rest of this class treats
		// as success only when it is 0.
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString, rawData, offst,
				timeoutMsec);

		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static List<Double> parsePriceList(byte[] content) {
		// Each non-empty line is parsed as a full TerminalPayment, and only its resultPrice is
		// kept. A two-line reply gives a two-element list in line order; no lines gives an empty
		// list.
		ArrayList<Double> ret = new ArrayList<Double>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalPayment riga = TerminalPayment
							.fromLineBuffer(sRiga[i]);
					ret.add(Double.valueOf(riga.resultPrice));
				}
			}
		}
		return ret;
	}

	public static String bytesToString(byte[] content) throws JSONException {
		// Returns the UTF-8 text of content, or "" when content is null.
		ArrayList<Double> ret = new ArrayList<Double>();
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;
		return sdatasiren;
	}

	public static int requestPermission(String destAddress,
			String infoString, int timeoutMsec) {
		// Reads the reply to a permission command. The method returns 1 only when the reply text
		// is exactly "1"; "1\n", "true" or any other text give 0.
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);

		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		FileItem response = client.GetReadFileResponse();
		int ret = 0;
		// A missing response makes response.content throw. The exception is swallowed, so a failed
		// read also yields 0 instead of an error code.
		try {
			String sRisp = new String(response.content, "UTF-8");

			if (sRisp.equals("1"))
				ret = 1;

		} catch (Exception e) {

		}
		return ret;
	}

	public static TerminalPayment parsePayment(byte[] content) {
		// Parses the whole decoded text as one JSON TerminalPayment object with Gson; pretty
		// printing affects only Gson's output, not parsing. Malformed JSON raises Gson's
		// JsonSyntaxException, which is not caught here.
		ArrayList<Double> ret = new ArrayList<Double>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		TerminalPayment riga = gson.fromJson(sdatasiren, TerminalPayment.class);

		return riga;
	}

	public static CPayResponse parseCPayResponse(byte[] content) {
		// JSON counterpart of parsePayment for CPayResponse; requestCustomPayInfo uses it for the
		// PAYINFO reply.
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.fromJson(sdatasiren, CPayResponse.class);
	}

	public static double parsePriceValue(byte[] content) {
		// Keeps overwriting ret, so the last non-empty line wins. For example, "a\nb\n" returns
		// the resultPrice parsed from "b". A reply with no lines returns 0.0.
		double ret = 0.0;

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalPayment riga = TerminalPayment
							.fromLineBuffer(sRiga[i]);
					ret = (riga.resultPrice);
				}
			}
		}
		return ret;
	}

	// Il primo blocco contiene il prezzo, i successivi separati da '$' i dati aggiuntivi
	public static String[] parseNextPriceResult(byte[] content) {
		// Returns three strings: the price formatted by Converti.doubleToString, then up to two
		// extra '$'-separated fields. The price is the resultPrice of the last non-empty line in
		// the first block.
		double ret = 0.0;

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;
		// A one-element array is used when there is no '$', so sRighe[0] exists on both branches.
		String[] sRighe = new String[1];
		if (sdatasiren.contains("$")) {
			// The regex needs the escaped dollar sign, because a bare "$" matches end of input. A
			// leading '$' produces an empty first block and therefore a 0.0 price.
			sRighe = sdatasiren.split("\\$");
		} else {
			sRighe[0] = sdatasiren;
		}

		String[] sRiga = sRighe[0].split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalPayment riga = TerminalPayment
							.fromLineBuffer(sRiga[i]);
					ret = (riga.resultPrice);
				}
			}
		}
		// Traces: "P" gives [price, "", ""]. "P$x" gives [price, "x", ""]. "P$x$y" has three
		// pieces and still takes the else branch, giving [price, "x", ""]. "P$x$y$z" has four
		// pieces and gives [price, "x", "y"].
		if (sRighe.length > 3) {
			return new String[] { Converti.doubleToString(ret), sRighe[1],
					sRighe[2] };
		} else {
			return new String[] { Converti.doubleToString(ret),
					sRighe.length > 1 ? sRighe[1] : "", "" };
		}
	}

	public static byte[] stringToBytes(String content) {
		// Returns null when content is null, because getBytes throws inside the try and the catch
		// leaves rawData unset.
		byte[] rawData = null;
		try {
			rawData = content.getBytes("UTF-8");
		} catch (Exception e) {
		}

		return rawData;
	}

	public static TerminalTableStatus parseTableStatus(byte[] content) {
		// Unlike parseTableStatuses, treats the whole reply as one record through
		// fromSingleLineBuffer, without splitting it into lines.
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;
		TerminalTableStatus ret = null;
		// Empty or undecodable content gives null instead of a status object, so callers must
		// handle null.
		if (sdatasiren.length() > 0) {
			ret = TerminalTableStatus.fromSingleLineBuffer(sdatasiren);
		}

		return ret;
	}

	public static List<TerminalDepartment> parseDepartments(byte[] content) {
		// Line-per-record decoding into TerminalDepartment; importDepartments stores the result
		// through DAL.
		ArrayList<TerminalDepartment> ret = new ArrayList<TerminalDepartment>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalDepartment riga = TerminalDepartment
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}

		return ret;
	}

	public static List<TerminalClerk> parseClerks(byte[] content) {
		// Line-per-record decoding into TerminalClerk; importOperators stores the result through
		// DAL.insertOperators.
		ArrayList<TerminalClerk> ret = new ArrayList<TerminalClerk>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalClerk riga = TerminalClerk.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalListini> parseListini(byte[] content) {
		// Line-per-record decoding into TerminalListini rows for importListini.
		ArrayList<TerminalListini> ret = new ArrayList<TerminalListini>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalListini riga = TerminalListini
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalMenu> parseMenus(byte[] content) {
		// Line-per-record decoding into TerminalMenu rows for importMenus.
		ArrayList<TerminalMenu> ret = new ArrayList<TerminalMenu>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalMenu riga = TerminalMenu.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}

		return ret;
	}

	// La prima riga contiene un array JSON di componenti di menu
	public static List<TerminalMenuComp> parseMenuComps(byte[] content) {
		// Reads only the first line of the reply, as a JSON array, and ignores any further lines.
		// The string form of each array element is parsed into a TerminalMenuComp with Gson.
		ArrayList<TerminalMenuComp> ret = new ArrayList<TerminalMenuComp>();
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		String[] sRiga = sdatasiren.split("\n");

		// Any failure stops the loop, and the rows parsed so far are returned. Empty content makes
		// new JSONArray("") throw, so the result is an empty list.
		try {
			JSONArray ListJson = new JSONArray(sRiga[0]);
			for (int i = 0; i < ListJson.length(); i++) {
				ret.add((new Gson()).fromJson(ListJson.getString(i),
						TerminalMenuComp.class));
			}
		} catch (Exception e) {

		}
		return ret;
	}

	public static List<TerminalBaseOrderItem> parseOrderItems(byte[] content) {
		// Same decoding as parseBaseOrderItemList. importOrders feeds the result into
		// Order.fromBaseList.
		ArrayList<TerminalBaseOrderItem> ret = new ArrayList<TerminalBaseOrderItem>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalBaseOrderItem riga = TerminalBaseOrderItem
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalCustomer> parseCustomers(byte[] content) {
		// Line-per-record decoding into TerminalCustomer rows for importCustomers.
		ArrayList<TerminalCustomer> ret = new ArrayList<TerminalCustomer>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalCustomer riga = TerminalCustomer
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalBuoniPasto> parseBuoniPasto(byte[] content) {
		// Gives the same result as manage_parse_C_BPDATA, which is the one importBuoniPasto uses.
		ArrayList<TerminalBuoniPasto> ret = new ArrayList<TerminalBuoniPasto>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalBuoniPasto riga = TerminalBuoniPasto
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static String requestDematerialized(String destAddress,
			String infoString, int timeoutMsec, TerminalPayment paymentOption,
			int IdTable, int printFlag,
			String parameters, int[] outResultCode, List<Order> orderToCheck) {
		// Sends a dematerialized request and returns the raw reply text. The command line carries
		// six '$' fields after the command: the payment JSON, table id, print flag, parameters and
		// an orders field. With table 7, flag 1 and parameters "x", it reads
		// "…_DEMA${json}$7$1$x$null" when there are no orders.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String ret = null;
		// 24 stays in place when the read is still in progress after the call returns.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}

		// The literal text "null" keeps the sixth field present even when orderToCheck is null or
		// empty. Otherwise the field carries the JSON of Order.toBaseList(orderToCheck, 0).
		String applox="";
		if(orderToCheck!=null && orderToCheck.size()>0){
			applox= gson.toJson(Order.toBaseList(orderToCheck, 0));
		}else{
			applox="null";
		}
		
		infoString = infoString + "$" + gson.toJson(paymentOption) + "$"
				+ IdTable + "$" + printFlag + "$" + parameters + "$" + applox;

		SocketCommClient client = new SocketCommClient();
		// Start time and elapsed milliseconds are written to the Android log under one tag to time
		// the blocking read.
		long time = System.currentTimeMillis();
		Log.d("Perform_syncDematerialized", "start read: " + time);
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		Log.d("Perform_syncDematerialized", "end read: "
				+ (System.currentTimeMillis() - time));
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null) {
					try {
						// bytesToString declares JSONException, so the call is wrapped, and any
						// such exception is rethrown unchecked to the caller.
						ret = bytesToString(response.content);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
				if ((ret != null) && (outResultCode != null)) {
					outResultCode[0] = 0;
				}
			}
			// Once the read has finished, the status slot ends up equal to the transport result. A
			// completed read with no response therefore still reports 0 while ret stays null.
			if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}

		return ret;
	}

	public static TerminalPayment requestCheckedPayment(String destAddress,
			String infoString, int timeoutMsec, TerminalPayment paymentOption,
			int[] outResultCode) {
		// Sends the payment as JSON after '$' and parses the reply with parsePayment. The status
		// slot follows the same 24-then-transport-result rule as requestDematerialized.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		TerminalPayment ret = null;
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString + "$"
				+ gson.toJson(paymentOption), timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null) {
					ret = parsePayment(response.content);
				}
				if ((ret != null) && (outResultCode != null)) {
					outResultCode[0] = 0;
				}
			}
			if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}

		return ret;
	}

	public static CPayResponse requestCustomPayInfo(String destAddress,
			String infoString, int timeoutMsec, CPayInfo payInfo) {
		// Has no status array. It returns null when the read is still in progress, when the result
		// code is non-zero or when no response arrived, and otherwise returns the parsed
		// CPayResponse.
		SocketCommClient client = new SocketCommClient();
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		client.StartClientReadSync(destAddress, infoString + "$"
				+ gson.toJson(payInfo), timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress && resultCode == 0) {
			FileItem response = client.GetReadFileResponse();
			if (response != null) {
				return parseCPayResponse(response.content);
			}
		}
		return null;
	}
	
	public static String[] getRomaNextPrice(String destAddress,
			String infoString, int timeoutMsec,
			String sValore, int[] outResultCode) {
		// Appends sValore after '$' and decodes the reply with parseNextPriceResult. The status
		// becomes 0 on a usable reply or the transport code on failure. A successful read with no
		// content returns null and leaves the status at 24.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString
				+ "$" + sValore, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					String[] ris = parseNextPriceResult(response.content);
					if (outResultCode != null) {
						outResultCode[0] = 0;
					}
					return ris;
				}
			} else if (outResultCode != null) {
				// Only non-zero transport results reach this branch. A zero result without content
				// leaves the slot at 24.
				outResultCode[0] = resultCode;
			}
		}

		return null;
	}

	public static List<Double> getPriceList(String destAddress,
			String infoString, int timeoutMsec, int IdTable,
			int GoToDutch, int[] outResultCode) {

		// The request body is a TerminalPayment whose only fields set here are Id_Table and
		// goToDutch. The other fields keep the defaults of its no-argument constructor when
		// serialized to JSON.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		TerminalPayment tPayment = new TerminalPayment();
		tPayment.Id_Table = IdTable;
		tPayment.goToDutch = GoToDutch;
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString
				+ "$" + gson.toJson(tPayment), timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					// One price per reply line, in the order parsePriceList returns them.
					List<Double> ris = parsePriceList(response.content);
					if (outResultCode != null) {
						outResultCode[0] = 0;
					}
					return ris;
				}
			} else if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}

		return null;
	}

	public static String[] getRomaPriceStrings(String destAddress,
			String infoString, int timeoutMsec, int IdTable,
			int GoToDutch, List<Order> orderLIstParam, int byPass,
			int[] outResultCode) {

		// Uses the same 24, 0 and transport-code status rules as getRomaNextPrice.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		// Arguments are joined in a fixed order. For table 12, goToDutch 0 and byPass 1, the line
		// becomes "…_NROMPR$12$0$1$", followed by the order lines.
		infoString = infoString + "$" + IdTable + "$" + GoToDutch + "$"
				+ byPass + "$";
		
		// Order lines follow the last '$' directly, with nothing added between them beyond what
		// toLineBuffer writes. Order.toBaseList gets 0 as its second argument, where queued
		// operations pass the operator id.
		for (TerminalBaseOrderItem terminalBaseOrderItem : Order.toBaseList(orderLIstParam,0)) {
			infoString = infoString + terminalBaseOrderItem.toLineBuffer();
		}
		
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					String[] ris = parseNextPriceResult(response.content);
					if (outResultCode != null) {
						outResultCode[0] = 0;
					}
					return ris;
				}
			} else if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}

		return null;
	}

	public static int sendPaymentList(String destAddress, String infoString,
			int timeoutMsec, TerminalPayment paymentInfo) {
		// Sends exactly one payment, serialized as a single line buffer in the payload. The return
		// value follows the -1-when-in-progress rule of writeBytesSync.
		int resultCode;

		List<TerminalPayment> txtListToSend = null;

		txtListToSend = new ArrayList<TerminalPayment>();

		txtListToSend.add(paymentInfo);

		SocketCommClient client = new SocketCommClient();
		byte[] rawData = serializePayments(txtListToSend);
		client.StartClientWriteSync(destAddress, infoString, rawData, 0,
				timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;

	}

	public static int sendTablePriceRequest(String destAddress,
			String infoString, int timeoutMsec, 
			TerminalPayment paymentInfo, List<Order> storedOrderList, int[] outResultCode) {
		int resultCode;
		
		// Only dematerialized payments (flag 1) get extra command-line fields. These are the
		// payment JSON, the full orders JSON, the table id and a trailing '$'. Other payments send
		// the bare command.
		if (paymentInfo.dematerialized==1){
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			infoString = infoString + "$" +  gson.toJson(paymentInfo) +   "$" +  gson.toJson(storedOrderList) +   "$" + paymentInfo.Id_Table + "$";
		}

		// The payload is the payment line followed by the order lines, with each quantity negated
		// by serializePaymentOrders.
		byte[] rawData = serializePaymentOrders(Order.toBaseList(
				storedOrderList, 0), paymentInfo);
		String sdatasiren = "";
		try {
			sdatasiren = new String(rawData, 8, 300, "UTF-8");
		} catch (Exception e) {
		}
		;
		String[] sRiga = sdatasiren.split("\n");
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString, rawData, 0,
				timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static int sendRomaPayment(String destAddress, String infoString,
			int timeoutMsec, TerminalPayment paymentInfo
			, String twoSpaces) {
		int resultCode;
		// The payload is the payment's line buffer with twoSpaces appended unchanged, encoded as
		// UTF-8. It is sent with offset 0.
		String sdatasiren = paymentInfo.toLineBuffer()
				+ twoSpaces ;

		byte[] rawData = null;
		try {
			rawData = sdatasiren.getBytes("UTF-8");
		} catch (Exception e) {
		}
		;

		try {
			sdatasiren = new String(rawData, 8, 300, "UTF-8");
		} catch (Exception e) {
		}
		;
		String[] sRiga = sdatasiren.split("\n");
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString, rawData, 0,
				timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static TerminalPayment sendItemPriceUpdate(String destAddress,
			String infoString, int timeoutMsec, TerminalBaseOrderItem orderItem,
			int IdTable,
			int[] outResultCode) {
		// Sends the table id and the item as JSON after '$'. The reply is fetched but not parsed,
		// and the status slot receives the transport result once the read has finished.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		TerminalPayment ret = null;
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString
				+ "$" + IdTable + "$" + gson.toJson(orderItem), timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
			}
			if (outResultCode != null) {
				outResultCode[0] = resultCode;
			}
		}

		return ret;
	}

	public static int sendJsonObject(String destAddress, String infoString,
			int timeoutMsec, Object data) {
		// Serializes data with a default Gson and encodes it with getBytes(), the platform default
		// charset. It returns -1 while in progress and the result code otherwise.
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString,
				new Gson().toJson(data).getBytes(), 0, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static int sendCustomPayPrint(String destAddress, String infoString,
			int timeoutMsec, CPayPrint print) {
		// JSON write for CPayPrint; syncCustomPayService sends it under RFPB. Encoding and return
		// value match sendJsonObject.
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString,
				new Gson().toJson(print).getBytes(), 0, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static byte[] serializePayments(List<TerminalPayment> dataSource) {
		// Concatenates each payment's line buffer, relying on toLineBuffer for line endings. A
		// null list gives an empty byte array. The timing values t0 and t1 are not used
		// afterwards.
		StringBuilder srcbuf = new StringBuilder();
		long t0 = System.currentTimeMillis();
		if (dataSource != null) {
			for (int i = 0; i < dataSource.size(); i++)
				srcbuf.append(dataSource.get(i).toLineBuffer());
		}
		long t1 = System.currentTimeMillis();
		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	public static byte[] serializeCustomSegueOrders(
			List<TerminalBaseOrderItem> dataSource) {
		// Payload for custom segue queue operations: only the order lines, with no header line.
		StringBuilder srcbuf = new StringBuilder();

		if (dataSource != null) {
			for (int i = 0; i < dataSource.size(); i++)
				srcbuf.append(dataSource.get(i).toLineBuffer());
		}

		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	// Le quantità degli ordini vengono inviate con segno invertito
	public static byte[] serializePaymentOrders(
			List<TerminalBaseOrderItem> dataSource,
			TerminalPayment paymentHeader) {
		// Writes the payment header line first, then one line per order item with its quantity
		// negated.
		StringBuilder srcbuf = new StringBuilder();
		srcbuf.append(paymentHeader.toLineBuffer());

		if (dataSource != null) {
			for (int i = 0; i < dataSource.size(); i++) {
				TerminalBaseOrderItem item = dataSource.get(i);
				// The negation changes the item objects in place. An item with Quantity 2 is
				// written as -2 and stays -2 in dataSource afterwards; serializing the same list a
				// second time would write 2 again.
				item.Quantity = -item.Quantity;
				srcbuf.append(dataSource.get(i).toLineBuffer());
			}
		}
		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	public static byte[] serializeDirectPayment(
			TerminalDirectPayment tpmOption, List<TerminalBaseOrderItem> iList) {
		// The header comes from TerminalDirectPayment, built from the customer, payment type and
		// fiscal flag stored on the queued operation, followed by the order lines unchanged.
		StringBuilder srcbuf = new StringBuilder();
		srcbuf.append(tpmOption.toLineBuffer());

		if (iList != null) {
			for (int i = 0; i < iList.size(); i++)
				srcbuf.append(iList.get(i).toLineBuffer());
		}

		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	public static byte[] serializeFreePayment(TerminalPayment tpmOption,
			List<TerminalBaseOrderItem> iList) {
		// Same layout as serializeDirectPayment, but with a TerminalPayment header as queued by
		// addFreePaymentToSendList.
		StringBuilder srcbuf = new StringBuilder();
		srcbuf.append(tpmOption.toLineBuffer());

		if (iList != null) {
			for (int i = 0; i < iList.size(); i++)
				srcbuf.append(iList.get(i).toLineBuffer());
		}

		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	public static byte[] serializeBaseOrderItems(List<TerminalBaseOrderItem> iList) {
		// Payload for plain queued orders (operation type 1): order lines only. A null list gives
		// an empty byte array.
		StringBuilder srcbuf = new StringBuilder();
		if (iList != null) {
			for (int i = 0; i < iList.size(); i++)
				srcbuf.append(iList.get(i).toLineBuffer());
		}

		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	// Gli ordini vengono aggiunti solo se non si sposta l'intero tavolo
	public static byte[] serializeMovement(TerminalMovementItem moveInfo,
			List<TerminalBaseOrderItem> iList) {
		// The movement header always comes first. With moveAll set to 1 (a whole-table move, type
		// 3) the payload is that header alone. With 0 (type 2) the listed order lines follow it.
		StringBuilder srcbuf = new StringBuilder();
		srcbuf.append(moveInfo.toLineBuffer());

		if (moveInfo.moveAll == 0) {
			if (iList != null) {
				for (int i = 0; i < iList.size(); i++)
					srcbuf.append(iList.get(i).toLineBuffer());
			}
		}
		byte[] rawData = null;
		try {
			rawData = srcbuf.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		;
		return rawData;
	}

	public static int synBeginOp() {
		// Sends C_BSYNC as an asynchronous write with no payload. The status written to
		// outResultCode is not examined afterwards.
		LibLog.WriteI("BEGIN synBeginOp");

		int[] outResultCode = new int[1];

		startAsyncWrite(MyContext.CENTRAL_STATION_IP, "1.00-C_BSYNC",
				ServerTimeoutMsec, outResultCode);

		LibLog.WriteI("END synBeginOp");
		return -1;
	}

	public static int sendRawBytesSync(String destAddress, String infoString,
			byte[] rawData, int offst, int timeoutMsec) {

		// Gives the same result as writeBytesSync; sendRawData uses it with the RAWDATA command.
		SocketCommClient client = new SocketCommClient();
		client.StartClientWriteSync(destAddress, infoString, rawData, offst,
				timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		return inProgress ? -1 : resultCode;
	}

	public static int importPlus(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalPlu> pluList = parsePlus(rawData);
					DAL.insertPlus(pluList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importRooms(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalRoom> roomsList = parseRooms(rawData);
					DAL.insertRooms(roomsList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importSubPages(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalSubPage> subList = parseSubPages(rawData);
					DAL.insertSubPage(subList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importSubPagePlu(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalSubPagePlu> subPagesPlusList = parseSubPagePlus(rawData);
					DAL.insertSubPagePlu(subPagesPlusList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static List<TerminalSubPage> parseSubPages(byte[] content) {
		// Line-per-record decoding into TerminalSubPage rows for importSubPages.
		ArrayList<TerminalSubPage> ret = new ArrayList<TerminalSubPage>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalSubPage riga = TerminalSubPage
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static List<TerminalSubPagePlu> parseSubPagePlus(byte[] content) {
		// Line-per-record decoding into TerminalSubPagePlu rows for importSubPagePlu.
		ArrayList<TerminalSubPagePlu> ret = new ArrayList<TerminalSubPagePlu>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalSubPagePlu riga = TerminalSubPagePlu
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}

	public static int importTableStatuses(String destAddress,
			String infoString, int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalTableStatus> statusList = parseTableStatuses(rawData);
					return 0;
				}
			}
		}
		return -1;
	}

	public static int importTableDeskStatus(String destAddress,
			String infoString, int timeoutMsec, List<TableDesk> tableList) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalTableStatus> statusList = parseTableStatuses(rawData);
					
					// Ogni tavolo viene aggiornato con il primo stato che ha lo stesso id
					for (int intTable = 0; intTable < tableList.size(); intTable++) {
						for (int intAns=0; intAns < statusList.size(); intAns++) {
							if (tableList.get(intTable).getId() == statusList.get(intAns).Id) {
								tableList.get(intTable).setAmount(statusList.get(intAns).Amount);
								
								// A non-zero Blocked flag takes precedence over Occupied. Traces:
								// Blocked 1 gives status 2; Blocked 0 with Occupied 3 gives 13;
								// Occupied 1 to 5 map to 11 to 15; Occupied 7 gives 1; Occupied 0
								// gives 0.
								if(statusList.get(intAns).Blocked!=0){
									tableList.get(intTable).setStatus(2);
								}else{
									if (statusList.get(intAns).Occupied!=0){
										switch (statusList.get(intAns).Occupied){
										case 1:
											tableList.get(intTable).setStatus(11);
											break;
										case 2:
											tableList.get(intTable).setStatus(12);
											break;
										case 3:
											tableList.get(intTable).setStatus(13);
											break;
										case 4:
											tableList.get(intTable).setStatus(14);
											break;
										case 5:
											tableList.get(intTable).setStatus(15);
											break;
										default:
											tableList.get(intTable).setStatus(1);
											break;							
										}
										
										
										
									}else{
										tableList.get(intTable).setStatus(0);	
									}
								}
								
								
								// Description, pax, opening and segue times, name and base date
								// are copied unconditionally, so empty values from the server
								// overwrite local ones.
								tableList.get(intTable).setDescription(statusList.get(intAns).Description);
								tableList.get(intTable).setPax(statusList.get(intAns).Pax);
								tableList.get(intTable).setOraAperturaTavolo(statusList.get(intAns).oraAperturaTavolo);
								tableList.get(intTable).setOraSegue(statusList.get(intAns).oraSegue);
								// The customer id is replaced only by a positive value, so a zero
								// or negative id in the reply leaves the table's current customer
								// in place.
								if(statusList.get(intAns).idCliente>0){
									tableList.get(intTable).setIdCliente(statusList.get(intAns).idCliente);
								}
								tableList.get(intTable).setSubDescr(statusList.get(intAns).Nome);
								tableList.get(intTable).setDataDiBase(statusList.get(intAns).dataDiBase);
								// Delivera from and to are copied only when non-null and
								// non-empty, so a blank field in the reply does not clear a value
								// already on the table.
								if(statusList.get(intAns).deliveraFrom!=null && !statusList.get(intAns).deliveraFrom.isEmpty()){
									tableList.get(intTable).setDeliveraFrom(statusList.get(intAns).deliveraFrom);
								}
								if(statusList.get(intAns).deliveraTo!=null && !statusList.get(intAns).deliveraTo.isEmpty()){
									tableList.get(intTable).setDeliveraTo(statusList.get(intAns).deliveraTo);
								}
								
								
								
								// Any exception while setting the shipping type is swallowed, so
								// the rest of this table's update still runs.
								try{
									tableList.get(intTable).setDeliveraShippingType(String.valueOf(statusList.get(intAns).deliveraShippingType));
								}catch (Exception ex){ 	
								}
								
								if(statusList.get(intAns).idCliente>0){
									tableList.get(intTable).setIdCliente(statusList.get(intAns).idCliente);
								}
								
								tableList.get(intTable).setIdParent(statusList.get(intAns).ID_parent);

								// A fresh DeliveraOrderRI is built from the status row each time.
								// is_payed becomes true only for 1, and any other value gives
								// false. If anything in the block throws, the table keeps its
								// previous Delivera order.
								try{
									DeliveraOrderRI deliveraOrderRI = new DeliveraOrderRI();
									 
									deliveraOrderRI.setIs_payed((statusList.get(intAns).is_payed == 1) ? true : false);
									deliveraOrderRI.setMobile_user_first_name(statusList.get(intAns).mobile_user_first_name);
									deliveraOrderRI.setMobile_user_phone_number(statusList.get(intAns).mobile_user_phone_number);
									deliveraOrderRI.setNotes(statusList.get(intAns).notes);
									deliveraOrderRI.setOrder_time_range_end_datetime(statusList.get(intAns).order_time_range_end_datetime);
									deliveraOrderRI.setOrder_time_range_start_datetime(statusList.get(intAns).order_time_range_start_datetime);
									deliveraOrderRI.setShipping_address(statusList.get(intAns).shipping_address);
									deliveraOrderRI.setShipping_method(statusList.get(intAns).shipping_method);
									deliveraOrderRI.setStatus(statusList.get(intAns).status);
									deliveraOrderRI.setLookapp_id(statusList.get(intAns).lookapp_id);
									deliveraOrderRI.setPaymentMethod(statusList.get(intAns).paymentMethod);

									tableList.get(intTable).setDeliveraOrder(deliveraOrderRI);
								}catch (Exception ex){

								}


								
								break;
							}
						}
					}
					
					
					return 0;
				}
			}
		}
		return -1;
	}

	public static int importTables(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalTable> tablesList = parseTables(rawData);
					DAL.insertTables(tablesList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importListini(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalListini> listiniList = parseListini(rawData);
					DAL.insertListini(listiniList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importOperators(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalClerk> oList = parseClerks(rawData);
					DAL.insertOperators(oList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importCustomers(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalCustomer> custList = parseCustomers(rawData);
					if(DAL.getVersion()>=2) {
						DAL.insertCustomersList(custList);
						return 0;
					}
				}
			}
		}
		return -1;
	}

	public static int importBuoniPasto(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalBuoniPasto> custList = manage_parse_C_BPDATA(rawData);
					if(!custList.isEmpty() && DAL.getVersion()>=2){
						DAL.insertBPList(custList);
					}

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importOptions(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalOptions> oList = parseOptions(rawData);
					if(DAL.getVersion()>=2) {
						DAL.insertOptionsList(oList);
						return 0;
					}
				}
			}
		}
		return -1;
	}

	public static int importConfigurations(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalOptions> oList = manage_parse_C_CONF(rawData);
					if(!oList.isEmpty() && DAL.getVersion()>=2) {
						DAL.insertOptionsList(oList);
						return 0;
					}
				}
			}
		}
		return -1;
	}

	public static List<TerminalOptions> manage_parse_C_CONF(byte[] content) {
		// Gives the same result as parseOptions. importConfigurations uses it for the C_CONF
		// reply.
		List<TerminalOptions> ret = new ArrayList<TerminalOptions>();
		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalOptions riga = TerminalOptions.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}
	
	public static List<TerminalBuoniPasto> manage_parse_C_BPDATA(byte[] content) {
		// Line-per-record decoding into TerminalBuoniPasto rows, used by importBuoniPasto.
		ArrayList<TerminalBuoniPasto> ret = new ArrayList<TerminalBuoniPasto>();

		String sdatasiren = "";
		try {
			sdatasiren = new String(content, "UTF-8");
		} catch (Exception e) {
		}
		;

		String[] sRiga = sdatasiren.split("\n");
		if (sRiga != null) {
			for (int i = 0; i < sRiga.length; i++) {
				if (sRiga[i].length() > 0) {
					TerminalBuoniPasto riga = TerminalBuoniPasto
							.fromLineBuffer(sRiga[i]);
					ret.add(riga);
				}
			}
		}
		return ret;
	}
	
	public static int importMenus(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalMenu> oList = parseMenus(rawData);
					if(DAL.getVersion()>=2) {
						DAL.insertMenuList(oList);
						return 0;
					}
				}
			}
		}
		return -1;
	}

	public static int importMenuPlus(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalMenuComp> oList = parseMenuComps(rawData);
					DAL.insertMenuPlus(oList);

					return 0;
				}
			}
		}
		return -1;
	}
	
	public static int importDepartments(String destAddress, String infoString,
			int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalDepartment> dList = parseDepartments(rawData);
					DAL.insertDepartments(dList);
					
					return 0;
				}
			}
		}
		return -1;
	}

	public static int importDepartmentChanges(String destAddress,
			String infoString, int timeoutMsec) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalVariant> oList = parseVariants(rawData);
					DAL.insertDepartmentChanges(oList);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int importOrders(String destAddress, String infoString,
			int timeoutMsec, List<Order> orderList) {
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();
		if (!inProgress) {
			if (resultCode != 0) {
				return resultCode;
			}

			FileItem response = client.GetReadFileResponse();

			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null) {
					List<TerminalBaseOrderItem> oList = parseOrderItems(rawData);
					List<Order> toBeAdded = Order.fromBaseList(oList);
					orderList.addAll(toBeAdded);

					return 0;
				}
			}
		}
		return -1;
	}

	public static int syncTableDeskDataSplit(int idSplit) {
		// Appends the split id to the command. With configuration letter C and idSplit 3, it sends
		// "1.00-C_4TSPL3" and stores the resulting tables through importTables.
		LibLog.WriteI( "BEGIN syncTableDeskDataSplit");

		int resultCode = importTables(MyContext.CENTRAL_STATION_IP, 
				"1.00-"+KOM_CONFIG_TYPE+"_4TSPL"+idSplit,
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncTableDeskData retun value: "
				+ resultCode);
		return resultCode;

	}

	public static int syncTableDeskData() {
		// Loads the table layout with the current configuration letter, for example "1.00-M_4TAVP"
		// when Init selected M.
		LibLog.WriteI( "BEGIN syncTableDeskData");

		int resultCode = importTables(MyContext.CENTRAL_STATION_IP, 
				"1.00-"+KOM_CONFIG_TYPE+"_4TAVP",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncTableDeskData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncTableDeskDataInSyncOp() {
		// Same as syncTableDeskData, but always sends the C form of the command, whatever
		// KOM_CONFIG_TYPE holds.
		LibLog.WriteI( "BEGIN syncTableDeskData");

		int resultCode = importTables(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_4TAVP",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncTableDeskData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncTLCData() {
		// Imports the buoni pasto list through importBuoniPasto and returns its status code.
		LibLog.WriteI( "BEGIN syncTLCData");

		int resultCode = importBuoniPasto(MyContext.CENTRAL_STATION_IP,
				"1.00-C_BPASTO",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncTLCData retun value: " + resultCode);
		return resultCode;
	}

	public static int syncCustomersData() {
		// Customers are stored only on a database of version 2 or later; see importCustomers.
		LibLog.WriteI( "BEGIN syncCustomersData");

		int resultCode = importCustomers(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_CUST",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncCustomersData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncRoomData() {
		LibLog.WriteI( "BEGIN syncRoomData");

		int resultCode = importRooms(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_SALE",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncRoomData retun value: " + resultCode);
		return resultCode;
	}

	public static int syncSubPageData() {
		LibLog.WriteI( "BEGIN syncSottopgData");
		int resultCode = importSubPages(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_SOPG",
				ServerTimeoutMsec);		
		LibLog.WriteI( "END syncSottopgData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncSubPagePLUData() {
		LibLog.WriteI( "BEGIN syncSottopgData");
		int resultCode = importSubPagePlu(
				MyContext.CENTRAL_STATION_IP, "1.00-C_SPLU",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncSottopgData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncPluData() {
		// Replaces the PLU data through importPlus with the C_PLUP command.
		LibLog.WriteI( "BEGIN syncPluData");
		int resultCode = importPlus(MyContext.CENTRAL_STATION_IP, "1.00-C_PLUP",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncPluData retun value: " + resultCode);
		return resultCode;
	}

	public static int getTableDeskStatus(List<TableDesk> list) {
		// Skips the network when the list is null or empty and returns 0 in that case. Otherwise
		// the status is applied to the given TableDesk objects in place.
		LibLog.WriteI( "BEGIN getTableDeskStatus");
		int resultCode = 0;
		if ((list != null) && (list.size() > 0))
			resultCode = importTableDeskStatus(MyContext.CENTRAL_STATION_IP,
					"1.00-"+KOM_CONFIG_TYPE+"_4TAVS",
					ServerTimeoutMsec, list);
		else
			LibLog.WriteI( "tableList null or empty");
		LibLog.WriteI( "END getTableDeskStatus retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncListiniData() {
		// The log text names operators, but this method imports listini through C_4LIST.
		LibLog.WriteI( "BEGIN syncOperatorData");
		int resultCode = importListini(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_4LIST",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncOperatorData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncOperatorData() {
		LibLog.WriteI( "BEGIN syncOperatorData");
		int resultCode = importOperators(MyContext.CENTRAL_STATION_IP,
				"1.00-C_4OPER",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncOperatorData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncDepartmentData() {
		LibLog.WriteI( "BEGIN syncDepartmentData");
		int resultCode = importDepartments(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_FAMI",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncDepartmentData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncMenuData() {
		LibLog.WriteI( "BEGIN syncMenuData");
		int resultCode = importMenus(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_MENU",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncMenuData retun value: "
				+ resultCode);
		return resultCode;

	}
	
	public static int syncMenuPluData() {
		LibLog.WriteI( "BEGIN syncPluData");
		int resultCode = importMenuPlus(
				MyContext.CENTRAL_STATION_IP, "1.00-C_PLUM",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncPluData retun value: " + resultCode);
		return resultCode;
	}

	public static int syncOptionsData() {
		LibLog.WriteI( "BEGIN syncMenuData");

		int resultCode = importOptions(MyContext.CENTRAL_STATION_IP,
				"1.00-C_OPTS",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncMenuData retun value: "
				+ resultCode);

		return resultCode;
	}

	public static int syncConfigurationsData() {
		LibLog.WriteI( "BEGIN syncConfigurationsData");

		int resultCode = importConfigurations(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_CONF",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncConfigurationsData retun value: "
				+ resultCode);

		return resultCode;
	}

	public static int syncDepartmentChangeData() {
		// Imports department changes (C_OPZP) as TerminalVariant rows.
		LibLog.WriteI( "BEGIN syncDepartmentChangeData");
		int resultCode = importDepartmentChanges(MyContext.CENTRAL_STATION_IP, 
				"1.00-C_OPZP",
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncDepartmentChangeData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncPermission(int permissionId) {
		// Appends the permission id to the command; for example, id 5 with letter C sends
		// "1.00-C_4PERM5". The result is 1 only when the server answers exactly "1".
		LibLog.WriteI( "BEGIN syncPermission");
		int resultCode = requestPermission(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_4PERM"+permissionId,
				ServerTimeoutMsec);
		LibLog.WriteI( "END syncPermission retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncTablePrice(TerminalPayment paymentInfo) {
		// Sends the payment as a single-line payload with the GPA command and returns the write
		// status.
		LibLog.WriteI( "BEGIN syncTableDeskData");

		int resultCode = sendPaymentList(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_GPA",
				ServerTimeoutMsec, paymentInfo);

		LibLog.WriteI( "END syncTableDeskData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncTablePriceAnalytical(TerminalPayment paymentInfo,
			List<Order> orderList, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncTablePriceAnalytical");

		int resultCode = sendTablePriceRequest(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_AGPA",
				ServerTimeoutMsec, paymentInfo, orderList, outResultCode);

		LibLog.WriteI( "END syncTablePriceAnalytical retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncTablePrintSummary(TerminalPayment paymentInfo) {
		// Same one-payment write as syncTablePrice, but under the PTS command.
		LibLog.WriteI( "BEGIN syncTablePrintSummary");

		int resultCode = sendPaymentList(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_PTS",
				ServerTimeoutMsec, paymentInfo);

		LibLog.WriteI( "END syncTablePrintSummary retun value: "
				+ resultCode);
		return resultCode;
	}

	public static void syncAllData() {
		// Runs ten imports in a fixed sequence and discards every result code, so a failure in one
		// step does not stop the later ones. Options, configurations, customers, listini and menu
		// PLUs are not part of this sequence.
		LibLog.WriteI( "BEGIN syncAllData");
		syncTableDeskData();
		syncRoomData();
		syncPluData();
		syncOperatorData();
		syncDepartmentChangeData();
		syncSubPageData();
		syncSubPagePLUData();
		syncDepartmentData();
		syncTLCData();
		syncMenuData();
		LibLog.WriteI( "END syncAllData");
	}

	public static TerminalPayment checkDiscount(TerminalPayment paymentInfo,
			int[] outResultCode) {
		LibLog.WriteI( "BEGIN checkDiscount");

		TerminalPayment retPayment = requestCheckedPayment(
				MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_DSC", ServerTimeoutMsec, paymentInfo,
				outResultCode);
		LibLog.WriteI( "END checkDiscount retun value: "
				+ retPayment);
		return retPayment;
	}

	public static int deletedTable(TerminalPayment paymentInfo) {
		// Reports a table deletion by sending the payment line under DTAB.
		LibLog.WriteI( "BEGIN deletedTable");

		int resultCode = sendPaymentList(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_DTAB", ServerTimeoutMsec, paymentInfo);

		LibLog.WriteI( "END deletedTable retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int sendRawData(byte[] rawData) {
		// Sends the caller's bytes unchanged under RAWDATA, starting at offset 0.
		LibLog.WriteI( "BEGIN sendRawData");

		int resultCode = sendRawBytesSync(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_RAWDATA", rawData, 0, ServerTimeoutMsec);

		LibLog.WriteI( "END sendRawData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static void changeOrdersTable(int idCurrTable, int idNewTable,
			List<Order> orderForChange) {
		// Queues a partial table move as operation type 2, with source and destination table ids.
		// Nothing is queued when the list is null or empty or when no writer is available, and no
		// status is returned.
		if (orderForChange != null && orderForChange.size() != 0) {
			TerminalClientWriteBuffered writer = TerminalClientManager
					.getInstance(context).GetClientWriter();
			if (writer != null) {
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				// The orders are serialized to JSON when queued, so later edits to these Order
				// objects do not change what will be sent.
				Order[] dataSource = orderForChange.toArray(new Order[orderForChange.size()]);
				TerminalOperation top = new TerminalOperation(
						2,
						idCurrTable, idNewTable,
						(int) MyContext.SELECTED_OPERATOR_ID.getId(),
						System.currentTimeMillis(), gson.toJson(dataSource), 0);
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			}
		}
	}

	public static void addOrdersToOrderToSendList_CustomSegue(
			List<Order> orderToSend, int customSegue) {
		// Nothing happens when customSegue is 0, even for a non-empty list.
		if (orderToSend != null && orderToSend.size() != 0 && customSegue!=0) {
			for (Order order : orderToSend) {
				// Sets customSegue on the caller's own Order objects before they are normalized,
				// so the change stays visible to the caller.
				order.setCustomSegue(customSegue);
			}
			orderToSend = Utility.normalizeOrderList(orderToSend);
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			Order[] dataSource = Utility.normalizeOrderList(orderToSend)
					.toArray(new Order[orderToSend.size()]);

			// Queued as type 7. getFileItemFromTerminalOperation sends it under SOLMK only when
			// the first item's CustomSegue is non-zero.
			TerminalOperation top = new TerminalOperation(
					7, 0, 0,
					(int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), gson.toJson(dataSource), 0);

			TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
					context).GetClientWriter();
			if (writer != null) {
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			}
		}
	}

	public static void addMsgKitchenToSendList(KitchenMsg kitchenMsg) {
		// Messages with empty text are not queued. The KitchenMsg is stored as JSON and later sent
		// unchanged as UTF-8 text under the MSG command.
		if (kitchenMsg != null && !kitchenMsg.getTextNota().equals("")) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			TerminalOperation top = new TerminalOperation(
					5, 0, 0,
					(int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), gson.toJson(kitchenMsg), 0);

			TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
					context).GetClientWriter();
			if (writer != null) {
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			}
		}
	}

	public static FileItem getFileItemFromTerminalOperation(
			TerminalOperation top) {
		FileItem fileItem = null;
		if (top != null) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			// SE E' UN NORMALE ORDINE
			if (top.getOperationType() == 1
					&& !TextUtils.isEmpty(top.getJsonData())) {
				// Plain order: every order line gets the operation's operator id, and the payload
				// is built by serializeBaseOrderItems.
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_ORD";
				Order[] rDataSource = gson.fromJson(top.getJsonData(),
						Order[].class);
				List<TerminalBaseOrderItem> orderItems = Order.toBaseList(
						Arrays.asList(rDataSource), top.getOperatorID());

				if (rDataSource != null) {
					byte[] rawData = serializeBaseOrderItems(orderItems);
					// Each FileItem covers the whole payload, from offset 0 to rawData.length, and
					// carries the operation's terminal counter.
					fileItem = new FileItem(infoString, rawData, 0,
							rawData.length, null, 0L,
							top.getTerminalCounter());
				} else {
					// When the stored JSON decodes to null, the spooled operation is deleted
					// through DAL and null is returned, so that entry is never retried.
					DAL.deleteSpoolerOperation(top);
				}
			}
			// SE DEVE SPOSTARE UN TAVOLO
			else if (top.getOperationType() == 3) {
				// A whole-table move stores no JSON, so this branch does not check it. moveAll 1
				// makes serializeMovement send only the movement header.
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_VCT";
				TerminalMovementItem moveInfo = new TerminalMovementItem();
				moveInfo.Clerk = top.getOperatorID();
				moveInfo.SrcTable = top.getSourceTableID();
				moveInfo.DstTable = top.getDestinationTableID();
				moveInfo.moveAll = 1;
				byte[] rawData = serializeMovement(moveInfo, null);
				fileItem = new FileItem(infoString, rawData, 0,
						rawData.length, null, 0L, top.getTerminalCounter());
			}
			// SE DEVE SPOSTARE UNO O TUTTI SINGOLI ORDINI
			else if (top.getOperationType() == 2
					&& !TextUtils.isEmpty(top.getJsonData())) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_VCT";

				Order[] rDataSource = gson.fromJson(top.getJsonData(),
						Order[].class);

				if (rDataSource != null) {
					List<TerminalBaseOrderItem> orderItems = Order.toBaseList(
							Arrays.asList(rDataSource), top.getOperatorID());

					TerminalMovementItem moveInfo = new TerminalMovementItem();
					moveInfo.Clerk = top.getOperatorID();
					moveInfo.SrcTable = top.getSourceTableID();
					moveInfo.DstTable = top.getDestinationTableID();
					// moveAll 0 makes serializeMovement append the listed order lines after the
					// header.
					moveInfo.moveAll = 0;
					byte[] rawData = serializeMovement(moveInfo, orderItems);
					fileItem = new FileItem(infoString, rawData, 0,
							rawData.length, null, 0L,
							top.getTerminalCounter());
				} else {
					DAL.deleteSpoolerOperation(top);
				}
			}
			// SE DEVE AGGIUNGERE UN'ORDINAZIONE DIRETTA
			else if (top.getOperationType() == 4
					&& !TextUtils.isEmpty(top.getJsonData())) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_DORD";

				Order[] rDataSource = gson.fromJson(top.getJsonData(),
						Order[].class);

				// The direct payment header is rebuilt from the customer, payment type and fiscal
				// flag stored on the operation by addDirectOrdersToOrderToSendList.
				TerminalDirectPayment payOptions = new TerminalDirectPayment(
						top.getCustomerID(), top.getPaymentTypeID(),
						top.getIsFiscale());

				List<TerminalBaseOrderItem> orderItems = Order.toBaseList(
						Arrays.asList(rDataSource), top.getOperatorID());
				if (rDataSource != null) {
					byte[] rawData = serializeDirectPayment(payOptions,
							orderItems);
					fileItem = new FileItem(infoString, rawData, 0,
							rawData.length, null, 0L,
							top.getTerminalCounter());
				} else {
					DAL.deleteSpoolerOperation(top);
				}
			}
			// SE DEVE EFFETTUARE UN PAGAMENTO LIBERO
			else if (top.getOperationType() == 6
					&& !TextUtils.isEmpty(top.getJsonData())) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_FRPAY";

				// The stored data has the form "ordersJson|paymentJson", as written by
				// addFreePaymentToSendList. The first piece is read as orders and the second as
				// the payment; the separator is the first '|' that ends a complete orders JSON.
				String jsonData = top.getJsonData();
				int sep = findFreePaymentSeparator(gson, jsonData);
				// Falls back to a plain split on '|' only when no prefix parses as an orders
				// array.
				String[] rDataSources = sep >= 0
						? new String[] { jsonData.substring(0, sep), jsonData.substring(sep + 1) }
						: jsonData.split("\\|");
				Order[] rDataSource = gson.fromJson(rDataSources[0],
						Order[].class);

				// The second piece, the text after the chosen separator, is read as the payment
				// that serializeFreePayment writes as the header line.
				TerminalPayment payOptions = gson.fromJson(rDataSources[1],
						TerminalPayment.class);

				List<TerminalBaseOrderItem> orderItems = Order.toBaseList(
						Arrays.asList(rDataSource), top.getOperatorID());

				if (rDataSource != null) {
					byte[] rawData = serializeFreePayment(payOptions,
							orderItems);

					fileItem = new FileItem(infoString, rawData, 0,
							rawData.length, null, 0L,
							top.getTerminalCounter());
				} else {
					DAL.deleteSpoolerOperation(top);
				}
			}

			// SE DEVE INVIARE UN MESSAGGIO ALLA CUCINA
			else if (top.getOperationType() == 5
					&& !TextUtils.isEmpty(top.getJsonData())) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_MSG";

				// The stored JSON is sent as it is, encoded as UTF-8; no Order conversion takes
				// place.
				byte[] rawData = stringToBytes(top.getJsonData());
				fileItem = new FileItem(infoString, rawData, 0,
						rawData.length, null, 0L, top.getTerminalCounter());
			}
			// SE DEVE AGGIUNGERE UN'ORDINAZIONE CON CUSTOM SEGUE
			else if (top.getOperationType() == 7) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_SOLMK";

				Order[] rDataSource = gson.fromJson(top.getJsonData(),
						Order[].class);
				List<TerminalBaseOrderItem> orderItems = Order.toBaseList(
						Arrays.asList(rDataSource), top.getOperatorID());

				// An operation is sent only when its first order line carries a non-zero
				// CustomSegue. Otherwise it is removed from the spooler.
				if (rDataSource != null
						&& orderItems.get(0).CustomSegue != 0) {
					byte[] rawData = serializeCustomSegueOrders(orderItems);
					fileItem = new FileItem(infoString, rawData, 0,
							rawData.length, null, 0L,
							top.getTerminalCounter());
				} else {
					DAL.deleteSpoolerOperation(top);
				}
			}

			// SE DEVE INVIARE LA RICEVUTA CUSTOM PAY
			else if (top.getOperationType() == 8) {
				String infoString = "1.00-" + KOM_CONFIG_TYPE + "_RFPA";
				// The receipt JSON is sent as it is, encoded with getBytes() in the platform
				// default charset.
				byte[] rawData = top.getJsonData().getBytes();
				fileItem = new FileItem(infoString, rawData, 0,
						rawData.length, null, 0L, top.getTerminalCounter());
			}
			// Copies the operation id onto the FileItem, so the item can be related back to its
			// spooled operation.
			if (fileItem != null)
				fileItem.Id = top.getId();
		}
		return fileItem;
	}

	private static int findFreePaymentSeparator(Gson gson, String data) {
		// Finds the first '|' whose prefix Gson can read as an orders array. In
		// '[{"n":"a|b"}]|{...}', the prefix before the first '|' stops inside a string and fails
		// to parse. The next '|' gives the complete orders JSON, so its index is returned. -1
		// means no '|' gave a readable prefix.
		int idx = data.indexOf('|');
		while (idx >= 0) {
			try {
				gson.fromJson(data.substring(0, idx), Order[].class);
				return idx;
			} catch (Exception e) {
			}
			idx = data.indexOf('|', idx + 1);
		}
		return -1;
	}

	public static void addOrderToOrderToSendList(Order orderToSend) {
	}

	public static void addOrdersToOrderToSendList(List<Order> orderToSend) {
		// Queues a plain order as type 1 with the selected operator's id and the current time.
		// Nothing is queued when the list is null or empty or when the writer is missing, and no
		// status is returned.
		if (orderToSend != null && orderToSend.size() != 0) {
			orderToSend = Utility.normalizeOrderList(orderToSend);
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			Order[] dataSource = Utility.normalizeOrderList(orderToSend)
					.toArray(new Order[orderToSend.size()]);

			TerminalOperation top = new TerminalOperation(
					1, 0, 0,
					(int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), gson.toJson(dataSource), 0);

			TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
					context).GetClientWriter();
			if (writer != null) {
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			}
		}
	}

	public static int addDirectOrdersToOrderToSendList(
			TerminalDirectPayment methodPayment, List<Order> orderToSend) {
		LibLog.WriteI( "BEGIN addDirectOrdersToOrderToSendList");

		int resultCode = 0;
		if (orderToSend != null && orderToSend.size() != 0) {
			orderToSend = Utility.normalizeOrderList(orderToSend);
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			Order[] dataSource = Utility.normalizeOrderList(orderToSend)
					.toArray(new Order[orderToSend.size()]);

			TerminalOperation top = new TerminalOperation(
					4, 0, 0,
					(int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), gson.toJson(dataSource), 0);

			top.setCustomerID(methodPayment.Id_Customer);
			top.setPaymentTypeID(methodPayment.Id_Payment);
			top.setIsFiscale(methodPayment.IsFiscale);

			TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
					context).GetClientWriter();
			if (writer != null) {
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			} else {
				resultCode = -1;
			}

			LibLog.WriteI( "END addDirectOrdersToOrderToSendList retun value: "
					+ resultCode);
		}
		return resultCode;
	}

	public static int addFreePaymentToSendList(TerminalPayment methodPayment,
			List<Order> orderToSend) {
		LibLog.WriteI( "BEGIN addFreePaymentToSendList");

		int resultCode = 0;
		if (orderToSend != null && orderToSend.size() != 0) {
			orderToSend = Utility.normalizeOrderList(orderToSend);
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			Order[] dataSource = Utility.normalizeOrderList(orderToSend)
					.toArray(new Order[orderToSend.size()]);

			TerminalOperation top = new TerminalOperation(
					6, 0, 0,
					(int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), gson.toJson(dataSource) + "|"
							+ gson.toJson(methodPayment), 0);

			top.setCustomerID(methodPayment.Id_Customer);
			top.setPaymentTypeID(0);
			top.setIsFiscale(methodPayment.nonFiscale == 1 ? 0 : 1);

			TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
					context).GetClientWriter();
			if (writer != null) {
				writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
				writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			} else {
				resultCode = -1;
			}

			LibLog.WriteI( "END addFreePaymentToSendList retun value: "
					+ resultCode);
		}
		return resultCode;
	}

	/***************************************************************************
	 * LOGICA PER CERCARE IL TERMINAL SERVER CORRETTO
	 **************************************************************************/

	public static Runnable rDC;
	/**
	 * Bound to the main looper, so any runnable posted through it runs on the UI thread.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper());
	public static boolean finish = false;
	public static int searchState = -1;
	public static int searchAttempts = 0;
	public static int searchCount = 0;

	public static String getCentralStationAddress() {
		// Starts from the default address string resource. It returns the first device reported by
		// EnumEthernetDevices, or the default when that entry is null. When no device is found and
		// the search recorded an exception, it returns "MAGIC_EXCEPTION" followed by that
		// exception's message; with no devices and no exception the default stays.
		String ret = context.getString(R.string.ipAddressDefault);
		LibLog.WriteI( "BEGIN getCentralStationAddress");

		String ds[] = searchDevice.EnumEthernetDevices(5000);
		if ((ds != null) && (ds.length > 0)) {
			ret = ds[0];

			if (ret == null)
				ret = context.getString(R.string.ipAddressDefault);
		} else if (searchDevice.getInternalException() != null) {
			ret = "MAGIC_EXCEPTION"
					+ searchDevice
					.getInternalException()
					.getMessage();
		}

		LibLog.WriteI( "END getCentralStationAddress retun value: "
				+ ret);
		return ret;
	}

	public static String getWifiName() {
		// Never returns null; a missing Wi-Fi name becomes "".
		LibLog.WriteI( "BEGIN getWifiName");
		String wifiName = MacAddressInfo.getWifiName(context);
		if (wifiName == null)
			wifiName = "";
		LibLog.WriteI( "END getWifiName retun value: " + wifiName);
		return wifiName;
	}

	public static int getWifiSignalLevel(int numLevels) {
		// Passes numLevels through to MacAddressInfo and returns its level unchanged.
		LibLog.WriteI( "BEGIN getWifiSignalLevel");
		int wifiSignalLevel = MacAddressInfo.getWifiSignalLevel(context, numLevels);
		LibLog.WriteI( "END getWifiSignalLevel retun value: " + wifiSignalLevel);
		return wifiSignalLevel;
	}

	public static void changeAllOrdersTable(int idCurrTable, int idNewTable) {
		// Queues a whole-table move as type 3 with an empty JSON payload. This is accepted because
		// the type 3 branch in getFileItemFromTerminalOperation does not read JSON. Nothing is
		// queued when no writer is available.
		TerminalClientWriteBuffered writer = TerminalClientManager
				.getInstance(context).GetClientWriter();
		if (writer != null) {
			TerminalOperation top = new TerminalOperation(
					3, idCurrTable,
					idNewTable, (int) MyContext.SELECTED_OPERATOR_ID.getId(),
					System.currentTimeMillis(), "", 0);
			writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
			writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
		}
	}

	public static String syncDematerialized(TerminalPayment tavoloOrdini,
											int IdTable, int printFlag, String parameters,
											int[] outResultCode, List<Order> orderToCheck) {
		LibLog.WriteI( "BEGIN syncDematerialized");
		String resultCode = requestDematerialized(
				MyContext.CENTRAL_STATION_IP, "1.00-" + KOM_CONFIG_TYPE + "_DEMA",
				60000, tavoloOrdini, IdTable, printFlag, parameters,
				outResultCode, orderToCheck);
		LibLog.WriteI( "END syncDematerialized retun value: "
				+ resultCode);
		return resultCode;
	}

	public static CPayResponse syncCustomPayInfoFiscalPrinter(CPayInfo payInfo) {
		// Requests payment info under PAYINFO and returns the parsed CPayResponse, or null when
		// the read did not complete with code 0.
		LibLog.WriteI( "BEGIN syncCustomPayInfoFiscalPrinter");
		CPayResponse response = requestCustomPayInfo(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_PAYINFO",
				ServerTimeoutMsec, payInfo);
		LibLog.WriteI( "END syncCustomPayInfoFiscalPrinter retun value: "
				+ response);
		return response;
	}

	public static int syncCustomPayReceipt(Object receipt) {
		// Builds the operation with the no-argument constructor, so only the type (8) and the
		// receipt JSON are set. Returns 0 once handed to the writer and -1 when no writer exists.
		LibLog.WriteI( "BEGIN syncCustomPayReceipt");
		TerminalOperation top = new TerminalOperation();
		top.setOperationType(8);
		top.setJsonData(new Gson().toJson(receipt));
		TerminalClientWriteBuffered writer = TerminalClientManager.getInstance(
				context).GetClientWriter();
		int resultCode;
		if (writer != null) {
			writer.SetServerIpAddress(MyContext.CENTRAL_STATION_IP);
			writer.AddTerminalOperationItem(top, ServerTimeoutMsec);
			resultCode = 0;
		} else {
			resultCode = -1;
		}
		LibLog.WriteI( "END syncCustomPayReceipt retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncCustomPayService(CPayPrint print) {
		// Sends the print object as JSON under RFPB and returns the write status, or -1 when the
		// write is still in progress.
		LibLog.WriteI( "BEGIN syncCustomPayDLL");
		int resultCode = sendCustomPayPrint(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_RFPB",
				ServerTimeoutMsec, print);
		LibLog.WriteI( "END syncCustomPayDLL retun value: "
				+ resultCode);
		return resultCode;
	}

	public static TerminalPayment editWPrice(Order order, int idTable) {
		// Sends only the order id, cast to int, and its valoreMisura for the given table under
		// WPRICE. The log text names checkDiscount.
		LibLog.WriteI( "BEGIN checkDiscount");

		TerminalBaseOrderItem bsItems = new TerminalBaseOrderItem();
		bsItems.idContiAperti = (int) (order.getId());
		bsItems.valoreMisura = order.valoreMisura;

		int[] outResultCode = new int[1];

		TerminalPayment retPayment = sendItemPriceUpdate(
				MyContext.CENTRAL_STATION_IP, "1.00-"+KOM_CONFIG_TYPE+"_WPRICE",
				ServerTimeoutMsec, bsItems, idTable, outResultCode);

		LibLog.WriteI( "END checkDiscount retun value: "
				+ retPayment);
		return retPayment;
	}

	public static int syncNewROMAPayment(TerminalPayment tPay,
			String twoSpaces) {
		LibLog.WriteI( "BEGIN syncNewROMAPayment");

		int resultCode = sendRomaPayment(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_ROMPAY",
				ServerTimeoutMsec, tPay, twoSpaces);

		LibLog.WriteI( "END syncNewROMAPayment retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncLockTable(int idTable, int manualEvent) {
		// Sends a lock request for the table under LKTA; manualEvent is passed as the second '$'
		// argument.
		LibLog.WriteI( "BEGIN syncCustomersData");
		int resultCode = lockTableRequest(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_LKTA",
				ServerTimeoutMsec, idTable, manualEvent);
		LibLog.WriteI( "END syncCustomersData retun value: "
				+ resultCode);
		return resultCode;
	}

	// Ritorna 0 se il primo byte della risposta è 0, altrimenti 41
	public static int lockTableRequest(String destAddress,
			String infoString,
			int timeoutMsec, int idTable, int byManualEvent) {

		// A non-zero transport result is returned as is. A still-running read, a missing response
		// or an empty reply gives -1. The reply is checked as a raw byte, so a text "0" (byte
		// 0x30) yields 41.
		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString
				+ "$" + idTable + "$" + byManualEvent, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resCode = client.GetOperationResult();

		if (!inProgress) {
			if (resCode != 0) {
				return resCode;
			}
			FileItem response = client.GetReadFileResponse();
			if (response != null) {
				byte[] rawData = response.content;
				if (rawData != null && rawData.length > 0) {
					if (rawData[0] == 0) {
						return 0;
					}
					return 41;
				}
			}
		}
		return -1;
	}

	public static int getTableDeskOrders(int idTableDesk, List<Order> orderList) {

		LibLog.WriteI( "BEGIN getTableDeskOrders");

		if (orderList == null) {
			LibLog.WriteI( "orderList null");
			orderList = new ArrayList<Order>();
		}

		if (orderList.size() > 0) {
			LibLog.WriteI( "orderList with previous elements... clear it!");
			orderList.clear();
		}
		String sekIpoint = KOM_CONFIG_TYPE + "_4TFO-" + String.valueOf(idTableDesk);
		int resultCode = importOrders(MyContext.CENTRAL_STATION_IP,
				"1.00-"+sekIpoint, ServerTimeoutMsec,
				orderList);

		LibLog.WriteI( "END getTableDeskOrders retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int syncProforma(
			int idTable, List<Order> proformaOrders, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncTLCData");
		int resultCode = requestProformaOrders(MyContext.CENTRAL_STATION_IP,
				"1.00-" + KOM_CONFIG_TYPE + "_PROF", ServerTimeoutMsec,
				idTable, proformaOrders, outResultCode);

		LibLog.WriteI( "END syncTLCData retun value: "
				+ resultCode);
		return resultCode;
	}

	public static int requestProformaOrders(String destAddress,
			String infoString, int timeoutMsec, int idTable,
			List<Order> orderList, int[] outResultCode) {

		// The table id is appended after '$'. On success the parsed orders are appended to
		// orderList without clearing it, and 0 is returned. A still-running read or a missing
		// response gives -1; any other transport result is returned as is.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}

		infoString = infoString + "$" + idTable;
		SocketCommClient client = new SocketCommClient();
		long time = System.currentTimeMillis();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					List<TerminalBaseOrderItem> oList = parseBaseOrderItemList(response.content);
					List<Order> toBeAdded = Order.fromBaseList(oList);
					orderList.addAll(toBeAdded);
					resultCode = 0;
				} else
					resultCode = -1;
			}
		} else
			resultCode = -1;

		return resultCode;
	}

	public static List<Order> syncResultAnalyticalPriceDataList(int idTable,
			int idCustomer, List<Order> orderList, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncResultAnalyticalPriceDataList");
		List<Order> ret = getAnalyticalPriceOrders(
				MyContext.CENTRAL_STATION_IP, "1.00-"+KOM_CONFIG_TYPE+"_ANAPRLIST",
				ServerTimeoutMsec, idTable, idCustomer, orderList, outResultCode);
		LibLog.WriteI( "END syncResultAnalyticalPriceDataList retun value: " + ret);
		return ret;
	}

	public static double syncResultAnalyticalPriceDataNOTABLE(int idTable,
			int idCustomer, List<Order> orderList, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncResultAnalyticalPriceData");
		double price = getAnalyticalPriceNoTable(
				MyContext.CENTRAL_STATION_IP, "1.00-" +  KOM_CONFIG_TYPE + "_NANAPR",
				ServerTimeoutMsec, idTable, idCustomer, orderList, outResultCode);
		LibLog.WriteI( "END syncResultAnalyticalPriceData retun value: " + price);
		return price;
	}

	public static double syncResultAnalyticalPriceData(int idTable, int idCustomer,
			List<Order> orderList, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncResultAnalyticalPriceData");
		double price = getAnalyticalPriceResult(
				MyContext.CENTRAL_STATION_IP, "1.00-" +  KOM_CONFIG_TYPE + "_REAPR",
				ServerTimeoutMsec, idTable, idCustomer, orderList, outResultCode);
		LibLog.WriteI( "END syncResultAnalyticalPriceData retun value: " + price);
		return price;
	}

	public static double syncResultCustomersPriceData(int idTable, int idCustomer,
			int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncResultCustomersPriceData");
		double price = getCustomersPriceValue(
				MyContext.CENTRAL_STATION_IP, "1.00-" +  KOM_CONFIG_TYPE + "_CUSPR",
				ServerTimeoutMsec, idTable, idCustomer, outResultCode);
		LibLog.WriteI( "END syncResultCustomersPriceData retun value: " + price);
		return price;
	}

	public static double getAnalyticalPriceNoTable(
			String destAddress, String infoString, int timeoutMsec,
			int idTable, int idCustomer, List<Order> orderList, int[] outResultCode) {
		// The command line is "…$table$customer$" followed directly by the order lines. The
		// reply's last non-empty line gives the price. The status becomes 0 only for a price of 0
		// or more; a negative price is returned with the status left at 24.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		int resultCode = -1;
		infoString = infoString + "$" + idTable + "$" + idCustomer + "$";

		for (TerminalBaseOrderItem terminalBaseOrderItem : Order.toBaseList(orderList,0)) {
			infoString = infoString + terminalBaseOrderItem.toLineBuffer();
		}

		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					double ret = parsePriceValue(response.content);
					if (outResultCode != null && ret >= 0)
						outResultCode[0] = 0;
					return ret;
				}
			} else if (outResultCode != null)
				outResultCode[0] = resultCode;
		}
		return -1;
	}

	public static double getAnalyticalPriceResult(
			String destAddress, String infoString, int timeoutMsec,
			int idTable, int idCustomer, List<Order> orderList, int[] outResultCode) {
		// Same request and status rules as getAnalyticalPriceNoTable, sent with the REAPR command.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}

		infoString = infoString + "$" + idTable + "$" + idCustomer + "$";

		for (TerminalBaseOrderItem terminalBaseOrderItem : Order.toBaseList(orderList,0)) {
			infoString = infoString + terminalBaseOrderItem.toLineBuffer();
		}

		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		int resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					double ret = parsePriceValue(response.content);
					if (outResultCode != null && ret >= 0)
						outResultCode[0] = 0;
					return ret;
				}
			} else if (outResultCode != null)
				outResultCode[0] = resultCode;
		}

		return -1;
	}

	public static List<Order> getAnalyticalPriceOrders(
			String destAddress, String infoString, int timeoutMsec,
			int idTable, int idCustomer, List<Order> orderList, int[] outResultCode) {
		// On success returns a new Order list built from the reply; the status becomes 0 only when
		// that list is non-empty. On any failure the caller's orderList is returned unchanged.
		if (outResultCode != null) {
			outResultCode[0] = 24;
		}
		int resultCode=-1;
		infoString = infoString + "$" + idTable + "$" + idCustomer + "$";

		for (TerminalBaseOrderItem terminalBaseOrderItem : Order.toBaseList(orderList,0)) {
			infoString = infoString + terminalBaseOrderItem.toLineBuffer();
		}

		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {

					List<TerminalBaseOrderItem> oList = parseBaseOrderItems(response.content);
					if (outResultCode != null && !oList.isEmpty())
						outResultCode[0] = 0;
					return Order.fromBaseList(oList);
				}
			} else if (outResultCode != null)
				outResultCode[0] = resultCode;
		}

		return orderList;
	}

	public static double getCustomersPriceValue(String destAddress,
			String infoString, int timeoutMsec, int IdTable, int idCustomer,
			int[] outResultCode) {
		// The command line is "…$" followed by the line buffer of a TerminalPayment carrying only
		// the table and customer ids. Status and return rules match getAnalyticalPriceNoTable.
		if (outResultCode != null)
			outResultCode[0] = 24;
		int resultCode = -1;

		infoString = infoString + "$";

		TerminalPayment tPayment = new TerminalPayment();
		tPayment.Id_Table = IdTable;
		tPayment.Id_Customer = idCustomer;
		infoString = infoString + tPayment.toLineBuffer();

		SocketCommClient client = new SocketCommClient();
		client.StartClientReadSync(destAddress, infoString, timeoutMsec);
		boolean inProgress = client.GetOperationInProgress();
		resultCode = client.GetOperationResult();

		if (!inProgress) {
			if (resultCode == 0) {
				FileItem response = client.GetReadFileResponse();
				if (response != null && response.content != null) {
					double ret = parsePriceValue(response.content);
					if (outResultCode != null && ret >= 0)
						outResultCode[0] = 0;
					return ret;
				}
			} else if (outResultCode != null)
				outResultCode[0] = resultCode;
		}

		return -1;
	}

	public static String[] syncResultNewROMAPriceData(int tavolaPerGetPrice,
			int goToDutch, int byPass, List<Order> orderList, int[] outResultCode) {

		LibLog.WriteI( "BEGIN syncResultNewROMAPriceData");
		String[] ret =getRomaPriceStrings(
				MyContext.CENTRAL_STATION_IP, "1.00-" +  KOM_CONFIG_TYPE + "_NROMPR",
				ServerTimeoutMsec, tavolaPerGetPrice,
				goToDutch, orderList, byPass, outResultCode);

		LibLog.WriteI( "END syncResultNewROMAPriceData retun value: " + String.valueOf(ret));
		return ret;
	}

	public static String[] syncResultNewROMANextPriceData(
			String storedPriceLevels, int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncResultNewROMANextPriceData");
		String[] ret = getRomaNextPrice(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_NROMNX",
				ServerTimeoutMsec, storedPriceLevels, outResultCode);
		LibLog.WriteI( "END syncResultNewROMANextPriceData retun value: " + String.valueOf(ret));
		return ret;
	}

	public static List<Double> syncResultPriceData(int IdTable, int goToDutch,
			int[] outResultCode) {
		LibLog.WriteI( "BEGIN syncMenuData");
		List<Double> ret = getPriceList(MyContext.CENTRAL_STATION_IP,
				"1.00-"+KOM_CONFIG_TYPE+"_REPR",
				ServerTimeoutMsec, IdTable, goToDutch, outResultCode);
		LibLog.WriteI( "END syncMenuData retun value: " + ret);
		return ret;
	}
	

}

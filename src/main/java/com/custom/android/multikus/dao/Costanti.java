/*
 * Shared constants read through the interface: color strings, button and grid sizes, number and
 * date patterns, storage paths, printer code page numbers and a few fixed identifiers. Several
 * values are computed once when the interface is initialized, from the external storage directory
 * and the default locale at that moment.
 */
package com.custom.android.multikus.dao;

import android.graphics.Color;
import android.os.Environment;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface Costanti {
	String COLORE_BASE_TAVOLO = "#00FFFFFF";

	String COLORE_BASE_TAVOLO_IN_CHIUSURA = "#E20613";
	String TAVOLO_LOCKED = "#FFE20613";

	String COLORE_BASE_TAVOLO_APERTO = "#FFFFFF";

	String COLORE_BASE_TAVOLO_PRENOTATO = "#EDEDED";

	String STATO_TAVOLO_1 = "#F2C94C";// GIALLO
	String STATO_TAVOLO_2 = "#4BCE9F";// VERDE
	String STATO_TAVOLO_3 = "#FD9A02";// ARANCIO
	String STATO_TAVOLO_4 = "#F487CD";// ROSA
	String STATO_TAVOLO_5 = "#CCCCCC";// Grigio

	// Spostamento tavolo.
	String SPOSTA_TAVOLO_COLORE = "#FF6600";

	String COLORE_BASE_PLU = "#DC143C";
	String COLORE_BASE_INITIAL_PLU = "#D0D0D0";

	String COLORE_BASE_PLU_A5 = "#000000";
	int COLORE_BASE_PLU_TESTO = Color.BLACK;

	String TAG = "PosA";

	/**
	 * Stored as the int value of the question mark character, 63.
	 */
	int CHAR_DEFAULT = '?';

	int BOTTONE_STANDARD_SPACE = 2;
	int PLU_Q_SIZE = 130;
	int PLU_Q_SPACE = 10;
	int BOTTONE_PAGINA_WIDTH = 120;
	int BOTTONE_PAGINA_HEIGHT = 60;
	/**
	 * Keys are grid labels from 8x8 down to 1x1 and values are width-by-height strings. The
	 * double-brace initializer creates an anonymous HashMap subclass, which is why it declares its
	 * own serialVersionUID.
	 */
	Map<String, String> BOTTONE_PLU = new HashMap<String, String>() {
		private static final long serialVersionUID = 1220099696982066863L;

		{
			put("8x8", "78x49");
			put("7x7", "88x56");
			put("6x6", "104x66");
			put("5x5", "126x80");
			put("4x4", "158x100");
			put("3x3", "211x132");
			put("2x2", "318x203");
			put("1x1", "640x410");
		}
	};
	/**
	 * Uses the same grid keys and gives text sizes as strings, so callers must parse them.
	 */
	Map<String, String> BOTTONE_PLU_TEXT_SIZE = new HashMap<String, String>() {
		private static final long serialVersionUID = 1220099696982066863L;

		{
			put("8x8", "80");
			put("7x7", "50");
			put("6x6", "30");
			put("5x5", "25");
			put("4x4", "20");
			put("3x3", "18");
			put("2x2", "15");
			put("1x1", "15");
		}
	};
	String pattern_decimale = "0.00";
	String pattern_cinquequarti = "0.00000";
	/**
	 * Appends a slash to the external storage path only when it lacks one, so the result always
	 * ends with exactly one trailing slash.
	 */
	String external_path = Environment.getExternalStorageDirectory().toString()
			.endsWith("/") ? Environment.getExternalStorageDirectory()
			.toString() : Environment.getExternalStorageDirectory().toString()
			+ "/";
	String external_path_image = external_path + "posa_images/";
	String pdf_path = external_path + "/posa_pdf/";

	String pattern_print_date = "dd-MM-yyyy HH:mm";
	String pattern_print_date_eng = "MM-dd-yyyy hh:mm a";
	Locale forza_locale = Locale.ITALIAN;
	/**
	 * Captured once at initialization, so later locale changes don't affect region or
	 * separatore_decimale.
	 */
	Locale region = Locale.getDefault();
	/**
	 * The decimal separator of that locale as a one-character string, for example a comma for
	 * Italian and a period for US English.
	 */
	String separatore_decimale = String.valueOf(DecimalFormatSymbols
			.getInstance(region).getDecimalSeparator());

	// Code pages
	int CP_PC437 = 0;
	int CP_PC850 = 1;
	int CP_PC860 = 2;
	int CP_PC863 = 3;
	int CP_PC865 = 4;
	int CP_PC858 = 5;
	int CP_PC866 = 6;
	int CP_PC857 = 7;
	int CP_PC852 = 8;
	int CP_PC862 = 9;
	int CP_PC1252 = 10;
	int CP_PC1253 = 11;
	int CP_PCCustom_1 = 12;
	int CP_PCCustom_2 = 13;

	double MAX_INCHES_MOBILE = 6.5;

	// Virtual room id used for delivery.
	int DELIVERY_ROOM_ID = 999;

	int REPARTI_W = 130;
	int REPARTI_H = 50;

	String IMMAGINE_STAMPANTE = "IN_QUESTA_RIGA_IMMAGINE_PRESENTE123";

	String PRIVACY_PDF = "eula.html";
}

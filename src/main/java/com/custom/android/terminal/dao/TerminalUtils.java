/*
 * Provides the fixed-width text helpers that the record classes use to write and read their lines,
 * plus zero-padded number formatting and hex conversion. Writers pad text with
 * fill_description_field and numbers with DecimalFormat patterns. Readers take a one-element int
 * array as a cursor, and each read_* call advances it by the field width on success. On failure a
 * reader returns 0, 0.0 or an empty string and leaves the cursor where it was. The StringBuilder
 * overloads repeat the String logic.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;

public class TerminalUtils {

  public static DecimalFormat EIGHT_DIGIT_FORMAT = new DecimalFormat("00000000");
  public static DecimalFormat SEVEN_DIGIT_FORMAT = new DecimalFormat("0000000");

  /**
   * Formatta un numero con almeno il numero di caratteri richiesto
   *
   * @param caratteri numero di caratteri richiesti
   * @param numero    numero intero da convertire
   * @return la stringa rappresentante il numero con dei caratteri iniziali sottoforma di '0' come es: numerocaratteri = 6, numero = 100 ritona "000100"
   */
  public static String MyFormatter(int caratteri, int numero) {
    // The pattern has one '0' per requested digit, so shorter numbers get leading zeros and longer
    // ones are printed in full.
    String formato = "";
    for (int i = 0; i < caratteri; ++i)
      formato = formato + "0";
    DecimalFormat df = new DecimalFormat(formato);
    return df.format(numero);
  }

  /**
   * Formatta un numero con almeno il numero di caratteri richiesto
   *
   * @param caratteri  numero di caratteri richiesti
   * @param importoDbl importo da convertire
   * @return la stringa rappresentante il numero con dei caratteri iniziali sottoforma di '0' come es: numerocaratteri = 6, numero = 100 ritona "000100"
   */
  public static String MyFormatter(int caratteri, double importoDbl) {
    // With no fraction digits in the pattern, DecimalFormat rounds half-even: with 6 digits,
    // 1234.56 gives "001235" and 2.5 gives "000002".
    String formato = "";
    for (int i = 0; i < caratteri; ++i) {
      formato += "0";
    }
    DecimalFormat df = new DecimalFormat(formato);
    return df.format(importoDbl);
  }

  final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

  /**
   * Each byte becomes two uppercase hex digits, high nibble first. Masking to 0–255 stops negative
   * bytes from sign-extending, so the byte -1 gives "FF".
   */
  public static String byteArrayToHexString(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Two characters make up each byte. With an odd-length string, charAt(i + 1) throws
   * StringIndexOutOfBoundsException, and a non-hex character contributes -1 from Character.digit.
   */
  public static byte[] hexStringToByteArray(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) 
                      ((Character.digit(s.charAt(i), 16) << 4)
                         + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }

  /**
   * Gives the same digits as byteArrayToHexString but in lowercase. Integer.toHexString returns a
   * single digit below 16, so a '0' is prepended: 10 gives "0a".
   */
  public static String byteArrayToHexString_other(byte[] b) {
    StringBuffer sb = new StringBuffer();
    for (byte element : b) {
      int v = element & 0xff;
      if (v < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(v));
    }
    return sb.toString();
  }

  /**
   * Keeps negatives eight characters wide by using seven digits after the minus sign: 5 gives
   * "00000005" and -5 gives "-0000005". Values longer than that are not cut.
   */
  public static String custom8_format(int val) {
    if (val >= 0)
      return EIGHT_DIGIT_FORMAT.format(val);
    else {
      return SEVEN_DIGIT_FORMAT.format(val);
    }
  }

  public static String custom8_format(double val) {
    if (val >= 0)
      return EIGHT_DIGIT_FORMAT.format(val);
    else {
      return SEVEN_DIGIT_FORMAT.format(val);
    }
  }

  /**
   * A null becomes empty, line feeds become spaces and carriage returns are dropped. The text is
   * then cut or padded to exactly max_lenth characters; for example "Tavolo 1" with 40 gives those
   * 8 characters plus 32 copies of char_to_add.
   */
  public static String fill_description_field(String description, char char_to_add, int max_lenth) {
    String result = "";
    if (description == null)
      description = "";

    description = description.replace("\n", " ");
    description = description.replace("\r", "");

    if (description != null && description.length() > 0) {
      if (description.length() > max_lenth)
        result = description.substring(0, max_lenth);
      else
        result = description;
    }
    if (result.length() < max_lenth) {
      while (result.length() < max_lenth)
        result += char_to_add;
    }

    return result;
  }

  /**
   * Parses exactly len characters starting at index[0] as a base-10 int, and leading zeros and a
   * sign are accepted. If the string is short or the text is not numeric, the exception is
   * swallowed, 0 is returned and index is not moved.
   */
  public static int read_int_from_str(String value, int[] index, int len) {
    int res = 0;
    try {
      int pos = index[0];
      res = Integer.parseInt(value.substring(pos, pos + len), 10);
      index[0] += len;
    } catch (Exception ex) {
    }
    return res;
  }

  /**
   * "00001250" gives 1250.0. Callers divide by 100 themselves where a field holds hundredths.
   */
  public static double read_double_from_str(String value, int[] index, int len) {
    double res = 0;
    try {
      int pos = index[0];
      res = Double.parseDouble(value.substring(pos, pos + len));
      index[0] += len;
    } catch (Exception ex) {
      res = 0;
    }
    return res;
  }

  public static float read_float_from_str(String value, int[] index, int len) {
    float res = 0;
    try {
      int pos = index[0];
      res = Float.parseFloat(value.substring(pos, pos + len));
      index[0] += len;
    } catch (Exception ex) {
      res = 0;
    }
    return res;
  }

  /**
   * Returns the raw slice including its padding. read_str_from_str_trimend is the variant that
   * drops trailing spaces.
   */
  public static String read_str_from_str(String value, int[] index, int len) {
    String res = "";
    try {
      int pos = index[0];
      res = value.substring(pos, pos + len);
      index[0] += len;
    } catch (Exception ex) {
      res = "";
    }
    return res;
  }

  public static String read_str_from_str_trimend(String value, int[] index, int len) {
    return trimTrailing(read_str_from_str(value, index, len));
  }

  /**
   * Only ' ' is removed, not tabs or other whitespace, and leading spaces stay: "  ab  " gives "
   * ab", and an all-space string gives "".
   */
  public static String trimTrailing(String str) {
    int lastIndex = str.length() - 1;
    while (lastIndex >= 0 && str.charAt(lastIndex) == ' ') {
      lastIndex--;
    }
    return str.substring(0, lastIndex + 1);
  }

  public static int read_int_from_str(StringBuilder value, int[] index, int len) {
    int res = 0;

    try {
      int pos = index[0];
      res = Integer.parseInt(value.substring(pos, pos + len), 10);
      index[0] += len;
    } catch (Exception ex) {
    }

    return res;
  }

  public static double read_double_from_str(StringBuilder value, int[] index, int len) {
    double res = 0;
    try {
      int pos = index[0];
      res = Double.parseDouble(value.substring(pos, pos + len));
      index[0] += len;
    } catch (Exception ex) {
      res = 0;
    }
    return res;
  }

  public static float read_float_from_str(StringBuilder value, int[] index, int len) {
    float res = 0;
    try {
      int pos = index[0];
      res = Float.parseFloat(value.substring(pos, pos + len));
      index[0] += len;
    } catch (Exception ex) {
      res = 0;
    }
    return res;
  }

  public static String read_str_from_str(StringBuilder value, int[] index, int len) {
    String res = "";
    try {
      int pos = index[0];
      res = value.substring(pos, pos + len);
      index[0] += len;
    } catch (Exception ex) {
      res = "";
    }
    return res;
  }
}

/*
 * Extends the table record with occupancy, amount, opening times, delivery and mobile-order data,
 * and serialises it in two fixed-width layouts. toLineBuffer writes the full record prefixed by
 * '*', and fromLineBuffer reads it back field by field after skipping that prefix.
 * toSingleLineBuffer writes only the first eight fields after a "00-" prefix, and
 * fromSingleLineBuffer reads that layout. Each reader advances one shared index through the
 * string, so its field order and widths must match its writer exactly. Amount travels as an
 * integer count of hundredths.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TerminalTableStatus extends TerminalTable {

  public static final int NAME_LENGTH = 40;
  public static final int NOTES_LENGTH = 300;
  /**
   * 19 matches the length of the yyyy-MM-dd HH:mm:ss pattern used in the constructor: 10 date
   * characters, a space and 8 time characters.
   */
  public static final int DATETIME_LENGTH = 19;
  public static final int DELIVERY_LENGTH = 16;


  public int Pax;
  public double Amount;
  public int Occupied;
  public int Blocked;

  public String oraAperturaTavolo;
  public String oraSegue;

  public String dataDiBase;
  // DELIVERA
  public String deliveraFrom;
  public String deliveraTo;
  public int deliveraShippingType;

  public int  is_payed;
  public String  mobile_user_first_name;
  public String  mobile_user_phone_number;
  public String  notes;
  public String  order_time_range_end_datetime;
  public String  order_time_range_start_datetime;
  public String  shipping_address;
  public int shipping_method;
  public int status;

  public int lookapp_id;
  public int idCliente;

  public int paymentMethod;
  public int ID_parent;

  public TerminalTableStatus() {
    Pax = 0;
    Amount = 0;
    Occupied = 0;
    Blocked = 0;

    oraAperturaTavolo = "";
    oraSegue = "";

    // dataDiBase defaults to the current local time. fromLineBuffer overwrites it, but
    // fromSingleLineBuffer does not, so objects built by the latter keep the time at which they
    // were parsed.
    Date now = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    dataDiBase = sdf.format(now);

    deliveraFrom = "";
    deliveraTo = "";
    deliveraShippingType = 0;

    is_payed = 0;
    mobile_user_first_name = "";
    mobile_user_phone_number = "";
    notes = "";
    order_time_range_end_datetime = "";
    order_time_range_start_datetime = "";
    shipping_address = "";
    shipping_method = 0;
    status = 0;

    lookapp_id = 0;
    idCliente = 0;

    paymentMethod = 0;
    ID_parent = 0;
  }

  /**
   * Trasforma una stringa letta da un file di testo in {@link TerminalTableStatus}
   */
  public static TerminalTableStatus fromLineBuffer(String in) {

    int[] index = new int[1];
    TerminalTableStatus table;
    index[0] = 0;
    table = new TerminalTableStatus();

    // The prefix character is skipped without being checked. The remaining reads must follow
    // toLineBuffer's order, including paymentMethod before idCliente.
    index[0]++;
    table.Id = TerminalUtils.read_int_from_str(in, index, 8);
    table.Clerk = TerminalUtils.read_int_from_str(in, index, 8);
    table.Room = TerminalUtils.read_int_from_str(in, index, 8);
    table.Description = TerminalUtils.read_str_from_str_trimend(in, index, TerminalTable.DESCRIPTION_LENGTH);
    table.Pax = TerminalUtils.read_int_from_str(in, index, 8);
    // Amount is stored in hundredths: "00001250" parses to 1250.0 and becomes 12.5.
    table.Amount = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    table.Occupied = TerminalUtils.read_int_from_str(in, index, 1);
    table.Blocked = TerminalUtils.read_int_from_str(in, index, 1);
    table.Nome = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);
    table.oraAperturaTavolo = TerminalUtils.read_str_from_str_trimend(in, index, DATETIME_LENGTH);
    table.oraSegue = TerminalUtils.read_str_from_str_trimend(in, index, DATETIME_LENGTH);
    table.dataDiBase = TerminalUtils.read_str_from_str_trimend(in, index, DATETIME_LENGTH);

    table.deliveraFrom = TerminalUtils.read_str_from_str_trimend(in, index, DELIVERY_LENGTH);
    table.deliveraTo = TerminalUtils.read_str_from_str_trimend(in, index, DELIVERY_LENGTH);
    table.deliveraShippingType = TerminalUtils.read_int_from_str(in, index, 8);
    table.is_payed = TerminalUtils.read_int_from_str(in, index, 1);
    table.mobile_user_first_name = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);
    table.mobile_user_phone_number = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);

    // notes is the widest field at 300 characters. A full record from toLineBuffer is 748
    // characters before the newline.
    table.notes = TerminalUtils.read_str_from_str_trimend(in, index, NOTES_LENGTH);

    table.order_time_range_end_datetime = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);
    table.order_time_range_start_datetime = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);
    table.shipping_address = TerminalUtils.read_str_from_str_trimend(in, index, NAME_LENGTH);
    table.shipping_method = TerminalUtils.read_int_from_str(in, index, 1);
    table.status = TerminalUtils.read_int_from_str(in, index, 1);

    table.lookapp_id = TerminalUtils.read_int_from_str(in, index, 8);

    table.paymentMethod = TerminalUtils.read_int_from_str(in, index, 1);
    table.idCliente = TerminalUtils.read_int_from_str(in, index, 8);

    // When the line is too short for a field, that field gets 0 or an empty string and the index
    // stops advancing. For dataDiBase this replaces the constructor's timestamp with an empty
    // string.
    table.ID_parent = TerminalUtils.read_int_from_str(in, index, 8);

    return table;
  }

  /**
   * Trasforma una stringa prodotta da {@link #toSingleLineBuffer()} in {@link TerminalTableStatus}
   */
  public static TerminalTableStatus fromSingleLineBuffer(String in) {

    int[] index = new int[1];
    TerminalTableStatus table;
    index[0] = 0;
    table = new TerminalTableStatus();

    // salta il prefisso "00-"
    index[0] += 3;
    table.Id = TerminalUtils.read_int_from_str(in, index, 8);
    table.Clerk = TerminalUtils.read_int_from_str(in, index, 8);
    table.Room = TerminalUtils.read_int_from_str(in, index, 8);
    // Unlike fromLineBuffer, this uses read_str_from_str, so Description keeps the trailing spaces
    // added by fill_description_field and is 40 characters long whenever the line is long enough.
    table.Description = TerminalUtils.read_str_from_str(in, index, TerminalTable.DESCRIPTION_LENGTH);
    table.Pax = TerminalUtils.read_int_from_str(in, index, 8);
    table.Amount = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    table.Occupied = TerminalUtils.read_int_from_str(in, index, 1);
    table.Blocked = TerminalUtils.read_int_from_str(in, index, 1);

    // The fields after Blocked are not part of this layout and keep their constructor defaults.
    return table;
  }

  /**
   * Trasforma un oggetto {@link TerminalTableStatus} in una stringa da scrivere in un file
   */
  @Override
  public String toLineBuffer() {
    DecimalFormat df = new DecimalFormat("00000000");
    DecimalFormat df1 = new DecimalFormat("0");
    StringBuilder sb = new StringBuilder("*");

    sb.append(df.format(Id));
    sb.append(df.format(0));
    sb.append(df.format(Room));
    sb.append(TerminalUtils.fill_description_field(Description, ' ', TerminalTable.DESCRIPTION_LENGTH));
    sb.append(df.format(Pax));
    // DecimalFormat rounds Amount * 100 half-even to an integer: 12.5 gives "00001250", and 0.125
    // gives 12.5, which becomes "00000012".
    sb.append(df.format(Amount * 100));
    // Occupied and Blocked are written with the one-digit pattern, so only values 0 to 9 keep the
    // following fields at their offsets. The same holds for is_payed, shipping_method, status and
    // paymentMethod.
    sb.append(df1.format(Occupied));
    sb.append(df1.format(Blocked));
    sb.append(TerminalUtils.fill_description_field(Nome, ' ', NAME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(oraAperturaTavolo, ' ', DATETIME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(oraSegue, ' ', DATETIME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(dataDiBase, ' ', DATETIME_LENGTH));

    sb.append(TerminalUtils.fill_description_field(deliveraFrom, ' ', DELIVERY_LENGTH));
    sb.append(TerminalUtils.fill_description_field(deliveraTo, ' ', DELIVERY_LENGTH));
    sb.append(df.format(deliveraShippingType));
    sb.append(df1.format(is_payed));
    sb.append(TerminalUtils.fill_description_field(mobile_user_first_name, ' ', NAME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(mobile_user_phone_number, ' ', NAME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(notes, ' ', NOTES_LENGTH));
    sb.append(TerminalUtils.fill_description_field(order_time_range_end_datetime, ' ', NAME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(order_time_range_start_datetime, ' ', NAME_LENGTH));
    sb.append(TerminalUtils.fill_description_field(shipping_address, ' ', NAME_LENGTH));
    sb.append(df1.format(shipping_method));
    sb.append(df1.format(status));
    sb.append(df.format(lookapp_id));

    sb.append(df1.format(paymentMethod));
    sb.append(df.format(idCliente));

    sb.append(df.format(ID_parent));

    sb.append("\n");

    return sb.toString();
  }

  /**
   * Writes the short layout: "00-" followed by the same first eight fields as toLineBuffer, which
   * is 3 + 8 + 8 + 8 + 40 + 8 + 8 + 1 + 1 = 85 characters before the newline.
   */
  public String toSingleLineBuffer() {
    DecimalFormat df = new DecimalFormat("00000000");
    DecimalFormat df1 = new DecimalFormat("0");
    StringBuilder sb = new StringBuilder("00-");

    sb.append(df.format(Id));
    sb.append(df.format(0));
    sb.append(df.format(Room));
    sb.append(TerminalUtils.fill_description_field(Description, ' ', TerminalTable.DESCRIPTION_LENGTH));
    sb.append(df.format(Pax));
    sb.append(df.format(Amount * 100));
    sb.append(df1.format(Occupied));
    sb.append(df1.format(Blocked));
    sb.append("\n");

    return sb.toString();
  }
}

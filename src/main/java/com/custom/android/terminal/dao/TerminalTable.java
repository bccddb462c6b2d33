/*
 * Holds a table record and converts it to and from a fixed-width text line prefixed by '|'. Four
 * 8-digit integers (Id, a second slot, Room, ViewOrder) come first, followed by two 40-character
 * space-padded text fields, Description and Nome.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;

public class TerminalTable {

  public static final int DESCRIPTION_LENGTH = 40;

  public int Id;
  public String Description;
  public String Nome;
  public int Room;
  public int Clerk;
  public int ViewOrder;

  /**
   * Strings start empty rather than null, although fill_description_field would also turn a null
   * into blanks.
   */
  public TerminalTable()  {
    Id = 0;
    Description = "";
    Nome = "";
    Room = 0;
    Clerk = 0;
    ViewOrder = 0;
  }

  /**
   * Trasforma una stringa letta da un file di testo in {@link TerminalTable}
   */
  public static TerminalTable fromLineBuffer(String in) {

    int[] index = new int[1];
    TerminalTable table;
    index[0] = 0;
    table = new TerminalTable();

    // The one-character prefix is skipped without being checked. If a numeric field does not
    // parse, read_int_from_str returns 0 and leaves index in place, so the following fields are
    // read from the wrong offset.
    index[0]++;
    table.Id = TerminalUtils.read_int_from_str(in, index, 8);
    table.Clerk = TerminalUtils.read_int_from_str(in, index, 8);
    table.Room = TerminalUtils.read_int_from_str(in, index, 8);
    table.ViewOrder = TerminalUtils.read_int_from_str(in, index, 8);
    table.Description = TerminalUtils.read_str_from_str_trimend(in, index, DESCRIPTION_LENGTH);
    table.Nome = TerminalUtils.read_str_from_str_trimend(in, index, DESCRIPTION_LENGTH);

    return table;
  }

  /**
   * Trasforma un oggetto {@link TerminalTable} in una stringa da scrivere in un file
   */
  public String toLineBuffer() {
    // Example: Room 3 is written as "00000003", and a whole line is 1 + 4 * 8 + 2 * 40 = 113
    // characters before the newline.
    DecimalFormat df = new DecimalFormat("00000000");
    StringBuilder sb = new StringBuilder("|");

    sb.append(df.format(Id));
    sb.append(df.format(0));
    sb.append(df.format(Room));
    sb.append(df.format(ViewOrder));
    sb.append(TerminalUtils.fill_description_field(Description, ' ', DESCRIPTION_LENGTH));
    sb.append(TerminalUtils.fill_description_field(Nome, ' ', DESCRIPTION_LENGTH));
    sb.append("\n");

    return sb.toString();
  }
}

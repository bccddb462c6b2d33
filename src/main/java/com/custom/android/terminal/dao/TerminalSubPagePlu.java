package com.custom.android.terminal.dao;

import java.text.DecimalFormat;

public class TerminalSubPagePlu {

  public int id_subpage;
  public int id_plu;

  /**
   * Trasforma una stringa letta da un file di testo in {@link TerminalSubPagePlu}
   */
  public static TerminalSubPagePlu fromLineBuffer(String in) {
    int[] index = new int[1];
    TerminalSubPagePlu subPagePlu;
    index[0] = 0;
    subPagePlu = new TerminalSubPagePlu();

    // Skips the "!" marker written by toLineBuffer. The two ids follow as 8-digit fields, 17
    // characters in all.
    index[0]++;
    // A field that is short or not numeric reads as 0 and does not advance the index, so later
    // fields are then read from the wrong offset.
    subPagePlu.setId_subpage(TerminalUtils.read_int_from_str(in, index, 8));
    subPagePlu.setId_plu(TerminalUtils.read_int_from_str(in, index, 8));

    return subPagePlu;
  }

  public int getId_plu() {
    return this.id_plu;
  }

  public int getId_subpage() {
    return this.id_subpage;
  }

  public void setId_plu(int id_plu) {
    this.id_plu = id_plu;
  }

  public void setId_subpage(int id_subpage) {
    this.id_subpage = id_subpage;
  }

  /**
   * Trasforma un oggetto {@link TerminalSubPagePlu} in una stringa da scrivere in un file
   */
  public String toLineBuffer() {
    DecimalFormat df = new DecimalFormat("00000000");
    StringBuilder sb = new StringBuilder("!");

    sb.append(df.format(id_subpage));
    sb.append(df.format(id_plu));
    sb.append("\n");

    return sb.toString();
  }
}

/*
 * Converts a subpage record between a fixed-width text line and an object holding three integer
 * ids and a description. fromLineBuffer skips the one-character prefix and reads the fields in the
 * order toLineBuffer writes them: an 8-digit id, a 40-character space-padded description, then two
 * more 8-digit ids.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;

public class TerminalSubPage {

  public static final int DESCRIPTION_LENGTH = 40;

  public int id_sottopg;
  public String desc;
  public int id_pagina;
  public int id_ssottopg;

  /**
   * Trasforma una stringa letta da un file di testo in {@link TerminalSubPage}
   */
  public static TerminalSubPage fromLineBuffer(String in) {

    int[] index = new int[1];
    TerminalSubPage subpage;
    index[0] = 0;
    subpage = new TerminalSubPage();

    // The leading marker character is skipped without being checked, so index then points at the
    // first digit of id_sottopg.
    index[0]++;

    subpage.setId_sottopg(TerminalUtils.read_int_from_str(in, index, 8));
    // The trailing spaces added by fill_description_field on write are stripped here, so a
    // description that itself ended in spaces loses them.
    subpage.setDesc(TerminalUtils.read_str_from_str_trimend(in, index, DESCRIPTION_LENGTH));
    subpage.setId_pagina(TerminalUtils.read_int_from_str(in, index, 8));
    subpage.setId_ssottopg(TerminalUtils.read_int_from_str(in, index, 8));

    return subpage;
  }

  public String getDesc() {
    return this.desc;
  }

  public int getId_pagina() {
    return this.id_pagina;
  }

  public int getId_sottopg() {
    return this.id_sottopg;
  }

  public int getId_ssottopg() {
    return this.id_ssottopg;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setId_pagina(int id_pagina) {
    this.id_pagina = id_pagina;
  }

  public void setId_sottopg(int id_sottopg) {
    this.id_sottopg = id_sottopg;
  }

  public void setId_ssottopg(int id_ssottopg) {
    this.id_ssottopg = id_ssottopg;
  }

  /**
   * Trasforma un oggetto {@link TerminalSubPage} in una stringa da scrivere in un file
   */
  public String toLineBuffer() {
    // Example: id 42 is written as "00000042", and a whole line is 1 + 8 + 40 + 8 + 8 = 65
    // characters before the newline.
    DecimalFormat df = new DecimalFormat("00000000");
    StringBuilder sb = new StringBuilder("!");

    sb.append(df.format(id_sottopg));
    sb.append(TerminalUtils.fill_description_field(desc, ' ', DESCRIPTION_LENGTH));
    sb.append(df.format(id_pagina));
    sb.append(df.format(id_ssottopg));
    sb.append("\n");

    return sb.toString();
  }

}

/*
 * Parses one fixed-width variant line into a TerminalVariant, using a shared cursor over
 * TerminalUtils readers. After a skipped one-character prefix it reads an 8-digit id, four prices
 * stored in hundredths, a 40-character description, department and flag fields, then ColorPlu and
 * four numeric fields.
 */
package com.custom.android.terminal.dao;

public class TerminalVariant extends TerminalPlu {

  public static int COOKING_FLAG2 = 2;

  public static TerminalVariant fromLineBuffer(String in) {
    int[] index = new int[1];
    TerminalVariant plu;
    index[0] = 0;
    plu = new TerminalVariant();

    index[0]++;
    plu.Id = TerminalUtils.read_int_from_str(in, index, 8);
    plu.Price1 = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    plu.Price2 = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    plu.Price3 = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    plu.Price4 = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    plu.Description = TerminalUtils.read_str_from_str_trimend(in, index, 40);
    plu.Department = TerminalUtils.read_int_from_str(in, index, 8);

    plu.isCoperto = TerminalUtils.read_int_from_str(in, index, 8);
    // These two fields are read only to move the index past them, and their values are discarded.
    TerminalUtils.read_str_from_str(in, index, 40);
    TerminalUtils.read_int_from_str(in, index, 8);
    // Only the bit with value 2 matters: flags2 = 3 gives 3 & 2 = 2 and sets isCooking, while 5 &
    // 2 = 0 leaves it unchanged.
    int flags2 = TerminalUtils.read_int_from_str(in, index, 8);
    if ((flags2 & COOKING_FLAG2) != 0) {
      plu.isCooking = true;
    }
    plu.ColorPlu = TerminalUtils.read_str_from_str_trimend(in, index, 7);
    // Giacenza and QuantitaMinima are kept as read, without the division by 100 applied to the
    // prices.
    plu.Giacenza = TerminalUtils.read_double_from_str(in, index, 8);
    plu.QuantitaMinima = TerminalUtils.read_double_from_str(in, index, 8);
    plu.PriceNegative = TerminalUtils.read_double_from_str(in, index, 8) / 100;
    plu.PriceAsporto = TerminalUtils.read_double_from_str(in, index, 8) / 100;

    return plu;
  }

}

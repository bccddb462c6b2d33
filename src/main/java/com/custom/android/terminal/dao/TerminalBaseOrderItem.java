/*
 * Holds one order line exchanged with the terminal as a fixed-width text record and converts it in
 * both directions. fromLineBuffer moves a shared character cursor through the record field by
 * field. toLineBuffer writes the same fields in the same order, starting with the letter 'X' and
 * ending with a newline, so adding, removing or resizing a field means changing both methods
 * together. Prices, quantities and the other amounts travel as whole hundredths and are divided by
 * 100 on read. Items sort by clerk, then table, then position, and three helpers classify a line
 * as a main item or an option from its flag fields.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import unnamed.ScaledAmountAppender;

/**
 * Comparable is used raw: compareTo casts its argument, so comparing against any other type throws
 * ClassCastException.
 */
public class TerminalBaseOrderItem implements Comparable {

    /**
     * Field widths in characters, shared by the reader and the writer; changing one shifts every
     * field after it in the record.
     */
    private final static int GENERIC_DATA_NO_SEC_SIZE = 16;
    private final static int GENERIC_DESCRIPTION_SIZE = 40;
    private final static int GENERIC_MENUJSON_SIZE = 1500;
    private final static int LONG_GENERIC_DESCRIPTION_SIZE = 300;

    public int Id;
    public String Description;
    public double Quantity;
    public double Price;
    public int Clerk;
    public int Department;
    public int Table;
    public int IsVariant;
    public int IsInstruction;
    public int IsSegue;
    public int IsGo;
    public int IsNote;
    public int IsNegative;
    public int IsMenu;
    /**
     * Third and last sort key in compareTo, used only when Clerk and Table are equal.
     */
    public int pos_index;
    public int Listino;
    public int copertiOb;
    public int isError = 0;
    public int isScontoMagg;
    public int isCoperto;
    public int noPrint;
    public String TableName;
    public int idContiAperti;
    public int tipoMisura;
    public long valoreMisura;
    /**
     * Starts at -1 and is still -1 after fromLineBuffer when the record ends before the measure
     * block.
     */
    public double prezzoOriginale = -1;
    public String MenuJson;
    public int CustomSegue;
    public int isNewDelivera = 0;
    public String deliveraFrom = "";
    public int deliveraShippingType = 0;
    public String mobile_user_first_name = "";
    public String mobile_user_phone_number = "";
    public String notes = "";
    public String shippingAddress = "";
    public int shippingMethod = 0;
    public int asportoStatus = 0;
    public int paymentMethod = 0;
    /**
     * Travels as a single digit; fromLineBuffer maps only the digit 1 to true.
     */
    public boolean is_payed = false;
    public int idCliente = 0;
    public boolean isBis;
    public boolean isTris;

    /**
     * Written as one digit between idCliente and the five alternative prices.
     */
    public int toUpdate = 0;
    /**
     * Alternative prices, each serialized in hundredths like Price.
     */
    public double Price2;
    public double Price3;
    public double Price4;
    public double PriceNegative;
    public double PriceAsporto;
    public int customerID = 0;
    public int extraTipoDocumento = 0;
    public long extraIDStoricoConti = 0;

    /**
     * Sets the serialized fields to zero or empty, except idContiAperti and prezzoOriginale, which
     * start at -1. copertiOb, isBis and isTris are not assigned here and keep the Java defaults 0
     * and false.
     */
    public TerminalBaseOrderItem()
    {
        Id = 0;
        Description = "";
        Quantity = 0;
        Price = 0;
        Clerk = 0;
        Department = 0;
        Table = 0;
        IsVariant = 0;
        IsInstruction = 0;
        IsSegue = 0;
        IsGo = 0;
        IsNote = 0;
        IsNegative = 0;
        IsMenu = 0;
        pos_index = 0;
        Listino = 0;
        isScontoMagg = 0;
        isCoperto = 0;
        noPrint = 0;
        TableName = "";
        idContiAperti = -1;
        tipoMisura = 0;
        valoreMisura = 0;
        prezzoOriginale = -1;
        MenuJson = "";
        CustomSegue = 0;
        isNewDelivera = 0;
        deliveraFrom = "";
        deliveraShippingType = 0;
        mobile_user_first_name = "";
        mobile_user_phone_number = "";
        notes = "";
        shippingAddress = "";
        shippingMethod = 0;
        asportoStatus = 0;
        paymentMethod = 0;
        is_payed = false;
        idCliente = 0;

        toUpdate = 0;
        Price2 = 0;
        Price3 = 0;
        Price4 = 0;
        PriceNegative = 0;
        PriceAsporto = 0;
        customerID = 0;
        extraTipoDocumento = 0;
        extraIDStoricoConti = 0;
    }

    /**
     * Copies Id through CustomSegue plus the five alternative prices. The delivery fields,
     * idCliente, toUpdate, customerID, the extra-document fields, copertiOb, isBis and isTris are
     * not copied. They keep their declared initial values or Java defaults, so a copy is not a
     * full clone.
     */
    public TerminalBaseOrderItem(TerminalBaseOrderItem terminalBaseOrderItem)
    {
        Id = terminalBaseOrderItem.Id;
        Description = terminalBaseOrderItem.Description;
        Quantity = terminalBaseOrderItem.Quantity;
        Price = terminalBaseOrderItem.Price;
        Clerk = terminalBaseOrderItem.Clerk;
        Department = terminalBaseOrderItem.Department;
        Table = terminalBaseOrderItem.Table;
        IsVariant = terminalBaseOrderItem.IsVariant;
        IsInstruction = terminalBaseOrderItem.IsInstruction;
        IsSegue = terminalBaseOrderItem.IsSegue;
        IsGo = terminalBaseOrderItem.IsGo;
        IsNote = terminalBaseOrderItem.IsNote;
        IsNegative = terminalBaseOrderItem.IsNegative;
        IsMenu = terminalBaseOrderItem.IsMenu;
        pos_index = terminalBaseOrderItem.pos_index;
        Listino = terminalBaseOrderItem.Listino;
        isError = terminalBaseOrderItem.isError;
        isScontoMagg = terminalBaseOrderItem.isScontoMagg;
        isCoperto = terminalBaseOrderItem.isCoperto;
        noPrint = terminalBaseOrderItem.noPrint;
        TableName = terminalBaseOrderItem.TableName;
        idContiAperti = terminalBaseOrderItem.idContiAperti;
        tipoMisura = terminalBaseOrderItem.tipoMisura;
        valoreMisura = terminalBaseOrderItem.valoreMisura;
        prezzoOriginale = terminalBaseOrderItem.prezzoOriginale;
        MenuJson = terminalBaseOrderItem.MenuJson;
        CustomSegue = terminalBaseOrderItem.CustomSegue;

        Price2 = terminalBaseOrderItem.Price2;
        Price3 = terminalBaseOrderItem.Price3;
        Price4 = terminalBaseOrderItem.Price4;
        PriceNegative = terminalBaseOrderItem.PriceNegative;
        PriceAsporto = terminalBaseOrderItem.PriceAsporto;
    }

    /**
     * Same copy as the previous constructor but taken from a TerminalOrderItem; Listino is not
     * copied here either, so it stays 0.
     */
    public TerminalBaseOrderItem(TerminalOrderItem order)
    {
        Id = order.Id;
        Description = order.Description;
        Quantity = order.Quantity;
        Price = order.Price;
        Clerk = order.Clerk;
        Department = order.Department;
        Table = order.Table;
        IsVariant = order.IsVariant;
        IsInstruction = order.IsInstruction;
        IsSegue = order.IsSegue;
        IsGo = order.IsGo;
        IsNote = order.IsNote;
        IsNegative = order.IsNegative;
        IsMenu = order.IsMenu;
        pos_index = order.pos_index;
        isError = order.isError;
        isScontoMagg = order.isScontoMagg;
        isCoperto = order.isCoperto;
        noPrint = order.noPrint;
        TableName = order.TableName;
        idContiAperti = order.idContiAperti;
        tipoMisura = order.tipoMisura;
        valoreMisura = order.valoreMisura;
        prezzoOriginale = order.prezzoOriginale;
        MenuJson = order.MenuJson;
        CustomSegue = order.CustomSegue;

        Price2 = order.Price2;
        Price3 = order.Price3;
        Price4 = order.Price4;
        PriceNegative = order.PriceNegative;
        PriceAsporto = order.PriceAsporto;
    }

    /**
     * Parses a record in the layout toLineBuffer writes. pos is a one-element array so each
     * TerminalUtils reader can advance the shared cursor, and each read starts where the previous
     * one stopped. The order of these statements is therefore the record layout itself.
     */
    public static TerminalBaseOrderItem fromLineBuffer(String lineBuffer)
    {
        int[] pos = { 0 };

        TerminalBaseOrderItem baseOrderItem = new TerminalBaseOrderItem();

        // The letter is not checked, so any leading character is accepted.
        pos[0] ++; // skip command letter
        // Table, Id, Price and Quantity are eight characters each.
        baseOrderItem.Table = TerminalUtils.read_int_from_str(lineBuffer, pos, 8);
        baseOrderItem.Id = TerminalUtils.read_int_from_str(lineBuffer, pos, 8);
        // A price field of 00001250 gives 12.5.
        baseOrderItem.Price = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100; //output in centesimi -> converto in euro
        // Quantity uses the same hundredths scale, so 00000150 becomes 1.5.
        baseOrderItem.Quantity = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100; //output in centesimi -> converto in euro
        baseOrderItem.Description = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_DESCRIPTION_SIZE);
        baseOrderItem.Department = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.Clerk = TerminalUtils.read_int_from_str(lineBuffer,pos,8);
        baseOrderItem.IsVariant = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsInstruction = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsSegue = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsGo = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsNote = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsNegative = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.IsMenu = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.Listino = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.copertiOb = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        // Widths differ between neighbouring flags: isError and isCoperto take eight characters,
        // while isScontoMagg and noPrint take one.
        baseOrderItem.isError = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.isScontoMagg = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.isCoperto = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.noPrint = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.TableName = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_DESCRIPTION_SIZE);
        // The next two blocks are optional. After TableName the cursor is at 170: the letter, then
        // 8+8+8+8+40+8+8, seven one-digit flags, 8+8+8+1+8+1 and 40. A 170-character line
        // therefore leaves idContiAperti at -1 from the constructor.
        if (lineBuffer.length()>pos[0])
            baseOrderItem.idContiAperti = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        // tipoMisura, valoreMisura and prezzoOriginale are read only together. A line ending right
        // after idContiAperti keeps the first two at 0 and prezzoOriginale at -1.
        if (lineBuffer.length()>pos[0]) {
            baseOrderItem.tipoMisura = TerminalUtils.read_int_from_str(lineBuffer, pos, 8);
            baseOrderItem.valoreMisura = TerminalUtils.read_int_from_str(lineBuffer, pos, 8);
            baseOrderItem.prezzoOriginale = TerminalUtils.read_double_from_str(lineBuffer, pos, 8)/100;
        }
        // Unlike the two blocks above, every field from MenuJson to the end is read without a
        // length check.
        baseOrderItem.MenuJson = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_MENUJSON_SIZE);
        baseOrderItem.CustomSegue = TerminalUtils.read_int_from_str(lineBuffer,pos,8);

        baseOrderItem.isNewDelivera = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.deliveraFrom = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_DATA_NO_SEC_SIZE);
        baseOrderItem.deliveraShippingType = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.mobile_user_first_name = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_DESCRIPTION_SIZE);
        baseOrderItem.mobile_user_phone_number = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, GENERIC_DESCRIPTION_SIZE);
        baseOrderItem.notes = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, LONG_GENERIC_DESCRIPTION_SIZE);
        baseOrderItem.shippingAddress = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, LONG_GENERIC_DESCRIPTION_SIZE);
        baseOrderItem.shippingMethod = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.asportoStatus = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.paymentMethod = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        // Only the digit 1 gives true; 0 or any other digit gives false.
        baseOrderItem.is_payed = (TerminalUtils.read_int_from_str(lineBuffer,pos,1) == 1);
        baseOrderItem.idCliente = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;

        baseOrderItem.toUpdate = TerminalUtils.read_int_from_str(lineBuffer,pos,1) ;
        baseOrderItem.Price2 = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100;
        baseOrderItem.Price3 = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100;
        baseOrderItem.Price4 = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100;
        baseOrderItem.PriceNegative = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100;
        baseOrderItem.PriceAsporto = TerminalUtils.read_double_from_str(lineBuffer, pos, 8) / 100;

        // customerID and the two extra fields are read as eight characters, matching the
        // custom8_format output on write.
        baseOrderItem.customerID = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.extraTipoDocumento = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        baseOrderItem.extraIDStoricoConti = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;

        return baseOrderItem;
    }

    /**
     * Orders by Clerk, then Table, then pos_index, each ascending. For example, clerk 2 at table 5
     * sorts before clerk 3 at table 1. Two items equal on all three keys compare as 0 even if
     * every other field differs.
     */
    @Override
    public int compareTo(Object o) {
        TerminalBaseOrderItem foo = (TerminalBaseOrderItem)o;

        if (Clerk < foo.Clerk)
            return -1;

        if (Clerk > foo.Clerk)
            return 1;

        if (Table < foo.Table)
            return -1;

        if (Table > foo.Table)
            return 1;

        if (pos_index < foo.pos_index)
            return -1;

        if (pos_index > foo.pos_index)
            return 1;

        return 0;
    }

    /**
     * A main item has none of the five modifier flags set. IsNegative and IsMenu are not checked,
     * so a menu line with those five at 0 is still a main item.
     */
    public boolean isMainItem() {
        return (IsVariant == 0 && IsInstruction == 0 && IsSegue== 0 && IsGo == 0 && IsNote == 0);
    }

    /**
     * True only for an option (variant or instruction) whose IsNegative is nonzero; a negative
     * main item returns false.
     */
    public boolean isNegativeOption() {
        return ((IsVariant != 0 || IsInstruction != 0) && IsNegative != 0);
    }

    /**
     * Any nonzero value counts, not only 1.
     */
    public boolean isOption() {
        return (IsVariant != 0 || IsInstruction != 0);
    }

    /**
     * Builds the record that fromLineBuffer reads. The optional idContiAperti and measure blocks
     * are always included, so the output takes the full path through the reader. Serializing also
     * changes this object: Id -1 becomes 0, and a negative customerID becomes 0.
     */
    public String toLineBuffer() {
        // fmt8 pads to at least eight digits, but a negative value gains a leading minus and
        // becomes nine characters. Fields that may hold negatives, such as Clerk and idContiAperti
        // with its default -1, go through custom8_format instead. fmt1 produces exactly one
        // character only for 0 to 9.
        NumberFormat fmt8 = new DecimalFormat("00000000");
        NumberFormat fmt1 = new DecimalFormat("0");

        StringBuilder orderLine = new StringBuilder();

        // commandType 'X'
        orderLine.append('X');

        // (8 digits) = table
        orderLine.append(fmt8.format(Table));
        // (8 digits) = plu
        if (Id == -1)
            Id = 0;
        // The -1 to 0 change above is stored in the field, so the item no longer holds -1 after
        // serializing.
        orderLine.append(fmt8.format(Id));
        // price in centesimi
        ScaledAmountAppender.appendScaled(Price, 100.0, orderLine);
        // quantity in centesimi
        ScaledAmountAppender.appendScaled(Quantity, 100.0, orderLine);
        // (40 chars) = description
        orderLine.append(TerminalUtils.fill_description_field(Description, ' ', GENERIC_DESCRIPTION_SIZE));
        // (8 digits) = Department
        orderLine.append(fmt8.format(Department));
        // (8 characters) = Clerk; the built-in ADMIN is -1, written "-0000001"
        orderLine.append(TerminalUtils.custom8_format(Clerk));
        // (1 digit) = IsVariant
        orderLine.append(fmt1.format(IsVariant));
        // (1 digit) = isInstruct
        orderLine.append(fmt1.format(IsInstruction));
        // (1 digit) = IsSegue
        orderLine.append(fmt1.format(IsSegue));
        // (1 digit) = IsGo
        orderLine.append(fmt1.format(IsGo));
        // (1 digit) = IsNote
        orderLine.append(fmt1.format(IsNote));
        // (1 digit) = IsNegative
        orderLine.append(fmt1.format(IsNegative));
        // (1 digit) = IsMenu
        orderLine.append(fmt1.format(IsMenu));
        // (8 digits) = Listino
        orderLine.append(fmt8.format(Listino));
        // (8 digits) = copertiOb
        orderLine.append(fmt8.format(copertiOb));
        // (8 digits) = isError
        orderLine.append(fmt8.format(isError));
        // (1 digit) = isScontoMagg
        orderLine.append(fmt1.format(isScontoMagg));
        // (8 digits) = isCoperto
        orderLine.append(fmt8.format(isCoperto));
        // (1 digit) = isNoPrinter
        orderLine.append(fmt1.format(noPrint));
        // (40 chars) = desc table
        orderLine.append(TerminalUtils.fill_description_field(TableName, ' ', GENERIC_DESCRIPTION_SIZE));
        // idContiAperti
        orderLine.append(TerminalUtils.custom8_format(idContiAperti));
        // tipoMisura
        orderLine.append(TerminalUtils.custom8_format(tipoMisura));
        // valoreMisura
        orderLine.append(TerminalUtils.custom8_format(valoreMisura));
        // prezzoOriginale
        ScaledAmountAppender.appendScaled(prezzoOriginale, 100.0, orderLine);
        // (1500 chars) = MenuJson
        orderLine.append(TerminalUtils.fill_description_field(MenuJson, ' ', GENERIC_MENUJSON_SIZE));
        // (8 digits) = CustomSegue
        orderLine.append(fmt8.format(CustomSegue));
        // (1 digit) = isNewDelivera
        orderLine.append(fmt1.format(isNewDelivera));
        // (16 chars) = deliveraFrom
        orderLine.append(TerminalUtils.fill_description_field(deliveraFrom, ' ', GENERIC_DATA_NO_SEC_SIZE));
        // (1 digit) = deliveraShippingType
        orderLine.append(fmt1.format(deliveraShippingType));
        // (40 chars) = mobile_user_first_name
        orderLine.append(TerminalUtils.fill_description_field(mobile_user_first_name, ' ', GENERIC_DESCRIPTION_SIZE));
        // (40 chars) = mobile_user_phone_number
        orderLine.append(TerminalUtils.fill_description_field(mobile_user_phone_number, ' ', GENERIC_DESCRIPTION_SIZE));
        // (300 chars) = notes
        orderLine.append(TerminalUtils.fill_description_field(notes, ' ', LONG_GENERIC_DESCRIPTION_SIZE));
        // (300 chars) = shippingAddress
        orderLine.append(TerminalUtils.fill_description_field(shippingAddress, ' ', LONG_GENERIC_DESCRIPTION_SIZE));
        // (1 digit) = shippingMethod
        orderLine.append(fmt1.format(shippingMethod));
        // (1 digit) = asportoStatus
        orderLine.append(fmt1.format(asportoStatus));
        // (1 digit) = paymentMethod
        orderLine.append(fmt1.format(paymentMethod));
        // (1 digit) = isPayed
        orderLine.append(fmt1.format((is_payed ? 1 : 0)));
        // (8 digits) = idCliente
        orderLine.append(fmt8.format(idCliente));

        // (1 digit) = toUpdate
        orderLine.append(fmt1.format(toUpdate));
        // Price2
        ScaledAmountAppender.appendScaled(Price2, 100.0, orderLine);
        // Price3
        ScaledAmountAppender.appendScaled(Price3, 100.0, orderLine);
        // Price4
        ScaledAmountAppender.appendScaled(Price4, 100.0, orderLine);
        // PriceNegative
        ScaledAmountAppender.appendScaled(PriceNegative, 100.0, orderLine);
        // PriceAsporto
        ScaledAmountAppender.appendScaled(PriceAsporto, 100.0, orderLine);
        // customerID
        if (customerID < 0) customerID = 0;
        // The clamp above also modifies the field: a customerID of -5 is written as 0 and stays 0
        // afterwards.
        orderLine.append(TerminalUtils.custom8_format(customerID));
        // extraTipoDocumento
        orderLine.append(TerminalUtils.custom8_format(extraTipoDocumento));
        // extraIDStoricoConti
        orderLine.append(TerminalUtils.custom8_format(extraIDStoricoConti));

        // new line
        orderLine.append("\n");

        // When every field fills exactly its width, the record is 2485 characters plus the
        // newline.
        return orderLine.toString();
    }
}

/*
 * Converts a customer record to and from a fixed-width text line starting with '|'. The fields are
 * id, description, isCredito, discount, email, address and landline, in that order both ways.
 * selected is kept only in memory and is neither read nor written.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TerminalCustomer {

    public final static int DESCRIPTION_SIZE = 40;
    public final static int ADDRESS_SIZE = 300;
    public boolean selected;
    public int Id_Customer;
    public String Description;
    /**
     * Travels as an 8-digit field between Description and Discount.
     */
    public int isCredito;

    public String Discount;
    public String Email;
    public String Indirizzo;
    public String TelFisso;

    public TerminalCustomer()
    {
        selected = false;
        Id_Customer = 0;
        Description = "";
        isCredito = 0;
        Discount = "";
        Email = "";
        Indirizzo = "";
        TelFisso = "";
    }

    public static TerminalCustomer fromLineBuffer(String lineBuffer) {

        int[] pos = {0};

        TerminalCustomer terminalCustomer = new TerminalCustomer();

        pos[0] ++; // skip command letter |

        terminalCustomer.Id_Customer = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalCustomer.Description = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);

        terminalCustomer.isCredito = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;

        // Discount and Email both use a width of 8, not DESCRIPTION_SIZE. The writer repeats the
        // literal 8, so a width change must be made in both places.
        terminalCustomer.Discount = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, 8);
        terminalCustomer.Email = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, 8);
        terminalCustomer.Indirizzo = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, ADDRESS_SIZE);
        terminalCustomer.TelFisso = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);

        return terminalCustomer;
    }

    public String toLineBuffer() {
        NumberFormat fmt8=new DecimalFormat("00000000");

        StringBuilder orderLine = new StringBuilder();

        // commandType '|'
        orderLine.append('|');

        // 8 digits
        orderLine.append(fmt8.format(Id_Customer));
        // Description
        orderLine.append( TerminalUtils.fill_description_field(Description, ' ', DESCRIPTION_SIZE));
        // isCredito sits between Description and Discount, as in fromLineBuffer.
        orderLine.append(fmt8.format(isCredito));

        orderLine.append( TerminalUtils.fill_description_field(Discount, ' ', 8));
        orderLine.append( TerminalUtils.fill_description_field(Email, ' ', 8));
        orderLine.append( TerminalUtils.fill_description_field(Indirizzo, ' ', ADDRESS_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(TelFisso, ' ', DESCRIPTION_SIZE));

        // new line
        orderLine.append("\n");

        // The line is 413 characters plus the newline when each field fills its width.
        return orderLine.toString();
    }

}

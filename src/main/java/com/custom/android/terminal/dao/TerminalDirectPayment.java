/*
 * Converts a direct-payment record to and from a text line starting with '$'. Customer id, payment
 * id and IsFiscale take eight characters each and are read in the same order they are written.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TerminalDirectPayment {

    public int Id_Customer;
    public int Id_Payment;
    public int IsFiscale;

    public TerminalDirectPayment()
    {
        Id_Customer = 0;
        Id_Payment = 0;
        IsFiscale = 0;
    }

    /**
     * Takes the three values in record order.
     */
    public TerminalDirectPayment(int id_customer, int id_payment, int isFiscale)
    {
        Id_Customer = id_customer;
        Id_Payment = id_payment;
        IsFiscale = isFiscale;
    }

    public static TerminalDirectPayment fromLineBuffer(String lineBuffer) {

        int[] pos = {0};

        TerminalDirectPayment terminalDirectPayment = new TerminalDirectPayment();

        pos[0] ++; // skip command letter $

        // Each of the three fields is read as eight characters, matching the writer.
        terminalDirectPayment.Id_Customer = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalDirectPayment.Id_Payment = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalDirectPayment.IsFiscale = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;

        return terminalDirectPayment;
    }

    public String toLineBuffer() {
        // fmt8 is used only for IsFiscale. The two ids go through custom8_format, as the possibly
        // negative fields of the other records do.
        NumberFormat fmt8=new DecimalFormat("00000000");

        StringBuilder orderLine = new StringBuilder();

        // commandType '$'
        orderLine.append('$');

        // Id_Customer
        orderLine.append(TerminalUtils.custom8_format(Id_Customer));
        // Id_Payment
        orderLine.append(TerminalUtils.custom8_format(Id_Payment));
        // (8 digits) = IsFiscale
        orderLine.append(fmt8.format(IsFiscale));

        // new line
        orderLine.append("\n");

        return orderLine.toString();
    }

}

/*
 * Converts a department record to and from a text line starting with '!': an 8-digit id, a
 * 40-character description, an 8-digit type, and a JSON tail of no fixed length. The tail runs to
 * the end of the line, so it must stay the last field.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TerminalDepartment {

    public final static int DESCRIPTION_SIZE= 40;
    
    public int Id;
    public String Description;
    public int Type;
    public String JSONArticoli;
    
    /**
     * Type stays 0 and JSONArticoli stays null here.
     */
    public TerminalDepartment()
    {
        Id = 0;
        Description = "";
    }

    public static TerminalDepartment fromLineBuffer(String lineBuffer) {

        int[] pos = {0};

        TerminalDepartment terminalDept = new TerminalDepartment();

        pos[0] ++; // skip command letter !

        terminalDept.Id = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalDept.Description = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalDept.Type = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        // the rest of the line is the JSON
        terminalDept.JSONArticoli = TerminalUtils.read_str_from_str(lineBuffer, pos, lineBuffer.length() - pos[0]);
        
        return terminalDept;
    }

    public String toLineBuffer() {
        NumberFormat fmt8=new DecimalFormat("00000000");

        StringBuilder orderLine = new StringBuilder();

        // commandType '!'
        orderLine.append('!');

        // (8 digits) = Id
        orderLine.append(fmt8.format(Id));
        orderLine.append( TerminalUtils.fill_description_field(Description, ' ', DESCRIPTION_SIZE));
        orderLine.append(fmt8.format(Type));
        // The width is the JSON's own length, so no padding is added; null is passed with width 0.
        // For example, a 20-character JSON gives a line of 1+8+40+8+20 = 77 characters before the
        // newline.
        orderLine.append( TerminalUtils.fill_description_field(JSONArticoli, ' ', JSONArticoli!=null?JSONArticoli.length():0));

        // new line
        orderLine.append("\n");

        return orderLine.toString();
    }

}

/*
 * Converts a clerk record to and from a fixed-width text line: the letter 'O', an 8-digit id, an
 * 8-digit permission value, and two 80-character text fields for description and password. Both
 * directions use the same field order.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TerminalClerk {

    /**
     * Each permission is a distinct power of two, so several can be combined in permissionFlag.
     * For example, 2 | 4 = 6 grants superuser and payment, and (flag & CLERK_PERMISSION_VOID) != 0
     * tests a single one.
     */
    public final static int CLERK_PERMISSION_NORMAL = 1;
    public final static int CLERK_PERMISSION_SUPERUSER = 2;
    public final static int CLERK_PERMISSION_PAYMENT = 4;
    public final static int CLERK_PERMISSION_VOID = 8;
    public final static int CLERK_PERMISSION_PROFORMA = 16;
    public final static int CLERK_PERMISSION_CAMBIOPREZZO = 32;
    public final static int CLERK_PERMISSION_FORCEGIACENZA = 64;
    public final static int CLERK_PERMISSION_PROFORMA_CANC = 128;
    public final static int FIELD_SIZE = 80;
    
    public int Id;
    public String Description;
    public String Password;
    public int permissionFlag;

    public TerminalClerk()
    {
        Id = 0;
        Description = "";
        Password = "";
        permissionFlag = 0;
    }

    public static TerminalClerk fromLineBuffer(String lineBuffer) {

        int[] pos = {0};

        TerminalClerk terminalClerk = new TerminalClerk();

        pos[0] ++; // skip command letter O

        terminalClerk.Id = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        // permissionFlag comes before Description in the record, matching the write order.
        terminalClerk.permissionFlag = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalClerk.Description = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, FIELD_SIZE);
        terminalClerk.Password = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, FIELD_SIZE);
        
        return terminalClerk;
    }

    public String toLineBuffer() {
        NumberFormat fmt8=new DecimalFormat("00000000");

        StringBuilder orderLine = new StringBuilder();

        // commandType 'O'
        orderLine.append('O');

        // 8 digits
        orderLine.append(fmt8.format(Id));
        orderLine.append(fmt8.format(permissionFlag));
        orderLine.append( TerminalUtils.fill_description_field(Description, ' ', FIELD_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(Password, ' ', FIELD_SIZE));

        // new line
        orderLine.append("\n");

        // The line is 177 characters plus the newline when each field fills its width.
        return orderLine.toString();
    }

}

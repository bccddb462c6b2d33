/*
 * Converts a TerminalBuoniPasto record to and from a fixed-width text line starting with '!'. The
 * line holds two 8-digit ids, a price in hundredths, an 8-digit qtaPagamento and six 40-character
 * text fields, read and written in the same order. Deleted is neither read nor written.
 * TerminalDepartment records use the same leading '!', so the letter alone does not tell the two
 * kinds apart.
 */
package com.custom.android.terminal.dao;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import unnamed.ScaledAmountAppender;

/**
 * Overrides toLineBuffer from TerminalPlu, so an instance held as a TerminalPlu still serializes
 * in this layout.
 */
public class TerminalBuoniPasto extends TerminalPlu {

    public final static int DESCRIPTION_SIZE = 40;
    public int ID_BuoniPasto;
    public int ID_AziendeBuoniPasto;
    public double Prezzo;
    public String Description;
    public int qtaPagamento;
    public String FotoPath;
    public String Colore;
    public String ColoreTesto;
    public String DescriptionCompany;
    public String ColoreCompany;
    /**
     * Not part of the line format and not set by the constructor, so it starts as false.
     */
    public boolean Deleted;

    public TerminalBuoniPasto()
    {
        ID_BuoniPasto = 0;
        ID_AziendeBuoniPasto = 0;
        Prezzo = 0;
        Description = "";
        qtaPagamento = 0;
        FotoPath = "";
        Colore = "";
        ColoreTesto = "";
        DescriptionCompany = "";
        ColoreCompany = "";
    }

    /**
     * Returns ID_BuoniPasto, the first field of the record.
     */
    public int getID() {
        return ID_BuoniPasto;
    }

    /**
     * Reads the fields in the order toLineBuffer writes them, advancing the shared cursor in pos.
     * For example, a price field of 00000750 gives Prezzo 7.5.
     */
    public static TerminalBuoniPasto fromLineBuffer(String lineBuffer) {

        int[] pos = {0};

        TerminalBuoniPasto terminalBuoniPasto = new TerminalBuoniPasto();

        pos[0] ++; // skip command letter !

        terminalBuoniPasto.ID_BuoniPasto      = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalBuoniPasto.ID_AziendeBuoniPasto        = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalBuoniPasto.Prezzo        = TerminalUtils.read_double_from_str(lineBuffer,pos,8) / 100 ;
        terminalBuoniPasto.Description     =  TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalBuoniPasto.qtaPagamento       = TerminalUtils.read_int_from_str(lineBuffer,pos,8) ;
        terminalBuoniPasto.FotoPath       = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalBuoniPasto.Colore       = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalBuoniPasto.ColoreTesto       = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalBuoniPasto.DescriptionCompany       = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);
        terminalBuoniPasto.ColoreCompany       = TerminalUtils.read_str_from_str_trimend(lineBuffer, pos, DESCRIPTION_SIZE);

        return terminalBuoniPasto;
    }

    @Override
    public String toLineBuffer() {
        NumberFormat fmt8=new DecimalFormat("00000000");

        StringBuilder orderLine = new StringBuilder();

        // commandType '!'
        orderLine.append('!');

        // Both ids use plain fmt8, so they must be non-negative to stay eight characters wide.
        orderLine.append(fmt8.format(ID_BuoniPasto));

        orderLine.append(fmt8.format(ID_AziendeBuoniPasto));

        // price in centesimi
        ScaledAmountAppender.appendScaled(Prezzo, 100.0, orderLine);
        // Description
        orderLine.append( TerminalUtils.fill_description_field(Description, ' ', DESCRIPTION_SIZE));
        orderLine.append(fmt8.format(qtaPagamento));
        // Five text fields follow, each padded to DESCRIPTION_SIZE; their order must match the
        // reads in fromLineBuffer.
        orderLine.append( TerminalUtils.fill_description_field(FotoPath, ' ', DESCRIPTION_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(Colore, ' ', DESCRIPTION_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(ColoreTesto, ' ', DESCRIPTION_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(DescriptionCompany, ' ', DESCRIPTION_SIZE));
        orderLine.append( TerminalUtils.fill_description_field(ColoreCompany, ' ', DESCRIPTION_SIZE));

        // new line
        orderLine.append("\n");

        // With every field at its width, the line is 273 characters plus the newline.
        return orderLine.toString();
    }

}

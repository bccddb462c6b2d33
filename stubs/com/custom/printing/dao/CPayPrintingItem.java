// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing.dao;

/**
 * One printed row: its text and how it is aligned.
 */
public class CPayPrintingItem {

    public enum TEXT_ALIGNMENT_TYPE {
        CENTER
    }

    private String text;
    private TEXT_ALIGNMENT_TYPE alignment;

    public void setText(String text) {
        this.text = text;
    }

    public void setAlignment(TEXT_ALIGNMENT_TYPE alignment) {
        this.alignment = alignment;
    }
}

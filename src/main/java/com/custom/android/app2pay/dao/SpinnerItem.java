/*
 * Pairs a label with either an int or a string value; toString returns the label.
 */
package com.custom.android.app2pay.dao;

public class SpinnerItem {
    public int value;
    public String stringValue;
    public String label;
    /**
     * The int constructor leaves stringValue null and the string one leaves value 0, so read the
     * getter that matches the constructor used.
     */
    public SpinnerItem(int value, String description) {
        this.value = value;
        this.label = description;
    }
    public SpinnerItem(String value, String description){
        this.stringValue = value;
        this.label = description;
    }

    public String getStringValue(){return this.stringValue;}
    public int getValue() {
        return value;
    }
    @Override
    public String toString() {
        return label;
    }
}

/*
 * Holds a description given at construction, plus an integer ID and a label that stay -1 and an
 * empty string until their setters are called.
 */
package com.custom.android.database;

public class OptionItem {
    private int ID_res = -1;
    private String label_res = "";
    private String description_res;

    public OptionItem(String description_res) {
        this.description_res = description_res;
    }

    public String getDescription_res() {
        return description_res;
    }

    public int getID_res() {
        return ID_res;
    }

    public String getLabel_res() {
        return label_res;
    }

    public void setDescription_res(String description_res) {
        this.description_res = description_res;
    }

    public void setID_res(int ID_res) {
        this.ID_res = ID_res;
    }

    public void setLabel_res(String label_res) {
        this.label_res = label_res;
    }
}

/*
 * Holds one receipt as two mutable strings, given to the constructor or set later. It is
 * Serializable so that Cb2Response and Cb2ResponseKUS can keep it in their receipt lists.
 */
package com.custom.android.app2pay;

import java.io.Serializable;

public class Receipt implements Cloneable, Serializable {
    // Receipt text and the terminal-specific characters needed to print it.
    public String text;

    public String chars;

    /**
     * Arguments come as (chars, text), the reverse of the field order above.
     */
    public Receipt(String chars, String text){
        this.text = text;
        this.chars = chars;
    }

    public String getChars() {
        return chars;
    }

    public String getText() {
        return text;
    }

    public void setChars(String chars) {
        this.chars = chars;
    }

    public void setText(String text) {
        this.text = text;
    }
}

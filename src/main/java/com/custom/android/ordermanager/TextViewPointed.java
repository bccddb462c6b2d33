/*
 * TextView that shortens any text it is given, word by word, to a length chosen from its current
 * width before showing it.
 */
package com.custom.android.ordermanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPointed extends TextView {

    public boolean truncated;

    public TextViewPointed(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.truncated = false;
    }


    public TextViewPointed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.truncated = false;
    }

    public TextViewPointed(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.truncated = false;
    }

    public TextViewPointed(Context context) {
        super(context);
        this.truncated = false;
    }

    public final CharSequence truncateText(String cText){
        // 20 characters, or 40 once the view is wider than 500 pixels; before layout the width is
        // 0, so 20 applies.
        int maxLength = 20;

        if(this.getWidth()>500) {
            maxLength = 40;
        }

        String[] words = cText.split(" ");
        String truncatedString = "";

        for(int i = 0; i<words.length; i++){
            // Each word gets a leading space, so the result starts with one. Example with limit
            // 20: " Pasta al pomodoro fresco" reaches 25, is cut to 18 characters and gets "..",
            // giving 20.
            truncatedString += " " + words[i];
            if (truncatedString.length() > maxLength){
                truncatedString = truncatedString.substring(0,maxLength-2)+"..";
                break;
            }
        }

        return truncatedString;
    }


    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Text passed through this two-argument setText is always shortened before the superclass
        // stores it.
        super.setText(truncateText(text.toString()),type);
    }

}//TextViewPointed

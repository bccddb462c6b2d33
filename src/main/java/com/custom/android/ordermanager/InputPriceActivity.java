/*
 * Collects a price through an on-screen keypad and returns it to the caller as a whole number.
 * Each keypad press goes through clickTastierino, which edits the text field and reformats it with
 * formatValueRecharge so that digits fill in from the right with two of them after a comma. The
 * proceed button strips the separators, parses the digits and finishes with RESULT_OK and a long
 * extra named result; the cancel button finishes with RESULT_CANCELED.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

public class InputPriceActivity extends Activity
{
    /**
     * Hides the soft keyboard for whichever view has focus, so keypad presses do not raise the
     * system keyboard; with no focused view it does nothing.
     */
    public final void hideKeyboard() 
    {
        View view = this.getCurrentFocus();
        if (view != null) 
        {  
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    
    public void clickTastierino(View v)
    {
        hideKeyboard();
        EditText txtData = (EditText) findViewById(R.id.txt_prelver_importo);
        String currentString = txtData.getText().toString();
        // The pressed view's tag selects the action: m removes the last character, x clears the
        // field, and any other tag is appended to the text before reformatting.
        String userValue = (String) v.getTag();
        String finalValue;
        
        if (userValue.equals("m")) //userValue = "BACK SPACE
        {
            // Backspace on an empty field changes nothing; otherwise, e.g., 5,37 is cut to 5,3 and
            // reformatted as 0,53.
            if (!currentString.equals(""))
            {
                // find last character and remove it
                finalValue = formatValueRecharge(currentString.substring(0, currentString.length() - 1));

                txtData = (EditText) findViewById(R.id.txt_prelver_importo);
                txtData.setText(finalValue);
            }
        }
        else
        if (userValue.equals("x")) //userValue = "clear
        {
            txtData = (EditText) findViewById(R.id.txt_prelver_importo);
            txtData.setText("");
        }
        else
        {
            finalValue = formatValueRecharge(currentString + userValue);

            txtData = (EditText) findViewById(R.id.txt_prelver_importo);
            txtData.setText(finalValue);
        }

        // Whichever branch ran, focus returns to the field with the caret placed after the last
        // character.
        txtData = (EditText) findViewById(R.id.txt_prelver_importo);
        txtData.requestFocus();
        txtData.setCursorVisible(true);
        txtData.setSelection(txtData.getText().toString().length());
    }
    
    /**
     * Reformats raw input into the two-decimal display form. Traced: 5 becomes 0,05; 0,05 plus 3
     * is 0,053, which starts with 0,0 and becomes 0,53; 0,53 plus 7 is 0,537, whose separators are
     * dropped to 0537, the leading zero cut to 537, and the comma reinserted as 5,37. Strings of
     * 11 or more characters are returned as given.
     */
    public String formatValueRecharge(String value)
    {
        final int STARTSWITH_ZERO = 0;
        final int STARTSWITH_0COMMA = 1;
        final int STARTWITH_0COMMA0 = 2;
        final int PREPEND_0COMMA0 = 3;

        int selector = 0;

        if (value.length() < 11)
        {
            if (value.length() == 0) //viene condiderato come se ci fosse lo zero
            {
                selector = PREPEND_0COMMA0;
            }
            else
            if (value.length() == 1) //viene condiderato come se ci fosse lo zero
            {
                selector = PREPEND_0COMMA0;
            }
            else
            if (value.length() == 3 && value.charAt(1) == ',') //0,1 --> vacilla con le virgole quando è fra il primo e zero e selezionare ancora una volta la virgola
            {
                // Reached by backspacing a value such as 5,37 down to 5,3: the digits 53 are
                // rebuilt as 0,53, and 0,0 becomes 0,00.
                selector = STARTSWITH_0COMMA;
            }
            else
            if (value.length() >= 2)
            {
                if (value.startsWith("0,0") || value.startsWith("0.0"))
                {
                    selector = STARTWITH_0COMMA0;
                }
                else
                    selector = STARTSWITH_ZERO;
            }

            switch (selector)
            {
                case PREPEND_0COMMA0:
                    value = "0,0" + value;
                    break;

                case STARTWITH_0COMMA0:
                    value = "0,"+value.substring(3, value.length());
                    break;

                case STARTSWITH_0COMMA:
                    value = value.replace(",", "");
                    value = value.replace(".", "");
                    value = "0," + value;
                    break;

                case STARTSWITH_ZERO:
                default:
                    value = value.replace(",", "");
                    value = value.replace(".", "");
                    if (value.startsWith("0") || value.startsWith("0"))
                        value = value.substring(1);
                    else if (value.length()==2)
                        value = "0"+value;
                    // The comma goes before the last two digits, e.g. 12 becomes 012 and then
                    // 0,12, and 5371 becomes 53,71.
                    value = value.substring(0, value.length() - 2)+","+value.substring(value.length() - 2);
                    break;
            }
        }
        return value;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Config type 1 uses the direct-pay layout over a fully transparent window background; any
        // other value uses the standard input layout.
        if (DAL.getConfigType()==1)
        {
            setContentView(R.layout.direct_pay_pos);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        else
            setContentView(R.layout.input_price_layout);

        final Button button = (Button) findViewById(R.id.button_proceed);
        Button button2 = (Button) findViewById(R.id.button_cancel);

        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText txtData = (EditText) findViewById(R.id.txt_prelver_importo);
                String strValue = txtData.getText().toString();

                // An empty field leaves the activity open with no result set.
                if (strValue.isEmpty()) {
                    return;
                }

                // Separators are removed before parsing, so a displayed 53,71 is returned as 5371.
                String tmp = strValue.replace(",", "");
                tmp = tmp.replace(".", "");
                long numPrice = Long.parseLong(tmp);
                Intent retData = new Intent();
                retData.putExtra("result", numPrice);
                setResult(Activity.RESULT_OK, retData);
                finish();
            }
        });

        button2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent retData = new Intent();
                setResult(Activity.RESULT_CANCELED, retData);
                finish();
            }
        });
    }
}

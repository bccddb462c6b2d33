/*
 * Lets the user choose how many columns the PLU grid shows. On creation it reads the stored count
 * from the device preference, highlights the matching button and labels the three buttons
 * according to the screen orientation. Tapping a button parses its tag as the new count,
 * highlights it, saves the count back to the same preference and closes the activity.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

public class EditorLayoutActivity extends Activity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor_layout);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Same preference key that changePageLayout writes, so the highlight reflects the last
		// saved choice.
		int numberColumn = DAL.getPreferenceValueI("CASSA_PLU_GRID_COLUMNS");
		highlightRow(numberColumn);
		updateRowLabels();
	}
	
	public final void highlightRow(int numberColumn) {
		// Only 2, 3 and 4 have an "on" image; any other count leaves every button unhighlighted,
		// and no case switches a highlight off again.
		switch(numberColumn) {
			case 2:
				((ImageView)findViewById(R.id.bt_row2)).setImageDrawable(getResources().getDrawable(R.drawable.bt_row2_on));
			break;
			
			case 3:
				((ImageView)findViewById(R.id.bt_row3)).setImageDrawable(getResources().getDrawable(R.drawable.bt_row3_on));
			break;
			
			case 4:
				((ImageView)findViewById(R.id.bt_row4)).setImageDrawable(getResources().getDrawable(R.drawable.bt_row4_on));
			break;
		}
	}

    public final void updateRowLabels() {
        String c1, c2, c3;
        try {
            // Landscape uses strings c4 to c6 and every other orientation uses c1 to c3; if
            // reading the configuration throws, the c1 to c3 set is used.
            int orientation = getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                c1 = getResources().getString(R.string.editor_layout_page_c4);
                c2 = getResources().getString(R.string.editor_layout_page_c5);
                c3 = getResources().getString(R.string.editor_layout_page_c6);
            } else {
                c1 = getResources().getString(R.string.editor_layout_page_c1);
                c2 = getResources().getString(R.string.editor_layout_page_c2);
                c3 = getResources().getString(R.string.editor_layout_page_c3);
            }
        } catch(Exception e) {
            c1 = getResources().getString(R.string.editor_layout_page_c1);
            c2 = getResources().getString(R.string.editor_layout_page_c2);
            c3 = getResources().getString(R.string.editor_layout_page_c3);
        }
        ((TextView)findViewById(R.id.bt_row4_txt)).setText(c1);
        ((TextView)findViewById(R.id.bt_row3_txt)).setText(c2);
        ((TextView)findViewById(R.id.bt_row2_txt)).setText(c3);
    }
	
	public void changePageLayout(View v) {
		// The tag must be a numeric string, since Integer.parseInt throws otherwise; the original
		// string is what gets saved.
		String numberColumn = (String) v.getTag();
			
		int numberC = Integer.parseInt(numberColumn);
		highlightRow(numberC);
		
		// aggiorno la preferenza del dispositivo
		DAL.updateDevicePreference("CASSA_PLU_GRID_COLUMNS", numberColumn);
		
		// Closes the activity straight after saving, so the caller sees the new preference on
		// return.
		finish();
	}
}

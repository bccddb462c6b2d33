/*
 * Builds the legend in code, with no layout file: a vertical column of eight rows inside a
 * ScrollView. Each row is a centred label drawn on the background drawable that a table in that
 * state has. The rows come in a fixed order: free, occupied, busy, then rounds 1 to 5.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Legend of the table colours of the table grid (TableDeskAdapter): free, occupied, locked by
 * another terminal, and follow states 1 to 5 (statuses 11 to 15).
 */
public class RoundLegendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float density = getResources().getDisplayMetrics().density;
		// Turns 16 dp into pixels using the screen density; for example, density 2.0 gives 32 px.
		// Math.round keeps the result an int.
		int padding = Math.round(16 * density);

		LinearLayout legend = new LinearLayout(this);
		legend.setOrientation(LinearLayout.VERTICAL);
		legend.setPadding(padding, padding, padding, padding);

		// Read once here and shared by the six rows that take blue text.
		int blue = getResources().getColor(R.color.customBlue);
		addEntry(legend, R.drawable.border_blue_rounded, getString(R.string.tavolo_libero), blue);
		addEntry(legend, R.drawable.rounded_corner_occupied, getString(R.string.tavolo_occupato), Color.WHITE);
		addEntry(legend, R.drawable.rounded_corner_busy_cs, getString(R.string.tableStatusBusy), Color.WHITE);
		addEntry(legend, R.drawable.rounded_corner_rnd_1, getString(R.string.round1Label), blue);
		addEntry(legend, R.drawable.rounded_corner_rnd_2, getString(R.string.round2Label), blue);
		addEntry(legend, R.drawable.rounded_corner_rnd_3, getString(R.string.round3Label), blue);
		addEntry(legend, R.drawable.rounded_corner_rnd_4, getString(R.string.round4Label), blue);
		addEntry(legend, R.drawable.rounded_corner_rnd_5, getString(R.string.round5Label), blue);

		// Wrapping the column in a ScrollView keeps all eight rows reachable on screens too short
		// to show them at once.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(legend);
		setContentView(scrollView);
	}

	/**
	 * One row: the label on the background a table of that state has in the grid.
	 */
	public void addEntry(LinearLayout legend, int background, String label, int textColor) {
		// Row padding is 12 dp in pixels, and half of it becomes each row's top and bottom margin.
		// At density 2 that gives 24 px padding and 12 px margins, so rows end up 24 px apart.
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);

		TextView entry = new TextView(this);
		entry.setText(label);
		entry.setTextColor(textColor);
		entry.setTextSize(18);
		entry.setGravity(Gravity.CENTER);
		entry.setBackgroundResource(background);
		entry.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, padding / 2, 0, padding / 2);
		legend.addView(entry, params);
	}
}

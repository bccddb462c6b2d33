/*
 * Callbacks for a list row drag: one at start with the picked row view, one on each move, and one
 * at stop with a success flag.
 */
package com.custom.android.multikus.DragNDrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onDrag(int x, int y, ListView listView, int position);

	void onStartDrag(View item); // item being dragged is selected

	void onStopDrag(View item, boolean success);
}

/*
 * Receives the adapter positions a dragged row came from and was dropped on.
 */
package com.custom.android.multikus.DragNDrop;

public interface DropListener {
	void onDrop(int from, int to);
}

/*
 * Callback that receives the index of the item to remove.
 */
package com.custom.android.multikus.DragNDrop;

public interface RemoveListener {
	void onRemove(int which);
}

/*
 * Performs the same vertical drag and drop of list rows as the plain drag list, but places the
 * floating snapshot horizontally from the layout around the list. On touch down, x is the left
 * edge of the list's grandparent view plus a tenth of the screen width. In landscape the snapshot
 * is shifted a further 300 pixels. Every stop is reported as successful, and the listener receives
 * the row looked up by child index at stop time.
 */
package com.custom.android.multikus.DragNDrop;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragNDropListViewReorder extends ListView {

	public boolean dragEnabled;

	public int dragPosition; // which item is being dragged

	public int dropPosition; // where the item is dropped

	public int dragOffset; // the difference between where the touch took place
							// and the top of the listitem for accurate
							// proportional dragging

	public DropListener dropListener;

	public DragListener dragListener;

	public RemoveListener removeListener;

	public ImageView floatView;

	// gesture detector
	public GestureDetector gestureDetector;

	/**
	 * c'tor
	 */
	public DragNDropListViewReorder(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	/**
	 * Moves the overlay only vertically and forwards x unchanged to the listener.
	 */
	public final void moveDragView(int x, int y, int pos) {

		if (floatView != null) {
			WindowManager.LayoutParams mLayoutParams = (WindowManager.LayoutParams) floatView
					.getLayoutParams();
			mLayoutParams.y = y - dragOffset;
			WindowManager mWindowManager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.updateViewLayout(floatView, mLayoutParams);

			if (dragListener != null) {
				dragListener.onDrag(x, y, null, pos);
			}
		}
	}

	/**
	 * itemIndex is a visible-child index and y precedes x. Portrait uses x as given, landscape
	 * adds 300, and any other orientation leaves x at its default of 0; for example, x 108 in
	 * landscape puts the overlay at 408.
	 */
	public final void beginDrag(int itemIndex, int y, int x) {
		// Removes any overlay left from an earlier drag before the new one is built.
		endDrag(itemIndex);

		int orientation = getResources().getConfiguration().orientation;
		View itemView = getChildAt(itemIndex);

		if (itemView == null) {
			return;
		}
		itemView.setDrawingCacheEnabled(true);

		if (dragListener != null) {
			dragListener.onStartDrag(itemView);
		}

		Bitmap bmp = Bitmap.createBitmap(itemView.getDrawingCache());

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			wmlp.x = x;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wmlp.x = x + 300;
		}
		wmlp.y = y - dragOffset;
		wmlp.height = LayoutParams.WRAP_CONTENT;
		wmlp.width = LayoutParams.WRAP_CONTENT;
		// The overlay is not focusable or touchable, so the list keeps receiving the drag's touch
		// events.
		wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wmlp.format = PixelFormat.TRANSLUCENT;
		wmlp.windowAnimations = 0;

		Context context = getContext();
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(bmp);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(iv, wmlp);

		floatView = iv;
	}

	/**
	 * Always reports success and looks the row up by child index at this moment, so the listener
	 * gets null if that index holds no child. It then hides and detaches the overlay and clears
	 * floatView.
	 */
	public final void endDrag(int itemIndex) {
		if (floatView != null) {

			if (dragListener != null) {
				dragListener.onStopDrag(getChildAt(itemIndex), true);
			}

			floatView.setVisibility(GONE);

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(floatView);
			floatView.setImageDrawable(null);
			floatView = null;
		}
	}

	public void enableDragMode(boolean b) {
		dragEnabled = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		if (!dragEnabled) {
			return super.onTouchEvent(ev);
		}

		switch (action) {

		// Any action besides down or move ends the drag and turns drag mode off. The drop is
		// reported only when both positions are valid rows.
		default:
			dragEnabled = false;
			dropPosition = pointToPosition(x, y);
			endDrag(dragPosition - getFirstVisiblePosition());

			if (dropListener != null && dragPosition != -1
					&& dropPosition != -1) {
				dropListener.onDrop(dragPosition, dropPosition);
			}

			break;

		case MotionEvent.ACTION_DOWN:
			dragPosition = pointToPosition(x, y);
			if (dragPosition != -1) {
				int dragPointV = dragPosition - getFirstVisiblePosition();
				dragOffset = y - getChildAt(dragPointV).getTop();
				// y - dragOffset becomes the row's screen top: y 150, top 120 and rawY 350 give
				// dragOffset -170, so the overlay goes to 320.
				dragOffset -= ((int) ev.getRawY()) - y;

				// The row's parent is this list, so this climbs to the list's grandparent; the
				// cast needs that ancestor to be a View.
				ViewParent cl = getChildAt(dragPointV).getParent().getParent()
						.getParent();
				View vcl = (View) cl;
				int cp = vcl.getLeft();
				Resources res = getResources();
				DisplayMetrics metrics = res.getDisplayMetrics();
				// A 1080-pixel-wide screen and an ancestor left edge of 0 give an x of 108.
				int ml = metrics.widthPixels / 10;
				cp = cp + ml;

				beginDrag(dragPointV, y, cp);
				moveDragView(0, y, dragPosition);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			moveDragView(0, y, dragPosition);
			break;
		}

		return true;

	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}
}

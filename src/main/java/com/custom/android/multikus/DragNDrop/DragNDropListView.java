/*
 * Lets a ListView row be dragged vertically and dropped on another row while drag mode is on. A
 * touch down copies the row under the finger into a bitmap shown in a separate overlay window.
 * Each move repositions that window. Any other touch action removes the overlay and reports the
 * source and target adapter positions to the drop listener. The drag listener is told at start, on
 * every move and at stop, and floatView is non-null only while an overlay is shown.
 */
package com.custom.android.multikus.DragNDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragNDropListView extends ListView {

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

	public Context context;

	public View draggedView;

	// gesture detector
	public GestureDetector gestureDetector;

	/**
	 * c'tor
	 */
	public DragNDropListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
	}

	/**
	 * Only the overlay's vertical position follows the finger; x is just passed on to the
	 * listener, which gets a null ListView. Nothing happens when no overlay is shown.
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
	 * itemIndex is a child index among visible rows, not an adapter position, and y comes before
	 * x. Any overlay left from an earlier drag is removed first, then the row's drawing cache is
	 * copied into a bitmap for the new overlay.
	 */
	public final void beginDrag(int itemIndex, int y, int x) {
		endDrag(itemIndex, true);

		draggedView = getChildAt(itemIndex);

		if (draggedView == null) {
			return;
		}
		draggedView.setDrawingCacheEnabled(true);

		if (dragListener != null) {
			dragListener.onStartDrag(draggedView);
		}

		Bitmap bmp;

		bmp = Bitmap.createBitmap(draggedView.getDrawingCache());

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = x;
		wmlp.y = y - dragOffset;
		wmlp.height = LayoutParams.WRAP_CONTENT;
		wmlp.width = LayoutParams.WRAP_CONTENT;
		// The overlay neither takes focus nor receives touches, so move and up events keep
		// reaching this list.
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
	 * Notifies the drag listener with the row saved by beginDrag, then hides and detaches the
	 * overlay and clears floatView so that repeated calls do nothing.
	 */
	public final void endDrag(int itemIndex, boolean success) {
		if (floatView != null) {

			if (dragListener != null) {
				dragListener.onStopDrag(draggedView, success);
			}

			floatView.setVisibility(GONE);

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(floatView);
			floatView.setImageDrawable(null);
			floatView = null;
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {

		// An IndexOutOfBoundsException thrown while drawing children is caught and not propagated.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			// Do nothing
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

		// With drag mode off, touches get normal ListView handling; with it on, every event is
		// consumed.
		if (!dragEnabled) {
			return super.onTouchEvent(ev);
		}

		switch (action) {

		// Any action other than down or move, such as up or cancel, ends the drag and switches
		// drag mode off, so enableDragMode(true) is needed again before the next drag. Success
		// means the finger was released over a row, and onDrop fires only when both positions are
		// valid.
		default:
			dragEnabled = false;
			dropPosition = pointToPosition(x, y);
			endDrag(dragPosition - getFirstVisiblePosition(),
					(dropPosition != -1));

			if (dropListener != null && dragPosition != -1
					&& dropPosition != -1) {
				dropListener.onDrop(dragPosition, dropPosition);
			}

			break;

		case MotionEvent.ACTION_DOWN:
			// pointToPosition gives -1 when no row is under the finger; then no overlay is created
			// and the later release reports no drop.
			dragPosition = pointToPosition(x, y);
			if (dragPosition != -1) {
				int dragPointV = dragPosition - getFirstVisiblePosition();
				dragOffset = y - getChildAt(dragPointV).getTop();
				// This makes y - dragOffset the row's top on screen: y 150, row top 120 and rawY
				// 350 give dragOffset -170, and the overlay goes to 320.
				dragOffset -= ((int) ev.getRawY()) - y;
				beginDrag(dragPointV, y, 0);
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

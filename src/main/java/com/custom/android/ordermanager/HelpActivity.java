/*
 * Shows a help screen that plays a bundled video tip and passes touches on the video to a gesture
 * detector, which sorts flings into swipe directions. onCreate stores the running instance in a
 * static field read by getMainInstance, and onDestroy clears it. Touch events go from the video
 * view to OnSwipeTouchListener, whose SwipeGestureListener turns them into the swipe, single-click
 * and long-click hooks; HelpSwipeListener overrides the left and right hooks with empty bodies.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class HelpActivity extends Activity
{
	/**
	 * Cleared in onDestroy only while it still points to the activity being destroyed, so a newer
	 * instance set by a later onCreate is not wiped.
	 */
	public static HelpActivity currentInstance;
	public VideoView videoView;
	
	public static HelpActivity getMainInstance() 
	{
		return currentInstance;
	}
	
	/**
	 * The count argument is not read; the video always comes from the raw resource named tip in
	 * this package.
	 */
	public final void playDailyTip(int count)
	{
		videoView = (VideoView) findViewById(R.id.videoViewDaily_Tip);
		videoView.setVideoURI(Uri.parse("android.resource://com.custom.android.ordermanager/raw/tip"));
		videoView.start();
	}
	
	
	public class HelpSwipeListener extends OnSwipeTouchListener 
	{
		public HelpSwipeListener(Context ctx) 
		{
			super(ctx);
		}

		@Override
		public void onSwipeRight() 
		{
		}

		@Override
		public void onSwipeLeft() 
		{		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		currentInstance = this;
		
		videoView = (VideoView) findViewById(R.id.videoViewDaily_Tip);
		videoView.setVideoURI(Uri.parse("android.resource://com.custom.android.ordermanager/raw/tip"));
		videoView.start();
		playDailyTip(0);
		videoView.setOnTouchListener(new HelpSwipeListener(getApplicationContext()));
	}

	@Override
	protected void onDestroy()
	{
		if (currentInstance == this)
		{
			currentInstance = null;
		}
		super.onDestroy();
	}
	
	
	
	public class OnSwipeTouchListener implements View.OnTouchListener
	{
		public final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context ctx)
		{
			gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
		}

		public void onSwipeLeft() {}

		public void onSwipeRight() {}

		public void onSwipeTop() {}

		public void onSwipeBottom() {}

		public void onLongClick() {};

		public void onSingleClick() {};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

			public static final int SWIPE_DISTANCE_THRESHOLD = 100;
			public static final int SWIPE_VELOCITY_THRESHOLD = 100;

			/**
			 * Returning true for the down event lets the detector keep receiving the rest of the
			 * gesture, which fling and long-press detection depend on.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onSingleClick();

				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// The axis with the larger movement decides the direction; e.g. a move of 150
					// px right and 40 px down with velocityX 800 fires onSwipeRight, while an 80
					// px move fires nothing but still returns true.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
						}
					} else {
						if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffY > 0) {
								onSwipeBottom();
							} else {
								onSwipeTop();
							}
						}
					}
					result = true;
				} catch (Exception exception) {
					// Any exception thrown while reading the two events is printed, and false is
					// returned instead of true.
					exception.printStackTrace();
				}
				return result;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				onLongClick();
			}
		}
	}



}

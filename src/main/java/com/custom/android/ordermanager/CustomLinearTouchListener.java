/*
 * Touch listener that never consumes events: every action, including ACTION_MOVE, returns false,
 * so the view's own handling continues.
 */
package com.custom.android.ordermanager;

import android.view.MotionEvent;
import android.view.View;

public class CustomLinearTouchListener implements View.OnTouchListener
{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
			{
			break;
			}
		}
		return false;
		}
}

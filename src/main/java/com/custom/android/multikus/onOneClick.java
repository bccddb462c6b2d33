/*
 * Runs onOneClick only while enabled and then disables it. Every click posts reset after delay
 * milliseconds through a Handler on the calling thread's looper, so repeated clicks inside that
 * window are ignored.
 */
package com.custom.android.multikus;

import android.os.Handler;
import android.view.View;

public abstract class onOneClick implements View.OnClickListener {
	public boolean enabled = true;
	public long delay = 1000;

	@Override
	public void onClick(View v) {
		if (enabled) {
			enabled = false;
            onOneClick(v);
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
			}
		}, delay);
	}

	public void reset() {
		enabled = true;
	}

	public abstract void onOneClick(View v);
}

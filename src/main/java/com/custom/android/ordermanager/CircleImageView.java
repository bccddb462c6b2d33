package com.custom.android.ordermanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle that fits inside its padding
 * (the operator's picture on the cash-register login and home).
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}

		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);

		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}

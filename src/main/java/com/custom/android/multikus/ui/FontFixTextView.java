/*
 * Resizes a single-line TextView's font so its text fills the available width. Measurement, width
 * changes and text edits each call fitTextToWidth. It binary-searches a pixel size between 5 and
 * the text_size_btn3 dimension using a separate Paint copy, then applies the result. The copy is
 * reset from the view's own paint before every search, so typeface and style match what is drawn.
 */
package com.custom.android.multikus.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

public class FontFixTextView extends TextView
{
	/**
	 * Scratch paint for measuring candidate sizes, so the view's own paint is changed only by the
	 * final setTextSize.
	 */
	public Paint paint;

	public FontFixTextView(Context context)
	{
		super(context);
		initPaint();
	}

	public final void initPaint()
	{
		paint = new Paint();
		paint.set(this.getPaint());
	}

	public final void fitTextToWidth(final String string, final int inWidth)
	{
		// A width of zero, which getWidth gives before the first layout, leaves the text size as
		// it was.
		if (inWidth <= 0) { return; }

		final int targetWidth = inWidth - this.getPaddingLeft() - this.getPaddingRight();

		float hi = getResources().getDimension(R.dimen.text_size_btn3);
		float lo = 5;

		paint.set(this.getPaint());

		// Stops once the bracket is within half a pixel. Empty text measures 0, so lo climbs
		// toward hi and the largest size is used.
		while (hi - lo > 0.5f)
		{
			float size = (hi + lo) / 2.0f;

			paint.setTextSize(size);
			if (paint.measureText(string) >= targetWidth)
			{
				hi = size; // too big
			}
			else
			{
				lo = size; // too small
			}

		}
		// Use lo so that we undershoot rather than overshoot
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = this.getMeasuredHeight();
		// Fits against the full spec width, then reports that width with the height super
		// computed.
		fitTextToWidth(this.getText().toString(), width);
		this.setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(final int width, final int height, final int oldwidth, final int oldheight)
	{
		if (width != oldwidth)
		{
			fitTextToWidth(this.getText().toString(), width);
		}
	}

	@Override
	public void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		this.fitTextToWidth(text.toString(), this.getWidth());
	}
	
	public FontFixTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}
}

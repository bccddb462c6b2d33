/*
 * Width-fitting TextView for larger text. The search range is 5 to 100 density-independent units
 * converted to pixels, and the target is the given width minus a fixed 100 px rather than the
 * padding. As in the other variants, measurement, width changes and text edits run fitTextToWidth.
 * It binary-searches with a scratch Paint and sets the lower bound as the final pixel size.
 */
package com.custom.android.ordermanager;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFixTextViewLarge extends TextView
{
	public Paint paint;
        
	public FontFixTextViewLarge(Context context)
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
		if (inWidth <= 0) { return; }

		// Padding is ignored here. At 100 px or less the target is zero or negative, so every
		// probe counts as too big and the result settles at about 5 dp.
		final int targetWidth = inWidth - 100;

                final DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
                
		// Bounds are scaled by screen density and rounded up by 0.5: at density 2.0, hi is 200.5
		// px and lo is 10.5 px.
		float hi = (float)100 * metric.density + 0.5f;
		float lo = (float)5 * metric.density + 0.5f;
                
		paint.set(this.getPaint());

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
	
	public FontFixTextViewLarge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}
}

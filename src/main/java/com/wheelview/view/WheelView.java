package com.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The wheel picker: a TosGallery with lines above and below the centre row, which holds the
 * selection.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFFB0B0B0);
		mLinePaint.setStrokeWidth(Utils.dpToPixel(context, 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int row = getRowHeight();
		if (row > 0) {
			float top = getHeight() / 2 - row / 2;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + row, getWidth(), top + row, mLinePaint);
		}
	}
}

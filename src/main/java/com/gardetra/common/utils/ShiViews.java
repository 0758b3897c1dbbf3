/*
 * Draws the chart's backdrop: seven horizontal grid lines at height, 2·height, up to 7·height,
 * value labels at their left ending with 0 on the bottom line, and a vertical axis at x = 40 +
 * strWidth.
 */
package com.gardetra.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.gardetra.club.coach.R;

public class ShiViews extends View {

	private Context context;

	/**
	 * The one-argument constructor keeps this 300, and heightScale stays 0 there, so every label
	 * reads 0.
	 */
	int height = 300;
	float ratio;
	int heightScale;

	public ShiViews(Context context) {

		super(context);

	}

	public ShiViews(Context context, int dimensionPixelSize, float ratio, int heightScale) {
		super(context);
		this.context = context;
		// Integer division. 1400 gives 160, the same as ShiView's myHeight, so rows line up when
		// the size is a multiple of 7 and both get the same heightScale.
		this.height = (dimensionPixelSize / 7 - 40);
		this.ratio = ratio;
		this.heightScale = heightScale;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.getResources().getColor(R.color.color_grey2));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);

		// Measured at the paint's default text size, before 24·ratio is set, then scaled by ratio
		// to leave room for the labels.
		float strWidth = paint.measureText("90000") * ratio;
		// Each line runs from the axis to x = 100800.
		canvas.drawLine(40 + strWidth, height * 1, 200 * 504, height * 1, paint);
		canvas.drawLine(40 + strWidth, height * 2, 200 * 504, height * 2, paint);
		canvas.drawLine(40 + strWidth, height * 3, 200 * 504, height * 3, paint);
		canvas.drawLine(40 + strWidth, height * 4, 200 * 504, height * 4, paint);
		canvas.drawLine(40 + strWidth, height * 5, 200 * 504, height * 5, paint);
		canvas.drawLine(40 + strWidth, height * 6, 200 * 504, height * 6, paint);
		canvas.drawLine(40 + strWidth, height * 7, 200 * 504, height * 7, paint);

		paint.reset();

		paint.setColor(this.getResources().getColor(R.color.color_deep_grey));
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(2);
		paint.setTextSize(24 * ratio);

		// Row k is labelled heightScale*(7−k). For example, heightScale 500 puts 3000 on row 1 and 0 on row 7,
		// matching ShiView's scale.
		canvas.drawText(heightScale * 6 + "", 10, height * 1, paint);
		canvas.drawText(heightScale * 5 + "", 10, height * 2, paint);
		canvas.drawText(heightScale * 4 + "", 10, height * 3, paint);
		canvas.drawText(heightScale * 3 + "", 10, height * 4, paint);
		canvas.drawText(heightScale * 2 + "", 10, height * 5, paint);
		canvas.drawText(heightScale * 1 + "", 10, height * 6, paint);
		// Uses a leading space in place of a number.
		canvas.drawText(" " + 0, 10, height * 7, paint);

		paint.setColor(this.getResources().getColor(R.color.color_grey2));
		// The axis runs from the top edge down to the zero line.
		canvas.drawLine(40 + strWidth, 0, 40 + strWidth, height * 7, paint);

	}

}

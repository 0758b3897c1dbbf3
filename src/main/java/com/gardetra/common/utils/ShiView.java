/*
 * Plots values as a line chart. Index i sits at x = 115 + 200·i, with a dot, a connecting line and
 * the value's text above it, and the dayTime labels run along the bottom. The y position is
 * myHeight·7 − round(value)·myHeight/heightScale, so 0 sits on the bottom row. Only the
 * six-argument constructor sets the arrays; the other constructors leave them null for onDraw.
 */
package com.gardetra.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.gardetra.club.coach.R;

public class ShiView extends View {
	private Context context;

	private Paint paint, redPaint;
	private Canvas lastCanvas;
	String[] values;
	String[] dayTime;
	float height;
    float ratio;
	float myHeight;
	float heightScale = 500;

	public ShiView(Context context) {
		super(context);
	}

	public ShiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShiView(Context context, String[] values, String[] dayTime, float dimensionPixelSize,float ratio, int heightScale) {
		super(context);
		this.values = values;
		this.dayTime = dayTime;
		this.context = context;
		// Float division: 1400 gives 165, so labels at height·7 = 1155 sit 35 px below the zero
		// line at 1120.
		this.height = (dimensionPixelSize / 7 - 35);
		myHeight = (dimensionPixelSize / 7 - 40);
		this.ratio = ratio;
		// A value of heightScale rises one myHeight row. For example, 250 with scale 500 and
		// myHeight 160 gives y = 1120 − 80 = 1040.
		this.heightScale = heightScale;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		lastCanvas = canvas;
		paint = new Paint();
		redPaint = new Paint();
		paint.setAntiAlias(true);
		redPaint.setAntiAlias(true);
		paint.reset();
		paint.setColor(Color.BLACK);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setTextSize(20 * ratio);
		for (int i = 0; i < dayTime.length; i++) {
			// Each label sits at x = 100 + 200·i, which is 15 px left of its point.
			canvas.drawText(dayTime[i], i * 200 + 20 * 5, height * 7,paint);
		}

		paint.reset();

		paint.setColor(this.getResources().getColor(R.color.lines_color));
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(2);
		redPaint.reset();
		redPaint.setColor(Color.RED);
		redPaint.setTextSize(25 * ratio);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(2);

		Path path = new Path();
		// values needs at least one entry, and each entry must parse as a double, or onDraw throws
		// NumberFormatException.
		path.moveTo(115,
				myHeight * 7 - Math.round(Double.parseDouble(values[0]))
						* myHeight / heightScale);
		for (int i = 0; i < values.length; i++) {
			// The line's vertices sit 3 px above the dot centres.
			path.lineTo(i*200 + 115,myHeight * 7 - Math.round(Double.parseDouble(values[i]))
					* myHeight / heightScale - 3);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.getResources().getColor(R.color.lines_color));
		for (int i = 0; i < values.length; i++) {
			// Draws dots of radius 12 at the unshifted positions.
			canvas.drawCircle(115 + i * 200, myHeight * 7 - Math.round(Double.parseDouble(values[i]))* myHeight / heightScale,
					12, paint);
		}

		paint.reset();

		paint.setColor(this.getResources().getColor(R.color.lines_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setTextSize(24 * ratio);

		for (int i = 0; i < values.length; i++) {
			// The value text starts 10 px left of its point and 24 px above it. ratio scales only
			// text sizes, not positions.
			canvas.drawText(values[i],105 + i * 200,myHeight * 7
					- Math.round(Double.parseDouble(values[i]))
					* myHeight / heightScale - 24, paint);
		}
	}
}

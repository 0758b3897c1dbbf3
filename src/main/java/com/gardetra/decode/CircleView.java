/*
 * Draws a circular progress display: a ring, optional centred text, and arcs whose sweep is
 * progress as a share of max. Styling is read once from RoundProgressBar attributes. Setters store
 * values and request a redraw, and every draw derives the centre and radius from the current
 * width. The int field type picks the mode: 0 draws two overlaid arcs, 1 draws one red arc, and 2
 * draws neither text nor arcs.
 */
package com.gardetra.decode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.gardetra.club.coach.R;

public class CircleView extends View {
	private Paint paint;
	private float progress = 0;

	public float cx;

	public float cy;

	public float radius;
	private float roundWidth;

	private float max;

	private int newProgress = 0;

	private String textString;
	private int roundColor;

	private int roundProgressColor;

	private int textColor;
	private float textSize;

	private boolean textIsDisplayable = true;

	private int style = 0;
	private int STROKE = 0;

	public CircleView(Context context) {
		super(context);
		initview(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initview(context, attrs);
	}

	/**
	 * All three constructors call this. With the null attrs passed by the one-argument
	 * constructor, values come from the theme or from the defaults given here. Recycle the
	 * TypedArray only after the last read.
	 */
	public void initview(Context context, AttributeSet attrs) {
		paint = new Paint();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		roundColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
		roundProgressColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
		textSize = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_textSize, 18);
		roundWidth = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_roundWidth, 5);
		radius = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_radius, 55);
		cx = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_cx, 5);
		cy = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_cy, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(
				R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		mTypedArray.recycle();
	}

	int type;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division happens before the float conversion, so a width of 201 gives 100.0. The
		// value serves as both x and y, so the drawing fills a width-sized square from the
		// top-left corner.
		float centre = getWidth() / 2;
		setCircle(paint, canvas, centre);
	}

	ProgressListener progressListener;

	// 获取半径
	public void setCircle(Paint paint, Canvas canvas, float centre) {
		paint.setColor(0x00000000);
		// 外层的圆
		radius = (int) (centre - roundWidth / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		// 中部的文字
		if (type != 2) {

			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTypeface(Typeface.DEFAULT); // 设置字体

			// Text size scales with the view: a width of 200 gives a centre of 100 and 50 px text.
			paint.setTextSize(centre / 2);
			float textWidth = paint.measureText(textString); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中
			float textsize = paint.measureText("0");
			// The baseline sits half the width of a "0" below the centre, as an approximation of
			// half the glyph height, so the text looks vertically centred.
			canvas.drawText(textString, centre - textWidth / 2, textsize / 2
					+ centre, paint); // 画出进度百分比
		}
		// //设置两个压着
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		RectF oval = new RectF(centre - radius, centre - radius, radius + centre, radius + centre); // 用于定义的圆弧的形状和大小的界限

		// Android measures arc angles clockwise from 3 o'clock, so 90 starts the arc at the
		// bottom.
		int startAngle;// 起始时的位置
		if (type == 2) {
			startAngle = 0;
		} else {
			startAngle = 90;
		}
		// 画第一层
		if (type == 0) {
			// Painted in the textColor set in the text step. Progress 25 with max 100 sweeps 90
			// degrees clockwise.
			canvas.drawArc(oval, startAngle, 360 * progress / max, false, paint);
			// 画第二层
			paint.setColor(0xFFFFFFFF);
			// newProgress * -360 is int arithmetic before the float division. The negative sweep
			// runs counter-clockwise, so newProgress 10 with max 100 draws -36 degrees in white.
			canvas.drawArc(oval, startAngle, newProgress * -360 / max, false, paint);
		} else if (type == 1) {
			paint.setColor(0xffff0000);
			canvas.drawArc(oval, startAngle, -360 * progress / max, false, paint);
		}
	}

	public interface ProgressListener {
		void setProgressLeft(int progress);

		void setProgressRightBottom(int progress);

		void setProgressRightTop(int progress);

		void setProgressCenter(int progress);
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * postInvalidate may be called from any thread, unlike the invalidate used by the text
	 * setters.
	 */
	public void setProgressLeft(float progress) {
		// 右边确定时间
		this.progress = progress;
		// 左边执行的时间
		newProgress = newProgress;
		postInvalidate();
	}

	public void setNewProgressLeft(int progress) {
		this.newProgress = progress;
		postInvalidate();
	}

	public void setMaxProgress(float max) {
		this.max = max;
	}

	/**
	 * Stores both values without requesting a redraw, so they appear only at the next draw
	 * triggered elsewhere.
	 */
	public void setProgressCenter(int progress, int newProgress) {
		this.progress = progress;
		this.newProgress = newProgress;
	}

	public void setProgressRightTop(int progress, int newProgress) {
		this.progress = progress;
		this.newProgress = newProgress;
		postInvalidate();
	}

	public void setProgressRightTop(int newProgress) {
		this.newProgress = newProgress;
		postInvalidate();
	}

	public void setProgressRightBottom(int progress, int newProgress) {
		this.progress = progress;
		this.newProgress = newProgress;
		postInvalidate();
	}

	public void setNewProgressRightBottom(int newProgress) {
		this.newProgress = newProgress;
		postInvalidate();
	}

	/**
	 * All three text setters write the same field. invalidate must run on the UI thread.
	 */
	public void setTextOne(String textString) {
		this.textString = textString;
		invalidate();
	}

	public void setTextTwo(String textString) {
		this.textString = textString;
		invalidate();
	}

	public void setTextThree(String textString) {
		this.textString = textString;
		invalidate();
	}
}

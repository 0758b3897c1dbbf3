/*
 * Draws a bitmap at its top-left corner, then a filled quarter-circle wedge of radius 80 centred
 * on the bitmap's bottom-right corner, with short text beside it. drawCircle swaps in the text,
 * bitmap and colour type, moves that corner to the new bitmap's size and asks for a redraw.
 */
package com.gardetra.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gardetra.club.coach.R;

public class MyImageViewRect extends View {

	private Bitmap bitmap;
	private Paint paint;
	private float x;
	private float y;
	private int width = 480;
	private int height = 276;
	
	private int radius = 80;
	private String textString = "1/8";
	private int type = 0;

	public MyImageViewRect(Context context) {
		super(context);
		init(context);
	}

	public MyImageViewRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyImageViewRect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
		// Until drawCircle runs, the corner is the fixed point 480×276, not the placeholder
		// bitmap's size.
		x = width;
		y = height;
		paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Type 1 or 2 picks the fill colour. Any other type keeps the view's background and draws
		// a black wedge, left over from the paint default or the previous text.
		if(type == 1){
			canvas.drawColor(getResources().getColor(R.color.main_bg_color));
		}else if(type == 2){
			canvas.drawColor(getResources().getColor(R.color.white));
		}
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); 
		RectF oval = null;
		
		if(type == 1){
			paint.setColor(getResources().getColor(R.color.main_bg_color));
		}else if(type == 2){
			paint.setColor(getResources().getColor(R.color.white));
		}
		
		oval = new RectF((x - radius), (y - radius), (x + radius), (y + radius));
		// Angles run clockwise from 3 o'clock, so 180 to 270 fills the upper-left quarter. For
		// example, a 200×100 bitmap gives the oval 120,20–280,180 and a wedge over x 120–200, y
		// 20–100.
		canvas.drawArc(oval, 180, 90, true, paint);// 小弧形
		
		// 写文字
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);
		float textWidth = paint.measureText(textString);
		// The text ends at the corner's x, with its baseline half its width above the corner.
		canvas.drawText(textString,(x - textWidth),(y - textWidth / 2), paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public void drawCircle(String textStr, Bitmap bitmap,int type) {
		this.type = type;
		this.textString = textStr;
		this.bitmap = bitmap;
		// bitmap must be non-null. postInvalidate may be called off the UI thread.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		x = width;
		y = height;
		postInvalidate();
	}
}

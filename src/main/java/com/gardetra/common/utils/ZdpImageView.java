package com.gardetra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that is fitted to the view and can be dragged and pinch-zoomed within the screen.
 * mode is DRAG from a finger going down until a second finger comes, ZOOM while two fingers
 * pinch, and NONE once a finger of the pinch is lifted.
 */
public class ZdpImageView extends ImageView {

	public enum MODE {
		NONE, DRAG, ZOOM
	}

	private static final float MAX_ZOOM = 4f;

	public MODE mode = MODE.NONE;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist;
	/** The scale at which the whole image fits the view. */
	private float fitScale = 1f;

	public ZdpImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the image to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Called from ImageView's constructor too, before the fields exist.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = MODE.DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = MODE.ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE.DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				keepInBounds();
			} else if (mode == MODE.ZOOM && event.getPointerCount() > 1) {
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
				keepInBounds();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = MODE.NONE;
			break;
		default:
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Keeps the scale between the fitted size and MAX_ZOOM times that, centres the image along an
	 * axis where it is smaller than the screen and otherwise leaves no gap at its edges.
	 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			setImageMatrix(matrix);
			return;
		}
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		if (scale < fitScale) {
			matrix.postScale(fitScale / scale, fitScale / scale, mid.x, mid.y);
		} else if (scale > fitScale * MAX_ZOOM) {
			matrix.postScale(fitScale * MAX_ZOOM / scale, fitScale * MAX_ZOOM / scale, mid.x, mid.y);
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int w = screen_W > 0 ? Math.min(screen_W, getWidth()) : getWidth();
		int h = screen_H > 0 ? Math.min(screen_H, getHeight()) : getHeight();
		matrix.postTranslate(offset(rect.left, rect.right, w), offset(rect.top, rect.bottom, h));
		setImageMatrix(matrix);
	}

	private static float offset(float min, float max, int size) {
		if (max - min <= size) {
			return (size - (max - min)) / 2 - min;
		}
		if (min > 0) {
			return -min;
		}
		if (max < size) {
			return size - max;
		}
		return 0;
	}
}

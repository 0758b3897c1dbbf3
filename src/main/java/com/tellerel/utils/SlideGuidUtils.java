/*
 * Turns horizontal fling gestures into slidLeft or slidRight calls on one listener, through an
 * instance created lazily and shared by all callers. A caller must pass an activity that
 * implements SlideGuideListener to setSlideGuideListener, then send touch events to the
 * GestureDetector that gestureListener returns. Because the instance is shared, the most recent
 * listener receives every fling.
 */
package com.tellerel.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SlideGuidUtils {

	public static SlideGuidUtils slideGuidUtils;

	SlideGuideListener slideGuideListener;
	Activity activity;

	public static SlideGuidUtils getInstance() {
		if (slideGuidUtils == null) {
			slideGuidUtils = new SlideGuidUtils();
		}
		return slideGuidUtils;
	}

	public GestureDetector gestureListener(Activity activity) {
		this.activity = activity;
		return new GestureDetector(activity, mOnGesture);
	}

	public void setSlideGuideListener(Activity activity) {
		// An activity that does not implement SlideGuideListener throws ClassCastException here.
		slideGuideListener = (SlideGuideListener) activity;
	}

	GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A fling counts as a swipe when the finger travels more than 80 pixels sideways at
			// over 100 pixels per second. For example, going from x 300 to x 200 is a left swipe,
			// and vertical motion is ignored.
			if (e1.getX() - e2.getX() > 80.0F
					&& Math.abs(velocityX) > 100.0F) {
				slideGuideListener.slidLeft();
				System.out.println("Fling left  Fling left  ");
				
			} else if (e2.getX() - e1.getX() > 80.0F
					&& Math.abs(velocityX) > 100.0F) {
				// 从左向右滑动（左进右出）
				slideGuideListener.slidRight();
			}
			// SimpleOnGestureListener returns false here, so this listener never marks the fling
			// as consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	public interface SlideGuideListener {

		public void slidLeft();

		public void slidRight();
	}
}

/*
 * Runs the first-run guide over the pages of a ViewFlipper. Every touch is fed to a
 * GestureDetector from the SlideGuidUtils singleton, which calls slidLeft and slidRight on this
 * screen. A left swipe moves forward and a right swipe moves back, stopping at the first page.
 * endGuide sets the guide flag, opens LoginActivity and finishes.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.gardetra.app.MyApplication;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.tellerel.utils.SlideGuidUtils;

/**
 * First-run guide, opened by IndexActivity while the guide flag is unset. The pages are swiped
 * with SlideGuidUtils; a left swipe on the last page, or 立即体验, sets the flag and opens login.
 */
public class SplashActivity extends SuperActivity implements SlideGuidUtils.SlideGuideListener {

	private ViewFlipper guide_flipper;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void initTitle() {

	}

	@Override
	public void initView() {
		guide_flipper = (ViewFlipper) findViewById(R.id.guide_flipper);
		findViewById(R.id.start_button).setOnClickListener(this);
		gestureDetector = SlideGuidUtils.getInstance().gestureListener(this);
		SlideGuidUtils.getInstance().setSlideGuideListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before normal dispatch, including touches that land on the
		// start button. Its return value is ignored, so the event still reaches the views.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void slidLeft() {
		// With three pages, a left swipe on child 0 or child 1 moves to the next page; on child 2
		// it ends the guide.
		if (guide_flipper.getDisplayedChild() < guide_flipper.getChildCount() - 1) {
			guide_flipper.showNext();
		} else {
			endGuide();
		}
	}

	@Override
	public void slidRight() {
		// There is no wrap-around: a right swipe on the first page does nothing.
		if (guide_flipper.getDisplayedChild() > 0) {
			guide_flipper.showPrevious();
		}
	}

	private void endGuide() {
		// A button tap and a last-page swipe can both reach this method; the guard keeps
		// LoginActivity from opening twice.
		if (isFinishing()) {
			return;
		}
		GardetraPreferenceManager.setGuideFlag(true);
		startActivity(CreateIntent(LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_button) {
			endGuide();
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

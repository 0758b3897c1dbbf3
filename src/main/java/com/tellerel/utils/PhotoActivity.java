/*
 * Builds one ImageView per bitmap in Bimp.bmp and hands them to a new pager adapter on each
 * showPages call, so a deletion rebuilds every page instead of editing the pager. position mirrors
 * the page on screen through the page listener and is the index deletePhoto removes; the title
 * shows it as "n/total".
 */
package com.tellerel.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gardetra.app.MyApplication;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SuperActivity;
import com.gardetra.common.utils.BigImageViewpagerAdapter;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the chosen photos (Bimp), opened at position "ID"; 删除 drops the photo shown from
 * Bimp.drr, Bimp.bmp and Bimp.max together, with its saved copy.
 */
public class PhotoActivity extends SuperActivity {

	private TitleManager titleManager;
	private ViewPager viewPager;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void initTitle() {
		titleManager = new TitleManager(this, "", this);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.RIGHT_INDEX, "删除");
		titleManager.changeText(TitleManager.LEFT_INDEX, "返回");
	}

	@Override
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				position = page;
				showNumber();
			}
		});
		showPages(getIntent().getIntExtra("ID", 0));
	}

	private void showPages(int current) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(Bimp.bmp.get(i));
			views.add(imageView);
		}
		// Nothing is left to show, for instance after the last photo is deleted, so the preview
		// closes.
		if (views.isEmpty()) {
			finish();
			return;
		}
		// Clamps the start page: deleting the last of 3 photos at position 2 leaves 2 bitmaps, so
		// the pager moves to index 1.
		position = Math.max(0, Math.min(current, views.size() - 1));
		viewPager.setAdapter(new BigImageViewpagerAdapter(views));
		viewPager.setCurrentItem(position);
		showNumber();
	}

	private void showNumber() {
		titleManager.setTitleText((position + 1) + "/" + Bimp.bmp.size());
	}

	private void deletePhoto() {
		synchronized (Bimp.class) {
			// Guards against an index that no longer exists in Bimp.bmp.
			if (position >= Bimp.bmp.size()) {
				return;
			}
			// Bimp.bmp holds the decoded entries of Bimp.drr in the same order, so one index
			// removes the matching path and bitmap, and the decoded count max drops with them.
			String path = Bimp.drr.remove(position);
			Bimp.bmp.remove(position);
			Bimp.max--;
			new File(FileUtils.SDPATH + PhotoGridAdapter.saveName(path) + ".jpg").delete();
		}
		showPages(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			deletePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

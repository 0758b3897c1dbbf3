/*
 * Shows a list of image URLs as swipeable full-screen pages. initView reads the URL list and the
 * starting index from the intent and builds one page for each URL, each with a progress bar and a
 * zoomable image view, then gives the pages to a BigImageViewpagerAdapter. Images load on demand:
 * the starting page loads during setup, and each later page loads when the pager selects it. On
 * each loaded page, lifting a finger can close the screen, and the back key always closes it.
 * Bitmaps held in bitmapMap are recycled in onDestroy, and the LRU cache helpers work only after
 * setBitmapCache has run.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syvaria.cache.ImageLoader;
import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.BigImageViewpagerAdapter;
import com.gardetra.common.utils.ZdpImageView;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigImageActivity extends SuperActivity {

	private ViewPager viewpager;
	private List<String> list;
	private ArrayList<View> listViews = new ArrayList<View>();
	private ArrayList<ProgressBar> listProgressBars;
	private ArrayList<ZdpImageView> listImageViews;
	private BigImageViewpagerAdapter adapter;
	/**
	 * Display sizes passed to each image view so it can fit and zoom the picture; sWidth and
	 * sHeight instead come from stored preferences.
	 */
	private int window_width, window_height;
	/**
	 * Index of the page currently shown, updated on every page change.
	 */
	private int item;
	private int sWidth;
	private int sHeight;
	/**
	 * Any bitmap stored here is recycled in onDestroy unless it is already recycled.
	 */
	private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Stays null until setBitmapCache runs, and the add and get helpers dereference it.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage_layout);
		MyApplication.addActivity(this);
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		
	}
	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
		
	}
	@Override
	public void initTitle() {
		
	}
	@Override
	public void initView() {
		sWidth = GardetraPreferenceManager.getScreenWidth(this);
		sHeight = GardetraPreferenceManager.getScreenHeight(this);
		WindowManager mWindowManager = getWindowManager();
		window_width = mWindowManager.getDefaultDisplay().getWidth();
		window_height = mWindowManager.getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		// The default is 0, and the value must be a valid index into list, or the loads below
		// throw.
		item = intent.getIntExtra("item", 0);
		// An unchecked cast; a missing "list" extra gives null, which fails at size() in the loop.
		list = (List<String>) intent.getSerializableExtra("list");
		listProgressBars = new ArrayList<ProgressBar>();
		listImageViews = new ArrayList<ZdpImageView>();
		// One page per URL; listProgressBars, listImageViews and listViews stay index-aligned with list.
		for (int i = 0; i < list.size(); i++) {
			View pageView = LayoutInflater.from(this).inflate(
					R.layout.bigimageview_items, null);
			final ProgressBar myprogressbar = (ProgressBar) pageView
					.findViewById(R.id.myprogressbar);
			listProgressBars.add(myprogressbar);
			LinearLayout myLayout = (LinearLayout) pageView
					.findViewById(R.id.mylayouts);
			ZdpImageView iv = new ZdpImageView(this);
			iv.setBackgroundColor(getResources().getColor(R.color.color_black));
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			myLayout.addView(iv);
			listImageViews.add(iv);
			listViews.add(pageView);
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new BigImageViewpagerAdapter(listViews);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setCurrentItem(item);
		
		// The starting page is loaded here, and the page listener only loads pages that become
		// selected later.
		ImageLoader loader = new ImageLoader(this);
		loader.DisplayImage(list.get(item), listImageViews.get(item), listProgressBars.get(item), false);
		listImageViews.get(item).setmActivity(this);
		listImageViews.get(item).setScreen_H(window_height);
		listImageViews.get(item).setScreen_W(window_width);
		// Only the page being shown gets this listener, so pages not yet selected have no
		// close-on-tap behaviour.
		listImageViews.get(item).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a finger lift, a mode other than NONE closes the activity and does not
				// consume the event, while NONE consumes it. Every other action returns false, so
				// the view's own touch handling still runs for gestures.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					if (((ZdpImageView) v).mode!=ZdpImageView.MODE.NONE) {
						finish();
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Each selection creates a new ImageLoader and calls DisplayImage and the setup again,
			// even for pages visited before, and it attaches a fresh touch listener.
			item = position;
			
			ImageLoader loader = new ImageLoader(BigImageActivity.this);
			loader.DisplayImage(list.get(item), listImageViews.get(item), listProgressBars.get(item), false);
			listImageViews.get(item).setmActivity(BigImageActivity.this);
			listImageViews.get(item).setScreen_H(window_height);
			listImageViews.get(item).setScreen_W(window_width);
			listImageViews.get(item).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						if (((ZdpImageView) v).mode!=ZdpImageView.MODE.NONE) {
							finish();
							return false;
						}
						return true;
					}
					return false;
				}
			});
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes the screen at once; ViewPager position is never used to step back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Bitmaps already recycled or null are skipped, so recycle is called at most once per
		// entry.
		for (Map.Entry<String, Bitmap> entry : bitmapMap.entrySet()) {
			Bitmap bmp = bitmapMap.get(entry.getKey());
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		super.onDestroy();
	}

	private Bitmap scaleBitmap(Bitmap bitmap, String url) {
		Matrix matrix = new Matrix();
		int bitmapWidth = bitmap.getWidth();
		// Scales the bitmap so its width matches sWidth and keeps the aspect ratio; a 2160 px wide
		// bitmap on a 1080 px screen gives shrinkFactor = 2, which halves both sides.
		float shrinkFactor = (float) bitmapWidth / sWidth;
		matrix.postScale(1 / shrinkFactor, 1 / shrinkFactor);
		int scaledHeight = (int) (bitmap.getHeight() * 1 / shrinkFactor);
		// The Matrix performs the scaling. For example, with sWidth 1080 and a bitmap of 2160 by
		// 1440, the result is 1080 by 720.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The source bitmap is recycled, so callers must use only the returned bitmap. sWidth must
		// be above zero, or the scale factor breaks.
		bitmap.recycle();
		return resizeBmp;
	}
	
	public void setBitmapCache() {
		// maxMemory is turned into kilobytes, and sizeOf also counts in kilobytes, so both use the
		// same unit. A 256 MB heap gives 262144 KB and a cache of 32768 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced. The lookup also marks the key as recently used in
		// the LRU order.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
}

package com.syvaria.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gardetra.decode.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a full-size picture into an ImageView through the app's shared Universal Image Loader,
 * cached in memory and on disk, with a progress bar shown while it loads.
 */
public class ImageLoader {
	/** The shared loader is set up with the application context, so context is not kept. */
	public ImageLoader(Context context) {
	}

	/**
	 * Loads url into iv in the background. pb is shown until the load ends, whether it succeeds or
	 * not. flag is accepted as the callers pass it and has no effect.
	 */
	public void DisplayImage(String url, ImageView iv, final ProgressBar pb, boolean flag) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderManager.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pb.setVisibility(View.GONE);
			}
		}, null);
	}
}

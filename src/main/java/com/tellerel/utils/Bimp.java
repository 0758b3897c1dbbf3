package com.tellerel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen for a post: drr holds their paths, bmp the bitmaps decoded so far and max how
 * many entries of drr have been decoded.
 */
public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** Longest side, in pixels, a decoded photo may keep. */
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the photo at path, halved as often as needed to keep both sides within MAX_SIDE.
	 * flag is accepted as the callers pass it and has no effect. Throws when the file cannot be
	 * decoded.
	 */
	public static Bitmap revitionImageSize(String path, String flag) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + path);
		}
		return bitmap;
	}
}

package com.tellerel.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder where the chosen photos are saved before they are posted.
 */
public class FileUtils {
	/** The photo folder, ending in "/". It holds nothing else, since deleteFile empties it. */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gardetra/photo/";

	/** Writes bm as a JPEG to SDPATH + name + ".jpg", creating the folder when needed. */
	public static void saveBitmap(Bitmap bm, String name) throws IOException {
		createSDDir("");
		FileOutputStream out = new FileOutputStream(SDPATH + name + ".jpg");
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Whether SDPATH + name exists; "" asks about the folder itself. */
	public static boolean isFileExist(String name) {
		return new File(SDPATH + name).exists();
	}

	public static File createSDDir(String dir) {
		File file = new File(SDPATH + dir);
		file.mkdirs();
		return file;
	}

	/** Deletes everything in SDPATH, keeping the folder. */
	public static void deleteFile() {
		deleteContents(new File(SDPATH));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}

package com.tellerel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardetra.club.coach.R;
import com.gardetra.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the photos chosen in Bimp, with an add cell at the end, as SpaceListFragment's own
 * publisher shows it: the add cell offers album, camera or cancel, a photo opens PhotoActivity.
 * The host activity hands its onActivityResult to {@link #onActivityResult(int, int)}.
 */
public class PhotoGridAdapter extends BaseAdapter {
	public static final int TAKE_PICTURE = 2000;
	public static final int SELECT_PICTURE = 200;

	private final Activity activity;
	private String path = "";
	private volatile boolean loading = false;

	public PhotoGridAdapter(Activity activity, GridView gridView) {
		this.activity = activity;
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == Bimp.bmp.size()) {
					addPhoto();
				} else {
					Intent intent = new Intent(PhotoGridAdapter.this.activity, PhotoActivity.class);
					intent.putExtra("ID", position);
					PhotoGridAdapter.this.activity.startActivityForResult(intent, SELECT_PICTURE);
				}
			}
		});
		// Photos chosen before this screen opened (a kept draft) are decoded now if needed.
		update();
	}

	private void addPhoto() {
		if (Bimp.drr.size() >= 8) {
			ToastUtils.showShortToast("最多只能选择8张图片");
			return;
		}
		showSelectDialog(activity, new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(new Intent(activity, AlbumActivity.class), SELECT_PICTURE);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (!FileUtils.isFileExist("")) {
					FileUtils.createSDDir("");
				}
				File file = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".jpg");
				path = file.getPath();
				startCamera(activity, file, TAKE_PICTURE);
			}
		});
	}

	/** The dialog of SpaceListFragment's publisher: album, camera or cancel. */
	public static void showSelectDialog(Activity activity, final Runnable album, final Runnable camera) {
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		dialog.setContentView(R.layout.select_image_dialog_view);
		dialog.findViewById(R.id.select_from_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				album.run();
			}
		});
		dialog.findViewById(R.id.select_from_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				camera.run();
			}
		});
		dialog.findViewById(R.id.text_cancle_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The camera writes its shot to file (EXTRA_OUTPUT) and returns no path. */
	public static void startCamera(Activity activity, File file, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Handles the camera shot and the album/preview results; false for any other request. */
	public boolean onActivityResult(int requestCode, int resultCode) {
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK && Bimp.drr.size() < 8 && new File(path).exists()) {
				Bimp.drr.add(path);
			}
			update();
			return true;
		} else if (requestCode == SELECT_PICTURE) {
			update();
			return true;
		}
		return false;
	}

	/** The saved copies of the decoded photos, the paths the post sends as "pic". */
	public static List<String> getUploadPaths() {
		List<String> list = new ArrayList<String>();
		synchronized (Bimp.class) {
			for (int i = 0; i < Bimp.max; i++) {
				list.add(FileUtils.SDPATH + saveName(Bimp.drr.get(i)) + ".jpg");
			}
		}
		return list;
	}

	/** Drops every chosen photo and its saved copy. */
	public static void clear() {
		synchronized (Bimp.class) {
			Bimp.max = 0;
			Bimp.drr.clear();
			Bimp.bmp.clear();
		}
		FileUtils.deleteFile();
	}

	/** The file name without folder and extension, the name its saved copy gets. */
	static String saveName(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Decodes, on its own thread, the paths of Bimp.drr added since the last call, keeps each
	 * bitmap in Bimp.bmp and saves its copy under FileUtils.SDPATH. A photo that cannot be read is
	 * dropped from Bimp.drr.
	 */
	public void update() {
		notifyDataSetChanged();
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					String p;
					synchronized (Bimp.class) {
						if (Bimp.max >= Bimp.drr.size()) {
							break;
						}
						p = Bimp.drr.get(Bimp.max);
					}
					Bitmap bm = null;
					try {
						bm = Bimp.revitionImageSize(p, "0");
						FileUtils.saveBitmap(bm, saveName(p));
					} catch (Exception e) {
						// IOException when the file cannot be read or written; the photo is dropped.
						e.printStackTrace();
						bm = null;
					}
					synchronized (Bimp.class) {
						// The list may have changed meanwhile (cleared or a photo deleted).
						if (Bimp.max < Bimp.drr.size() && p.equals(Bimp.drr.get(Bimp.max))) {
							if (bm != null) {
								Bimp.bmp.add(bm);
								Bimp.max++;
							} else {
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					notifyOnUiThread();
				}
				loading = false;
				notifyOnUiThread();
			}
		}).start();
	}

	private void notifyOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// One extra cell for the add button, hidden once 8 photos are chosen.
		return Math.min(Bimp.bmp.size() + 1, 8);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			image.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.icon_addpic_unfocused));
		}
		return convertView;
	}
}

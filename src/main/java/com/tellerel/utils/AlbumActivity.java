/*
 * Lets the user pick photos from the device's images, which loadBuckets reads from MediaStore into
 * one bucket per folder. The grid has two modes set by the bucket field: while it is null the
 * adapter shows one cell per folder and a tap opens that folder; once it is set the grid shows
 * that folder's images and a tap toggles one. Toggled paths gather in selected and go into the
 * shared Bimp.drr only when the title's right text is tapped, under the Bimp.class lock, after
 * which the activity finishes. showTitle uses titleManager, so initTitle must have run before
 * initView.
 */
package com.tellerel.utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SuperActivity;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos from the device's images, grouped by album (ImageBucket of ImageItem). 完成 appends
 * the chosen paths to Bimp.drr, keeping it at 8 at most.
 */
public class AlbumActivity extends SuperActivity {

	private TitleManager titleManager;
	private GridView album_grid;
	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** The album open, or null while the albums are listed. */
	private ImageBucket bucket;
	/**
	 * Paths picked in this visit, not yet in Bimp.drr; they are dropped if the user leaves with
	 * back instead of the right title text.
	 */
	private final List<String> selected = new ArrayList<String>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void initTitle() {
		titleManager = new TitleManager(this, "", this);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
	}

	@Override
	public void initView() {
		album_grid = (GridView) findViewById(R.id.album_grid);
		loadBuckets();
		// With no images the grid stays empty and only this notice shows.
		if (buckets.isEmpty()) {
			findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
		}
		adapter = new AlbumAdapter();
		album_grid.setAdapter(adapter);
		album_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same listener serves both modes: the first tap picks a folder, and later
				// taps toggle images in it.
				if (bucket == null) {
					bucket = buckets.get(position);
				} else {
					toggle(bucket.imageList.get(position));
				}
				showTitle();
				adapter.notifyDataSetChanged();
			}
		});
		showTitle();
	}

	/** Reads the device's images, newest first, into one bucket per folder. */
	private void loadBuckets() {
		// The cursor reads columns by index, so this order (id, path, folder name) must match
		// getString(0), (1) and (2) below.
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return;
		}
		// Insertion order is kept, and since rows come newest first, folders are listed by their
		// newest image.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			if (path == null) {
				continue;
			}
			String name = cursor.getString(2);
			if (name == null) {
				// Images without a folder name share one fallback bucket.
				name = "其他";
			}
			ImageBucket imageBucket = map.get(name);
			if (imageBucket == null) {
				imageBucket = new ImageBucket();
				imageBucket.bucketName = name;
				imageBucket.imageList = new ArrayList<ImageItem>();
				map.put(name, imageBucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = path;
			// Photos already in Bimp.drr show checked; toggle leaves them as they are.
			item.isSelected = Bimp.drr.contains(path);
			imageBucket.imageList.add(item);
			imageBucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	private void toggle(ImageItem item) {
		// Photos chosen earlier stay chosen here; PhotoActivity is where they are removed.
		if (Bimp.drr.contains(item.imagePath)) {
			return;
		}
		if (item.isSelected) {
			item.isSelected = false;
			selected.remove(item.imagePath);
		} else if (Bimp.drr.size() + selected.size() >= 8) {
			ToastUtils.showShortToast("最多只能选择8张图片");
		} else {
			item.isSelected = true;
			selected.add(item.imagePath);
		}
	}

	private void showTitle() {
		titleManager.changeText(TitleManager.LEFT_INDEX, bucket == null ? "相册" : bucket.bucketName);
		// Shows the running total out of 8, e.g. 5 in Bimp.drr and 2 picked here give 完成(7/8).
		titleManager.changeText(TitleManager.RIGHT_INDEX, "完成(" + (Bimp.drr.size() + selected.size()) + "/8)");
	}

	@Override
	public void onBackPressed() {
		// Back first returns from a folder to the folder list; only from the list does it leave
		// the activity.
		if (bucket != null) {
			bucket = null;
			showTitle();
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		case R.id.title_right_text:
			synchronized (Bimp.class) {
				for (String path : selected) {
					// Checked again per path so the list never passes 8 and a path already present
					// is not added twice.
					if (Bimp.drr.size() < 8 && !Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucket == null ? buckets.size() : bucket.imageList.size();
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
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
			ImageView image_select = (ImageView) convertView.findViewById(R.id.image_select);
			ImageItem item;
			if (bucket == null) {
				ImageBucket imageBucket = buckets.get(position);
				// A bucket is created only when its first image is added, so index 0 exists; it is
				// the folder's newest image, used as the cover.
				item = imageBucket.imageList.get(0);
				text_name.setVisibility(View.VISIBLE);
				text_name.setText(imageBucket.bucketName + "(" + imageBucket.count + ")");
				image_select.setVisibility(View.GONE);
			} else {
				item = bucket.imageList.get(position);
				text_name.setVisibility(View.GONE);
				image_select.setVisibility(View.VISIBLE);
				image_select.setImageResource(item.isSelected ? R.drawable.checkbox_on : R.drawable.checkbox_off);
			}
			ImageLoaderManager.getInstance().displayImage("file://" + item.imagePath, image, R.drawable.default_image);
			return convertView;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

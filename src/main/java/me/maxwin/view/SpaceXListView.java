/*
 * Adds a profile row under XListView's refresh header: a 60dp avatar, then a column holding a row
 * of name, a 16dp sex icon and age, a second text line, and a row of star images. The star images
 * start without pictures; callers reach them as layout_star's children and set them, and fill the
 * other public views directly.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView with the coach's profile header: avatar, name, sex, age, nickname and five stars.
 */
public class SpaceXListView extends XListView {

	public TextView text_age;
	public ImageView imageView_header;
	public LinearLayout layout_star;
	public TextView text_name;
	public TextView text_coach_type;
	public ImageView image_sex;

	public SpaceXListView(Context context) {
		super(context);
		initProfile(context);
	}

	public SpaceXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProfile(context);
	}

	public SpaceXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initProfile(context);
	}

	private void initProfile(Context context) {
		int pad = dp(context, 10);
		LinearLayout profile = new LinearLayout(context);
		profile.setGravity(Gravity.CENTER_VERTICAL);
		profile.setPadding(pad, pad, pad, pad);

		imageView_header = new ImageView(context);
		imageView_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = dp(context, 60);
		profile.addView(imageView_header, new LinearLayout.LayoutParams(size, size));

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setPadding(pad, 0, 0, 0);
		profile.addView(info);

		LinearLayout nameRow = new LinearLayout(context);
		nameRow.setGravity(Gravity.CENTER_VERTICAL);
		text_name = new TextView(context);
		nameRow.addView(text_name);
		image_sex = new ImageView(context);
		int icon = dp(context, 16);
		nameRow.addView(image_sex, new LinearLayout.LayoutParams(icon, icon));
		text_age = new TextView(context);
		nameRow.addView(text_age);
		info.addView(nameRow);

		text_coach_type = new TextView(context);
		info.addView(text_coach_type);

		layout_star = new LinearLayout(context);
		// There are always five stars, so a caller showing a rating picks children by index 0 to
		// 4.
		for (int i = 0; i < 5; i++) {
			layout_star.addView(new ImageView(context), new LinearLayout.LayoutParams(icon, icon));
		}
		info.addView(layout_star);

		// Added after the XListView constructor ran, so it follows the refresh header; false keeps
		// it out of selection and clicks.
		addHeaderView(profile, null, false);
	}
}

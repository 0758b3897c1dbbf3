/*
 * Switches a loading overlay between four states: loading, hidden, error with a refresh image, and
 * empty. Both constructors find the same view ids in an activity or an inflated view. They attach
 * one click listener to both the progress area and the refresh image, so the caller tells the two
 * apart by view id. Each state method sets the container visibilities it relies on, so the methods
 * can be called in any order.
 */
package com.gardetra.decode;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.club.coach.R;

public class LoadProgressManager {

    private FrameLayout layout_father;
    private LinearLayout linear_load_progress;
    private LinearLayout linear_refresh;
    private TextView text_null;
    private ImageView refresh_image;
    private ImageView empty_image;

    public LoadProgressManager(Activity activity, View.OnClickListener listener) {
        layout_father = (FrameLayout) activity.findViewById(R.id.layout_father);
        linear_load_progress = (LinearLayout) activity.findViewById(R.id.linear_load_progress);
        // A missing progress area or refresh image throws here. The other views fail only when a
        // state method first uses them.
        linear_load_progress.setOnClickListener(listener);
        linear_refresh = (LinearLayout) activity.findViewById(R.id.linear_refresh);
        text_null = (TextView) activity.findViewById(R.id.text_null);
        refresh_image = (ImageView) activity.findViewById(R.id.refresh_image);
        refresh_image.setOnClickListener(listener);
        empty_image = (ImageView) activity.findViewById(R.id.empty_image);
    }

    public LoadProgressManager(View view, View.OnClickListener listener) {
        layout_father = (FrameLayout) view.findViewById(R.id.layout_father);
        linear_load_progress = (LinearLayout) view.findViewById(R.id.linear_load_progress);
        linear_load_progress.setOnClickListener(listener);
        linear_refresh = (LinearLayout) view.findViewById(R.id.linear_refresh);
        text_null = (TextView) view.findViewById(R.id.text_null);
        refresh_image = (ImageView) view.findViewById(R.id.refresh_image);
        refresh_image.setOnClickListener(listener);
        empty_image = (ImageView) view.findViewById(R.id.empty_image);
    }

    public void start() {
        layout_father.setVisibility(View.VISIBLE);
        linear_load_progress.setVisibility(View.VISIBLE);
        linear_refresh.setVisibility(View.GONE);

    }

    /**
     * Only the containers are hidden. The images and text keep their state until the next show
     * call sets them.
     */
    public void end() {
        linear_load_progress.setVisibility(View.GONE);
        linear_refresh.setVisibility(View.GONE);
        layout_father.setVisibility(View.GONE);
    }


    /**
     * Shares text_null with showEmpty; only the image that is shown differs.
     */
    public void showRefresh(String text) {
        layout_father.setVisibility(View.VISIBLE);
        linear_load_progress.setVisibility(View.GONE);
        linear_refresh.setVisibility(View.VISIBLE);
        refresh_image.setVisibility(View.VISIBLE);
        empty_image.setVisibility(View.GONE);
        text_null.setVisibility(View.VISIBLE);
        text_null.setText(text);
    }

    public void showEmpty(String text) {
        layout_father.setVisibility(View.VISIBLE);
        linear_load_progress.setVisibility(View.GONE);
        linear_refresh.setVisibility(View.VISIBLE);
        refresh_image.setVisibility(View.GONE);
        empty_image.setVisibility(View.VISIBLE);
        text_null.setVisibility(View.VISIBLE);
        text_null.setText(text);
    }
}

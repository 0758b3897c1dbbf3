/*
 * Wraps a shared title bar layout so screens can set its title, left and right text, icons and a
 * step counter. Each constructor finds the bar's views by id, either in an Activity or under a
 * root View, and registers one click listener on every clickable part, so that listener must tell
 * clicks apart by view id. The other methods switch the visibility and content of the left side
 * (text or icon) and of the right side (text, frame and image); the hide methods return this so
 * calls can be chained.
 */
package com.gardetra.decode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.club.coach.R;

public class TitleManager {

    TextView title_right_text, title_left_text;
    public TextView title_text;
    View title_click_view;
    ImageView click_image;
    private FrameLayout title_right_frag;
    private ImageView right_image;
    /**
     * Set only by the Activity constructor; view is set only by the root-view constructor, so
     * exactly one of the two is non-null.
     */
    Activity context;
    /**
     * 左
     */
    public static final int LEFT_INDEX = 0;
    /**
     * 右
     */
    public static final int RIGHT_INDEX = 1;
    View view;
    private LinearLayout linearlayout_left;
    private ImageView image_back;
    private ImageView image_left_icon;
    private View include;
    private LinearLayout layout;
    private TextView text_number;

    public TitleManager(Activity ac, String title, View.OnClickListener listener) {
        context = ac;
        title_left_text = (TextView) ac.findViewById(R.id.title_left_text);
        title_right_text = (TextView) ac.findViewById(R.id.title_right_text);
        title_text = (TextView) ac.findViewById(R.id.title_text);
        title_text.setText(title);
        title_left_text.setOnClickListener(listener);
        title_right_text.setOnClickListener(listener);
        title_click_view = ac.findViewById(R.id.title_click_view);
        title_click_view.setOnClickListener(listener);
        click_image = (ImageView) ac.findViewById(R.id.click_image);
        title_right_frag = (FrameLayout) ac.findViewById(R.id.title_right_frag);
        right_image = (ImageView) ac.findViewById(R.id.right_image);
        right_image.setOnClickListener(listener);
        title_right_frag.setOnClickListener(listener);

        linearlayout_left = (LinearLayout) ac.findViewById(R.id.linearlayout_left);
        image_back = (ImageView) ac.findViewById(R.id.image_back);
        image_left_icon = (ImageView) ac.findViewById(R.id.image_left_icon);
        image_left_icon.setOnClickListener(listener);

        linearlayout_left.setOnClickListener(listener);

        // The step views are looked up only here, not in the root-view constructor.
        include = ac.findViewById(R.id.include);
        layout = (LinearLayout) ac.findViewById(R.id.layout);
        text_number = (TextView) ac.findViewById(R.id.text_number);
    }

    /**
     * Works only on instances built from an Activity, since include and text_number stay null
     * otherwise; it clears the title so the step number stands in its place.
     */
    public void setStep(String number) {
        include.setVisibility(View.VISIBLE);
        this.title_text.setText("");
        text_number.setText(number);

    }

    public TitleManager(View root, String title, View.OnClickListener listener) {
        view = root;
        title_left_text = (TextView) root.findViewById(R.id.title_left_text);
        title_right_text = (TextView) root.findViewById(R.id.title_right_text);
        title_text = (TextView) root.findViewById(R.id.title_text);
        title_text.setText(title);
        title_left_text.setOnClickListener(listener);
        title_right_text.setOnClickListener(listener);
        title_click_view = root.findViewById(R.id.title_click_view);
        title_click_view.setOnClickListener(listener);
        click_image = (ImageView) root.findViewById(R.id.click_image);
        title_right_frag = (FrameLayout) root.findViewById(R.id.title_right_frag);
        right_image = (ImageView) root.findViewById(R.id.right_image);
        right_image.setOnClickListener(listener);
        title_right_frag.setOnClickListener(listener);

        linearlayout_left = (LinearLayout) root.findViewById(R.id.linearlayout_left);
        image_back = (ImageView) root.findViewById(R.id.image_back);
        image_left_icon = (ImageView) root.findViewById(R.id.image_left_icon);
        image_left_icon.setOnClickListener(listener);

        linearlayout_left.setOnClickListener(listener);
    }

    /**
     * For the right side it hides the frame, the text and the image, keeping their space with
     * INVISIBLE; HideImageViews hides only the text.
     */
    public TitleManager HideImageView(int index) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setVisibility(View.INVISIBLE);

        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null) {
                title_right_frag.setVisibility(View.INVISIBLE);

            }
            title_right_text.setVisibility(View.INVISIBLE);
            right_image.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public TitleManager HideImageViews(int index) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setVisibility(View.INVISIBLE);
        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null)
                title_right_text.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    /**
     * Right side in text mode: the text and frame are shown and the image is GONE;
     * showRightImageView does the opposite for the text and the image.
     */
    public void showImageView(int index) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setVisibility(View.VISIBLE);
        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null)
                title_right_text.setVisibility(View.VISIBLE);
            title_right_frag.setVisibility(View.VISIBLE);
            right_image.setVisibility(View.GONE);
        }
    }

    public void showRightImageView(int index) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setVisibility(View.VISIBLE);
        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null)
                title_right_text.setVisibility(View.GONE);

            title_right_frag.setVisibility(View.VISIBLE);
            right_image.setVisibility(View.VISIBLE);
        }
    }

    public void changeText(int index, String text) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setText(text);
        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null)
                title_right_text.setText(text);
        }
    }

    /**
     * type picks where Resources come from: RIGHT_INDEX uses the Activity, any other value the
     * root view, so it must match the constructor used or the other field is null.
     */
    public void changeLeftImageRes(int id, int type) {
        Resources res = null;//得到资源文件实例
        if (type == RIGHT_INDEX) {
            res = context.getResources();
        } else {
            res = view.getResources();
        }
        Drawable img = res.getDrawable(id);
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());//此为必须写的，为图片设置位置
        title_left_text.setCompoundDrawables(img, null, null, null);
    }

    public void changeRightImageRes(int id) {
        if (right_image != null)
            right_image.setImageResource(id);
    }

    /**
     * The left text also loses its drawables; on the right the text is parsed as HTML inside <u>,
     * so markup characters in it are interpreted.
     */
    public void changeTextUnderLine(int index, String text) {
        if (index == LEFT_INDEX) {
            if (title_left_text != null)
                title_left_text.setText(text);

            title_left_text.setCompoundDrawables(null, null, null, null);
        } else if (index == RIGHT_INDEX) {
            if (title_right_text != null)
                title_right_text.setText(Html.fromHtml("<u>" + text + "</u>"));
        }
    }

    public void changeImageRes(int id) {
        if (click_image != null)
            click_image.setImageResource(id);
    }

    public void showImage() {
        if (click_image != null)
            click_image.setVisibility(View.VISIBLE);
    }

    public void hideImage() {
        if (click_image != null)
            click_image.setVisibility(View.GONE);
    }

    public void setTitleText(String text) {
        if (title_text != null)
            title_text.setText(text);
    }

    public void setTitleText(int text) {
        if (title_text != null)
            title_text.setText(text);
    }

    /**
     * Swaps the left text for the icon container and sets the icon shown there.
     */
    public void setLeftImageView(int id) {
        title_left_text.setVisibility(View.GONE);
        linearlayout_left.setVisibility(View.VISIBLE);
        image_left_icon.setImageResource(id);
    }


}

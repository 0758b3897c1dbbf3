/*
 * Base for the screens. Overriding setContentView(int) makes each subclass build its title and
 * then its views right after the layout is inflated, so findViewById works inside initTitle and
 * initView. Subclasses provide onClick and onConectOver.
 */
package com.gardetra.club.coach;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;

import com.gardetra.decode.NetDataDecode;

/**
 * Base of the screens: setting the content view builds the title, then the views.
 */
public abstract class SuperActivity extends FragmentActivity implements View.OnClickListener,
        NetDataDecode.OnNetRequestListener {

    public abstract void initTitle();

    public abstract void initView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitle();
        initView();
    }

    public Intent CreateIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Public and taking a View, so it can be named as an android:onClick handler in XML.
     */
    public void back(View v) {
        finish();
    }
}

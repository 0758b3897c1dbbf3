/*
 * Shows a web page whose address comes from the "url" intent extra, inside a WebView built in code
 * and placed in the container found by initView. A wait dialog opens once loading begins, and the
 * page-finished callback closes it. The "flag" extra picks which of two title texts appears. The
 * back key first steps back through the WebView history and only leaves the screen when no history
 * is left.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.BaseWebChromeClient;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;

import java.util.HashMap;

public class AboutUsActivity extends SuperActivity {
	/**
	 * Container for the WebView; it must be assigned by initView before onCreate adds the view to
	 * it.
	 */
	private ViewGroup layout;
    private WebView mWebView;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		MyApplication.addActivity(this);
		
		// A missing extra gives null here, which goes straight to loadUrl.
		String url = getIntent().getStringExtra("url");
		
		
		mWebView = new WebView(this);  
        mWebView.getSettings().setJavaScriptEnabled(true);  
        // Together with JavaScript, this lets the loaded page run scripts and reach file URLs.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(new BaseWebChromeClient());	
        // The header map is empty, so the request carries no extra headers.
        HashMap<String, String> header = new HashMap<>(); 
        mWebView.loadUrl(url,header);  
        
		// The dialog stays up until onPageFinished runs, so a page that never finishes loading
		// leaves it showing.
		ProgressDialogManager.showWaiteDialog(this, "正在加载，请稍候~");
		mWebView.setWebViewClient(new WebViewClient() {   

                 @Override   

                 public boolean shouldOverrideUrlLoading(WebView view, String url) {   

                                   // Links the user taps load in this same WebView. Returning true
                                   // tells the WebView that the app handled the navigation.
                                   view.loadUrl(url);   

                                   return true;   

                 }   
                 
                 @Override
                public void onPageFinished(WebView view, String url) {
                	ProgressDialogManager.cancelWaiteDialog();
            	    super.onPageFinished(view, url);
                }

         }); 
		layout.addView(mWebView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		// When the extra is missing it counts as false, which gives the second title.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			new TitleManager(this, "", this).HideImageView(TitleManager.RIGHT_INDEX).changeText(TitleManager.LEFT_INDEX, "光猪私教服务协议");

		} else {
			new TitleManager(this, "", this).HideImageView(TitleManager.RIGHT_INDEX).changeText(TitleManager.LEFT_INDEX, "关于我们");

		}
	}

	@Override
	public void initView() {
		layout = (ViewGroup) findViewById(R.id.weblayout);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back presses are used up by WebView history first, so the activity only closes once
	    // canGoBack is false.
	    if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
	        mWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}

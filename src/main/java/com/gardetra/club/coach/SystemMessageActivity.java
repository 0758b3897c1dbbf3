/*
 * Displays the web page named by the intent's url extra, inside a WebView created in code and
 * added to the weblayout container. A wait dialog is shown when loading starts and dismissed when
 * a page finishes, and links are followed inside the same WebView. The title's left text closes
 * the screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardetra.common.utils.BaseWebChromeClient;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;

import java.util.HashMap;

public class SystemMessageActivity extends SuperActivity {

    private WebView mWebView;
    private ViewGroup layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message_layout);
        String url = getIntent().getStringExtra("url");
        mWebView = new WebView(this);
        // JavaScript runs, while file access, access from file URLs to other files and access from
        // file URLs to any origin are all turned off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(new BaseWebChromeClient());

        // An empty header map is passed, so the request carries only the WebView's default
        // headers.
        HashMap<String, String> header = new HashMap<String, String>(16);

        mWebView.loadUrl(url, header);
        ProgressDialogManager.showWaiteDialog(this, "正在加载，请稍候~");
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link is loaded into this same WebView and true is returned, so no external
            // browser opens.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, including pages reached through links, and
                // dismisses the dialog each time.
                ProgressDialogManager.cancelWaiteDialog();
                super.onPageFinished(view, url);
            }

        });
        // layout must already be set by initView when this line runs.
        layout.addView(mWebView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConectOver(NetDataDecode netData, int id) {

    }

    @Override
    public void initTitle() {
        TitleManager titleManager = new TitleManager(this, "", this);
        titleManager.HideImageView(TitleManager.RIGHT_INDEX);
        titleManager.changeText(TitleManager.LEFT_INDEX, "系统消息");
    }

    @Override
    public void initView() {
        layout = (ViewGroup) this.findViewById(R.id.weblayout);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }


}

package com.gardetra.common.utils;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient the in-app web pages use; the default behaviour serves them.
 */
public class BaseWebChromeClient extends WebChromeClient {
}

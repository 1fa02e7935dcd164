/*
 * WebView for inflating from a layout: it turns JavaScript on and sets a plain WebViewClient, so
 * pages open inside this view.
 */
package com.raldetia.sdk.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class XWebView extends WebView {
	public XWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}

/*
 * Shows a web page in an XWebView, loading the url from the intent extras and, when showbar is
 * true, a toolbar that shows the given title. The exit button and the back key close the activity,
 * and the refresh button reloads the page. A public static field holds the latest created instance
 * until that instance is destroyed.
 */
package com.raldetia.sdk.WebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.raldetia.sdkmain.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity{
	public static WebActivity activity;
	
	private XWebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.webview);
		mWebView = findViewById(R.id.webkit);
		// The intent must carry extras, because url, showbar and title are all read from this
		// bundle.
		Bundle b = getIntent().getExtras();
		String url = b.getString("url");
		View view = findViewById(R.id.toolbar);
		if(b.getBoolean("showbar"))
		{
			view.setVisibility(View.VISIBLE);
			TextView text = findViewById(R.id.textTitle);
			text.setText(String.valueOf(b.getString("title")));
		}
		else
		{
			// INVISIBLE hides the toolbar but keeps its layout space.
			view.setVisibility(View.INVISIBLE);
		}
		
		if(url!= null && url.length()>0)
		{
			openUrl(url);
		}
		
		Button btn = findViewById(R.id.btn_exit);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btn1 = findViewById(R.id.btn_refresh);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference only if no newer instance has replaced it.
		if (activity == this)
			activity = null;
		super.onDestroy();
	}
	
	public void openUrl(String url){
		mWebView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page rather than stepping back through the web history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

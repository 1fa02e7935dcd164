/*
 * Robolectric tests for WebActivity, each started with an intent carrying showbar, title and an
 * optional url. They check that the XWebView in R.id.webkit loads the url with JavaScript on and
 * that the toolbar follows showbar. They also check that refresh reloads and that the exit button
 * or the back key finishes the activity.
 */
package com.raldetia.sdk.WebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldetia.sdkmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	WebActivity start(String url, boolean showbar) {
		Intent intent = new Intent().putExtra("showbar", showbar).putExtra("title", "Help");
		// Without a url the extra is left out completely, not set to null.
		if (url != null)
			intent.putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void showsPageWithBarAndCloses() {
		WebActivity activity = start("http://example.test/help", true);
		XWebView web = activity.findViewById(R.id.webkit);
		assertEquals("http://example.test/help", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
		assertEquals("Help", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
		activity.findViewById(R.id.btn_refresh).performClick();
		// One click is expected to give exactly one reload.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		activity.findViewById(R.id.btn_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noBarNoUrlAndBackKeyCloses() {
		WebActivity activity = start(null, false);
		// A hidden bar is expected to be INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
		// With no url extra, nothing should be loaded.
		assertNull(shadowOf((XWebView) activity.findViewById(R.id.webkit)).getLastLoadedUrl());
		// Back must be consumed (true) and also finish the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}

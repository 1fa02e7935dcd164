// The start: an example that does the game's part (its activity and its Lua scripts) under
// Robolectric, the Android host; not a test. Run: mvn -q test -Dtest=GameExample -Duid=player1
package com.raldetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.duoku.platform.single.DKPlatform;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * Wired the way the game's activity would be: SDKManager.init in onCreate and the lifecycle
	 * calls forwarded, with the SDK told about onPause before super.
	 */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runnable::run makes the GL-thread runner call Lua at once, on the thread that
			// delivered the result.
			SDKManager.getInstance().init(this, Runnable::run);
		}
		@Override
		protected void onResume() {
			super.onResume();
			SDKManager.getInstance().onResume();
		}
		@Override
		protected void onPause() {
			SDKManager.getInstance().onPause();
			super.onPause();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_BACK)
				return super.onKeyDown(keyCode, event);
			// The back key is consumed and handed to exitGame.
			SDKManager.exitGame();
			return true;
		}
	}

	@Test
	public void login() throws Exception {
		PayServer server = new PayServer();
		// Proxying plain HTTP to the local PayServer lets the SDK's requests reach it.
		server.useAsProxy();
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Gives getDeviceId a fixed value.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		SDKManager.setLuaHandler(1);
		// Function 5 with empty params, as the login test uses; the result only comes once the
		// player signs in on the next line.
		SDKManager.exeSDKFun(1, 5, "{}");
		DKPlatform.getInstance().signIn(System.getProperty("uid", "player1"), false);
		// Waits up to 500 × 20 ms, about 10 s, idling the main looper each time so posted HTTP
		// results run, until something reaches the Lua bridge.
		for (int i = 0; i < 500 && Cocos2dxLuaJavaBridge.called.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Lua handler got: " + Cocos2dxLuaJavaBridge.called);
		server.stop();
	}
}

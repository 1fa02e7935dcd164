/*
 * Robolectric tests that drive SDKManager as Lua would and check three outputs: the strings
 * Cocos2dxLuaJavaBridge.called receives, the query PayServer last saw, and the fields DKPlatform
 * records. setUp proxies HTTP to a fresh PayServer, turns System.exit into a SecurityException,
 * inits the manager on a new activity with an inline GL runner and registers Lua handler 1.
 * tearDown undoes the proxy, the security manager and the server. run and waitLua idle the main
 * looper so results posted there get delivered.
 */
package com.raldetia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.duoku.platform.single.DKPlatform;
import com.raldetia.sdk.baidu.BaiduSDK;
import com.raldetia.sdk.tools.UtilTools;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
	/**
	 * %s puts extra text at the start of the orderLink query; money 600 is in fen, so the test
	 * expects a price of "6.0".
	 */
	static final String ORDER = "{\"goodsID\":\"g1\",\"goodsname\":\"Gems\",\"money\":600,\"customer\":\"acc\",\"orderLink\":\"http://pay.gamesdk.example/pay/baidu/single/order.aspx?%s\"}";
	PayServer server;
	Activity activity;
	DKPlatform dk = DKPlatform.getInstance();
	/**
	 * Static and shared by every test, so setUp clears it.
	 */
	List<String> lua = Cocos2dxLuaJavaBridge.called;

	@Before
	public void setUp() throws Exception {
		server = new PayServer();
		server.useAsProxy();
		// Allows every permission, but checkExit throws, so an exit becomes an assertable
		// exception instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		SDKManager.getInstance().init(activity, Runnable::run);
		SDKManager.setLuaHandler(1);
		// Cleared after init, so the result counts in waitLua cover only this test's calls.
		lua.clear();
	}

	@After
	public void tearDown() {
		System.setSecurityManager(null);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * results is the total count of Lua messages expected so far, not the number of new ones.
	 */
	JSONObject run(int seq, int fun, String params, int results) throws Exception {
		SDKManager.exeSDKFun(seq, fun, params);
		return waitLua(results);
	}

	JSONObject waitLua(int results) throws Exception {
		// Waits up to 250 × 20 ms, about 5 s. With results 0 it neither waits nor idles and
		// returns null.
		for (int i = 0; i < 250 && lua.size() < results; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 1-based: waitLua(2) parses lua.get(1).
		return results == 0 ? null : new JSONObject(lua.get(results - 1));
	}

	void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * gameInited is true only if bdgameInit was the last init call the SDK made.
	 */
	@Test
	public void startInitsBaidu() {
		assertTrue(dk.gameInited);
		assertNotNull(dk.initLoginListener);
	}

	/**
	 * The test expects setLuaHandler to retain the new id and release the old one.
	 */
	@Test
	public void luaHandlerReplacesOld() {
		SDKManager.setLuaHandler(2);
		assertTrue(Cocos2dxLuaJavaBridge.retained.contains(2));
		assertFalse(Cocos2dxLuaJavaBridge.retained.contains(1));
	}

	@Test
	public void loginIsCheckedByPayServer() throws Exception {
		// No Lua result yet: the login waits for sign-in.
		run(7, 5, "{}", 0);
		dk.signIn("u100", false);
		JSONObject r = waitLua(1);
		assertEquals(7, r.getInt("seqID"));
		assertEquals(5, r.getInt("fun"));
		assertTrue(r.getBoolean("success"));
		assertEquals("0|u100", r.getJSONObject("params").getString("reqData"));
		String ts = server.lastQuery.get("ts");
		// The auth check pins the hash inputs and their order; 573 pins MD5_32 to 32 lowercase hex
		// digits.
		assertEquals(BaiduSDK.MD5_32("10001u100" + ts + "YOUR_AUTH_KEY"), server.lastQuery.get("auth"));
		assertEquals("baidu", server.lastQuery.get("channel"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BaiduSDK.MD5_32("abc"));
		assertEquals("k=a+%26%3D", UtilTools.mapToUrlGetPar(new HashMap<>(Map.of("k", "a &="))));
	}

	@Test
	public void refusedOrUnansweredAuthFailsAndAsksSignInAgain() throws Exception {
		run(1, 5, "{}", 0);
		// An empty uid makes PayServer answer "1|uid", so Lua gets a failure and a new sign-in
		// must be open.
		dk.signIn("", true);
		assertFalse(waitLua(1).getBoolean("success"));
		assertNotNull(dk.openSignIn);
		// With the server gone there is no reply, so the code is -1.
		server.stop();
		dk.signIn("u1", false);
		assertEquals(-1, waitLua(2).getInt("code"));
		assertNotNull(dk.openSignIn);
	}

	@Test
	public void failedSignInOffersRetry() throws Exception {
		run(1, 5, "{}", 0);
		// giveUp answers sign-in with 7001; the test expects a toast and a dialog whose OK reopens
		// sign-in.
		dk.giveUp();
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		clickOk();
		assertNotNull(dk.openSignIn);
	}

	@Test
	public void switchAccountRestartsGameOrQuickSignsIn() throws Exception {
		// Function 7 followed by a normal sign-in shows a dialog; the test expects OK to schedule
		// an alarm and then reach System.exit.
		run(1, 7, "{}", 0);
		dk.signIn("u2", false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("账号切换成功", shadowOf(dialog).getTitle());
		assertThrows(SecurityException.class, this::clickOk);
		assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		run(2, 7, "{}", 0);
		// A quick sign-in (true) is expected to show no dialog, and the login on the next line to
		// succeed with that uid.
		dk.signIn("u3", true);
		assertEquals("0|u3", run(3, 5, "{}", 1).getJSONObject("params").getString("reqData"));
	}

	@Test
	public void createOrderThenPay() throws Exception {
		// Order creation is function 6 and payment is function 2.
		SDKManager.setPlayerID(4123);
		JSONObject params = run(3, 6, String.format(ORDER, ""), 1).getJSONObject("params");
		String orderNo = server.lastQuery.get("orderno");
		// Order number: "123" followed by eight digits, as PayServer received it; its reply is
		// "0|orderno|bd_g1".
		assertTrue(orderNo.matches("123\\d{8}"));
		assertEquals("0|" + orderNo + "|bd_g1", params.getString("reqData"));
		assertEquals("createOrd|baidu|g1|" + orderNo, params.getString("reqTage"));
		// The DKPlatform pay status resets to 3012 after each pay, so it is set right before the
		// call.
		dk.setNextPayStatus(3010);
		assertTrue(run(4, 2, String.format(ORDER, ""), 2).getBoolean("success"));
		// 600 fen becomes "6.0"; userData carries the order number and propsId is the goods id
		// from the reply.
		assertEquals("6.0", dk.lastProps.price);
		assertEquals(orderNo, dk.lastProps.userData);
		assertEquals("bd_g1", dk.lastProps.propsId);
	}

	@Test
	public void eachPayStatusGivesItsToast() throws Exception {
		run(1, 6, String.format(ORDER, ""), 1);
		int[] status = { 3011, 3012, 3013, 3015, 3099 };
		String[] toast = { "购买失败", "玩家取消支付", "购买出现异常", "用户透传数据不合法", "未知情况" };
		for (int i = 0; i < status.length; i++) {
			dk.setNextPayStatus(status[i]);
			// The first result was the order, so the i-th pay result is message i + 2.
			assertFalse(run(2, 2, "{}", i + 2).getBoolean("success"));
			assertEquals(toast[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void badOrdersLeaveNoGoodsToPay() throws Exception {
		// Paying before any order should give only a toast and no Lua result.
		run(1, 2, "{}", 0);
		assertEquals("商品信息异常！", ShadowToast.getTextOfLatestToast());
		// That link carries none of the order fields, so PayServer answers "1|orderno".
		assertFalse(run(1, 6, "{\"orderLink\":\"http://pay.gamesdk.example/o.aspx?\"}", 1).getBoolean("success"));
		assertEquals("创建订单失败！", ShadowToast.getTextOfLatestToast());
		// orderno=1 comes first in the query, and PayServer keeps the first value of a repeated
		// name.
		assertTrue(run(1, 6, String.format(ORDER, "orderno=1&"), 2).getBoolean("success"));
		dk.lastProps = null;
		// After that order, the test expects pay to start nothing and send nothing to Lua.
		run(1, 2, "{}", 2);
		assertNull(dk.lastProps);
	}

	@Test
	public void exitFinishesActivity() {
		// The test expects exitGame to finish the activity and reach System.exit.
		assertThrows(SecurityException.class, SDKManager::exitGame);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeAndPauseReachStatistics() {
		SDKManager.getInstance().onResume();
		assertTrue(dk.statisticRunning);
		SDKManager.getInstance().onPause();
		assertFalse(dk.statisticRunning);
	}
}

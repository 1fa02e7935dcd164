// Stand-in for the Baidu single-player SDK (a sign-in and billing service, not served).
// Sign-in answers only when a caller, acting as the player, signs in or gives up;
// pay answers unpaid (3012) unless a test's own call to setNextPayStatus says otherwise.
package com.duoku.platform.single;

import android.app.Activity;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {
	private static final DKPlatform instance = new DKPlatform();
	public IDKSDKCallBack initLoginListener = null;
	public IDKSDKCallBack openSignIn = null;
	public GamePropsInfo lastProps = null;
	public boolean gameInited = false;
	public boolean statisticRunning = false;
	private int nextPayStatus = 3012;

	public static DKPlatform getInstance() {
		return instance;
	}

	public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, Object a, Object b, Object c, IDKSDKCallBack listener) {
		gameInited = false;
		listener.onResponse("{\"function_code\":5001}");
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack listener) {
		gameInited = true;
		listener.onResponse("{\"function_code\":5001}");
	}

	public void invokeBDInit(Activity activity, IDKSDKCallBack listener) {
		initLoginListener = listener;
	}

	public void invokeBDLogin(Activity activity, IDKSDKCallBack listener) {
		openSignIn = listener;
	}

	public void invokeBDChangeAccount(Activity activity, IDKSDKCallBack listener) {
		openSignIn = listener;
	}

	public void signIn(String uid, boolean quickRegister) {
		answerSignIn("{\"function_code\":" + (quickRegister ? 7007 : 7000) + ",\"bd_uid\":\"" + uid + "\"}");
	}

	public void giveUp() {
		answerSignIn("{\"function_code\":7001}");
	}

	private void answerSignIn(String answer) {
		IDKSDKCallBack listener = openSignIn;
		openSignIn = null;
		listener.onResponse(answer);
	}

	public void setNextPayStatus(int status) {
		nextPayStatus = status;
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object a, Object b, Object c, Object d, Object e, IDKSDKCallBack listener) {
		lastProps = props;
		int status = nextPayStatus;
		nextPayStatus = 3012;
		listener.onResponse("{\"function_status_code\":" + status + ",\"bd_order_id\":\"" + props.userData + "\"}");
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack listener) {
		listener.onResponse("{\"function_code\":6001}");
	}

	public void resumeBaiduMobileStatistic(Activity activity) {
		statisticRunning = true;
	}

	public void pauseBaiduMobileStatistic(Activity activity) {
		statisticRunning = false;
	}
}

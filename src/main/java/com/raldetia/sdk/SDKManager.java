/*
 * Connects the game's Lua scripts to the one SDKSup object it holds, a BaiduSDK. init reads
 * sdkconfig.plist from the assets and builds the SDK with the activity, appid, key and
 * resultsListener. Lua first registers a handler with setLuaHandler and then calls exeSDKFun.
 * exeSDKFun records the sequence id, the function number and the parsed parameters on the SDK,
 * then runs the function on the UI thread. Results come back through resultsListener to sendToLua,
 * which packs the recorded state into JSON, clears it and hands the Lua call to the GL-thread
 * listener.
 */
package com.raldetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.raldetia.sdk.baidu.BaiduSDK;
import com.raldetia.sdk.bean.SDKPayBean;
import com.raldetia.sdk.bean.SDKPlayerBean;
import com.raldetia.sdk.bean.SDKRequestBean;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class SDKManager {
	public interface GLThreadListener {
		void runThread(Runnable runnable);
	}
	public interface ExitGameListener {
		void onExitGame();
	}
	
	/**
	 * Created by the first getInstance call and kept for the life of the process; the static Lua
	 * entry points all go through it.
	 */
	private static SDKManager instance = null;
	
	private Activity mainActivity = null;
	private GLThreadListener glThreadListener = null;
	private ExitGameListener exitGameListener = null;
	/**
	 * Stays null until init parses the plist, and stays null if parsing fails.
	 */
	private Dict configRoot = null;
	private SDKSup sdk = null;
	/**
	 * Its id stays 0 until Lua calls setPlayerID.
	 */
	private SDKPlayerBean myPlayerBean = new SDKPlayerBean();
	
	public static SDKManager getInstance() {
		if(instance == null)
			instance = new SDKManager();
		return instance;
	}
	
	/** The game's activity starts the SDK layer with itself and its GL-thread runner. */
	public void init(Activity activity, GLThreadListener listener) {
		mainActivity = activity;
		glThreadListener = listener;
		try {
			// The plist must hold appid and key as strings, because both are cast to String below.
			configRoot = Dict.parse(activity.getAssets().open("sdkconfig.plist"));
		} catch (Exception e) {
			Log.e("SDKManager", "sdkconfig.plist read error", e);
			// Returning here leaves sdk null, so no SDK object is created and bisInit is never
			// set.
			return;
		}
		sdk = new BaiduSDK();
		sdk.setMainActivity(activity);
		sdk.setApplication(activity.getApplication());
		sdk.setAppid((String) configRoot.getConfigurationObject("appid"));
		sdk.setKey((String) configRoot.getConfigurationObject("key"));
		// Set before initSDK runs, so any result the SDK reports from then on reaches sendToLua.
		sdk.setReqListener(resultsListener);
		sdk.bisInit = sdk.initSDK();
	}
	
	public Activity getMainActivity() {
		return mainActivity;
	}
	public Application getMainApplication() {
		// Needs init to have stored the activity first.
		return mainActivity.getApplication();
	}
	public Dict getConfigRoot() {
		return configRoot;
	}
	public GLThreadListener getGLThreadListener() {
		return glThreadListener;
	}
	public void setExitGameListener(ExitGameListener exitGameListener) {
		this.exitGameListener = exitGameListener;
	}
	public SDKPlayerBean getMyPlayerBean() {
		return myPlayerBean;
	}
	
	public void onResume() {
		sdk.activityOnResume();
	}
	public void onPause() {
		sdk.activityOnPause();
	}
	
	// The calls the game's Lua scripts make through the Lua-Java bridge.
	public static void setLuaHandler(int luaFunctionId) {
		// sendToLua reads this id only when a result arrives, so a new id also catches results
		// that are still pending.
		getInstance().sdk.setLua_onCallHanlderID(luaFunctionId);
	}
	/**
	 * params must be a JSON object; "{}" gives a bean with empty strings and money 0, because
	 * optString and optInt fall back to those defaults.
	 */
	public static void exeSDKFun(int seqID, final int fun, String params) {
		final SDKSup sdk = getInstance().sdk;
		final SDKPayBean bean;
		try {
			bean = new SDKPayBean(new JSONObject(params));
		} catch (Exception e) {
			Log.e("SDKManager", "exeSDKFun bad params:" + params);
			// A bad params string leaves the SDK state untouched, and Lua gets no answer for this
			// seqID.
			return;
		}
		// Set on the calling thread before the post, so the later result reports this seqID and
		// fun; a second exeSDKFun before that result overwrites them.
		sdk.setNowSeqID(seqID);
		sdk.setNowComndType(fun);
		sdk.setNowExeBean(bean);
		// runOnUiThread runs at once when called on the UI thread; from any other thread it queues
		// the call and returns first.
		getInstance().mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk.exeSDKFun(fun, bean);
			}
		});
	}
	public static void setPlayerID(int id) {
		getInstance().myPlayerBean.setId(id);
	}
	/**
	 * Calls the listener stored by setExitGameListener, on the UI thread.
	 */
	public static void exitGame() {
		getInstance().mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().exitGameListener.onExitGame();
			}
		});
	}
	
	/**
	 * Turns the three SDK outcomes into Lua results: plain success is code 0 with no params,
	 * success with a bean adds params, and failure sends success false with the SDK's code.
	 */
	private final SDKResultsListener resultsListener = new SDKResultsListener() {
		@Override
		public void onSuccess(SDKSup sdk) {
			sendToLua(sdk, true, 0, null);
		}
		@Override
		public void onSuccess(SDKSup sdk, SDKRequestBean reqBean) {
			sendToLua(sdk, true, 0, reqBean);
		}
		@Override
		public void onFailed(SDKSup sdk, int code) {
			sendToLua(sdk, false, code, null);
		}
	};
	
	/**
	 * Example: seqID 7, fun 5, a success with param {reqData:"0|u100", reqTage:"getAuth"} gives
	 * {"seqID":7,"fun":5,"success":true,"code":0,"params":{...}} for the Lua handler.
	 */
	private void sendToLua(SDKSup sdk, boolean success, int code, SDKRequestBean reqBean) {
		JSONObject result = new JSONObject();
		try {
			result.put("seqID", sdk.getNowSeqID());
			result.put("fun", sdk.getNowComndType());
			result.put("success", success);
			result.put("code", code);
			// params is added only when there is a bean with a non-null map; the map's entries
			// become a JSON object.
			if(reqBean != null && reqBean.getParam() != null)
				result.put("params", new JSONObject(reqBean.getParam()));
		} catch (Exception e) {
			// If a put fails, the error is logged and the partly filled object is still sent.
			Log.e("SDKManager", "sendToLua error", e);
		}
		final String value = result.toString();
		// The id and the text are copied into finals before clearExeState, so the Runnable does
		// not depend on SDK state that the next exeSDKFun may change.
		final int luaFunctionId = sdk.getLua_onCallHanlderID();
		sdk.clearExeState();
		glThreadListener.runThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
			}
		});
	}
}

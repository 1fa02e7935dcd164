/*
 * Abstract base for platform SDK adapters. A subclass implements initSDK, and exeSDKFun, where a
 * numeric command and a bean select the work, and it reports results through the listener from
 * getReqListener. The class stores the app id, key and main activity that subclasses use, plus the
 * goods dictionary that setSdkName loads from SDKManager's configuration. The command being run is
 * tracked as a sequence id, a command type and a bean until clearExeState resets them. The
 * lifecycle hooks are empty so subclasses override only those they need, and a Lua callback
 * handler id is kept with its Lua reference retained on the GL thread.
 */
package com.raldetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.raldetia.sdk.bean.SDKBean;
import com.raldetia.sdk.tools.UtilTools;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public abstract class SDKSup{
	protected String appid = null;
	protected String key = null;
	protected Activity mainActivity = null;
	private String m_sdkName = null;
	protected Dict goodsRoot = null;
	
	protected ArrayList<String> m_argPar = null;
	
	private SDKResultsListener reqListener = null;
	
	public boolean bisInit = false;
	
	/**
	 * nowSeqID, nowComndType and nowExeBean describe the command now being run; -1 and null mean
	 * none, and clearExeState restores exactly these starting values.
	 */
	private int nowSeqID = -1; 
	private int nowComndType = -1;
	private SDKBean nowExeBean = null;
	
	public int lua_onCallHanlderID = -1;
	
	public abstract boolean initSDK(); 
	public abstract boolean exeSDKFun(int fun,SDKBean bean);
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public Activity getMainActivity() {
		return mainActivity;
	}
	public void setMainActivity(Activity mainActivity) {
		// A second call logs an error but still replaces the stored activity.
		if(this.mainActivity != null)
			Log.e("SDKManager", "setMainActivity Error ,MainActivity is not null");
		this.mainActivity = mainActivity;
	}
	public void setApplication(Application m) {
		
	}
	
	public String getSdkName() {
		return m_sdkName;
	}
	public void setSdkName(String m_sdkName) {
		this.m_sdkName = m_sdkName;
		// Looks up the goods entry, then the entry under this SDK name, in the SDKManager config
		// root, so that root must be loaded before a subclass constructor calls this; with
		// isQuickCocos set, goodsRoot stays null.
		if(!UtilTools.isQuickCocos) {
			goodsRoot  = (Dict) SDKManager.getInstance().getConfigRoot().getConfigurationObject("goods");
			goodsRoot  = (Dict) goodsRoot.getConfigurationObject(m_sdkName);
		}
	}
	
	public SDKResultsListener getReqListener() {
		// Lazily creates a listener with no overridden methods, so this never returns null and
		// subclasses can report results before one has been set.
		if(reqListener == null) {
			reqListener = new SDKResultsListener() {
			};
		}
		return reqListener;
	}
	public void setReqListener(SDKResultsListener reqListener) {
		this.reqListener = reqListener;
	}
	
	public void activityOnCreate() {
		
	}
	public void activityOnStart() {
		
	}
	public void activityOnResume() {
		
	}
	public void activityOnPause() {
		
	}
	public void activityOnStop() {
		
	}
	public void activityOnDestroy() {
		
	}
	public void activityOnRestart() {
		
	}
	public void activityOnNewIntent(Intent _intent) {
		
	}
	public void activityOnActivityResult(int requestCode, int resultCode,Intent data) {
		
	}
	
	public int getNowSeqID() {
		return nowSeqID;
	}
	public void setNowSeqID(int nowSeqID) {
		this.nowSeqID = nowSeqID;
	}
	public Dict getGoodsDict() {
		return goodsRoot;
	}
	public void clearExeState() {
		nowSeqID = -1;
		nowComndType = -1;
		nowExeBean = null;
		
	}
	public int getNowComndType() {
		return nowComndType;
	}
	public void setNowComndType(int nowComndType) {
		this.nowComndType = nowComndType;
	}
	public SDKBean getNowExeBean() {
		return nowExeBean;
	}
	public void setNowExeBean(SDKBean nowExeBean) {
		this.nowExeBean = nowExeBean;
	}
	public int getLua_onCallHanlderID() {
		return lua_onCallHanlderID;
	}
	public void setLua_onCallHanlderID(final int lua_onCallHanlderID) {
		// The field changes at once on the calling thread, while the Lua reference work is posted
		// to the GL thread listener; there the previous handler is released unless it was -1, and
		// the new one is then retained.
		final int oldID_ = this.lua_onCallHanlderID;
		this.lua_onCallHanlderID = lua_onCallHanlderID;
		SDKManager.getInstance().getGLThreadListener().runThread(new Runnable() {
			@Override
			public void run() {
				if(oldID_ != -1)
					Cocos2dxLuaJavaBridge.releaseLuaFunction(oldID_);
				Cocos2dxLuaJavaBridge.retainLuaFunction(lua_onCallHanlderID);
			}
		});
		
	}
	
}

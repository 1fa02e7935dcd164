/*
 * Holds a result's string map; sendToLua turns a non-null map into the JSON params sent to Lua.
 */
package com.raldetia.sdk.bean;

import java.util.HashMap;

public class SDKRequestBean extends SDKBean {
	private HashMap<String, String> param = null;
	
	public HashMap<String, String> getParam() {
		return param;
	}
	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}
}

/*
 * Callback base with empty bodies, so a subclass overrides only the outcomes it needs.
 */
package com.raldetia.sdk;

import com.raldetia.sdk.bean.SDKRequestBean;

public abstract class SDKResultsListener {
	public void onSuccess(SDKSup sdk) {
	}
	public void onSuccess(SDKSup sdk, SDKRequestBean reqBean) {
	}
	public void onFailed(SDKSup sdk, int code) {
	}
}

// Stand-in for the Baidu single-player SDK's callback (sign-in and billing service, not served).
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	void onResponse(String response);
}

// Stand-in for the Baidu single-player SDK's settings (sign-in and billing service, not served).
package com.duoku.platform.single;

public class DKPlatformSettings {
	public enum SdkMode { SDK_PAY }
}

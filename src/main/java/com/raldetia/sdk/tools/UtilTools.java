/*
 * Static helpers for the SDK layer: config and device lookups, query-string building and a
 * background HTTP GET. sendHttpRequestBack makes the request on a new thread and posts the outcome
 * to the main looper. doGetAuth builds on it: it appends an encoded query to the URL and turns the
 * '|'-separated reply into a sign-in success or failure for its SendLoginCallback.
 */
package com.raldetia.sdk.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raldetia.sdk.SDKManager;
import com.raldetia.sdk.bean.SDKRequestBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UtilTools {
	public static boolean isQuickCocos = false;
	
	/**
	 * success is called only with the body of a 200 reply; failed gets the code.
	 */
	public interface HttpResponseCallback {
		void success(byte[] data);
		void failed(int code);
	}
	/**
	 * _parms is the reply split on '|', or null when no reply body came back.
	 */
	public interface SendLoginCallback {
		void success(String[] _parms, SDKRequestBean _reqBean);
		void failed(int errorcode, String[] _parms);
	}
	
	/**
	 * Needs SDKManager.init to have parsed the config first.
	 */
	public static String getChannelName() {
		return (String) SDKManager.getInstance().getConfigRoot().getConfigurationObject("channel");
	}
	
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			// getDeviceId may throw when the phone permission is missing; that is logged and the
			// code falls through to the fallback below.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(imei != null && imei.length() > 0)
				return imei;
		} catch (Exception e) {
			Log.d("SDKManager", "getIMEI not allowed:" + e);
		}
		// Fallback: ANDROID_ID, used also when the IMEI is null or empty.
		return getDeviceId(context);
	}
	
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null: an unset ANDROID_ID gives "".
		return id == null ? "" : id;
	}
	
	public static int getVersionBuild(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any lookup failure is reported as build 0.
			return 0;
		}
	}
	
	/**
	 * Example: {k: "a &="} gives "k=a+%26%3D", since URLEncoder writes a space as '+'. Pairs come
	 * in HashMap order, not insertion order.
	 */
	public static String mapToUrlGetPar(HashMap<String, String> map) {
		StringBuilder par = new StringBuilder();
		try {
			for(Map.Entry<String, String> e : map.entrySet()) {
				if(par.length() > 0)
					par.append('&');
				par.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding error stops the loop, and the pairs built so far are still returned.
			Log.e("SDKManager", "mapToUrlGetPar error", e);
		}
		return par.toString();
	}
	
	// GET off the main thread, answered on it; failed gets the HTTP code, or -1 with no answer.
	public static void sendHttpRequestBack(Context context, final String url, final HttpResponseCallback callback) {
		// Bound to the main looper, whichever thread calls, so both callbacks run on the main
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				// Stays -1 when opening the connection or reading the status throws.
				int code = -1;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					// Only a 200 body is read; any other status, for example 404, ends in
					// failed(404).
					if(code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for(int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
						in.close();
						data = out.toByteArray();
					}
				} catch (Exception e) {
					Log.e("SDKManager", "sendHttpRequestBack error:" + url, e);
				}
				// Copied into finals so the posted Runnable can capture them.
				final byte[] data_ = data;
				final int code_ = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A 200 whose body read failed leaves data null with code 200, so it is
						// reported as failed(200).
						if(data_ != null)
							callback.success(data_);
						else
							callback.failed(code_);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The query is appended with nothing between, so url must already end in '?' or '&'.
	 */
	public static void doGetAuth(String url, HashMap<String, String> map, Context context, final SendLoginCallback callback) {
		sendHttpRequestBack(context, url + mapToUrlGetPar(map), new HttpResponseCallback() {
			@Override
			public void success(byte[] data) {
				// Example: a body of "0|u100" splits to ["0","u100"] and succeeds, with reqData
				// "0|u100" and reqTage "getAuth".
				String[] par = new String(data).split("\\|");
				if("0".equals(par[0])) {
					SDKRequestBean _reqBean = new SDKRequestBean();
					HashMap<String, String> _map = new HashMap<String, String>();
					_map.put("reqData", new String(data));
					_map.put("reqTage", "getAuth");
					_reqBean.setParam(_map);
					callback.success(par, _reqBean);
				} else {
					// Any first field other than "0", including an empty body, fails with code 1
					// and the split reply.
					callback.failed(1, par);
				}
			}
			@Override
			public void failed(int code) {
				// With no reply there is nothing to split, so _parms is null and the code is the
				// HTTP status or -1.
				callback.failed(code, null);
			}
		});
	}
}

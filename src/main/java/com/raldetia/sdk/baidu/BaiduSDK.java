/*
 * Adapts the DKPlatform game SDK to the SDKSup command interface. initSDK starts the platform,
 * installs an exit flow and registers one login listener that is shared by login, retry and
 * account switch. A login response yields a uid, which doAuth signs and sends to an auth server,
 * and the server's answer goes to the result listener. Payment takes two commands in order:
 * command 6 requests an order from the bean's link and keeps the platform goods id from the reply.
 * Command 2 then opens the platform pay center with that id and the order number, and
 * RechargeCallback reports the outcome.
 */
package com.raldetia.sdk.baidu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.raldetia.sdk.SDKManager;
import com.raldetia.sdk.SDKSup;
import com.raldetia.sdk.bean.SDKBean;
import com.raldetia.sdk.bean.SDKPayBean;
import com.raldetia.sdk.bean.SDKRequestBean;
import com.raldetia.sdk.tools.UtilTools;

import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

public class BaiduSDK extends SDKSup{
	public static final String SDK_NAME = "baidu";
	/**
	 * myOrderNo is static, so each onCreateOrder overwrites it and onPay sends the last value
	 * stored; orderCount supplies the final digit of each order number.
	 */
	private static String myOrderNo = "";
	private static int orderCount = 0;
    
    
    private String uid = "";
    /**
     * Stays false until exeSDKFun receives command 5; until then doAuth returns at once.
     */
    private Boolean canLogin = false;
    IDKSDKCallBack loginlistener = null;
    /**
     * Set by doSwitchAccount so that the shared login listener treats its next response as the
     * result of a switch.
     */
    private boolean isSwitchAccount = false;

    /**
     * Platform goods id taken from the create-order reply; onPay will not open the pay center
     * while it is empty.
     */
    private String bdGoodsId = "";
	public BaiduSDK() {
		// setSdkName loads this SDK's goods dictionary, so the SDKManager config must be ready
		// before construction.
		setSdkName(SDK_NAME);
	}
	@Override
	public boolean initSDK() {
		
		
		initBDSDK();
		return true;
	}
    private void initBDSDK() {
        IDKSDKCallBack initcompletelistener = new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.d("GameMainActivity", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int mFunctionCode = jsonObject.getInt("function_code");
					// 5001: SDK init finished
					if (mFunctionCode == 5001) {
						// bdgameInit runs only after the platform reports that init has finished.
						DKPlatform.getInstance().bdgameInit(SDKManager.getInstance().getMainActivity(), new IDKSDKCallBack() {
							
							@Override
							public void onResponse(String response) {
								Log.d("GameMainActivity", "bggameInit success");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		DKPlatform.getInstance().init(getMainActivity(), true, DKPlatformSettings.SdkMode.SDK_PAY,
					null, null, null, initcompletelistener);
		
		// Game exit goes through the platform's exit flow; its callback finishes the main activity
		// and ends the process.
		SDKManager.getInstance().setExitGameListener(new SDKManager.ExitGameListener() {
			@Override
			public void onExitGame() {
				DKPlatform.getInstance().bdgameExit(getMainActivity(), new IDKSDKCallBack() {
					
					@Override
					public void onResponse(String response) {
						SDKManager.getInstance().getMainActivity().finish();
						System.exit(0);
					}
				});
			}
		});

		// Runs after platform init and creates loginlistener, which doLogin and doSwitchAccount
		// reuse later.
		initLogin();
    }
    
    private void initLogin(){
        loginlistener = new IDKSDKCallBack() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					
					int mFunctionCode = jsonObject.getInt("function_code");
					
					switch (mFunctionCode) {
					// login success
					case 7000: {
						// A completed switch restarts the app: the dialog button schedules the
						// launch intent 600 ms ahead through AlarmManager and exits the process,
						// so no auth is done on this path.
						if (isSwitchAccount == true) {
							Toast.makeText(getMainActivity(), "账号切换成功！", Toast.LENGTH_LONG).show();
							AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
							builder.setTitle("账号切换成功");
							builder.setMessage("点击确定后，将重新登录游戏！");
							builder.setCancelable(false);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								        dialog.dismiss();
										
								        Intent intent = getMainActivity().getPackageManager()
												.getLaunchIntentForPackage(getMainActivity().getPackageName());
										PendingIntent restartIntent = PendingIntent.getActivity(SDKManager.getInstance().getMainApplication(), 0,
												intent, PendingIntent.FLAG_ONE_SHOT);
										AlarmManager mgr = (AlarmManager) getMainActivity().getSystemService(Context.ALARM_SERVICE);
										mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 600,
												restartIntent);
										System.exit(0);
								}
							});
							builder.create().show();
							// Reset right after the dialog is shown, before the user answers it.
							isSwitchAccount = false;
						} else {
							Toast.makeText(getMainActivity(), "登录成功！", Toast.LENGTH_LONG).show();
							// The uid is kept even while canLogin is false, so a later doLogin
							// skips the platform login and goes straight to doAuth.
							uid = jsonObject.getString("bd_uid");
							doAuth(uid);
						}
						
						break;
					}	
					// login success as a quick-registered user
					case 7007: {
						// A quick-registration switch authenticates directly instead of restarting
						// the app.
						if (isSwitchAccount == true) {
							Toast.makeText(getMainActivity(), "快速注册，切换账号成功！", Toast.LENGTH_LONG).show();
							isSwitchAccount = false;
							uid = jsonObject.getString("bd_uid");
							doAuth(uid);
						} else {
							Toast.makeText(getMainActivity(), "快速注册，登录成功！", Toast.LENGTH_LONG).show();
							uid = jsonObject.getString("bd_uid");
							doAuth(uid);
						}
						break;
					}
					default: {
						// Any other code counts as failure; outside a switch, the retry dialog
						// appears only once the game has asked to log in.
						if (isSwitchAccount == true) {
							Toast.makeText(getMainActivity(), "切换账号失败！", Toast.LENGTH_LONG).show();
							isSwitchAccount = false;
						} else {
							if (canLogin == true){
								Toast.makeText(getMainActivity(), "登录失败！", Toast.LENGTH_LONG).show();
								AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
								builder.setMessage("登录失败，请重试！");
								builder.setCancelable(false);
								builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
									
									@SuppressLint("NewApi")
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										// Clearing uid makes doLogin open the platform login
										// instead of reusing the old id.
										uid = "";
										doLogin();
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										System.exit(0);
									}
								});
								builder.create().show();
							}
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}; 
		DKPlatform.getInstance().invokeBDInit(getMainActivity(), loginlistener);
    }

	@Override
	public void activityOnDestroy() {
		super.activityOnDestroy();
		
	}
	
	@Override
	public boolean exeSDKFun(int fun, SDKBean bean) {
		// Commands: 6 creates an order, 2 pays, 5 logs in and 7 switches account; other codes are
		// ignored, and false is returned in every case. Commands 6 and 2 cast the bean to
		// SDKPayBean.
		switch(fun) {
		case 6:
			onCreateOrder((SDKPayBean) bean);
			break;
		case 2:
			onPay((SDKPayBean) bean);
			break;
		
		case 5:
			// canLogin is set before doLogin so that doAuth goes ahead for the resulting uid.
			canLogin = true;
			doLogin();
			break;
			
		case 7:
			doSwitchAccount();
			break;
		}
		return false;
	}

	private void doSwitchAccount()
	{
		isSwitchAccount = true;
		DKPlatform.getInstance().invokeBDChangeAccount(getMainActivity(), loginlistener);
	}
	private void doLogin() {
		// An empty uid means no id is stored, so the platform login is opened; otherwise the
		// stored id is authenticated directly.
		if (uid.equals("")) {
			DKPlatform.getInstance().invokeBDLogin(getMainActivity(), loginlistener);
		} else {
			doAuth(uid);
		}
	}
	
	private void doAuth(String id) {
		if (!canLogin) return;
		
    	String auth = "";
    	String bjdkey = "YOUR_AUTH_KEY";
    	// ts keeps the last seven digits of the epoch milliseconds, so a time ending in 81234567
    	// gives 1234567; auth is the MD5 hex of appid, uid, ts and the key, joined in that order.
    	String ts = "" + System.currentTimeMillis()%10000000;
    	auth = MD5_32(getAppid() + id + ts + bjdkey);
    	
    	String _url = "http://pay.gamesdk.example/pay/baidu/single/getauth.aspx?";
		HashMap<String, String> _map = new HashMap<String, String>();
		_map.put("appid", getAppid());
		_map.put("uid", id);
		_map.put("ts", ts);
		_map.put("auth", auth);
		_map.put("channel", UtilTools.getChannelName());
		_map.put("regMac", UtilTools.getIMEI(getMainActivity()));
		_map.put("regVer", UtilTools.getVersionBuild(getMainActivity())+"");
		
		// On success the server's request bean goes to the listener; on failure the uid is cleared
		// and doLogin runs again, opening the platform login, before the error code is reported.
		UtilTools.doGetAuth(_url, _map, getMainActivity(),new UtilTools.SendLoginCallback() {

			@Override
			public void success(String[] _parms,SDKRequestBean _reqBean) {
				getReqListener().onSuccess(BaiduSDK.this,_reqBean);
			}

			@Override
			public void failed(int errorcode,String[] _parms) {
				uid = "";
				doLogin();
				getReqListener().onFailed(BaiduSDK.this,errorcode);
			}
			
		});
	}
	
	private void onCreateOrder(final SDKPayBean bean) {
		String _url = bean.getOrderLink();
		// Each call makes a new number and overwrites the static myOrderNo, while _orderno keeps
		// this call's value for the request tag.
		myOrderNo = createOrderNo();
		final String _orderno = myOrderNo;
		HashMap<String, String> _map = new HashMap<String, String>();
		_map.put("orderno", _orderno);
		_map.put("account", bean.getCustomer());
		_map.put("softcode", getAppid());
		_map.put("goodsid", bean.goodsID);
		_map.put("money", String.valueOf(bean.getMoney()));
		_map.put("imei", UtilTools.getDeviceId(getMainActivity()));
		_map.put("emsi", UtilTools.getIMEI(getMainActivity()));
		// The parameters are appended as a GET query to the order link taken from the bean.
		_url += UtilTools.mapToUrlGetPar(_map);
		Log.d("SDKManager", "onCreateOrder URL is:" + _url);
		UtilTools.sendHttpRequestBack(getMainActivity(), _url,new UtilTools.HttpResponseCallback() {
			@Override
			public void success(byte[] data) {
				SDKRequestBean _reqBean = new SDKRequestBean();
				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("reqData", new String(data));
				_map.put("reqTage", "createOrd|" + getSdkName() + "|" +bean.getGoodsID() + "|"+_orderno);
				_reqBean.setParam(_map);
				
				// The reply is pipe-separated. A first field of 0 means success, and bdGoodsId is
				// taken from the third field only when the second field matches the current
				// myOrderNo. For example, 0|34512345673|g1 sets g1 if that order is still the
				// latest one; a shorter reply or an older order number leaves it empty, yet
				// onSuccess is still called.
				String[] par = new String(data).split("\\|");
				if("0".equals(par[0])) {
					if(par.length >= 3)
						if(myOrderNo.equals(par[1]))
							bdGoodsId = par[2];
						else
							bdGoodsId = "";
					else
						bdGoodsId = "";
					getReqListener().onSuccess(BaiduSDK.this,_reqBean);
				} else {
					// Any first field other than 0 reports failure with code 0.
					getReqListener().onFailed(BaiduSDK.this,0);
					Toast.makeText(getMainActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failed(int m) {
			}
		});
		
	}
	private void onPay(SDKPayBean bean) {
		   // Command 6 must have succeeded first; otherwise only a toast is shown, and no listener
		   // is called.
		   if (bdGoodsId == null || bdGoodsId.equals("")) 
		   {
			   	Toast.makeText(getMainActivity(), "商品信息异常！", Toast.LENGTH_LONG).show();
		   }
		   else
		   {
			    // Money is in hundredths, so 600 becomes the price string 6.0.
			    String price = String.valueOf(bean.getMoney()/100.0);
				String goodsName =  bean.getGoodsname();
				// The order number travels as extra data, tying the payment to the order.
				String extraData = myOrderNo;
				GamePropsInfo propsThird = new GamePropsInfo(bdGoodsId, price, goodsName, extraData);
				DKPlatform.getInstance().invokePayCenterActivity(getMainActivity(), propsThird, null,
					null, null, null, null, RechargeCallback);
		   }
	}

	/**
	 * Reads function_status_code: only 3010 reports success, with no bean; every other code,
	 * listed or not, reports failure with code 0. A parse error is only printed, so no listener is
	 * called.
	 */
	IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {

			@Override
			public void onResponse(String response) {
				Log.d("GamePropsActivity", response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					int mStatusCode = jsonObject.getInt("function_status_code");

					switch (mStatusCode) {
					// payment succeeded
					case 3010: {
						Toast.makeText(getMainActivity(), "购买成功!", Toast.LENGTH_LONG).show();
						getReqListener().onSuccess(BaiduSDK.this);
						break;
					}	
					case 3015: {
						getReqListener().onFailed(BaiduSDK.this,0);
						Toast.makeText(getMainActivity(), "用户透传数据不合法", Toast.LENGTH_LONG).show();
						break;
					}	
					case 3014: {
						getReqListener().onFailed(BaiduSDK.this,0);
						break;
					}	
					case 3011: {
						getReqListener().onFailed(BaiduSDK.this,0);
						Toast.makeText(getMainActivity(), "购买失败", Toast.LENGTH_LONG).show();
						break;
					}	
					case 3013: {
						getReqListener().onFailed(BaiduSDK.this,0);
						Toast.makeText(getMainActivity(), "购买出现异常", Toast.LENGTH_LONG).show();
						break;
					}	
					case 3012: {
						getReqListener().onFailed(BaiduSDK.this,0);
						Toast.makeText(getMainActivity(), "玩家取消支付", Toast.LENGTH_LONG).show();
						break;
					}
					default: {
						getReqListener().onFailed(BaiduSDK.this,0);
						Toast.makeText(getMainActivity(), "未知情况", Toast.LENGTH_LONG).show();
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	};

	@Override 
	public void activityOnResume() {
		// Resume and pause are passed on to the platform statistics.
		DKPlatform.getInstance().resumeBaiduMobileStatistic(getMainActivity());
		super.activityOnResume();
	}

	@Override 
	public void activityOnPause() {
		DKPlatform.getInstance().pauseBaiduMobileStatistic(getMainActivity());
		super.activityOnPause();
	}
	private String createOrderNo() {
		Log.e("SDKManager", "baidu_getMyPlayerBean___"+SDKManager.getInstance().getMyPlayerBean().getId());
		// Joins the player id mod 1000 padded to three digits, the last seven digits of the time
		// and one counter digit cycling 0–9, giving eleven characters. For example, id 12345, a
		// time ending 1234567 and count 3 give 34512345673. If a negative value makes the string
		// longer, only the last 11 characters are kept.
		String _no = String.format("%03d%07d%d", 
				SDKManager.getInstance().getMyPlayerBean().getId() % 1000,
				System.currentTimeMillis()%10000000,
				orderCount++%10);
		if(_no.length()>11) {
			_no = _no.substring(_no.length() - 11, _no.length());
		}
		return _no;
	}
	
	public static String MD5_32(String input) {
		String re = null;

		// Each digest byte becomes two lowercase hex characters, high nibble first. The & 0xf
		// drops the sign bits that widening leaves after >>>, so byte 0xAB gives ab. The 16-byte
		// MD5 digest of the default-charset bytes yields 32 characters; on an exception, null is
		// returned.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte b[] = md.digest();
			int j = b.length;
			char str[] = new char[j * 2];
			int k = 0;

			for (int i = 0; i < b.length; i++) {
				byte byte0 = b[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			re = new String(str);
			return re;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
}

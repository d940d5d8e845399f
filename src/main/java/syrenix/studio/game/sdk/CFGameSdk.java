/*
 * Connects a Unity game to Tencent YSDK for login, recharge and anti-addiction, and reports pay
 * data to a pay server. The base class's doLogin, doPay and doLogout read their inputs with
 * getI32Data or getStringData and answer through SdkCallback. A payment posts the order to
 * payOrderURL and then starts YSDKApi.recharge. On success its listener posts a notify to
 * notifyURL through Paycallback; when the result is unknown, PayResultRequry posts the same
 * notify. Each of these paths first rereads the YSDK login record into the shared static token
 * fields, and postMapInfo sends every map as JSON on its own thread.
 */
package syrenix.studio.game.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.tmgp.txsgsj.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.think.game.sdk.SdkRoot;
import com.think.game.sdk.base.CFBaseGameSdk;
import com.think.game.sdk.base.SdkCallback;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CFGameSdk extends CFBaseGameSdk
{
	/**
	 * The token fields are static and are rewritten from the login record by doLogin's refresh
	 * branch, by both postPayParms overloads and by the two notify threads, so the last refresh
	 * wins; they are written from the calling thread and from worker threads alike.
	 */
	public static String openid;

	public static String access_token;

	public static String pf;

	public static String pfkey;

	public static String refresh_token;

	public static String paytoken;

	/**
	 * Zone passed to recharge and put in every posted map; nothing here changes it.
	 */
	String zoneid = "1";

	/**
	 * Stays empty until doPay sets it to pay; PayResultRequry sends whatever value it holds at
	 * that time.
	 */
	String action = "";


	/**
	 * Seconds since the epoch, set only inside the notify threads. The success log in doPay reads
	 * it before Paycallback's thread runs, so it shows the previous value, or 0 before any notify.
	 */
	long ts;

	public void onCreate()
	{
		super.onCreate();
		YSDKApi.onCreate(UnityPlayer.currentActivity);
		YSDKApi.init(true);
		// One YSDKCallback instance is registered as the user, Bugly, anti-addiction and
		// register-window listener, so all four kinds of event reach the same object, and it is
		// set up only after init.
		YSDKCallback cb = new YSDKCallback(this);

		YSDKApi.setUserListener(cb);
		YSDKApi.setBuglyListener(cb);
		YSDKApi.setAntiAddictListener(cb);
		YSDKApi.setAntiRegisterWindowCloseListener(cb);
		YSDKApi.setAntiAddictLogEnable(false);
	}


	public void onUserAgreed()
	{
		super.onUserAgreed();
		// Turns on YSDK's sensitive permission switch once the user has agreed; doLogin sets it
		// again before each login.
		YSDKApi.setSensitivePermissionSwitchStatus(true);
	}


	protected void doInitSdk()
	{
		super.doInitSdk();
		Log.d("CFBaseGameSdk", "doInitSdk");
	}


	/**
	 * Last loginType read by doLogin. Relogin repeats the login it names; while it is still 0,
	 * before any doLogin, Relogin does nothing.
	 */
	int mLoginType;

	/**
	 * accout_type is filled by postPayParms and keeps its earlier value when the record's account
	 * type is neither 1 nor 2.
	 */
	String accout_type;
	String payType;
	String session_id;
	String session_type;
	String serverId;

	protected void doLogin()
	{
		super.doLogin();
		
		try
		{
			// Wrapped so that a failure here is only printed and the login below still runs.
			YSDKApi.setSensitivePermissionSwitchStatus(true);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		mLoginType = getI32Data("loginType");

		// 5 = QQ login, 6 = WeChat login, otherwise refresh from the stored login record
		if (mLoginType == 5)
		{
			loginByQQ();
		}
		else if (mLoginType == 6)
		{
			loginByWX();
		}
		else
		{
			// Other login types start no new login. The stored record is copied into the static
			// token fields instead, and its account type (1 QQ, 2 wx) into loginType.
			UserLoginRet ret = new UserLoginRet();
			int accountType = YSDKApi.getLoginRecord(ret);
			if (accountType == 1)
				loginType = "QQ";
			else if (accountType == 2)
				loginType = "WX";
			openid = ret.open_id;
			access_token = ret.getAccessToken();
			pf = ret.pf;
			pfkey = ret.pf_key;
			refresh_token = ret.getRefreshToken();
			paytoken = ret.getPayToken();
			Log.i("CFBaseGameSdk", "刷新登录信息" + ret.toString());
		}

	}

	/**
	 * Repeats the QQ or WeChat login chosen by the last doLogin; for any other stored type it does
	 * nothing, and it never reruns the record refresh.
	 */
	public void Relogin()
	{
		if (mLoginType == 5)
		{
			loginByQQ();
		}
		else if (mLoginType == 6)
		{
			loginByWX();
		}

	}


	protected void doLogout()
	{
		super.doLogout();
		try
		{
			// Logout answers code 10 on success and code 12 with the exception message on failure.
			YSDKApi.logout();
			SdkCallback.doLogoutCallback(10, "登出成功");
		}
		catch (Exception e)
		{
			SdkCallback.doLogoutCallback(12, "登出失败" + e.getMessage());
		}
	}


	protected void doPay()
	{
		super.doPay();
		try
		{
			String tradeNo = this.getStringData("tradeNo");
			String mount = this.getStringData("mount");
			// A 0 is appended as text before recharge, so a mount of "6" becomes "60"; the reports
			// still send the raw mount as amt.
			String payMount=mount+"0";
			
			// Item icon shown in the recharge UI
			Bitmap bitMap = BitmapFactory.decodeResource(
					UnityPlayer.currentActivity.getResources(),
					R.drawable.sample_yuanbao);
			// The icon is encoded to PNG bytes for recharge; PNG is lossless, so the quality value
			// 100 has no effect.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] picture = baos.toByteArray();
			
			action = "pay";	
			// The order report, with action pay and the tradeNo, is started before recharge opens
			// the pay UI.
			postPayParms("pay");
			
			YSDKApi.recharge(zoneid, payMount, false, picture, tradeNo,
					new PayListener()
					{

						@Override
						public void OnPayNotify(PayRet ret)
						{
							// A ret of 0 sends the outcome through payState, and a payState other
							// than 0, -1, 1 or 2 sends no callback at all; any other ret is sorted
							// by flag.
							switch (ret.ret)
							{
								case 0:
									switch (ret.payState)
									{
										case 0:
											Log.i("CFBaseGameSdk","用户支付成功=openid="+ openid+"&ts="+ ts+"&pf="+ pf+"&zoneid="+ zoneid+"&amt=&accout_type="+ loginType);
											// Success answers code 10 at once, and the server
											// notify then follows on a worker thread.
											SdkCallback.doPayCallback(10, "支付成功");
											Paycallback();
											
											break;
										case -1:
											// An unknown result answers code 14 and posts the same
											// notify data so that the server can check the order.
											SdkCallback.doPayCallback(14, "订单已经提交,支付结果未知");
		
											PayResultRequry();
											break;
										case 1:
											SdkCallback.doPayCallback(11, "取消支付");
											break;
										case 2:
											SdkCallback.doPayCallback(12, "支付失败");
											break;
									}
									break;
								default:
									switch (ret.flag)
									{
										// Login expired
										case 3100:
											// Flag 3100 answers through the login callback with
											// code 15, not the pay callback, and 4001 is reported
											// like a cancel.
											SdkRoot.ShowToast("支付失败，请重新登录");
											SdkCallback.doLoginCallback(15, "账号过期需要重新登录");
											break;
										case 4001:
											SdkCallback.doPayCallback(11, "取消支付");
											break;
										default:
											
											SdkCallback.doPayCallback(12, "支付失败");
									}
									break;
							}
						}
					});
		}
		catch (Exception e)
		{
			// Any exception before recharge starts, for example from a null bitmap, answers code
			// 12 with its message.
			SdkCallback.doPayCallback(12, "支付失败" + e.getMessage());
		}
	}


	protected void doEnterUI(int uiType)
	{
		super.doEnterUI(uiType);
	}


	public void onStart()
	{
	}


	public void onResume()
	{
		// Forwarded to YSDK; among the lifecycle hooks below only onDestroy and onActivityResult
		// do anything else.
		YSDKApi.onResume(UnityPlayer.currentActivity);
	}


	public void onPause()
	{

	}


	public void onStop()
	{
	}


	public void onDestroy()
	{
		// Tells the anti-addiction module that play time has ended.
		YSDKApi.setAntiAddictGameEnd();
	}


	public void onRestart()
	{
	}


	public void onNewIntent(Intent intent)
	{
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarded so that YSDK sees the results of activities it started.
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}


	public void onSaveInstanceState(Bundle outState)
	{
	}


	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}


	public void onBackPressed()
	{
	}


	public void onConfigurationChanged(Configuration newConfig)
	{

	}

	/**
	 * This is written inside the UI-thread login runnables, so it changes only once that runnable
	 * has run, and by a refresh from the login record. Reports send it as accout_type.
	 */
	public static String loginType = "WX";
	private void loginByQQ()
	{
		// Posted to the UI thread, so this method returns before YSDKApi.login is called.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				loginType = "QQ";
				Log.i("GameSdk", "QQ登录loginType=" + loginType);
				YSDKApi.login(ePlatform.QQ);

			}

		});

	}


	private void loginByWX()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				loginType = "WX";
				Log.i("GameSdk", "微信登录loginType=" + loginType);
				YSDKApi.login(ePlatform.WX);

			}

		});

	}


	/**
	 * Builds the full list of installed package names, logging each one, then checks for an exact
	 * match; a null list gives false.
	 */
	private boolean isAvilible(Context context, String packageName)
	{
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				Log.d("TAG", "pn==" + pn);
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}


	/**
	 * Leaner report with no action, amt, accout_type or tradeNo; it refreshes the token fields and
	 * sets the session fields the same way as postPayParms(String).
	 */
	public void postPayParms()
	{

		try
		{
			UserLoginRet ret = new UserLoginRet();

			int accountType = YSDKApi.getLoginRecord(ret);
			openid = ret.open_id;
			access_token = ret.getAccessToken();
			pf = ret.pf;
			pfkey = ret.pf_key;
			refresh_token = ret.getRefreshToken();
			paytoken = ret.getPayToken();
			payType = "18";

			session_id = "openid";
			session_type = "kp_actoken";
			if (accountType == 1)
				accout_type = "QQ";
			else if (accountType == 2)
				accout_type = "wx";

			if (accout_type != null && accout_type.equalsIgnoreCase("wx"))
			{
				session_id = "hy_gameid";
				session_type = "wc_actoken";
			}

			Map<String, String> tokenData = new HashMap<String, String>();
			tokenData.put("openid", openid);
			tokenData.put("pay_token", paytoken);
			tokenData.put("access_token", access_token);
			tokenData.put("pf", pf);
			tokenData.put("pfkey", pfkey);

			tokenData.put("zoneid", zoneid);

			tokenData.put("session_id", session_id);
			tokenData.put("session_type", session_type);
			tokenData.put("openkey", access_token);
			tokenData.put("payType", payType);
			Log.i("POST_PAYINFO", tokenData.keySet().toString());
			postMapInfo(tokenData, CFGameSdkConfig.payOrderURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	void Paycallback()
	{
		// bpl is only logged after posting and takes no part in the request.
		final BaseProtocol bpl = new BaseProtocol();

		new Thread()
		{
			public void run()
			{
				try
				{
					UserLoginRet ret = new UserLoginRet();

					YSDKApi.getLoginRecord(ret);
					openid = ret.open_id;
					access_token = ret.getAccessToken();
					pf = ret.pf;
					pfkey = ret.pf_key;
					refresh_token = ret.getRefreshToken();
					paytoken = ret.getPayToken();
					// action is set to pay here, unlike in PayResultRequry, which reuses the field
					// as it stands.
					action = "pay";
					Log.i("Info", "openid:" + openid);

					Map<String, String> tokenData = new HashMap<String, String>();
					tokenData.put("openid", openid);
					ts = System.currentTimeMillis() / 1000;
					tokenData.put("ts", ts + "");
					tokenData.put("pf", pf);
					tokenData.put("pfkey", pfkey);
					tokenData.put("zoneid", zoneid);
					
					// amt is the raw mount, without the 0 that doPay appends for recharge.
					tokenData.put("amt", getStringData("mount"));

					tokenData.put("accout_type", loginType);
					
					tokenData.put("tradeNo", getStringData("tradeNo"));
					tokenData.put("refresh_token", refresh_token);
					tokenData.put("action", action);
					
					// accout_type was already put above, so a null loginType is sent as a missing
					// key, while the branch below then treats the payment as WX.
					if(loginType == null)
					{
						loginType="WX";
					}
					// QQ logins add paytoken and all others add access_token; both branches post
					// to notifyURL.
					if (loginType.equals("QQ"))
					{
						tokenData.put("paytoken", paytoken);
						postMapInfo(tokenData,
								CFGameSdkConfig.notifyURL);
						Log.i("GameSdk", "bpl = " + bpl.toString());
					}

					else
					{
						tokenData.put("access_token", access_token);
						postMapInfo(tokenData,
								CFGameSdkConfig.notifyURL);
						Log.i("GameSdk", "bpl = " + bpl.toString());
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	// Payment result unknown: report the order to the server again for re-checking
	void PayResultRequry()
	{
		// Builds the same map and posts to the same target as Paycallback, on its own thread and
		// from a fresh read of the login record.
		final BaseProtocol bpl = new BaseProtocol();

		new Thread()
		{
			public void run()
			{
				try
				{
					UserLoginRet ret = new UserLoginRet();

					YSDKApi.getLoginRecord(ret);
					openid = ret.open_id;
					access_token = ret.getAccessToken();
					pf = ret.pf;
					pfkey = ret.pf_key;
					refresh_token = ret.getRefreshToken();
					paytoken = ret.getPayToken();
					Log.i("Info", "openid:" + openid);

					Map<String, String> tokenData = new HashMap<String, String>();
					tokenData.put("openid", openid);
					ts = System.currentTimeMillis() / 1000;
					tokenData.put("ts", ts + "");
					tokenData.put("pf", pf);
					tokenData.put("pfkey", pfkey);
					tokenData.put("zoneid", zoneid);
					
					tokenData.put("amt", getStringData("mount"));

					tokenData.put("accout_type", loginType);
					
					tokenData.put("tradeNo", getStringData("tradeNo"));
					tokenData.put("refresh_token", refresh_token);
					tokenData.put("action", action);
					
					if(loginType == null)
					{
						loginType="WX";
					}
					if (loginType.equals("QQ"))
					{
						tokenData.put("paytoken", paytoken);
						postMapInfo(tokenData,
								CFGameSdkConfig.notifyURL);
						Log.i("GameSdk", "bpl = " + bpl.toString());
					}

					else
					{
						tokenData.put("access_token", access_token);
						postMapInfo(tokenData,
								CFGameSdkConfig.notifyURL);
						Log.i("GameSdk", "bpl = " + bpl.toString());
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void postPayParms(String actionType)
	{

		try
		{
			UserLoginRet ret = new UserLoginRet();

			// The login record is read on the calling thread, and only the HTTP post runs on
			// another thread.
			int accountType = YSDKApi.getLoginRecord(ret);
			openid = ret.open_id;
			access_token = ret.getAccessToken();
			pf = ret.pf;
			pfkey = ret.pf_key;
			refresh_token = ret.getRefreshToken();
			paytoken = ret.getPayToken();
			payType = "18";

			session_id = "openid";
			session_type = "kp_actoken";
			if (accountType == 1)
				accout_type = "QQ";
			else if (accountType == 2)
				accout_type = "wx";

			// Example: account type 2 sets accout_type to wx, so session_id becomes hy_gameid and
			// session_type becomes wc_actoken; type 1 keeps openid and kp_actoken.
			if (accout_type != null && accout_type.equalsIgnoreCase("wx"))
			{
				session_id = "hy_gameid";
				session_type = "wc_actoken";
			}

			Map<String, String> tokenData = new HashMap<String, String>();
			tokenData.put("openid", openid);
			tokenData.put("pay_token", paytoken);
			tokenData.put("access_token", access_token);
			tokenData.put("pf", pf);
			tokenData.put("pfkey", pfkey);

			tokenData.put("zoneid", zoneid);

			tokenData.put("session_id", session_id);
			tokenData.put("session_type", session_type);
			tokenData.put("openkey", access_token);
			tokenData.put("payType", payType);
			tokenData.put("accout_type", accout_type);
			tokenData.put("amt", getStringData("mount"));
			// tradeNo is added only for action pay; other actions send amt without it.
			if(actionType.equals("pay"))
			{
				tokenData.put("tradeNo", getStringData("tradeNo"));
			}
			
			tokenData.put("action", actionType);
			
			Log.i("POST_PAYINFO", tokenData.keySet().toString());
			postMapInfo(tokenData, CFGameSdkConfig.payOrderURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * True while an instruction is on screen. It is set before showing and cleared only by that
	 * instruction's button, so instructions that arrive meanwhile are dropped, not queued.
	 */
	public static boolean mAntiAddictExecuteState = false;

	// Anti-addiction instruction: types 1 and 2 show a dialog, type 3 shows a web popup
	public static void executeInstruction(final AntiAddictRet ret)
	{
		// When modal is 1, acknowledging the notice logs the player out through SdkRoot.logout
		// before the guard is cleared.
		final int act = ret.modal;
		// Types 1 and 2 run the same dialog code, and types other than 1 to 3 are ignored without
		// a report.
		if (ret.type == 1)
		{
			if (!mAntiAddictExecuteState)
			{
				mAntiAddictExecuteState = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UnityPlayer.currentActivity);
				builder.setTitle(ret.title);
				builder.setMessage(ret.content);
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (act == 1)
						{
							SdkRoot.logout();
						}
						changeExecuteState(false);
					}


				});
				// The dialog cannot be cancelled, so only its button clears the guard.
				builder.setCancelable(false);
				builder.show();
				// Execution is reported to YSDK with the current time in milliseconds right after
				// the dialog is shown.
				YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
			}
		}
		else if (ret.type == 2)
		{
			if (!mAntiAddictExecuteState)
			{
				mAntiAddictExecuteState = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UnityPlayer.currentActivity);
				builder.setTitle(ret.title);
				builder.setMessage(ret.content);
				builder.setPositiveButton("知道了",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (act == 1)
						{
							SdkRoot.logout();
						}
						changeExecuteState(false);
					}


				});
				builder.setCancelable(false);
				builder.show();
				YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
			}
		}
		else if (ret.type == 3)
		{
			if (!mAntiAddictExecuteState)
			{
				mAntiAddictExecuteState = true;
				View tempView = View.inflate(UnityPlayer.currentActivity,
						R.layout.pop_window_web_layout, null);
				final WebView webView = tempView
						.findViewById(R.id.pop_window_webview);
				Button closeBtn = tempView
						.findViewById(R.id.pop_window_close);
				// JavaScript is on, and a plain WebViewClient keeps links loading inside this
				// WebView.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(ret.url);
				// Fixed at 1000 by 1000 pixels and shown centred; outside touches don't close it,
				// which leaves the close button as the way out.
				final PopupWindow popWindow = new PopupWindow(tempView, 1000,
						1000);
				popWindow.setTouchable(true);
				popWindow.setOutsideTouchable(false);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				closeBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if (act == 1)
						{
							SdkRoot.logout();
						}
						popWindow.dismiss();
						changeExecuteState(false);
					}
				});
				popWindow.showAtLocation(tempView, Gravity.CENTER, 0, 0);
				YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
			}
		}
	}


	private static void changeExecuteState(boolean state)
	{
		mAntiAddictExecuteState = state;
	}

	
	/**
	 * Copies the map into a JSONObject, where a null value leaves its key out, and posts the
	 * string on a new thread. The method returns before the request is sent, and no response is
	 * read here. A JSONException is rethrown unchecked.
	 */
	public static void postMapInfo(Map<String, String> paramsMap,final String postUrl) {
		JSONObject param = new JSONObject();
		try {
			for(String k : paramsMap.keySet()){
				Log.i("JSONUtil", "key=" +k);
				param.put(k, paramsMap.get(k));
			}
			final String paramStr = param.toString();
			new Thread()
			{
				public void run()
				{
					HttpUtil.postJson(postUrl,
							paramStr);
				}
			}.start();
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}

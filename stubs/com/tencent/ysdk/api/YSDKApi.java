package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Stand-in for Tencent's YSDK, a sign-in and billing service that can't be had here. It keeps the
 * listeners it gets and logs each call under the tag "YSDK". login signs in with a fresh record
 * and sends the login notice; logout drops the record. recharge answers flag 3100 with nobody
 * logged in, else unpaid, unless a test set nextPayRet. Anti-addiction notices come from whoever
 * calls the kept listener.
 */
public class YSDKApi
{
	public static UserListener userListener;
	public static BuglyListener buglyListener;
	public static AntiAddictListener antiAddictListener;
	public static AntiRegisterWindowCloseListener windowCloseListener;

	/**
	 * The answer of the next recharge, set only by a test's own call; null answers unpaid.
	 */
	public static PayRet nextPayRet;

	static UserLoginRet record;

	static void log(String call)
	{
		Log.i("YSDK", call);
	}

	public static void onCreate(Activity activity)
	{
		log("onCreate");
	}

	public static void init(boolean debug)
	{
		log("init");
	}

	public static void setUserListener(UserListener listener)
	{
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener)
	{
		buglyListener = listener;
	}

	public static void setAntiAddictListener(AntiAddictListener listener)
	{
		antiAddictListener = listener;
	}

	public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener)
	{
		windowCloseListener = listener;
	}

	public static void setAntiAddictLogEnable(boolean enable)
	{
		log("setAntiAddictLogEnable " + enable);
	}

	public static void setSensitivePermissionSwitchStatus(boolean on)
	{
		log("setSensitivePermissionSwitchStatus " + on);
	}

	public static void login(ePlatform platform)
	{
		log("login " + platform);
		String id = platform + "-" + UUID.randomUUID();
		record = new UserLoginRet();
		record.platform = platform.ordinal();
		record.open_id = "openid-" + id;
		record.pf = "pf-" + platform;
		record.pf_key = "pfkey-" + id;
		record.access_token = "access-" + id;
		record.refresh_token = "refresh-" + id;
		record.pay_token = "pay-" + id;
		UserLoginRet notice = new UserLoginRet();
		getLoginRecord(notice);
		userListener.OnLoginNotify(notice);
	}

	public static int getLoginRecord(UserLoginRet ret)
	{
		if (record == null)
		{
			return 0;
		}
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		ret.access_token = record.access_token;
		ret.refresh_token = record.refresh_token;
		ret.pay_token = record.pay_token;
		return record.platform;
	}

	public static void logout()
	{
		log("logout");
		record = null;
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange,
			byte[] appResData, String ysdkExt, PayListener listener)
	{
		log("recharge " + zoneId + " " + saveValue + " " + ysdkExt + " icon " + appResData.length);
		PayRet ret = nextPayRet;
		nextPayRet = null;
		if (record == null)
		{
			ret = new PayRet();
			ret.ret = 1;
			ret.flag = 3100;
		}
		else if (ret == null)
		{
			ret = new PayRet();
			ret.payState = 2;
		}
		listener.OnPayNotify(ret);
	}

	public static void onResume(Activity activity)
	{
		log("onResume");
	}

	public static void setAntiAddictGameEnd()
	{
		log("setAntiAddictGameEnd");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		log("onActivityResult " + requestCode + " " + resultCode);
	}

	public static void reportAntiAddictExecute(AntiAddictRet ret, long time)
	{
		log("reportAntiAddictExecute " + ret.type);
	}
}

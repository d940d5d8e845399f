/*
 * Turns YSDK's listener events into sdk actions. A login notice becomes a login callback to the
 * game, both anti-addiction notices go to CFGameSdk.executeInstruction, and the closing of the
 * real-name window makes the sdk log in again. One instance, holding the sdk it calls, is
 * registered for all four listener roles.
 */
package syrenix.studio.game.sdk;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.think.game.sdk.base.SdkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives YSDK's login, bugly, anti-addiction and real-name-window events for the sdk.
 */
public class YSDKCallback implements UserListener, BuglyListener, AntiAddictListener,
		AntiRegisterWindowCloseListener
{
	CFGameSdk sdk;

	public YSDKCallback(CFGameSdk sdk)
	{
		this.sdk = sdk;
	}

	/**
	 * Success sends login callback 10 with the openid and access token of the login record;
	 * failure sends 12 with YSDK's message.
	 */
	@Override
	public void OnLoginNotify(UserLoginRet ret)
	{
		if (ret.ret == 0)
		{
			// The tokens come from the stored login record, not from the notice. The record is
			// copied into a fresh object, and its openid and access token become msg, for example
			// {"openid":"...","token":"..."}.
			UserLoginRet record = new UserLoginRet();
			YSDKApi.getLoginRecord(record);
			Map<String, String> login = new HashMap<String, String>();
			login.put("openid", record.open_id);
			login.put("token", record.getAccessToken());
			SdkCallback.doLoginCallback(10, new JSONObject(login).toString());
		}
		else
		{
			SdkCallback.doLoginCallback(12, ret.msg);
		}
	}

	@Override
	public void onLoginLimitNotify(AntiAddictRet ret)
	{
		CFGameSdk.executeInstruction(ret);
	}

	@Override
	public void onTimeLimitNotify(AntiAddictRet ret)
	{
		CFGameSdk.executeInstruction(ret);
	}

	@Override
	public void onWindowClose()
	{
		sdk.Relogin();
	}
}

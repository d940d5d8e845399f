package com.think.game.sdk.base;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sdk that SdkRoot drives. Each public entry keeps the data of its call, which getI32Data and
 * getStringData read, then runs the do method that a platform's sdk overrides.
 */
public class CFBaseGameSdk
{
	JSONObject data = new JSONObject();

	void setData(String json)
	{
		try
		{
			data = new JSONObject(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			data = new JSONObject();
		}
	}

	protected int getI32Data(String key)
	{
		return data.optInt(key);
	}

	protected String getStringData(String key)
	{
		return data.optString(key);
	}

	public void initSdk(String json)
	{
		setData(json);
		doInitSdk();
	}

	public void login(String json)
	{
		setData(json);
		doLogin();
	}

	public void pay(String json)
	{
		setData(json);
		doPay();
	}

	public void logout()
	{
		doLogout();
	}

	public void enterUI(String json)
	{
		setData(json);
		doEnterUI(getI32Data("uiType"));
	}

	public void onCreate()
	{
	}

	public void onUserAgreed()
	{
	}

	protected void doInitSdk()
	{
	}

	protected void doLogin()
	{
	}

	protected void doLogout()
	{
	}

	protected void doPay()
	{
	}

	protected void doEnterUI(int uiType)
	{
	}

	public void onResume()
	{
	}

	public void onDestroy()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}

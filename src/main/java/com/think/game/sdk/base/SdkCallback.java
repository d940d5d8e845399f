/*
 * Delivers sdk results to the game: the code and message go into one JSON object, which
 * UnitySendMessage passes to the SdkRoot object under the named method.
 */
package com.think.game.sdk.base;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends results to the game's SdkRoot object as {"code":..,"msg":..}.
 */
public class SdkCallback
{
	public static void doLoginCallback(int code, String msg)
	{
		send("OnLoginCallback", code, msg);
	}

	public static void doLogoutCallback(int code, String msg)
	{
		send("OnLogoutCallback", code, msg);
	}

	public static void doPayCallback(int code, String msg)
	{
		send("OnPayCallback", code, msg);
	}

	static void send(String method, int code, String msg)
	{
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", code);
		// A msg that is itself JSON, like the login record, arrives as an escaped string that the
		// game must parse again.
		result.put("msg", msg);
		UnityPlayer.UnitySendMessage("SdkRoot", method, new JSONObject(result).toString());
	}
}

package com.think.game.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.think.game.sdk.base.CFBaseGameSdk;
import com.unity3d.player.UnityPlayer;

/**
 * The static face that Unity's C# calls. It holds the one sdk, which the game's activity creates,
 * and hands each call's JSON data to it.
 */
public class SdkRoot
{
	public static CFBaseGameSdk sdk;

	public static void init(String data)
	{
		sdk.initSdk(data);
	}

	public static void userAgreed()
	{
		sdk.onUserAgreed();
	}

	public static void login(String data)
	{
		sdk.login(data);
	}

	public static void pay(String data)
	{
		sdk.pay(data);
	}

	public static void logout()
	{
		sdk.logout();
	}

	public static void enterUI(String data)
	{
		sdk.enterUI(data);
	}

	public static void ShowToast(final String msg)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

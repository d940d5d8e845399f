package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which hosts the game and can't be had here. UnitySendMessage logs
 * what reaches the game's C# side under the tag "Unity".
 */
public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}

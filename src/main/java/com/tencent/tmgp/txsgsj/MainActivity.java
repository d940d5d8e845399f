/*
 * Hosts the game as Unity's player activity and ties the sdk to its lifecycle. onCreate puts a
 * fresh CFGameSdk in SdkRoot.sdk, where every SdkRoot call finds it, and later resume, destroy and
 * activity-result events are passed on to it.
 */
package com.tencent.tmgp.txsgsj;

import android.content.Intent;
import android.os.Bundle;

import com.think.game.sdk.SdkRoot;
import com.unity3d.player.UnityPlayerActivity;

import syrenix.studio.game.sdk.CFGameSdk;

/**
 * The game's activity: Unity's player activity, which starts the sdk and forwards its events.
 */
public class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate, which makes this activity UnityPlayer.currentActivity.
		SdkRoot.sdk = new CFGameSdk();
		SdkRoot.sdk.onCreate();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SdkRoot.sdk.onResume();
	}

	@Override
	protected void onDestroy()
	{
		SdkRoot.sdk.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SdkRoot.sdk.onActivityResult(requestCode, resultCode, data);
	}
}

package syrenix.studio.game.sdk;

import com.tencent.tmgp.txsgsj.MainActivity;
import com.think.game.sdk.SdkRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * Plays Unity's C# side under Robolectric: launches the game's activity, then calls SdkRoot as the
 * game does. The Unity and YSDK logs show what reaches the game, the pay server prints its bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play() throws Exception
	{
		System.setProperty("pay.server", PayServer.start());
		Robolectric.buildActivity(MainActivity.class).setup();
		SdkRoot.init("{}");
		SdkRoot.userAgreed();
		SdkRoot.login("{\"loginType\":5}");
		SdkRoot.pay("{\"tradeNo\":\"T1\",\"mount\":\"6\"}");
		SdkRoot.login("{\"loginType\":0}");
		SdkRoot.logout();
		SdkRoot.pay("{\"tradeNo\":\"T2\",\"mount\":\"6\"}");
		PayServer.bodies.take();
		PayServer.bodies.take();
	}
}

/*
 * Drives the sdk under Robolectric through the same SdkRoot calls that Unity's C# makes, then
 * checks what comes out. Unity messages and YSDK calls are read back from the log, and report
 * bodies are read from a local pay server. Each test launches MainActivity afresh, which creates a
 * new sdk and registers its YSDKCallback. Helpers read the last game callback, wait for pay-server
 * bodies and copy the current login record.
 */
package syrenix.studio.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.tmgp.txsgsj.MainActivity;
import com.tencent.tmgp.txsgsj.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.think.game.sdk.SdkRoot;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class CFGameSdkTest
{
	/**
	 * Pay-server paths. Every pay in these tests posts an order report, and a result report
	 * follows only when YSDK answers paid or unknown.
	 */
	static final String ORDER = "/servlet/PayOrderSevlet";
	static final String NOTIFY = "/servlet/YingYongBaoYSDKPayServlet";
	/**
	 * As the tests check, loginType 5 picks QQ and 6 picks WX; 0 copies the stored record instead
	 * of logging in.
	 */
	static final String QQ = "{\"loginType\":5}";
	static final String WX = "{\"loginType\":6}";
	/**
	 * mount 6 reaches recharge as saveValue 60 and is reported as amt 6.
	 */
	static final String PAY = "{\"tradeNo\":\"T1\",\"mount\":\"6\"}";

	static
	{
		try
		{
			// Runs once per class, so the server address is in the pay.server property before any
			// activity is built.
			System.setProperty("pay.server", PayServer.start());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	ActivityController<MainActivity> controller;

	@Before
	public void start()
	{
		// Drops bodies left over from earlier tests, so reports reads only this test's.
		PayServer.bodies.clear();
		// Building from the package's launch intent also checks that the manifest launches
		// MainActivity. setup runs create and resume, so onCreate and onResume reach YSDK before
		// each test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tencent.tmgp.txsgsj");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	static boolean logged(String tag, String start)
	{
		// Matches on a prefix, so assertions can ignore the end of a line, such as the icon length
		// in recharge's line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.startsWith(start))
			{
				return true;
			}
		}
		return false;
	}

	/** The last callback that reached the game, which must be the one named. */
	static JSONObject game(String callback) throws Exception
	{
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
		// Throws if nothing has been sent to the game yet.
		String last = items.get(items.size() - 1).msg;
		assertTrue(last, last.startsWith("SdkRoot." + callback + " "));
		// Lines read "SdkRoot.<method> <json>", so the JSON starts after the name plus 9
		// characters: 7 for SdkRoot, one dot and one space. For OnPayCallback that is 13 + 9 = 22.
		return new JSONObject(last.substring(callback.length() + 9));
	}

	/** The next count bodies that reach the pay server, by path. */
	static Map<String, JSONObject> reports(int count) throws Exception
	{
		Map<String, JSONObject> byPath = new HashMap<String, JSONObject>();
		for (int i = 0; i < count; i++)
		{
			// Bodies arrive on the server's thread, so each is awaited for up to 5 seconds. A
			// missing body gives null, and the split then throws.
			String[] body = PayServer.bodies.poll(5, TimeUnit.SECONDS).split(" ", 2);
			// Two bodies on the same path keep only the later one.
			byPath.put(body[0], new JSONObject(body[1]));
		}
		return byPath;
	}

	static UserLoginRet record()
	{
		// After logout getLoginRecord copies nothing, so the fields stay null.
		UserLoginRet record = new UserLoginRet();
		YSDKApi.getLoginRecord(record);
		return record;
	}

	static AntiAddictRet instruction(int type, int modal)
	{
		AntiAddictRet ret = new AntiAddictRet();
		ret.type = type;
		ret.modal = modal;
		ret.title = "limit";
		ret.content = "time to rest";
		ret.url = "https://notice.example/limit";
		return ret;
	}

	@Test
	public void startRegistersOneCallbackAndInitReachesTheSdk()
	{
		assertSame(controller.get(), UnityPlayer.currentActivity);
		assertTrue(logged("YSDK", "onCreate") && logged("YSDK", "init"));
		// One YSDKCallback must serve all four listener roles.
		assertTrue(YSDKApi.userListener instanceof YSDKCallback);
		assertSame(YSDKApi.userListener, YSDKApi.buglyListener);
		assertSame(YSDKApi.userListener, YSDKApi.antiAddictListener);
		assertSame(YSDKApi.userListener, YSDKApi.windowCloseListener);
		SdkRoot.init("{}");
		assertTrue(logged("CFBaseGameSdk", "doInitSdk"));
	}

	@Test
	public void userAgreedSwitchesSensitivePermissionsOn()
	{
		SdkRoot.userAgreed();
		assertTrue(logged("YSDK", "setSensitivePermissionSwitchStatus true"));
	}

	@Test
	public void loginByWXOrQQSendsTheRecordAndFailureItsReason() throws Exception
	{
		SdkRoot.login(WX);
		assertEquals("WX", CFGameSdk.loginType);
		// The WX login leaves a record whose platform is 2, the WX ordinal.
		assertEquals(2, YSDKApi.getLoginRecord(new UserLoginRet()));
		SdkRoot.login(QQ);
		assertEquals("QQ", CFGameSdk.loginType);
		// The login msg is JSON, and it must match the record left by the later QQ login.
		JSONObject login = new JSONObject(game("OnLoginCallback").getString("msg"));
		assertEquals(record().open_id, login.getString("openid"));
		assertEquals(record().getAccessToken(), login.getString("token"));
		assertEquals(10, game("OnLoginCallback").getInt("code"));
		UserLoginRet failed = new UserLoginRet();
		failed.ret = 1;
		failed.msg = "no network";
		// A failed notice (ret 1) goes straight to the listener and must give code 12 with YSDK's
		// msg.
		YSDKApi.userListener.OnLoginNotify(failed);
		assertEquals(12, game("OnLoginCallback").getInt("code"));
		assertEquals("no network", game("OnLoginCallback").getString("msg"));
	}

	@Test
	public void otherLoginTypeCopiesTheStoredRecord()
	{
		SdkRoot.login(QQ);
		// These are deliberately wrong values, so the next login must overwrite them by copying
		// the stored QQ record.
		CFGameSdk.openid = null;
		CFGameSdk.loginType = "WX";
		SdkRoot.login("{\"loginType\":0}");
		assertEquals(record().open_id, CFGameSdk.openid);
		assertEquals("QQ", CFGameSdk.loginType);
		assertEquals(record().getPayToken(), CFGameSdk.paytoken);
	}

	@Test
	public void realNameWindowClosingRepeatsTheQQLogin()
	{
		SdkRoot.login(QQ);
		String first = record().open_id;
		// Even with loginType set to WX, the window closing must log in again with QQ, giving
		// platform 1 and a new openid.
		CFGameSdk.loginType = "WX";
		YSDKApi.windowCloseListener.onWindowClose();
		assertEquals("QQ", CFGameSdk.loginType);
		assertEquals(1, YSDKApi.getLoginRecord(new UserLoginRet()));
		assertNotEquals(first, record().open_id);
	}

	@Test
	public void logoutDropsTheLoginAndTellsTheGame() throws Exception
	{
		SdkRoot.login(QQ);
		SdkRoot.logout();
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
		assertEquals(10, game("OnLogoutCallback").getInt("code"));
	}

	@Test
	public void payReportsTheOrderAndRechargesMountWithZero() throws Exception
	{
		SdkRoot.login(QQ);
		SdkRoot.pay(PAY);
		// Zone 1, saveValue 60 and the trade number as ext. The next line proves that the icon
		// bytes are not empty.
		assertTrue(logged("YSDK", "recharge 1 60 T1 icon "));
		assertFalse(logged("YSDK", "recharge 1 60 T1 icon 0"));
		// The default answer, payState 2, is a failed pay and gives code 12.
		assertEquals(12, game("OnPayCallback").getInt("code"));
		JSONObject order = reports(1).get(ORDER);
		assertEquals("pay", order.getString("action"));
		assertEquals("T1", order.getString("tradeNo"));
		assertEquals("6", order.getString("amt"));
		assertEquals("QQ", order.getString("accout_type"));
		// A QQ order names its session as openid and kp_actoken. A WX order uses hy_gameid and
		// wc_actoken.
		assertEquals("openid", order.getString("session_id"));
		assertEquals("kp_actoken", order.getString("session_type"));
		assertEquals(record().getPayToken(), order.getString("pay_token"));
	}

	@Test
	public void paidQQOrderIsReportedWithPaytoken() throws Exception
	{
		SdkRoot.login(QQ);
		// A fresh PayRet has ret 0 and payState 0, which means paid. That gives code 10 and a
		// second body on the NOTIFY path.
		YSDKApi.nextPayRet = new PayRet();
		SdkRoot.pay(PAY);
		assertEquals(10, game("OnPayCallback").getInt("code"));
		JSONObject result = reports(2).get(NOTIFY);
		assertEquals("T1", result.getString("tradeNo"));
		assertEquals("6", result.getString("amt"));
		assertEquals("pay", result.getString("action"));
		assertEquals("QQ", result.getString("accout_type"));
		assertEquals(record().getPayToken(), result.getString("paytoken"));
		// A QQ result carries paytoken only, while a WX result carries access_token only.
		assertFalse(result.has("access_token"));
	}

	@Test
	public void unknownWXOutcomeIsReportedWithAccessToken() throws Exception
	{
		SdkRoot.login(WX);
		YSDKApi.nextPayRet = new PayRet();
		// payState -1 is an unknown outcome: it gives code 14, yet a result report is still
		// posted.
		YSDKApi.nextPayRet.payState = -1;
		SdkRoot.pay(PAY);
		assertEquals(14, game("OnPayCallback").getInt("code"));
		Map<String, JSONObject> reports = reports(2);
		assertEquals("hy_gameid", reports.get(ORDER).getString("session_id"));
		assertEquals("wc_actoken", reports.get(ORDER).getString("session_type"));
		JSONObject result = reports.get(NOTIFY);
		assertEquals("WX", result.getString("accout_type"));
		assertEquals(record().getAccessToken(), result.getString("access_token"));
		assertFalse(result.has("paytoken"));
	}

	@Test
	public void cancelsFlagsAndExpiredLoginReachTheirCallbacks() throws Exception
	{
		SdkRoot.login(QQ);
		// Each row holds ret, payState, flag and the expected code. A cancel (payState 1) and flag
		// 4001 both give 11, and flag 2000 gives 12.
		int[][] answers = { { 0, 1, 0, 11 }, { 1, 0, 4001, 11 }, { 1, 0, 2000, 12 } };
		for (int[] answer : answers)
		{
			YSDKApi.nextPayRet = new PayRet();
			YSDKApi.nextPayRet.ret = answer[0];
			YSDKApi.nextPayRet.payState = answer[1];
			YSDKApi.nextPayRet.flag = answer[2];
			SdkRoot.pay(PAY);
			assertEquals(answer[3], game("OnPayCallback").getInt("code"));
		}
		SdkRoot.logout();
		// Once logged out, recharge answers flag 3100, so the last message must be login callback
		// 15, together with a toast.
		SdkRoot.pay(PAY);
		assertEquals(15, game("OnLoginCallback").getInt("code"));
		assertEquals("支付失败，请重新登录", ShadowToast.getTextOfLatestToast());
		// At least four bodies, one for each pay including the one after logout, must reach the
		// server.
		reports(answers.length + 1);
	}

	@Test
	public void postPayParmsReportsTheWXAccount() throws Exception
	{
		SdkRoot.login(WX);
		((CFGameSdk) SdkRoot.sdk).postPayParms();
		JSONObject order = reports(1).get(ORDER);
		assertEquals(record().open_id, order.getString("openid"));
		assertEquals(record().getAccessToken(), order.getString("openkey"));
		assertEquals("18", order.getString("payType"));
		assertEquals("hy_gameid", order.getString("session_id"));
		assertFalse(order.has("action"));
	}

	@Test
	public void dialogInstructionLogsOutWithModalOneAndDropsOthers() throws Exception
	{
		SdkRoot.login(QQ);
		YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("time to rest", shadowOf(dialog).getMessage());
		// Showing the type 1 dialog is reported to YSDK.
		assertTrue(logged("YSDK", "reportAntiAddictExecute 1"));
		YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(2, 0));
		// While the dialog is open, a second instruction must not replace it.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming a modal-1 dialog logs out. Idling the main looper lets work posted by the
		// click run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, game("OnLogoutCallback").getInt("code"));
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
		assertFalse(CFGameSdk.mAntiAddictExecuteState);
	}

	@Test
	public void webInstructionShowsTheUrlUntilItsButtonCloses()
	{
		YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(3, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
		// Type 3 opens a popup whose WebView loads the instruction's url.
		assertEquals("https://notice.example/limit", shadowOf(web).getLastLoadedUrl());
		popup.getContentView().findViewById(R.id.pop_window_close).performClick();
		assertFalse(popup.isShowing());
		// Its close button both hides the popup and clears the execute flag.
		assertFalse(CFGameSdk.mAntiAddictExecuteState);
	}

	@Test
	public void activityEventsReachYSDK()
	{
		assertTrue(logged("YSDK", "onResume"));
		shadowOf(controller.get()).callOnActivityResult(7, -1, null);
		assertTrue(logged("YSDK", "onActivityResult 7 -1"));
		// Destroying the activity must end the anti-addiction session.
		controller.pause().stop().destroy();
		assertTrue(logged("YSDK", "setAntiAddictGameEnd"));
	}

	@Test
	public void showToastShowsTheMessage()
	{
		// The test runs on the main thread, so runOnUiThread shows the toast at once and no idle
		// is needed.
		SdkRoot.ShowToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}

package syrenix.studio.game.sdk;

public class CFGameSdkConfig
{
	/**
	 * The pay server; the system property pay.server points both URLs elsewhere.
	 */
	public static final String server = System.getProperty("pay.server", "https://pay.server.example");

	/**
	 * Receives order reports from postPayParms before the recharge opens.
	 */
	public static final String payOrderURL = server + "/servlet/PayOrderSevlet";
	
	/**
	 * Receives payment result reports for both success and unknown outcomes.
	 */
	public static final String notifyURL= server + "/servlet/YingYongBaoYSDKPayServlet";
}

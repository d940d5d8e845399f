package syrenix.studio.game.sdk;

public class CFGameSdkConfig
{
	/**
	 * Receives order reports from postPayParms before the recharge opens.
	 */
	public static final String payOrderURL = "https://pay.server.example/servlet/PayOrderSevlet";
	
	/**
	 * Receives payment result reports for both success and unknown outcomes.
	 */
	public static final String notifyURL= "https://pay.server.example/servlet/YingYongBaoYSDKPayServlet";
}

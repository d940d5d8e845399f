package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's login record and login notice. ret 0 is a signed-in player.
 */
public class UserLoginRet
{
	public int ret;
	public int platform;
	public String msg;
	public String open_id;
	public String pf;
	public String pf_key;
	public String access_token;
	public String refresh_token;
	public String pay_token;

	public String getAccessToken()
	{
		return access_token;
	}

	public String getRefreshToken()
	{
		return refresh_token;
	}

	public String getPayToken()
	{
		return pay_token;
	}
}

package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's user listener: the login notice.
 */
public interface UserListener
{
	void OnLoginNotify(UserLoginRet ret);
}

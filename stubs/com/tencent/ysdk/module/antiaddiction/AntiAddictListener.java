package com.tencent.ysdk.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Stand-in for YSDK's anti-addiction listener: login limit and time limit notices.
 */
public interface AntiAddictListener
{
	void onLoginLimitNotify(AntiAddictRet ret);

	void onTimeLimitNotify(AntiAddictRet ret);
}

package com.tencent.ysdk.framework.common;

/**
 * Stand-in for YSDK's platforms; the ordinal is the platform number of a login record.
 */
public enum ePlatform
{
	None, QQ, WX
}

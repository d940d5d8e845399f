package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's recharge answer: ret 0 with payState 0 paid, -1 unknown, 1 cancelled,
 * 2 failed; another ret with a flag such as 3100 (login expired).
 */
public class PayRet
{
	public int ret;
	public int payState;
	public int flag;
}

package com.tencent.ysdk.module.antiaddiction;

/**
 * Stand-in for YSDK's listener of the real-name window closing.
 */
public interface AntiRegisterWindowCloseListener
{
	void onWindowClose();
}

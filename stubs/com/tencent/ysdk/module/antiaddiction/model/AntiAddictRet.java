package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Stand-in for YSDK's anti-addiction instruction: type 1 and 2 a dialog, 3 a web page; modal 1
 * logs out.
 */
public class AntiAddictRet
{
	public int type;
	public int modal;
	public String title;
	public String content;
	public String url;
}

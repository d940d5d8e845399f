package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for YSDK's crash-report listener; the project needs nothing of it.
 */
public interface BuglyListener
{
}

/*
 * Stand-in for the QQ (Tencent) ad SDK's AdSize (the real SDK is not available here).
 */
package com.qq.e.ads;

public enum AdSize {
	BANNER
}

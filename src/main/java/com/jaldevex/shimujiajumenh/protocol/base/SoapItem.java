/*
 * Empty serializable base for reply items, so lists of them can be serialized.
 */
package com.jaldevex.shimujiajumenh.protocol.base;

import java.io.Serializable;

/**
 * 接口返回的数据项的基类，可放入 Intent 和缓存。
 */
public class SoapItem implements Serializable {
	private static final long serialVersionUID = 1L;
}

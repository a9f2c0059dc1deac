/*
 * Serializable holder for the two ad lists. advToSuper takes the list references from AdvResult
 * and does not copy the ads.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AdvResult 的可序列化副本，存入 FileCache。
 */
public class AdvSuperResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<Adv> list;
	public ArrayList<Adv> smallAd;

	public void advToSuper(AdvResult r) {
		list = r.list;
		smallAd = r.smallAd;
	}
}

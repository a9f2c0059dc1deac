/*
 * Holds the bottom tabs read from an array of tab objects, one TabItem per element in array order,
 * and looks them up by 1-based position. The constructor keeps as many tabs as the array holds.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 标签式首页的五个标签（gettype 应答中的 tabs，顺序：首页、产品、周边、商家、更多）。
 */
public class ModelResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TAB_COUNT = 5;

	private ArrayList<TabItem> tabs = new ArrayList<TabItem>();

	public ModelResult(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			tabs.add(new TabItem(array.getJSONObject(i)));
		}
	}

	/** index 从 1 到 5 */
	public TabItem getTabItem(int index) {
		// Turns the 1-based index into a list position: getTabItem(1) reads element 0 and
		// getTabItem(5) reads element 4; 0 or an index past the list size throws
		// IndexOutOfBoundsException.
		return tabs.get(index - 1);
	}
}

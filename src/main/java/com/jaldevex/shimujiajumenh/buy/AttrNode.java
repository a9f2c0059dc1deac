/*
 * Parses one attribute node and, recursively, its children under "sub", so a nested JSON tree
 * becomes a tree of AttrNode objects.
 */
package com.jaldevex.shimujiajumenh.buy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品属性树的一个结点：{"id","name","sub":[子结点]}，如 颜色 → 红色。
 */
public class AttrNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private ArrayList<AttrNode> sub = new ArrayList<AttrNode>();

	public AttrNode(JSONObject obj) throws JSONException {
		// Only "name" and "sub" are read; a missing name becomes "".
		name = obj.optString("name", "");
		JSONArray array = obj.optJSONArray("sub");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object throws JSONException and aborts the whole tree.
				sub.add(new AttrNode(array.getJSONObject(i)));
			}
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<AttrNode> getSub() {
		return sub;
	}
}

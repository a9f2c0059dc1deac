/*
 * Holds one chosen product option: the tag and its tag id, and the selected text and its id. Only
 * the two ids can be read back.
 */
package com.jaldevex.shimujiajumenh.object;

/**
 * 商品属性中被选中的一项：所属标签（名字和id）、选中项的文字和id
 */
public class SupplyDetailOptionsItemObject {

	private String tag;

	private String selectStrs;

	private String id;

	private String tagId;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSelectStrs(String selectStrs) {
		this.selectStrs = selectStrs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}

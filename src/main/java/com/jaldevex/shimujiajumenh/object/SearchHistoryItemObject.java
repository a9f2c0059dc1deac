/*
 * Plain holder for one saved search entry: an integer id and the searched text, with no checks on
 * either.
 */
package com.jaldevex.shimujiajumenh.object;

/**
 * 搜索记录（表 search：search_id, search_text）
 */
public class SearchHistoryItemObject {

	private int id;

	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

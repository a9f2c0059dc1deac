/*
 * Base for paged list requests. page_size is set once at construction, the page number lives in
 * the shared parameter object, and each subclass chooses the key under which setTypeId stores the
 * category id.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

/**
 * 分页列表请求：页码放在参数 page 中（没有时为第 1 页），每页 page_size 条；分类 id 放在子类给出的参数中。
 */
public abstract class PagedAction<T> extends SoapAction<T> {
	public static final int PAGE_SIZE = 10;

	private final String mTypeKey;

	PagedAction(ACTION_TYPE type, String method, String typeKey) {
		super(type, method);
		mTypeKey = typeKey;
		addJsonParam("page_size", PAGE_SIZE);
	}

	public void moveToFristPage() {
		addJsonParam("page", 1);
	}

	public void moveToNextPage() {
		addJsonParam("page", currentPage() + 1);
	}

	/** 分类（菜单）id */
	public void setTypeId(int id) {
		addJsonParam(mTypeKey, id);
	}

	/**
	 * A missing page counts as 1, so calling moveToNextPage without moveToFristPage sends page 2.
	 * A non-numeric value also falls back to 1.
	 */
	private int currentPage() {
		Object page = getJsonParam("page");
		try {
			return page == null ? 1 : Integer.parseInt(String.valueOf(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}

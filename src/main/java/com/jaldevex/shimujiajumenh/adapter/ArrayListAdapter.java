/*
 * Base for paged lists: subclasses supply moveToFristPage, moveToNextPage and getView, put the
 * first page in with setList and later pages with addItems, and report each loaded page to
 * refenceComplete. Footer and pull-header control works only after setListView has been given a
 * PullRefenceList. With any other list, or none, showProgress and refenceComplete do nothing.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.widget.PullRefenceList;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器基类：持有数据和列表；列表是 PullRefenceList 时，
 * showProgress 让底部显示“加载中”，refenceComplete 收起下拉头部，本页有数据时显示“加载更多”，否则隐藏底部。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mList = new ArrayList<T>();
	protected Context mContext;
	protected LayoutInflater inflater;
	protected ListView mListView;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract void moveToFristPage();

	public abstract void moveToNextPage();

	public void setList(List<? extends T> list) {
		// Elements are copied into the adapter's own list, so later changes to the caller's list
		// are not seen; null leaves the list empty.
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addItems(List<? extends T> list) {
		// Appends after the existing rows; null adds nothing but still refreshes.
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void removeAll() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	public void showProgress() {
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).footLoading();
		}
	}

	/**
	 * @param list 本次加载到的一页，加载失败时为 null
	 */
	public void refenceComplete(List<? extends T> list) {
		if (mListView instanceof PullRefenceList) {
			PullRefenceList pullList = (PullRefenceList) mListView;
			pullList.onRefreshComplete();
			// A failed load (null) or an empty page hides the footer, so no further "load more" is
			// offered; a non-empty page shows the footer again.
			if (list == null || list.isEmpty()) {
				pullList.hiddenFoot();
			} else {
				pullList.showFoot();
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Lists saved search keywords. setData supplies the list, setSearchhistoryItemDao the store to
 * delete from, and setHanlder the handler that receives a tapped keyword. Tapping a row posts its
 * keyword, and tapping its delete button removes the record from the store and from the list.
 * setData only swaps the list; the rows change on the next notifyDataSetChanged.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObject;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObjectDao;

import java.util.ArrayList;

/**
 * 搜索记录下拉列表：点击一条把关键字发给 handler（UPDATE_SEARCH），删除按钮删掉该记录
 */
public class SearchHistoryAdapter extends BaseAdapter {
	/**
	 * The message's what value; the receiving handler must test for 100.
	 */
	private static final int UPDATE_SEARCH = 100;
	private Context mContext;
	private ArrayList<SearchHistoryItemObject> data = new ArrayList<SearchHistoryItemObject>();
	private SearchHistoryItemObjectDao searchhistoryItemDao;
	private Handler handler;

	public SearchHistoryAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<SearchHistoryItemObject> data) {
		this.data = data;
	}

	public void setSearchhistoryItemDao(SearchHistoryItemObjectDao dao) {
		this.searchhistoryItemDao = dao;
	}

	public void setHanlder(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list from setData counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, parent, false);
		}
		final SearchHistoryItemObject item = data.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.history_text);
		text.setText(item.getContent());
		// Listeners are set on every call because a recycled row must capture its current item,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.obtainMessage(UPDATE_SEARCH, item.getContent()).sendToTarget();
				}
			}
		});
		convertView.findViewById(R.id.history_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a DAO, the record is only removed from this list, not from storage.
				if (searchhistoryItemDao != null) {
					searchhistoryItemDao.del(item.getId());
				}
				// Removes by equals from the same list object passed to setData.
				data.remove(item);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}

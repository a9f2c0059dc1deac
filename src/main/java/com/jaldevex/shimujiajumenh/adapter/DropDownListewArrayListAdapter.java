/*
 * Adapts a list of LbsItem to the drop-down: the superclass gets one name per item, and
 * getLbsItemId maps a chosen row back to the id of the item at the same index.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;

import com.jaldevex.shimujiajumenh.view.ecommerce.LbsItem;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListewAdapter;

import java.util.ArrayList;

/**
 * LBS 分类下拉框：每行显示分类名，按位置取分类 id
 */
public class DropDownListewArrayListAdapter extends DropDownListewAdapter {

	private ArrayList<LbsItem> items;

	public DropDownListewArrayListAdapter(Context context, ArrayList<LbsItem> items, int layoutId) {
		super(context, new String[items.size()], null, layoutId);
		this.items = items;
		// Names go in item order, so row i of the drop-down matches items.get(i); a null items
		// list already fails at items.size() above.
		for (int i = 0; i < items.size(); i++) {
			contents[i] = items.get(i).getName();
		}
	}

	public int getLbsItemId(int position) {
		return items.get(position).getId();
	}
}

/*
 * Supplies a Gallery with one TextView per menu item, coloured and marked selected when its
 * position equals selectedPos. Callers change the position through setSelectedPos and must refresh
 * the Gallery themselves, because the setter does not notify the adapter.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.utils.Util;

import java.util.ArrayList;

/**
 * 导航栏 Gallery：各分类的标题，选中的一项用选中色显示
 */
public class NavGalleryAdapter extends BaseAdapter {
	private ArrayList<HomeItem.MenuItem> menus;
	private Context mContext;
	/**
	 * Defaults to 0, so the first item shows as selected until the setter is called.
	 */
	private int selectedPos;

	public NavGalleryAdapter(ArrayList<HomeItem.MenuItem> menus, Context context) {
		this.menus = menus;
		this.mContext = context;
	}

	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}

	@Override
	public int getCount() {
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the menu's own id rather than the position.
		return menus.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are and only text, colour and selected state are
		// rebound, so layout, 12dp padding and 16sp size are set once at creation.
		TextView title = (TextView) convertView;
		if (title == null) {
			title = new TextView(mContext);
			title.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			title.setGravity(Gravity.CENTER);
			int padding = Util.dip2px(mContext, 12);
			title.setPadding(padding, 0, padding, 0);
			title.setTextSize(16);
		}
		title.setText(menus.get(position).getTitle());
		title.setTextColor(mContext.getResources().getColor(
				position == selectedPos ? R.color.ec_tab_selected_text : R.color.tab_normal_text));
		title.setSelected(position == selectedPos);
		return title;
	}
}

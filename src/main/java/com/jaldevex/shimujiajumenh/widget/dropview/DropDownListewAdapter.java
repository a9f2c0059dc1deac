/*
 * Adapter for a drop-down list. Each row is inflated from layoutId and shows contents[position] in
 * R.id.title; when the layout also has R.id.image, the row shows the matching entry of icons.
 */
package com.jaldevex.shimujiajumenh.widget.dropview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;

/**
 * 下拉框列表的适配器：每行一个文字，可带图标（icons 为 null 时不显示图标）
 */
public class DropDownListewAdapter extends BaseAdapter {

	protected Context mContext;
	protected String[] contents;
	protected int[] icons;
	protected int layoutId;

	public DropDownListewAdapter(Context context, String[] contents, int[] icons, int layoutId) {
		this.mContext = context;
		this.contents = contents;
		this.icons = icons;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null contents array gives an empty list, so getItem and getView are never called in
		// that case.
		return contents == null ? 0 : contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; each call resets both the text and the icon, so no
		// old content remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(contents[position]);
		ImageView icon = (ImageView) convertView.findViewById(R.id.image);
		if (icon != null) {
			// Icons are matched by position. Rows past the end of a shorter icons array, or every
			// row when icons is null, hide the image.
			if (icons != null && position < icons.length) {
				icon.setImageResource(icons[position]);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}

/*
 * Feeds ad banners to a carousel. setList replaces the ad list, and getView builds one full-size,
 * stretched AdvView per ad, hands it the ad, starts its image load and attaches the shared click
 * listener. The ad is also the view's tag, so the single listener can tell which ad was tapped
 * through getTag.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.result.Adv;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.widget.AdvView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告：每页一个 AdvView（id image），以其广告为 tag，点击交给 setAdClick 的监听
 */
public class AdvListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Adv> mList = new ArrayList<Adv>();
	private OnClickListener adClick;

	public AdvListAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(List<Adv> list) {
		// A null list becomes empty, so getCount returns 0 instead of failing.
		mList = list == null ? new ArrayList<Adv>() : list;
		notifyDataSetChanged();
	}

	public void setAdClick(OnClickListener adClick) {
		this.adClick = adClick;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is built on every call; convertView is not reused.
		AdvView image = new AdvView(mContext);
		image.setId(R.id.image);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Adv adv = mList.get(position);
		image.setData(adv);
		image.setTag(adv);
		// Ads without an image URL get no image load.
		if (adv.imageUrl != null) {
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(adv.imageUrl, image));
		}
		// Only the listener set at this moment reaches the view; a later setAdClick affects only
		// views built afterwards.
		image.setOnClickListener(adClick);
		return image;
	}
}

/*
 * Shows a list of image URLs through ImageLoader and makes each picture clickable according to the
 * media type of the business item. setList must supply a list before the adapter is used, since
 * getCount and getItem read it directly. setResult stores the item and its media type, which each
 * later getView uses to pick the click action. Image types open the cached file in a viewer app,
 * while type "2" starts GetVideoInfoTask for the item's video id.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.GetVideoInfoTask;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;

import java.util.List;

public class SupplyImageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private BussnissItem bussnissItem;
	public List<String> imageList;

	/**
	 * Defaults to "1", so until setResult is called every picture opens as an image.
	 */
	private String mediaType = "1";// 2-优酷视频

	public SupplyImageAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public String getItem(int location) {
		return imageList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view and ignores convertView, so the listener is set on a fresh
		// ImageView every time.
		View v = inflater.inflate(R.layout.image_layout, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.image);

		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager("" + imageList.get(position), imageView,
						-1, 0));

		// Must run after setResult for the listener to match the item's media type.
		setViewEvent(imageView, position);

		return v;
	}

	public void setList(List<String> imageList) {
		this.imageList = imageList;
		
	}

	public void setResult(BussnissItem item) {
		bussnissItem = item;
		mediaType = bussnissItem.getMediaType();
	}

	private void setViewEvent(ImageView imv, final int position) {
		if (mediaType.equals("0")) {
			imv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 调出系统应用
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(ImageLoader.getInstance().getImgPath(
							"" + imageList.get(position))), "image/*");
					mContext.startActivity(intent);
				}
			});
		} else if (mediaType.equals("1")) {
			imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调出系统应用
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(ImageLoader.getInstance().getImgPath(
							"" + imageList.get(position))), "image/*");
					mContext.startActivity(intent);
				}
			});

		} else if (mediaType.equals("2")) {
			imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bussnissItem is set whenever mediaType is "2", since only setResult can give
					// mediaType that value.
					parseVideoUrl(bussnissItem.getVideoId());
				}
			});
		}
	}

	private void parseVideoUrl(String videoId) {
		final String VIDEO_URL = "https://openapi.youku.com/v2/videos/files.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&type=play&video_id=";

		GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(mContext);
		// The video id is appended to the end of the query string before the task runs.
		getVideoInfoTask.execute(VIDEO_URL + videoId);
	}

}

/*
 * Displays one news item. It uses the InfoItem passed as "info.entry", or, when that is absent and
 * "intent.id" is non-zero, one fetched with getmessinfo. Both routes end in bindData, which fills
 * the title, date, body and picture. With neither extra present, the layout stays as inflated.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.InfoListAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItem;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItemsResult;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 资讯详情："info.entry"（InfoItem），或按 "intent.id" 从服务器取来的那条资讯：标题、日期、图片和正文。
 */
public class ECInfoDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_info_details);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.info_detail_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The serialized item is preferred, and the network is used only when it is missing.
		InfoItem item = (InfoItem) getIntent().getSerializableExtra("info.entry");
		if (item != null) {
			bindData(item);
		} else if (getIntent().getIntExtra("intent.id", 0) != 0) {
			InfoListAction action = new InfoListAction(ACTION_TYPE.ACTION_COMMON, "getmessinfo");
			// The id is sent as an int.
			action.addJsonParam("id", getIntent().getIntExtra("intent.id", 0));
			action.setActionListener(new ActionListener<InfoItemsResult>() {
				@Override
				public void onSucceed(InfoItemsResult result) {
					// Only the first item of the result is shown.
					if (!result.list.isEmpty()) {
						bindData(result.list.get(0));
					}
				}

				@Override
				public void onError(int resultCode) {
					Util.toast(ECInfoDetailsActivity.this, R.string.connection_timeout);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}
	}

	private void bindData(InfoItem item) {
		((TextView) findViewById(R.id.info_title)).setText(item.tilte);
		((TextView) findViewById(R.id.info_date)).setText(item.date);
		// 正文为空时显示摘要
		((TextView) findViewById(R.id.info_content)).setText(Util.isEmpty(item.content) ? item.snipe : item.content);

		// 视频资讯显示视频截图，其余显示图片；都没有时不显示图片
		String picture = "2".equals(item.getMediaType()) ? item.getVideoImgUrl() : item.iconURL;
		ImageView image = (ImageView) findViewById(R.id.info_image);
		// A URL of 5 characters or fewer counts as absent, and the image view is hidden rather
		// than showing a default.
		if (picture != null && picture.length() > 5) {
			ImageLoader.getInstance().DisplayImage(new Imager(picture, image));
		} else {
			image.setVisibility(View.GONE);
		}
	}
}

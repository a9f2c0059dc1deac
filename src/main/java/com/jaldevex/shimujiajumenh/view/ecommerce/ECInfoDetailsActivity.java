package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItem;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 资讯详情："info.entry"（InfoItem）的标题、日期、图片和正文。
 */
public class ECInfoDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5_info_details);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.h5_info_detail_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		InfoItem item = (InfoItem) getIntent().getSerializableExtra("info.entry");
		if (item != null) {
			bindData(item);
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
		if (picture != null && picture.length() > 5) {
			ImageLoader.getInstance().DisplayImage(new Imager(picture, image));
		} else {
			image.setVisibility(View.GONE);
		}
	}
}

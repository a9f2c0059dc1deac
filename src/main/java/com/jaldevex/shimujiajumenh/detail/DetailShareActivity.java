/*
 * Shows the title, text and optional image passed in by the opener. The share button passes a
 * shortened share text and the image URL to QQWeiboActivity, then closes this page. Missing extras
 * show as empty text and are sent as "".
 */
package com.jaldevex.shimujiajumenh.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.view.ecommerce.QQWeiboActivity;

/**
 * 分享页：显示 "intent.title.s"、"intent.content.s"、"intent.image.s"，
 * 分享到腾讯微博时交给 QQWeiboActivity（"shareStr"、"imgUrl"）；文字先截短，使它加上 QQWeiboActivity
 * 发送时附加的链接后不超过 140 字。
 */
public class DetailShareActivity extends Activity {
	/** QQWeiboActivity 发送时附加在文字后面的内容（它的 CLIENT_URL） */
	private static final String WEIBO_SUFFIX = "\n 客户端查看:" + "http://webapp.example/pb-admin/weixinewm.php?accountid=1823";

	private String mTitle;
	private String mContent;
	private String mImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_share);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.share_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent data = getIntent();
		mTitle = data.getStringExtra("intent.title.s");
		mContent = data.getStringExtra("intent.content.s");
		mImageUrl = data.getStringExtra("intent.image.s");

		((TextView) findViewById(R.id.share_title)).setText(mTitle == null ? "" : mTitle);
		((TextView) findViewById(R.id.share_content)).setText(mContent == null ? "" : mContent);
		// The image view is made visible only when there is a URL to load.
		if (!Util.isEmpty(mImageUrl)) {
			// 显示的同时缓存图片，QQWeiboActivity 和 QQWeiboUtil 读取缓存文件
			ImageView image = (ImageView) findViewById(R.id.share_image);
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(mImageUrl, image));
		}

		findViewById(R.id.share_qq_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailShareActivity.this, QQWeiboActivity.class);
				intent.putExtra("shareStr", getShareText());
				intent.putExtra("imgUrl", mImageUrl == null ? "" : mImageUrl);
				startActivity(intent);
				// Because this page finishes here, Back from QQWeiboActivity returns to the page
				// that opened the share screen.
				finish();
			}
		});
	}

	/** 分享文字：标题加内容，截到加上链接后 140 字以内（QQWeiboActivity 不接受 null） */
	private String getShareText() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmpty(mTitle)) {
			// The title goes in 【】 brackets; for example, title "新品" and content "上市" give
			// "【新品】上市", 6 characters.
			sb.append('【').append(mTitle).append('】');
		}
		if (!Util.isEmpty(mContent)) {
			sb.append(mContent);
		}
		// The room left once the suffix is counted; longer text is cut to its first max
		// characters, which may split the title or a word.
		int max = QQWeiboActivity.WEIBO_MAX_LENGTH - WEIBO_SUFFIX.length();
		if (sb.length() > max) {
			// Length is counted in Java chars.
			sb.setLength(max);
		}
		return sb.toString();
	}
}

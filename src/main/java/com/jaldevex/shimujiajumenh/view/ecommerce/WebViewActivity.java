/*
 * Shows a page in an embedded WebView, with the "title" extra in the header and the "url" extra
 * loaded on create. A missing title shows as empty and a missing url leaves the view blank.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;

/**
 * 网页：标题栏显示 "title"，下面的 WebView 打开 "url"。
 */
public class WebViewActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_webview);

		// getStringExtra returns null when the extra is absent, hence the empty-string fallback
		// below.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.ec_title)).setText(title == null ? "" : title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		// 链接在本页面内打开，不跳到浏览器
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}
}

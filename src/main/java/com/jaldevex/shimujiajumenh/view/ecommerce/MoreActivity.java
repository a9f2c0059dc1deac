/*
 * Shows the "more" tab, where four rows each open a fixed screen through one shared click handler.
 * The title comes from the application's home data when its more entry has a title, and otherwise
 * from a string resource.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.more.FeedbackActivity;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;

/**
 * 更多：关于我们、联盟、推送消息、意见反馈。
 */
public class MoreActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_more);

		// 标签页内没有上一级，隐藏返回键；标题取首页数据中“更多”的标题
		findViewById(R.id.ec_back).setVisibility(View.GONE);
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		TextView title = (TextView) findViewById(R.id.ec_title);
		// Each step in the chain may be null, so any missing piece falls back to the resource
		// title.
		if (home != null && home.getMore() != null && home.getMore().getTitle() != null) {
			title.setText(home.getMore().getTitle());
		} else {
			title.setText(R.string.more_title);
		}

		findViewById(R.id.more_about).setOnClickListener(this);
		findViewById(R.id.more_union).setOnClickListener(this);
		findViewById(R.id.more_push).setOnClickListener(this);
		findViewById(R.id.more_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Views other than the four rows return before startActivity, so an Intent without a
		// target class is never launched.
		switch (v.getId()) {
		case R.id.more_about:
			intent.setClass(this, AboutActivity.class);
			break;
		case R.id.more_union:
			intent.setClass(this, UnionActivity.class);
			break;
		case R.id.more_push:
			intent.setClass(this, NotificationActivity.class);
			break;
		case R.id.more_feedback:
			intent.setClass(this, FeedbackActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}

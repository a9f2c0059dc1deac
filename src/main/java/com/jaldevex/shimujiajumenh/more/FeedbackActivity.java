/*
 * Sends the typed feedback with the device's ANDROID_ID to the "feedback" action and reports the
 * server's flag. The send button stays disabled from the request until either callback runs, so a
 * second tap cannot send twice. The "isInMain" extra hides the back button and keeps the page open
 * after success.
 */
package com.jaldevex.shimujiajumenh.more;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONObject;

/**
 * 意见反馈：内容发给服务器的 feedback 接口；空内容不发送，发送成功后关闭本页。
 * 作为标签页内嵌时（"isInMain"）不关闭，只清空内容。
 */
public class FeedbackActivity extends Activity {
	private EditText mContent;
	private boolean isInMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_feedback);

		// Defaults to false, so a plain launch behaves as a standalone page with a back button.
		isInMain = getIntent().getBooleanExtra("isInMain", false);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.feedback_title);
		View back = findViewById(R.id.ec_back);
		if (isInMain) {
			back.setVisibility(View.GONE);
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		mContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Trimmed first, so text of only spaces counts as empty and nothing is sent.
		String content = mContent.getText().toString().trim();
		if (Util.isEmpty(content)) {
			Util.toast(this, R.string.feedback_empty);
			return;
		}
		final View sendBtn = findViewById(R.id.feedback_send);
		sendBtn.setEnabled(false);

		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "feedback") {
			@Override
			protected Integer parseJson(String json) throws Exception {
				// Reads only "flag"; getInt throws if it is missing or not a number.
				return new JSONObject(json).getInt("flag");
			}
		};
		action.addJsonParam("content", content);
		// 与推送注册相同，用 ANDROID_ID 标识设备
		action.addJsonParam("UUID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		action.setActionListener(new SoapAction.ActionListener<Integer>() {
			@Override
			public void onSucceed(Integer flag) {
				sendBtn.setEnabled(true);
				// Only flag 1 counts as success; 0, any other value or null shows the failure
				// message and keeps the typed text.
				if (flag != null && flag == 1) {
					Util.toast(FeedbackActivity.this, R.string.feedback_success);
					mContent.setText("");
					if (!isInMain) {
						finish();
					}
				} else {
					Util.toast(FeedbackActivity.this, R.string.feedback_failed);
				}
			}

			@Override
			public void onError(int resultCode) {
				sendBtn.setEnabled(true);
				// Every error code shows the same timeout message, and the typed text stays for
				// another try.
				Util.toast(FeedbackActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}

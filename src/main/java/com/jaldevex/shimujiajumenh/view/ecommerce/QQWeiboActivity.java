/*
 * Lets the user edit and post a share to Tencent Weibo. The launching intent supplies the text
 * ("shareStr") and an image URL ("imgUrl"). The text is trimmed to fit beside the download link,
 * and a counter shows how many characters are left. onCreate must run findViews, initData,
 * initViews and setViewEvent in that order, because later steps use views or fields that earlier
 * ones set. Sending happens on a worker thread, and success returns through mHandler, which shows
 * a toast and closes the screen.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.QQWeiboUtil;

import java.io.File;

public class QQWeiboActivity extends Activity {
	// Download link appended to every shared post
	private static final String CLIENT_URL = "http://webapp.example/pb-admin/weixinewm.php?accountid=1823";
	private Button mSend;
	private EditText et_content;
	private TextView mTextNum;
	private TextView tv_urldownload;
	public final static int WEIBO_MAX_LENGTH = 140;
	private String imgUrl = "";
	private String clientUrl;
	private String shareContent;
	/**
	 * The what code for the success message; handleMessage acts on no other value.
	 */
	private final int MESSAGE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_weibo_content);
		findViews();
		initData();
		initViews();
		setViewEvent();
	}

	private void findViews() {
		mSend = (Button) findViewById(R.id.send_btn);
		et_content = (EditText) findViewById(R.id.content);
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		tv_urldownload = (TextView) findViewById(R.id.tv_urldownload);
		ImageView imgbtn_back = (ImageButton) findViewById(R.id.ec_back);
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finish();

			}
		});
	}

	private void setViewEvent() {
		mSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBlog();

			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mText = et_content.getText().toString();
				int len = mText.length();
				// The count shows 75 minus the length (140 less the link and 6 reserved
				// characters): in gray down to 0, in red below, so 80 characters gives -5.
				if (len <= WEIBO_MAX_LENGTH - CLIENT_URL.length() - 6) {
					len = WEIBO_MAX_LENGTH - len
							- CLIENT_URL.length() - 6;
					mTextNum.setTextColor(getResources().getColor(
							R.color.text_num_gray));
				} else {
					len = WEIBO_MAX_LENGTH - len
							- CLIENT_URL.length() - 6;
					mTextNum.setTextColor(Color.RED);
				}
				mTextNum.setText(String.valueOf(len));
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// Trims the intent text so that text, link and 6 reserved characters fit in 140. For
		// example, 100 characters gives subnum = 100 + 59 + 6 - 140 = 25, keeping the first 75.
		if ((shareContent.length()+CLIENT_URL.length()+6) > WEIBO_MAX_LENGTH) {
			int subnum = (shareContent.length()+CLIENT_URL.length()+6)-WEIBO_MAX_LENGTH;
			shareContent = shareContent.substring(0, shareContent.length() - subnum);
		}
		
		et_content.setText(shareContent);
		// Replaces the text that initViews gave this same view, so the constant link is what
		// shows.
		tv_urldownload.setText(CLIENT_URL);
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.ec_title);
		tv_title.setText("分享到腾讯微博");
		TextView tv_url = (TextView) findViewById(R.id.tv_urldownload);
		tv_url.setText(clientUrl);
		setImg();
	}

	private void initData() {
		Intent dataIntent = getIntent();
		// May be absent; setImg treats null and empty alike as no image.
		imgUrl = dataIntent.getStringExtra("imgUrl");
		// Must be present, since setViewEvent reads its length.
		shareContent = dataIntent.getStringExtra("shareStr");
		
	}

	private void sendBlog() {
		// The send runs on a worker thread so the network call stays off the UI thread. Only state
		// 0 posts a message, which closes the screen; any other state says the share failed and
		// leaves the text to send again. The box's text is read here, on
		// the UI thread.
		final String content = et_content.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				System.out.println(imgUrl);
				int state = QQWeiboUtil.sendQQWeibo(QQWeiboActivity.this,
						content + "\n 客户端查看:"+CLIENT_URL, imgUrl);
				if(state==0){
					//分享成功
					Message msg = Message.obtain();
					msg.what = MESSAGE;
					// Carries a string resource id, which handleMessage passes straight to Toast.
					msg.arg1 = R.string.share_success;
					mHandler.sendMessage(msg);
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(QQWeiboActivity.this, R.string.share_failed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so its messages run there, where
	 * Toast and finish are called.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				int strResource = msg.arg1;
				Toast.makeText(QQWeiboActivity.this, strResource,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	private void setImg() {
		// A null or empty URL leaves the image view as the layout defines it.
		if (imgUrl == null || "".equals(imgUrl)) {
		} else {
			ImageView image = (ImageView) findViewById(R.id.qq_weibo_imv);
			//把图片的url，转化成一个文件
			File file = ImageLoader.getInstance().getImgPath(imgUrl);
			if (file.exists()) {
				Bitmap pic = BitmapFactory.decodeFile(file.getPath());
				image.setImageBitmap(pic);
			}else{
				image.setVisibility(View.GONE);
			}
			
		}
	}
}

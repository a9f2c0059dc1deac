/*
 * Shows the comments for one object and accepts new ones. onCreate reads the id and type, sets
 * both titles, binds CommentAdapter over mComments and calls loadComments. loadComments submits a
 * getcomments SoapAction that parses the "list" array into JSONObjects and, on success, replaces
 * mComments and toggles the empty view. submit checks the text and the login cached in DataCache,
 * then passes mHandler to CommentUtils.uploadComment. When the handler receives COMMENT_SUBMIT, it
 * reloads the list.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.CommentUtils;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 评论列表："info.entry"（对象 id）、"info.type"（1 产品，2 资讯）的评论（getcomments，新的在前），
 * 标题为 "intent.title"、"intent.subtitle"；登录后可发表新评论（addcomment）。
 */
public class ECDetailCommentActivity extends Activity {
	private int mId;
	private int mType;
	/**
	 * The only data source for CommentAdapter. It is changed only on the main thread, inside the
	 * success callback.
	 */
	private final ArrayList<JSONObject> mComments = new ArrayList<JSONObject>();
	private CommentAdapter mAdapter;
	private EditText mInput;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity.
	 * Messages other than COMMENT_SUBMIT are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CommentUtils.COMMENT_SUBMIT) {
				loadComments();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_detail_comment);

		((TextView) findViewById(R.id.ec_title)).setText(R.string.comment_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent data = getIntent();
		// If the extra is missing, the id defaults to 0 and is sent to the server as "0".
		mId = data.getIntExtra("info.entry", 0);
		mType = data.getIntExtra("info.type", CommentUtils.TYPE_PRODUCT);
		((TextView) findViewById(R.id.comment_title)).setText(data.getStringExtra("intent.title"));
		((TextView) findViewById(R.id.comment_subtitle)).setText(data.getStringExtra("intent.subtitle"));

		mAdapter = new CommentAdapter();
		((ListView) findViewById(R.id.comment_list)).setAdapter(mAdapter);

		mInput = (EditText) findViewById(R.id.comment_input);
		findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		loadComments();
	}

	private void submit() {
		// Only trimmed text is uploaded. Input made only of spaces is rejected, with a toast.
		String text = mInput.getText().toString().trim();
		if (Util.isEmpty(text)) {
			Util.toast(this, R.string.comment_content_null_msg);
			return;
		}
		// DataCache key "isLogined" holds the LoginResult. null means no user is logged in.
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null) {
			// 未登录：先登录，输入的内容保留
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The user id and name come from the cached login. The third argument is passed as null.
		CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(mId, lr.id, lr.userName, text),
				mType, null, this, mHandler);
		// The input is cleared as soon as the upload is handed off, before its result is known.
		mInput.setText("");
	}

	private void loadComments() {
		SoapAction<ArrayList<JSONObject>> action = new SoapAction<ArrayList<JSONObject>>(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments") {
			@Override
			protected ArrayList<JSONObject> parseJson(String json) throws Exception {
				ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
				// optJSONArray gives null when "list" is missing or not an array, which yields an
				// empty list. getJSONObject throws if an element is not an object, and that makes
				// the whole parse fail.
				JSONArray list = new JSONObject(json).optJSONArray("list");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						comments.add(list.getJSONObject(i));
					}
				}
				return comments;
			}
		};
		// The id is sent as a string, while the type is sent as an int.
		action.addJsonParam("id", String.valueOf(mId));
		action.addJsonParam("type", mType);
		action.setActionListener(new SoapAction.ActionListener<ArrayList<JSONObject>>() {
			@Override
			public void onSucceed(ArrayList<JSONObject> result) {
				// Each load replaces the whole list, so a reload after submitting does not
				// duplicate comments.
				mComments.clear();
				mComments.addAll(result);
				mAdapter.notifyDataSetChanged();
				// The empty view is decided only after a successful load, so a failed load leaves
				// it unchanged.
				findViewById(R.id.comment_empty).setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(int resultCode) {
				Util.toast(ECDetailCommentActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Inflating with parent and false keeps the item's layout
			// params without adding the row twice.
			if (convertView == null) {
				convertView = LayoutInflater.from(ECDetailCommentActivity.this).inflate(R.layout.ec_comment_item, parent,
						false);
			}
			JSONObject comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.comment_user)).setText(comment.optString("userName"));
			((TextView) convertView.findViewById(R.id.comment_time)).setText(comment.optString("time"));
			((TextView) convertView.findViewById(R.id.comment_text)).setText(comment.optString("content"));
			return convertView;
		}
	}
}

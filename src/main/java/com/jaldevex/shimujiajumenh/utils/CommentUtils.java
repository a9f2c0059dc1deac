/*
 * Posts comments and fetches comment counts through the shared ProtocolManager, and reports the
 * outcome as toasts and handler messages. Each method builds a SoapAction whose parseJson reduces
 * the reply to one Integer, attaches a listener and submits it. On both the success and the error
 * path, the listener closes the optional progress dialog first. Results arrive after the call has
 * returned.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

import org.json.JSONObject;

/**
 * 评论：发表（addcomment）后向 handler 发 COMMENT_SUBMIT；统计（commentcount）后发 COMMENT_COUNT，评论数在 arg1。
 */
public class CommentUtils {
	/** 与 ECSupplyDetailsActivity 的消息码相同 */
	public static final int COMMENT_SUBMIT = 2;
	public static final int COMMENT_COUNT = 3;

	/** 评论对象的类型：1 产品 */
	public static final int TYPE_PRODUCT = 1;

	private static CommentUtils sInstance;

	public static synchronized CommentUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CommentUtils();
		}
		return sInstance;
	}

	private CommentUtils() {
	}

	/** 一条要发表的评论 */
	public static class CommentUploadData {
		public final int id;
		public final long userId;
		public final String userName;
		public final String content;

		public CommentUploadData(int id, long userId, String userName, String content) {
			this.id = id;
			this.userId = userId;
			this.userName = userName;
			this.content = content;
		}
	}

	/**
	 * 发表评论。成功后向 handler 发 COMMENT_SUBMIT（arg1 为对象 id），失败时提示。
	 *
	 * @param type 1 产品，2 资讯
	 * @param dialog 不为 null 时在应答到达后关闭
	 */
	public void uploadComment(CommentUploadData data, int type, final ProgressDialog dialog, final Context context,
			final Handler handler) {
		final int id = data.id;
		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcomment") {
			@Override
			protected Integer parseJson(String json) throws Exception {
				// getInt throws when flag is missing or not a number, so parseJson yields no value
				// for such a reply.
				return new JSONObject(json).getInt("flag");
			}
		};
		action.addJsonParam("id", String.valueOf(data.id));
		action.addJsonParam("type", type);
		action.addJsonParam("userId", String.valueOf(data.userId));
		action.addJsonParam("userName", data.userName);
		action.addJsonParam("content", data.content);
		action.setActionListener(new SoapAction.ActionListener<Integer>() {
			@Override
			public void onSucceed(Integer flag) {
				dismiss(dialog);
				// The null check comes before flag is unboxed, so a null result counts as failure
				// instead of throwing.
				if (flag != null && flag == 1) {
					Util.toast(context, R.string.comment_success);
					if (handler != null) {
						// arg1 is the id captured before the request was sent, which tells the
						// handler which object got the comment.
						handler.sendMessage(Message.obtain(handler, COMMENT_SUBMIT, id, 0));
					}
				} else {
					Util.toast(context, R.string.comment_failed);
				}
			}

			@Override
			public void onError(int resultCode) {
				dismiss(dialog);
				Util.toast(context, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * 统计产品的评论数，向 handler 发 COMMENT_COUNT，arg1 为评论数。出错时不发消息。
	 *
	 * @param type 评论对象，应用只传 "product"
	 * @param dialog 不为 null 时在应答到达后关闭
	 */
	public void countComment(int id, String type, final ProgressDialog dialog, Context context, final Handler handler) {
		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "commentcount") {
			@Override
			protected Integer parseJson(String json) throws Exception {
				JSONObject obj = new JSONObject(json);
				// Returns the count only when flag is 1 and null otherwise, which onSucceed treats
				// as nothing to report; for {"flag":1,"count":7} the result is 7.
				return obj.getInt("flag") == 1 ? obj.getInt("count") : null;
			}
		};
		action.addJsonParam("id", String.valueOf(id));
		action.addJsonParam("type", TYPE_PRODUCT);
		action.setActionListener(new SoapAction.ActionListener<Integer>() {
			@Override
			public void onSucceed(Integer count) {
				dismiss(dialog);
				if (count != null && handler != null) {
					handler.sendMessage(Message.obtain(handler, COMMENT_COUNT, count, 0));
				}
			}

			@Override
			public void onError(int resultCode) {
				dismiss(dialog);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Dismisses only a dialog that is showing, so a null dialog or one already closed is left
	 * alone.
	 */
	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

/*
 * Sends an addcollect request through the shared ProtocolManager and turns the reply's flag into a
 * toast and, on success, a handler message. Callers take the singleton, build an UploadData and
 * call uploadData; the reply comes back later through the listener, so the method returns before
 * any result is known.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

import org.json.JSONObject;

/**
 * 收藏：addcollect 成功后向 handler 发 COLLECT_DO（arg1 为服务器上的收藏数）；已收藏过时只提示。
 */
public class CollectorUtils {
	/** 与 ECSupplyDetailsActivity 的消息码相同 */
	public static final int COLLECT_DO = 1;

	private static CollectorUtils sInstance;

	public static synchronized CollectorUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CollectorUtils();
		}
		return sInstance;
	}

	private CollectorUtils() {
	}

	/** 一次收藏 */
	public static class UploadData {
		public final int id;
		/** 1 产品，2 资讯 */
		public final int type;
		public final long userId;
		public final String shopUserId;

		public UploadData(int id, int type, long userId, String shopUserId) {
			this.id = id;
			this.type = type;
			this.userId = userId;
			this.shopUserId = shopUserId;
		}
	}

	/**
	 * All four fields go out as JSON parameters: id and userId are turned into text, while type is
	 * passed as a number.
	 */
	public void uploadData(UploadData data, final Context context, final Handler handler) {
		SoapAction<JSONObject> action = new SoapAction<JSONObject>(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcollect") {
			@Override
			protected JSONObject parseJson(String json) throws Exception {
				return new JSONObject(json);
			}
		};
		action.addJsonParam("id", String.valueOf(data.id));
		action.addJsonParam("type", data.type);
		action.addJsonParam("userId", String.valueOf(data.userId));
		action.addJsonParam("shopUserId", data.shopUserId);
		action.setActionListener(new SoapAction.ActionListener<JSONObject>() {
			@Override
			public void onSucceed(JSONObject result) {
				// flag 1 means added and 2 means already collected; any other value, including a
				// missing flag read as 0, means failure.
				int flag = result.optInt("flag");
				if (flag == 1) {
					Util.toast(context, R.string.collect_success);
					if (handler != null) {
						// arg1 carries the reply's count, or 0 when the key is absent; with a null
						// handler only the toast appears.
						handler.sendMessage(Message.obtain(handler, COLLECT_DO, result.optInt("count"), 0));
					}
				} else if (flag == 2) {
					Util.toast(context, R.string.collect_already);
				} else {
					Util.toast(context, R.string.collect_failed);
				}
			}

			@Override
			public void onError(int resultCode) {
				Util.toast(context, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}

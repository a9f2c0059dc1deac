/*
 * One server call: a method name, a JSON parameter object filled through addJsonParam, an optional
 * listener, and a parseJson step that ProtocolManager runs on a worker thread. The base parseJson
 * returns the reply text cast to T, so it only fits actions typed as String; the others override
 * it.
 */
package com.jaldevex.shimujiajumenh.protocol.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次接口调用：接口名称、JSON 参数、结果解析和回调。
 * 由 {@link ProtocolManager#submitAction(SoapAction)} 发出。
 */
public class SoapAction<T> {

	public enum ACTION_TYPE {
		ACTION_COMMON
	}

	/** 回调在主线程执行。 */
	public interface ActionListener<T> {
		void onSucceed(T result);

		void onError(int resultCode);
	}

	private final String mMethod;
	private final JSONObject mParams = new JSONObject();
	/**
	 * Set on the caller's thread and read on the main thread at delivery.
	 */
	private volatile ActionListener<T> mListener;

	public SoapAction(ACTION_TYPE type, String method) {
		mMethod = method;
	}

	public String getMethod() {
		return mMethod;
	}

	public void addJsonParam(String key, Object value) {
		try {
			// A null value is stored as JSONObject.NULL, so the key is kept and sent as null
			// instead of being removed. Putting the same key again replaces the earlier value.
			mParams.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	public Object getJsonParam(String key) {
		return mParams.opt(key);
	}

	/** 参数的 JSON 文本，发送时读取。 */
	public String getJsonParams() {
		return mParams.toString();
	}

	public void setActionListener(ActionListener<T> listener) {
		mListener = listener;
	}

	public ActionListener<T> getActionListener() {
		return mListener;
	}

	/** 把服务器返回的 JSON 文本解析为结果；子类覆盖。 */
	@SuppressWarnings("unchecked")
	protected T parseJson(String json) throws Exception {
		return (T) json;
	}
}

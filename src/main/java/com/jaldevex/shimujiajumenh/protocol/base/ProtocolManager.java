/*
 * Runs every SoapAction as a SOAP POST to the server_url resource. submitAction reads the URL and
 * the action's parameter JSON on the calling thread. A pool of worker threads then runs call(),
 * which wraps the JSON in an envelope, posts it and extracts the text of the methodResult element,
 * and parseJson turns that text into the result. Exactly one callback, onSucceed or onError, is
 * posted to the main thread for each submission, and it is dropped if the listener is null at
 * delivery time.
 */
package com.jaldevex.shimujiajumenh.protocol.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把 SoapAction 作为 SOAP 调用发到门户服务器（地址为字符串资源 server_url），
 * 在后台线程等待应答，用 action 的 parseJson 解析，再在主线程交给它的监听器。
 */
public class ProtocolManager {

	/** 网络不通或服务器出错 */
	public static final int ERROR_NETWORK = -1;
	/** 应答无法解析 */
	public static final int ERROR_PARSE = -2;

	public static final String NAMESPACE = "http://tempuri.org/";

	private static ProtocolManager sInstance;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ProtocolManager getProtocolManager() {
		if (sInstance == null) {
			sInstance = new ProtocolManager();
		}
		return sInstance;
	}

	public static String getServerUrl() {
		return WiseSiteApplication.getContext().getString(R.string.server_url);
	}

	public <T> void submitAction(final SoapAction<T> action) {
		final String url = getServerUrl();
		// The parameters are read here, before the task runs, so later changes to the action, such
		// as moving to the next page, do not affect this request.
		final String params = action.getJsonParams();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					// Connection failures, non-200 statuses and a missing result element all land
					// here as ERROR_NETWORK, because readResult runs inside call.
					reply = call(url, action.getMethod(), params);
				} catch (Exception e) {
					deliverError(action, ERROR_NETWORK);
					return;
				}
				final T result;
				try {
					// Any exception from parseJson, including the flag checks in the order and
					// cart actions, becomes ERROR_PARSE.
					result = action.parseJson(reply);
				} catch (Exception e) {
					deliverError(action, ERROR_PARSE);
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read at delivery time, so one set or cleared after
						// submission decides who is notified.
						SoapAction.ActionListener<T> listener = action.getActionListener();
						if (listener != null) {
							listener.onSucceed(result);
						}
					}
				});
			}
		});
	}

	private <T> void deliverError(final SoapAction<T> action, final int code) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				SoapAction.ActionListener<T> listener = action.getActionListener();
				if (listener != null) {
					listener.onError(code);
				}
			}
		});
	}

	/** 发出 SOAP 请求，返回 &lt;方法名Result&gt; 中的文本。 */
	static String call(String url, String method, String json) throws Exception {
		// The JSON is the only argument and travels as a json child of an element named after the
		// method. The method name is inserted as is, so it must be a valid XML element name.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"" + NAMESPACE + "\"><json>" + escape(json) + "</json></" + method + ">"
				+ "</soap:Body></soap:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", NAMESPACE + method);
			OutputStream out = conn.getOutputStream();
			out.write(envelope.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			return readResult(read(conn.getInputStream()), method + "Result");
		} finally {
			conn.disconnect();
		}
	}

	private static String readResult(String xml, String tag) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				// nextText returns the element's text with entities already decoded by the parser,
				// so the escaped JSON comes back as plain JSON text.
				return parser.nextText();
			}
		}
		throw new Exception("no " + tag);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String escape(String s) {
		// & is replaced first so that the ampersands added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

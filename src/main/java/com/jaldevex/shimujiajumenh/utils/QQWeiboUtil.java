/*
 * Sends a text and an optional picture as one multipart/form-data POST, and returns the reply's
 * ret as the result. The body holds a content part, then a pic part only when ImageLoader already
 * has the image file, then the closing boundary. All network I/O blocks the calling thread.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;

import com.jaldevex.shimujiajumenh.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发一条腾讯微博：文字和（已缓存的）图片以 multipart 表单 POST 到字符串资源 qq_weibo_url 指向的发表接口，
 * 字段 content、pic，应答 {"ret":0,"msg":"ok"}。
 * 在调用者的线程上执行（网络操作，不要在主线程调用）。
 */
public class QQWeiboUtil {
	/**
	 * The boundary is fixed once per process, when the class loads, and every request shares it.
	 */
	private static final String BOUNDARY = "----weibo" + Long.toHexString(System.currentTimeMillis());
	private static final String CRLF = "\r\n";

	/**
	 * @return 0 发表成功；接口返回的 ret（非 0）或 -1（网络、应答出错）为失败
	 */
	public static int sendQQWeibo(Context context, String text, String imgUrl) {
		HttpURLConnection conn = null;
		try {
			String url = context.getString(R.string.qq_weibo_url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"content\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
			out.write((text == null ? "" : text).getBytes("UTF-8"));
			out.write(CRLF.getBytes("UTF-8"));

			// 图片只取 ImageLoader 已缓存的文件，没有就只发文字
			File pic = null;
			if (imgUrl != null && imgUrl.length() > 0) {
				pic = ImageLoader.getInstance().getImgPath(imgUrl);
			}
			// A picture that is not yet cached on disk is left out, not fetched here.
			if (pic != null && pic.exists()) {
				out.write(("--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"pic\"; filename=\"" + pic.getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
				InputStream in = new FileInputStream(pic);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write(CRLF.getBytes("UTF-8"));
			}
			// The closing boundary ends with two extra dashes, which mark the end of the body.
			out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// A reply without ret reads as -1; a non-200 status and any exception also give -1.
			return new JSONObject(bytes.toString("UTF-8")).optInt("ret", -1);
		} catch (Exception e) {
			android.util.Log.w("QQWeiboUtil", "sendQQWeibo", e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

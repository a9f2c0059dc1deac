package com.jaldevex.shimujiajumenh.protocol.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * 取视频文件信息并播放：execute(url) 读取视频文件接口的应答
 * {"files":{"mp4":{"segs":[{"url":...}]}}}，用 ACTION_VIEW（video/*）打开第一段的地址；失败时提示。
 * 请求地址的 scheme://host 部分换成字符串资源 video_api_host。
 */
public class GetVideoInfoTask extends AsyncTask<String, Void, String> {
	private final Context mContext;

	public GetVideoInfoTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			String url = params[0].replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]+", mContext.getString(R.string.video_api_host));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return parseStreamUrl(new JSONObject(bytes.toString("UTF-8")));
		} catch (Exception e) {
			android.util.Log.w("GetVideoInfoTask", "video info", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** mp4 优先，否则取第一种格式的第一段；应答含 error 或没有分段时为 null。 */
	private static String parseStreamUrl(JSONObject json) throws Exception {
		JSONObject files = json.optJSONObject("files");
		if (json.has("error") || files == null) {
			return null;
		}
		// When there is no mp4 key, the first key the iterator yields is used. If that value is
		// not an object, format stays null and the result is null.
		JSONObject format = files.optJSONObject("mp4");
		if (format == null) {
			Iterator<String> keys = files.keys();
			if (keys.hasNext()) {
				format = files.optJSONObject(keys.next());
			}
		}
		JSONArray segs = format == null ? null : format.optJSONArray("segs");
		if (segs == null || segs.length() == 0) {
			return null;
		}
		// An absent url gives null, and an empty url is mapped to null too, so both lead to the
		// failure toast.
		String url = segs.getJSONObject(0).optString("url", null);
		return url == null || url.length() == 0 ? null : url;
	}

	@Override
	protected void onPostExecute(String streamUrl) {
		if (streamUrl == null) {
			Toast.makeText(mContext, R.string.video_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(streamUrl), "video/*");
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.video_failed, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Static helpers shared by the screens. They cover short toasts, the online check, blank-string
 * and mainland phone-number checks, dip-to-pixel conversion, sizing views as fractions of the
 * screen width, and a blocking HTTP download. The three sizing methods read the width from the
 * display metrics and take layout params through getParams, so a view that has none yet still gets
 * sized. getFileFromServer builds its target file from getDownloadDir and getFileName, and
 * getDownloadDir needs WiseSiteApplication's context to be available.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.WiseSiteApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Util {

	/** 大陆手机号：11 位，1 开头，第二位 3～9 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前是否联网
	 */
	public static boolean isOnline(Context context) {
		return NetStateUtil.isConnectivityAvailable(context);
	}

	/**
	 * null 或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dip at
		// density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 图标边长取屏幕宽度的五分之一（一行四个图标）
	 */
	public static void measureSize(Context context, ImageView view) {
		if (view == null) {
			return;
		}
		// Integer division: a 1080 px wide screen gives 216 px, and the icon is square at 216 x
		// 216.
		int size = getScreenWidth(context) / 5;
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = size;
		lp.height = size;
		view.setLayoutParams(lp);
	}

	/**
	 * 宽度与 measureSize 的图标相同，文字和图标对齐
	 */
	public static void measureSizeWidth(Context context, View view) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = getScreenWidth(context) / 5;
		view.setLayoutParams(lp);
	}

	/**
	 * 一行放 count 个时每个的宽度（两侧各留 5dip）
	 */
	public static void measureSizeWidth(Context context, View view, int count) {
		if (view == null || count <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = getParams(view);
		// Each slot gets width / count, less 5 dip on each side. For example, 1080 px, count 3 and
		// density 3 give 360 - 30 = 330 px.
		lp.width = getScreenWidth(context) / count - dip2px(context, 10);
		view.setLayoutParams(lp);
	}

	private static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static ViewGroup.LayoutParams getParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view that is not yet attached may have no params. WRAP_CONTENT is only a placeholder,
		// because every caller sets width (and measureSize also sets height) before
		// setLayoutParams.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	/**
	 * 大陆手机号校验
	 */
	public static boolean checkPhoneNumber(String number) {
		// matches() must consume the whole string. "13812345678" passes, while "12812345678" fails
		// on the second digit and a 10-digit number fails on length.
		return number != null && PHONE_NUMBER.matcher(number).matches();
	}

	/**
	 * 下载文件（在后台线程调用），进度显示在 pd 上，返回下载好的文件。
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// Connect timeout is 10 s and each read may wait 30 s. getResponseCode below blocks on the
		// network.
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Any status other than 200, including redirects that HttpURLConnection does not
			// follow, ends the download with an exception whose message holds the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			// getContentLength is -1 when the server sends no length. In that case the dialog
			// keeps its old max, while setProgress still receives the running byte total.
			if (pd != null && length > 0) {
				pd.setMax(length);
			}
			// A file with the same name in the download directory is overwritten, because
			// FileOutputStream truncates it.
			File file = new File(getDownloadDir(), getFileName(path));
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int total = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
			// The stream is closed and nulled here, before returning, so that finally does not
			// close it again. If a write throws, out is still non-null and finally closes it.
			out.close();
			out = null;
			return file;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			// Runs on every path, including the non-200 throw, so the connection is always
			// released.
			conn.disconnect();
		}
	}

	/**
	 * 外部存储可用时放在那里，安装程序才能读到
	 */
	private static File getDownloadDir() {
		Context context = WiseSiteApplication.getContext();
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable. The file then goes
		// to internal app storage.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The result of mkdirs is ignored. It is false when the directory already exists, which is
		// the usual case.
		dir.mkdirs();
		return dir;
	}

	private static String getFileName(String path) {
		// The query string is not part of the path. For example, ".../dl/app.apk?v=2" yields
		// "app.apk", and a URL with no path segments falls back to "update.apk".
		String name = Uri.parse(path).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "update.apk";
		}
		return name;
	}
}

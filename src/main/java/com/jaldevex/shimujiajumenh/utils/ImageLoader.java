/*
 * Shows remote images in ImageViews and returns Bitmaps, looking in three places in turn: a
 * size-limited memory cache of decoded bitmaps, one downloaded file per URL, and the network.
 * DisplayImage queues the work on a three-thread pool and posts the result back to the main
 * thread; getBitmap answers directly where it can. A weak map from view to key makes sure a reused
 * view shows only the image most recently asked for it.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.jaldevex.shimujiajumenh.WiseSiteApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：在后台线程下载图片并保存一份文件（getImgPath 给出文件位置），
 * 解码后回到主线程显示；解码结果另有内存缓存。
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final Context mContext;
	private final File mDir;
	private final LruCache<String, Bitmap> mMemory;
	/** 每个 ImageView 最后要显示的地址，列表复用视图时旧的结果不再显示 */
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 一次显示请求
	 */
	public static class Imager {
		public String url;
		public ImageView imageView;
		/** 解码时要求的最小高度（像素），<=0 为原图 */
		public int reqHeight;
		/** 解码时要求的最小宽度（像素），<=0 为不限 */
		public int reqWidth;

		public Imager(String url, ImageView imageView) {
			this(url, imageView, -1, 0);
		}

		public Imager(String url, ImageView imageView, int reqHeight, int reqWidth) {
			this.url = url;
			this.imageView = imageView;
			this.reqHeight = reqHeight;
			this.reqWidth = reqWidth;
		}

		String getKey() {
			// The key joins the URL and the requested size, e.g. u#-1x0 for the default; the same
			// URL at two sizes gets two memory entries but shares one file.
			return url + "#" + reqHeight + "x" + reqWidth;
		}
	}

	private ImageLoader(Context context) {
		mContext = context;
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		mDir = new File(dir, "images");
		// The memory cache holds an eighth of the heap limit, counted in KB; with a 64 MB limit
		// that is 65536 / 8 = 8192 KB, and sizeOf counts each bitmap in KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemory = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * 每个应用对象一份
	 */
	public static synchronized ImageLoader getInstance() {
		Context context = WiseSiteApplication.getContext();
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new ImageLoader(context);
		}
		return sInstance;
	}

	/**
	 * 图片文件的位置（文件不一定已经存在）
	 */
	public File getImgPath(String url) {
		return new File(mDir, md5(url));
	}

	/**
	 * 把图片显示到 imager.imageView：内存里有就马上显示，否则在后台加载后在主线程显示。
	 */
	public void DisplayImage(final Imager imager) {
		final ImageView view = imager.imageView;
		if (view == null || imager.url == null || imager.url.length() == 0) {
			return;
		}
		final String key = imager.getKey();
		// The key is recorded before anything else, so a later call for the same view supersedes
		// this one.
		mViews.put(view, key);
		Bitmap cached = mMemory.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Skips the load if the view was asked for another image while this task waited in
				// the queue.
				if (!key.equals(mViews.get(view))) {
					return;
				}
				final Bitmap bitmap = load(imager);
				if (bitmap == null) {
					return;
				}
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// Checked again on the main thread, because the view may have been given a
						// new image during the load.
						if (key.equals(mViews.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 同步取图：先内存，再文件，最后下载。在主线程调用时不联网，改为在后台下载，
	 * 这次返回 null，下载完后再调用即可取到。
	 */
	public Bitmap getBitmap(final Imager imager) {
		if (imager.url == null || imager.url.length() == 0) {
			return null;
		}
		Bitmap cached = mMemory.get(imager.getKey());
		if (cached != null) {
			return cached;
		}
		// On the main thread, an existing file is decoded right away; a missing file is fetched in
		// the background, and this call returns null.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			File file = getImgPath(imager.url);
			if (file.exists()) {
				return decode(imager, file);
			}
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					load(imager);
				}
			});
			return null;
		}
		return load(imager);
	}

	/**
	 * 在后台线程调用：没有文件就下载，再解码并放入内存缓存
	 */
	private Bitmap load(Imager imager) {
		File file = getImgPath(imager.url);
		// An existing file is reused as it is; a download failure is logged and gives null rather
		// than an exception.
		if (!file.exists()) {
			try {
				download(imager.url, file);
			} catch (Exception e) {
				Log.w("ImageLoader", imager.url, e);
				return null;
			}
		}
		return decode(imager, file);
	}

	private Bitmap decode(Imager imager, File file) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size is chosen before any
			// pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = sampleSize(options, imager.reqHeight, imager.reqWidth);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null) {
				mMemory.put(imager.getKey(), bitmap);
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the whole memory cache is emptied to free space, and this
			// request returns null.
			mMemory.evictAll();
			return null;
		}
	}

	private static int sampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
		int sample = 1;
		if (reqHeight <= 0 && reqWidth <= 0) {
			return sample;
		}
		int height = options.outHeight;
		int width = options.outWidth;
		// Doubles the sample while the halved size still meets both limits; for a 1000x800 image
		// with reqHeight 200 and reqWidth 0, it stops at 4 and decodes to 250x200.
		while ((reqHeight <= 0 || height / (sample * 2) >= reqHeight)
				&& (reqWidth <= 0 || width / (sample * 2) >= reqWidth)) {
			sample *= 2;
		}
		return sample;
	}

	private void download(String url, File file) throws Exception {
		mDir.mkdirs();
		// The thread id in the temp name stops two workers fetching the same URL from writing one
		// file; the rename then puts the finished download in place.
		File temp = new File(mDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Any status other than 200 aborts the download, and the finally block removes the
			// partial temp file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				throw new Exception("rename " + temp);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			temp.delete();
			conn.disconnect();
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each digest byte becomes two lowercase hex digits, giving a 32-character file
				// name; the hash code is used if MD5 is unavailable.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}

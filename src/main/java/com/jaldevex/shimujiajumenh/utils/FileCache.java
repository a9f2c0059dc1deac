/*
 * Caches Serializable values by key in memory and, on request, as one serialized file per key
 * under files/cache. get looks in memory first and then in the file, and copies a file hit into
 * memory. put with null removes both copies.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;

import com.jaldevex.shimujiajumenh.WiseSiteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据缓存：put 时可同时写入应用 files 目录下的 cache 文件夹，重启后 get 仍能读出；
 * 没有的 key 返回 null。
 */
public class FileCache {

	private static final String DIR_NAME = "cache";
	private static FileCache sInstance;

	private final Context mContext;
	private final File mDir;
	private final Map<String, Serializable> mMemory = new HashMap<String, Serializable>();

	public FileCache(Context context) {
		mContext = context;
		mDir = new File(context.getFilesDir(), DIR_NAME);
	}

	/**
	 * 每个应用对象一份
	 */
	public static synchronized FileCache getInstance() {
		Context context = WiseSiteApplication.getContext();
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new FileCache(context);
		}
		return sInstance;
	}

	/**
	 * @param toFile 为 true 时同时写入文件，重启后仍在
	 */
	public synchronized void put(String key, Serializable value, boolean toFile) {
		// A null value removes the key from memory and from disk, so storing null is how an entry
		// gets cleared.
		if (value == null) {
			mMemory.remove(key);
			getFile(key).delete();
			return;
		}
		mMemory.put(key, value);
		// Without toFile the value lives only in memory; any older file for the same key stays on
		// disk and will be read again after a restart.
		if (toFile) {
			writeFile(key, value);
		}
	}

	public synchronized Serializable get(String key) {
		Serializable value = mMemory.get(key);
		if (value == null) {
			value = readFile(key);
			if (value != null) {
				mMemory.put(key, value);
			}
		}
		return value;
	}

	private File getFile(String key) {
		String name;
		try {
			// URL-encoding turns any key into a usable file name, for example a/b becomes a%2Fb;
			// the hash code is used only if encoding fails.
			name = URLEncoder.encode(key, "UTF-8");
		} catch (Exception e) {
			name = String.valueOf(key.hashCode());
		}
		return new File(mDir, name);
	}

	private void writeFile(String key, Serializable value) {
		File file = getFile(key);
		// The value is written to a .tmp file and then renamed over the target, so no reader sees
		// a half-written object; if the rename fails, the old file is deleted and the rename is
		// tried once more.
		File temp = new File(mDir, file.getName() + ".tmp");
		ObjectOutputStream out = null;
		try {
			mDir.mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(temp));
			out.writeObject(value);
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				file.delete();
				temp.renameTo(file);
			}
		} catch (Exception e) {
			Log.w("FileCache", "put " + key, e);
			temp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private Serializable readFile(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Any read or deserialization failure is logged and reported as a missing key.
			return (Serializable) in.readObject();
		} catch (Exception e) {
			Log.w("FileCache", "get " + key, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

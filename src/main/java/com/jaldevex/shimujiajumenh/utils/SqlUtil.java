/*
 * Opens the local database at version 1 and creates the search table, which holds an
 * autoincremented id and the search text.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：search 表保存搜索记录（SearchHistoryItemObjectDao 读写）。
 */
public class SqlUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "wisesite.db";
	private static final int DB_VERSION = 1;

	public SqlUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists search (search_id integer primary key autoincrement, search_text text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the search table and recreates it empty, so all stored search history
		// is lost when the version goes up.
		db.execSQL("drop table if exists search");
		onCreate(db);
	}
}

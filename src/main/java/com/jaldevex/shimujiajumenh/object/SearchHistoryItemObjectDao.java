/*
 * Keeps a capped list of search texts in the "search" table through SqlUtil. save first looks the
 * trimmed text up with findByContent and skips duplicates; when ten rows are already stored it
 * drops one, and then it inserts the new text. The other methods update, delete or read rows back
 * as SearchHistoryItemObject instances. Every method opens its own handle into the shared db field
 * and closes it before returning, so no handle stays open between calls.
 */
package com.jaldevex.shimujiajumenh.object;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevex.shimujiajumenh.utils.SqlUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索记录Dao
 *
 */
public class SearchHistoryItemObjectDao {

	private final String TABLE_SEARCH="search";
	private SQLiteDatabase db;
	private SqlUtil sqlUtil;
	
	public SearchHistoryItemObjectDao (Context c){
		sqlUtil=new SqlUtil(c);
	}
	
	/**
	 * 添加信息
	 * @param searchObject
	 */
	public void save(SearchHistoryItemObject searchObject){
		//在添加之前，先查询数据库中是否存在
		SearchHistoryItemObject patten =findByContent(searchObject.getContent());
		// findByContent matches the trimmed text exactly, so a non-null result already equals it
		// and no second copy is inserted.
		if(patten==null||!patten.getContent().equals(searchObject.getContent().trim())){
			//查询数据库中数据集,判断是否超过上限
			if(findAll().size()>=10){
				//删除最后一条
				int id = findAll().get(findAll().size()-1).getId();
				// findAll reverses the query order, so its last element is the first row the query
				// returned. With ten rows stored, that row is deleted, keeping the table at ten
				// rows after the insert.
				del(id);
			}
			db=sqlUtil.getWritableDatabase();
			String sql = "insert into "+ TABLE_SEARCH+"(search_text)"+" values(?)";
			// The text is stored trimmed, matching how findByContent searches for it.
			db.execSQL(sql,new String[]{searchObject.getContent().trim()});
			db.close();	
		}
	}
	
	/**
	 * 更新信息
	 * @param searchObject
	 */
	public void update(SearchHistoryItemObject searchObject){
		db=sqlUtil.getWritableDatabase();
		String sql = "update "+ TABLE_SEARCH+" set search_text = ? where search_id = ?";
		// Unlike save, the new text is written untrimmed.
		db.execSQL(sql,new Object[]{searchObject.getContent(),searchObject.getId()});
		db.close();	
	}
	
	/**
	 * 删除信息
	 * @param search_id
	 */
	public void del(int search_id){
		db=sqlUtil.getWritableDatabase();
		String sql = "delete from "+ TABLE_SEARCH+"  where search_id = ?";
		db.execSQL(sql,new Object[]{search_id});
		db.close();	
	}
	
	/**
	 * 获取全部数据
	 * @return
	 */
	public ArrayList<SearchHistoryItemObject> findAll(){
		ArrayList<SearchHistoryItemObject>  list=new ArrayList<SearchHistoryItemObject>();
		db=sqlUtil.getReadableDatabase();
		String sql="select search_id, search_text from "+TABLE_SEARCH;
		Cursor cursor =db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			SearchHistoryItemObject searchItemObject = new SearchHistoryItemObject();
			searchItemObject.setId(cursor.getInt(cursor.getColumnIndex("search_id")));
			searchItemObject.setContent(cursor.getString(cursor.getColumnIndex("search_text")));
			list.add(searchItemObject);
		}
		cursor.close();
		db.close();
		
		// Reversing puts the rows the query returned last at the front of the list.
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * 根据id获取
	 * @param id
	 * @return
	 */
	 public SearchHistoryItemObject  findByID(int id){
		 SearchHistoryItemObject searchObject =null;
		 db=sqlUtil.getReadableDatabase();
		 	String sql="select search_id, search_text from "+TABLE_SEARCH+ " where search_id = ?";
			Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(id)});
			// Returns null when no row has this id; if several rows match, the last one read is
			// kept.
			while(cursor.moveToNext()){
				searchObject = new SearchHistoryItemObject();
				searchObject.setId(cursor.getInt(cursor.getColumnIndex("search_id")));
				searchObject.setContent(cursor.getString(cursor.getColumnIndex("search_text")));
			}
			cursor.close();
			db.close();
			return searchObject;
	 }
	 
	 /**
	  * 根据文本模糊查询
	  * @param Content
	  * @return
	  */
	 public ArrayList<SearchHistoryItemObject>   findByContents(String Content){
		 	ArrayList<SearchHistoryItemObject>  list=new ArrayList<SearchHistoryItemObject>();
			db=sqlUtil.getReadableDatabase();
			String sql="select search_id, search_text from "+TABLE_SEARCH+ " where search_text LIKE ?";
			// The trimmed text is wrapped in %, so "sofa" finds "red sofa set"; a % or _ in the
			// input also acts as a wildcard.
			Cursor cursor=db.rawQuery(sql, new String[]{"%"+Content.trim()+"%"});
			while(cursor.moveToNext()){
				SearchHistoryItemObject searchObject = new SearchHistoryItemObject();
				searchObject.setId(cursor.getInt(cursor.getColumnIndex("search_id")));
				searchObject.setContent(cursor.getString(cursor.getColumnIndex("search_text")));
				list.add(searchObject);
			}
			cursor.close();
			db.close();
			return list;
	 }
	 
	 /**
	  * 根据文本判断
	  * @param Content
	  * @return
	  */
	 public SearchHistoryItemObject  findByContent(String Content){
		 SearchHistoryItemObject searchObject =null;
		 db=sqlUtil.getReadableDatabase();
		 	String sql="select search_id, search_text from "+TABLE_SEARCH+ " where search_text = ?";
			// Exact match on the trimmed text; returns null when nothing matches, and the last row
			// read when several do.
			Cursor cursor=db.rawQuery(sql, new String[]{Content.trim()});
			while(cursor.moveToNext()){
				searchObject = new SearchHistoryItemObject();
				searchObject.setId(cursor.getInt(cursor.getColumnIndex("search_id")));
				searchObject.setContent(cursor.getString(cursor.getColumnIndex("search_text")));
			}
			cursor.close();
			db.close();
			return searchObject;
	 }
	
}

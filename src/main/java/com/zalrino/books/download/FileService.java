/*
 * Keeps resume records in the filedownlog table: one row per download URL and thread id, holding
 * the bytes that thread has written. FileDownloader reads them with getData before starting,
 * replaces them with save while running, and removes them with delete when done. Every method is
 * synchronized on this instance.
 */
package com.zalrino.books.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrino.books.dao.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 断点续传记录：按下载地址保存每个下载线程已下载的长度。
 */
public class FileService {
	private DatabaseHelper dbHelper;

	public FileService(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The table is created here rather than in DatabaseHelper.onCreate, so constructing a
		// FileService is what makes it exist.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog ([id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[downpath] varchar(200),[threadid] INTEGER,[downlength] INTEGER)");
	}

	/** 取得某地址每条线程已下载的长度（线程id -> 长度） */
	public synchronized Map<Integer, Integer> getData(String path) {
		// Returns an empty map when the URL has no rows; if several rows share a thread id, the
		// last one read wins.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select threadid, downlength from filedownlog where downpath=?",
				new String[] { path });
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/** 保存每条线程已下载的长度，替换该地址原有的记录 */
	public synchronized void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts run in one transaction, so a failure part-way leaves the
		// previous records intact instead of a partial set.
		db.beginTransaction();
		try {
			db.delete("filedownlog", "downpath=?", new String[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("downpath", path);
				values.put("threadid", entry.getKey());
				values.put("downlength", entry.getValue());
				db.insert("filedownlog", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 更新某条线程已下载的长度 */
	public synchronized void update(String path, int threadId, int pos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downlength", pos);
		// Changes only existing rows; if the URL and thread have no row, nothing is written.
		db.update("filedownlog", values, "downpath=? and threadid=?",
				new String[] { path, String.valueOf(threadId) });
	}

	/** 删除某地址的全部下载记录 */
	public synchronized void delete(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("filedownlog", "downpath=?", new String[] { path });
	}
}

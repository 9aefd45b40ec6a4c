/*
 * Stores version strings in a SQLite table, one row per VersionID, each row with an auto-assigned
 * integer ID. insertItem checks whether the VersionID already exists and either adds a row or
 * hands off to updateVersion, and getVersionById returns the stored string. The constructor
 * creates the table when it is absent, and a failed read returns an empty string.
 */
package com.zalrino.books.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class VersionProcess {

	private DatabaseHelper dbHelper;

	private final String TAG = VersionProcess.class.getSimpleName();

	private final String TABLE_NAME = "VersionTable";

	public VersionProcess(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;

		createTable();
	}

	/** 创建数据表 */
	private void createTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlstr = "CREATE TABLE IF NOT EXISTS VersionTable ([ID] INTEGER PRIMARY KEY NOT NULL,[VersionID] nvarchar(100),[Version] nvarchar(100))";
		try {
			db.execSQL(sqlstr);
			Log.e(TAG, "数据表创建成功！");
		} catch (SQLException ex) {
			Log.e(TAG, "数据表创建错误！");
			ex.printStackTrace();
		}

	}

	/** 插入数据 */
	public void insertItem(String id, String version) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			String[] columns = { "[ID]", "[VersionID]", "[Version]" };
			String where = "VersionID=?";
			String[] whereArgs = { String.valueOf(id) };
			Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

			if (cursor.getCount() == 0) {
				// ID is left out, so the INTEGER PRIMARY KEY column takes the next rowid and
				// replace acts as a plain insert.
				values.put("[VersionID]", id);
				values.put("[Version]", version);

				db.replace(TABLE_NAME, null, values);
				Log.e(TAG, "插入数据成功！cursor.getCount()=" + cursor.getCount());
			} else {
				Log.e(TAG, "开始更新数据成功！cursor.getCount()=" + cursor.getCount());
				// For an existing VersionID only the Version column of its rows is overwritten;
				// the row IDs stay the same.
				updateVersion(id, version);
			}
			
			cursor.close();

		} catch (SQLException ex) {
			Log.e(TAG, "插入数据失败！");
			ex.printStackTrace();

		}

	}

	public void updateVersion(String id, String version) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();

			values.put("[Version]", version);

			db.update(TABLE_NAME, values, "VersionID=?", new String[] { String.valueOf(id) });
			Log.d(TAG, "成功更新");
		} catch (SQLException ex) {
			Log.e(TAG, "更新数据失败！");
			ex.printStackTrace();
		}
	}

	/** 获取版本 */
	public String getVersionById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returned unchanged when no row matches or any exception is caught below.
		String version = "";
		Cursor cursor = null;
		try {
			String[] columns = { "[ID]", "[VersionID]", "[Version]" };
			String where = "VersionID=?";
			String[] whereArgs = { String.valueOf(id) };
			// Newest row first, so when a VersionID has several rows, moveToFirst reads the one
			// with the highest ID.
			String orderBy = "[ID] desc";
			cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, orderBy);
			Log.e(TAG + ">>>>>>>>>>>>>", "========cursor.getCount()cursor.getCount()cursor.getCount()====="+ cursor.getCount());
			if (cursor.moveToFirst()) {

				version = cursor.getString(2);
			}

		} catch (SQLException ex) {
			Log.e(TAG, "读取数据失败！");
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "读取数据失败！>>>>" + e);

		} finally {
			// Closes the cursor here even when the query or the read threw.
			if (cursor != null) {

				cursor.close();
			}
		}

		return version;
	}

	/**
	 * 删除表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sqlString = "DROP TABLE IF EXISTS " + TABLE_NAME;

		try {
			db.execSQL(sqlString);
			Log.e(TAG, "数据表删除成功！");
		} catch (SQLException ex) {
			Log.e(TAG, "数据表删除错误！");
			ex.printStackTrace();
		}
	}

	public void closeDatabase() {
	}
}

/*
 * Stores game records in a SQLite table keyed by a text ID, each tied to a grade and term pair,
 * through a DatabaseHelper supplied by the caller. The constructor creates the table when it is
 * absent, so every later method can assume it exists. insert keeps rows in step with a grade and
 * term pair by updating any matches, and getgameid reads back by that same pair, while the ID
 * lookups and delete_info work from the other keys. Read methods return empty beans or lists,
 * never null, when nothing matches or SQL fails.
 */
package com.zalrino.books.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrino.books.beans.GameData;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏数据表 操作类
 * 
 */
public class GameDataProcess {
	private DatabaseHelper dbHelper;

	private final String TAG = GameDataProcess.class.getSimpleName();

	private final String TABLE_NAME = "GameData";

	public GameDataProcess(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;

		// Runs on every construction; IF NOT EXISTS makes repeat calls harmless, and a failure is
		// only logged, so it surfaces later as failing queries.
		createTable();
	}

	/** 创建数据表 */
	private void createTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlstr = "CREATE TABLE IF NOT EXISTS GameData ("
				+ "[ID] nvarchar(100) PRIMARY KEY NOT NULL," + "[FolderName] nvarchar(100),"
				+ "[GradeID] nvarchar(100)," + "[TermID] nvarchar(100)," + "[Url] nvarchar(200))";
		try {
			db.execSQL(sqlstr);
			Log.d(TAG, "数据表创建成功！");
		} catch (SQLException ex) {
			Log.e(TAG, "数据表创建错误！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/** 插入数据 */
	public void insert(String gameid, String gamefilename, String gradeid, String termid, String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			String[] columns = { "[ID]", "[FolderName]", "[GradeID]", "[TermID]", "[Url]" };
			String where = "[GradeID]=? and [TermID]=?";
			String[] whereArgs = { String.valueOf(gradeid), String.valueOf(termid) };
			// Looks for rows with the same grade and term; the row count decides below between
			// adding a row and overwriting the matches.
			Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

			values.put("[ID]", gameid);
			values.put("[FolderName]", gamefilename);
			values.put("[GradeID]", gradeid);
			values.put("[TermID]", termid);
			values.put("[Url]", url);
			// No match: replace inserts the row, or swaps out a row that already has this ID. A
			// match: every row for the grade and term takes all five values, ID included, so a row
			// with ID a, grade 1, term 2 becomes ID b after insert("b", ..., "1", "2", ...).
			if (cursor.getCount() == 0) {
				db.replace(TABLE_NAME, null, values);
				Log.e(TAG, "插入数据游戏成功！>>=" + gradeid + ">>=" + termid);
			} else {
				db.update(TABLE_NAME, values, where, whereArgs);
				Log.e(TAG, "更新数据游戏成功！00>>=" + gradeid + ">>=" + termid);
			}

			cursor.close();
		} catch (SQLException ex) {
			Log.e(TAG, "插入数据失败！");
			ex.printStackTrace();
		}
	}

	/** 更新数据 */
	public void updateItem(String gradeid, String termid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("[GradeID]", gradeid);
			values.put("[TermID]", termid);

			// Matches only a row whose ID is 0, whatever grade and term are passed in.
			String where = "ID=0";
			db.update(TABLE_NAME, values, where, null);
			Log.d(TAG, "成功更新数据！");
		} catch (SQLException ex) {
			Log.e(TAG, "更新数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/** 获取ID游戏 */
	public List<GameData> getItemsByIdList(String Id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<GameData> games = new ArrayList<GameData>();
		try {
			String[] columns = { "[ID]", "[FolderName]", "[Url]", "[GradeID]", "[TermID]" };
			String where = "ID=?";
			String[] whereArgs = { String.valueOf(Id) };
			Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);
			// Copies only ID, folder name and URL, by their position in columns; grade and term
			// are selected but never set on the bean.
			while (cursor.moveToNext()) {
				GameData game = new GameData();
				game.setId(cursor.getString(0));
				game.setFolderName(cursor.getString(1));
				game.setUrl(cursor.getString(2));

				games.add(game);
			}
			cursor.close();
		} catch (SQLException ex) {
			Log.e(TAG, "读取数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
		return games;
	}

	/** 获取ID */
	public GameData getItemsById(String Id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		GameData gd = new GameData();
		try {
			String[] columns = { "[ID]", "[FolderName]", "[Url]", "[GradeID]", "[TermID]" };
			String where = "[ID]=?";
			String[] whereArgs = { String.valueOf(Id) };
			Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);
			// When several rows match, each pass overwrites the same bean, so the last row wins;
			// when none match, the fresh bean is returned with nothing set.
			while (cursor.moveToNext()) {
				gd.setFolderName(cursor.getString(1));
				gd.setId(cursor.getString(0));
				gd.setUrl(cursor.getString(2));
			}

			cursor.close();
		} catch (SQLException ex) {
			Log.e(TAG, "读取数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
		return gd;
	}

	/** 获取id */
	public GameData getgameid(String gradeid, String termid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		GameData gd = new GameData();
		try {
			String[] columns = { "[ID]", "[FolderName]", "[Url]", "[GradeID]", "[TermID]" };
			String where = "[GradeID]=? and [TermID]=?";
			String[] whereArgs = { String.valueOf(gradeid), String.valueOf(termid) };
			Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);
			// Same last-row-wins rule as getItemsById, but matched on the grade and term pair that
			// insert uses.
			while (cursor.moveToNext()) {
				gd.setFolderName(cursor.getString(1));
				gd.setId(cursor.getString(0));
				gd.setUrl(cursor.getString(2));
			}

			cursor.close();
		} catch (SQLException ex) {
			Log.e(TAG, "读取数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
		return gd;
	}

	/**
	 * Has no body, so the finally blocks that call it leave the database from dbHelper open.
	 */
	public void closeDatabase() {
	}

	/**
	 * 根据年级和学期删除信息
	 */
	public boolean delete_info(String GradeID, String TermID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// True when at least one row for the grade and term was removed, false when none matched.
		return db.delete(TABLE_NAME, "[GradeID]=? and [TermID]=?",
				new String[] { String.valueOf(GradeID), String.valueOf(TermID) }) > 0;
	}
}

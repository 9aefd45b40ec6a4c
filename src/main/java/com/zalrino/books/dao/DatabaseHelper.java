/*
 * Opens the shared SQLite file without defining any schema; each user of a table creates it before
 * use. Because onCreate and onUpgrade do nothing, raising the version number changes no stored
 * data.
 */
package com.zalrino.books.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（pointReading.db）的打开帮助类。
 * 各 *Process 数据操作类和 FileService 在构造时自行建表（CREATE TABLE IF NOT EXISTS），
 * 所以这里不建表。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * name, factory and version go straight to SQLiteOpenHelper, which opens the file lazily on
	 * the first getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are created on demand by the classes that use them.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}

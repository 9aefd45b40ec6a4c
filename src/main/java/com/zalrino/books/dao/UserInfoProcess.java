/*
 * Keeps user account rows in a SQLite table keyed by an integer ID, mapped to and from UserInfo
 * beans through a DatabaseHelper supplied by the caller. The constructor creates the table when it
 * is absent; insertItem writes whole lists with replace, updateItem rewrites rows matched by each
 * bean's ID, and getItemsByIdList reads a single ID back. dropTable removes the table, and only a
 * new instance recreates it. SQL errors are logged and swallowed, so callers see them only as
 * missing rows or an empty list.
 */
package com.zalrino.books.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrino.books.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoProcess {
	private DatabaseHelper dbHelper;
	private final String TAG = UserInfoProcess.class.getSimpleName();
	private final String TABLE_NAME = "UserInfo";

	public UserInfoProcess(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		createTable();
	}

	/** 创建数据表 */
	private void createTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlstr = "CREATE TABLE IF NOT EXISTS UserInfo ("
				+ "[ID] INTEGER PRIMARY KEY NOT NULL," 
				+ "[UserName] nvarchar(100),"
				+ "[Password] nvarchar(100)," 
				+ "[Email] nvarchar(100)," 
				+ "[Phone] nvarchar(100),"
				+ "[SchoolID] nvarchar(100)," 
				+ "[AppID] nvarchar(100))";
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
	public void insertItem(List<UserInfo> userList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// One ContentValues is reused for every user; all seven keys are put on each pass, so
			// no value carries over from the previous user.
			ContentValues values = new ContentValues();
			for (int i = 0; i < userList.size(); i++) {
				values.put("[ID]", userList.get(i).getUserID());
				values.put("[UserName]", userList.get(i).getUserName());
				values.put("[Password]", userList.get(i).getPassword());
				values.put("[Email]", userList.get(i).getEmail());
				values.put("[Phone]", userList.get(i).getPhone());
				values.put("[SchoolID]", userList.get(i).getSchoolID());
				values.put("[AppID]", userList.get(i).getAppID());

				// replace inserts the user or, when a row with that ID already exists, swaps it
				// out, so a list with a repeated ID keeps only its last entry.
				db.replace(TABLE_NAME, null, values);
			}
			Log.d(TAG, "成功插入" + userList.size() + "条数据！");
		} catch (SQLException ex) {
			Log.e(TAG, "插入数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/** 更新数据 */
	public void updateItem(List<UserInfo> userList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < userList.size(); i++) {
				values.put("[ID]", userList.get(i).getUserID());
				values.put("[UserName]", userList.get(i).getUserName());
				values.put("[Password]", userList.get(i).getPassword());
				values.put("[Email]", userList.get(i).getEmail());
				values.put("[Phone]", userList.get(i).getPhone());
				values.put("[SchoolID]", userList.get(i).getSchoolID());
				values.put("[AppID]", userList.get(i).getAppID());

				// The ID is concatenated into the clause, for example user 7 gives id=7; SQLite
				// matches the column name regardless of case, and an ID with no row updates
				// nothing.
				String where = "id=" + userList.get(i).getUserID();
				db.update(TABLE_NAME, values, where, null);
			}
			Log.d(TAG, "成功更新" + userList.size() + "条数据！");
		} catch (SQLException ex) {
			Log.e(TAG, "更新数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/** 获取用户信息 */
	public List<UserInfo> getItemsByIdList(int userid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<UserInfo> userList = new ArrayList<UserInfo>();
		try {
			String[] columns = { "[ID]", "[UserName]", "[Password]", "[Email]", "[Phone]", "[SchoolID]", "[AppID]" };
			// ID is the primary key, so the returned list holds one user or none.
			String where = "ID=" + userid;
			Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
			while (cursor.moveToNext()) {
				UserInfo user = new UserInfo();
				user.setUserID(cursor.getInt(0));
				user.setUserName(cursor.getString(1));
				user.setPassword(cursor.getString(2));
				user.setEmail(cursor.getString(3));
				user.setPhone(cursor.getString(4));
				user.setSchoolID(cursor.getString(5));
				user.setAppID(cursor.getString(6));
				userList.add(user);
			}
			cursor.close();
		} catch (SQLException ex) {
			Log.e(TAG, "读取数据失败！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
		return userList;
	}

	/**
	 * 删除表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Only the constructor runs createTable, so after this call the other methods find no
		// table until a new instance is built.
		String sqlString = "DROP TABLE IF EXISTS " + TABLE_NAME;

		try {
			db.execSQL(sqlString);
			Log.d(TAG, "数据表删除成功！");
		} catch (SQLException ex) {
			Log.e(TAG, "数据表删除错误！");
			ex.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	public void closeDatabase() {
	}

}

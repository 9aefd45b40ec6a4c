/*
 * Holds the one DatabaseHelper that the download code reads; it is null until something assigns
 * it.
 */
package com.zalrino.books.util;

import com.zalrino.books.dao.DatabaseHelper;

/**
 * 全局共用的数据库帮助类，由 BaseActivity 首次创建。
 */
public class DatabaseUtil {
	public static DatabaseHelper dbHelper;
}

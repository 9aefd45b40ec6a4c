/*
 * Holds one process-wide map from string keys to arbitrary objects, created lazily on the first
 * getSession call. Every access locks the instance, and callers cast what get returns back to the
 * type they stored.
 */
package com.zalrino.books.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内共享的对象表（下载器、下载任务等按课程 id 存放）。
 */
public class Session {
	private static Session session;
	private Map<String, Object> map = new HashMap<String, Object>();

	private Session() {
	}

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}

	public synchronized void cleanUpSession() {
		map.clear();
	}
}

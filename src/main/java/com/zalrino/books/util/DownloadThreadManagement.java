/*
 * Singleton waiting queue for downloads: map holds each queued task by key, and mapnamelist keeps
 * the keys in arrival order, so the first entry is the next to run. Methods that touch both
 * containers are synchronized so the two stay in step; count_downlaod_thread is a plain public
 * field.
 */
package com.zalrino.books.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载数量管理：count_downlaod_thread 是正在下载的数量（上限由调用方控制为 3），
 * 超出时下载任务按课程 id 放进等待队列，mapnamelist 按放入顺序记录队列中的 id。
 */
public class DownloadThreadManagement {
	private static DownloadThreadManagement management;
	private Map<String, Object> map = new HashMap<String, Object>();
	/** 正在下载的数量 */
	public int count_downlaod_thread = 0;
	/** 等待队列中的 key，先放入的在前 */
	public List<String> mapnamelist = new ArrayList<String>();

	private DownloadThreadManagement() {
	}

	/**
	 * Lazily creates the single instance; synchronized so only one is ever made.
	 */
	public static synchronized DownloadThreadManagement getDownloadThreadManagement() {
		if (management == null) {
			management = new DownloadThreadManagement();
		}
		return management;
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	/** 已在队列中的 key 保持原来的位置，只替换对象 */
	public synchronized void put(String key, Object value) {
		if (!map.containsKey(key)) {
			mapnamelist.add(key);
		}
		map.put(key, value);
	}

	public synchronized void remove(String key) {
		map.remove(key);
		// Removes by value, dropping the key wherever it sits in the order.
		mapnamelist.remove(key);
	}

	/** 清空等待队列并把下载数量归零 */
	public synchronized void cleanUpSession() {
		map.clear();
		mapnamelist.clear();
		count_downlaod_thread = 0;
	}
}

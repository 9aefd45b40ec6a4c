/*
 * Queues ZipExtractorTask objects and, from a polling loop, executes those whose iszip is true and
 * isshow is false. startzip appends a task and starts a thread that posts to downHandler every 500
 * ms until the list is empty. The handler's pass over the list decides which tasks to execute.
 */
package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ZipExtractorList {
	public static ZipExtractorList zel;
	public static List<Object> zipList;
	
	
	/**
	 * The public constructor resets the static zipList, so creating another instance discards
	 * every queued task.
	 */
	public ZipExtractorList(){
		zipList = new ArrayList<Object>();
	}
	
	public static ZipExtractorList getZipExtractorList(){
		if(zel == null){
			zel = new ZipExtractorList();
			return zel;
		}
		return zel;
	}
	
	@SuppressLint("HandlerLeak")
	Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (zipList.size() > 0) {
				ZipExtractorTask lastTask = (ZipExtractorTask) zipList
						.get(zipList.size() - 1);
				// When the newest task's iszip is false the list is cleared, which also ends every
				// polling loop.
				if (!lastTask.iszip) {
					zipList.clear();
				} else {

					ZipExtractorTask firstTask = (ZipExtractorTask) zipList.get(0);
					if (firstTask.iszip && !firstTask.isshow) {
						firstTask.execute();
					}

					// A task executes when it follows one whose iszip is false; every element must
					// be a ZipExtractorTask or these casts throw.
					for (int i = 0; i < zipList.size() - 1; i++) {
						ZipExtractorTask task = (ZipExtractorTask) zipList
								.get(i);

						if (!task.iszip) {
							task = (ZipExtractorTask) zipList.get(i + 1);
							if (task.iszip && !task.isshow) {
								task.execute();

							}
						}

					}

				}
			}

		}
	};
	
	public void startzip(Object task) {
		zipList.add(task);
		// Each call starts another poller, so n calls give n threads each posting every 500 ms.
		Zipthread zt = new Zipthread();
		zt.start();
	}
	
	private class Zipthread extends Thread {
		public void run() {

			try {

				while (zipList.size() > 0) {
					Message ms = new Message();
					ms.what = -1;
					downHandler.sendMessage(ms);
					sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			super.run();
		}
	}
	
	
}

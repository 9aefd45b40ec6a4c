package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ZipExtractorList {
	public static ZipExtractorList zel;
	public static List<Object> zipList;
	
	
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
				ZipExtractorTask Zt0 = (ZipExtractorTask) zipList
						.get(zipList.size() - 1);
				if (!Zt0.iszip) {
					zipList.clear();
				} else {

					ZipExtractorTask Zt = (ZipExtractorTask) zipList.get(0);
					if (Zt.iszip && !Zt.isshow) {
						Zt.execute();
					}

					for (int i = 0; i < zipList.size() - 1; i++) {
						ZipExtractorTask Zt1 = (ZipExtractorTask) zipList
								.get(i);

						if (!Zt1.iszip) {
							Zt1 = (ZipExtractorTask) zipList.get(i + 1);
							if (Zt1.iszip && !Zt1.isshow) {
								Zt1.execute();

							}
						}

					}

				}
			}

		}
	};
	
	public void startzip(Object Dt) {
		zipList.add(Dt);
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

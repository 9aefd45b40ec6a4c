/*
 * Thread whose interrupt also writes an error-level log entry.
 */
package com.zalrino.books.util;

import android.util.Log;

//阅读线程
public class ReadThread extends Thread {
	
	private final String TAG = "ReadThread";
	
	
	@Override
	public void interrupt() {
		super.interrupt();
		
		Log.e(TAG, "interrupt");
	}

}

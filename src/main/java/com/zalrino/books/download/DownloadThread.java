/*
 * One worker of a ranged HTTP download. It fetches the bytes from blockStart plus what it already
 * has up to endPos inclusive, and writes them at the same offsets in the shared save file, so
 * workers never overlap. Progress lives in the volatile downLength, which the owner polls to save
 * and report. A worker ends by completing its range, by stopDownload or the process-wide flag, or
 * with a failure kept in error; run never throws.
 */
package com.zalrino.books.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：用 Range 请求下载文件的一段，写到保存文件的对应位置。
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	/** 程序退出时置为 true，所有下载线程随之停止 */
	public static volatile boolean downloadthreadend = false;

	private File saveFile;
	private URL downUrl;
	/** 本线程负责的区间 [blockStart, endPos] */
	private int blockStart;
	private int endPos;
	private int threadId;
	/** 本线程已下载的长度（从 blockStart 算起） */
	private volatile int downLength;
	private volatile boolean finish = false;
	private volatile boolean stopped = false;
	private volatile Exception error;

	public DownloadThread(URL downUrl, File saveFile, int blockStart,
			int endPos, int downLength, int threadId) {
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.blockStart = blockStart;
		this.endPos = endPos;
		this.downLength = downLength;
		this.threadId = threadId;
		// A range is complete once the next byte would lie past endPos: blockStart 4, endPos 7 and
		// downLength 4 give 8 > 7. An empty range, where the start exceeds the end, is also marked
		// done before any connection is made.
		this.finish = blockStart + downLength > endPos;
	}

	@Override
	public void run() {
		if (finish) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream inStream = null;
		RandomAccessFile threadfile = null;
		try {
			// Resume point: the server is asked only for the bytes still missing.
			int startPos = blockStart + downLength;
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			// A 200 reply would send the whole file from byte 0, which would then be written at
			// the wrong offset, so anything but 206 is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("server did not answer the range request: "
						+ conn.getResponseCode());
			}
			inStream = conn.getInputStream();
			threadfile = new RandomAccessFile(saveFile, "rw");
			threadfile.seek(startPos);
			byte[] buffer = new byte[8192];
			int len;
			// The stop flags are checked before each read, so a stop takes effect only after the
			// current read returns, which can take up to the read timeout.
			while (!stopped && !downloadthreadend
					&& blockStart + downLength <= endPos
					&& (len = inStream.read(buffer)) != -1) {
				// Clips a read that runs past the range so the neighbouring block is not
				// overwritten: with 4 bytes left and 8192 read, only 4 are written.
				int remain = endPos + 1 - (blockStart + downLength);
				if (len > remain) {
					len = remain;
				}
				threadfile.write(buffer, 0, len);
				downLength += len;
			}
			// A stopped worker leaves finish false and error null, so its saved length is resumed
			// later. Only a worker that was not stopped must have passed endPos.
			if (!stopped && !downloadthreadend) {
				if (blockStart + downLength <= endPos) {
					throw new IOException("connection closed before the range was complete");
				}
				finish = true;
			}
		} catch (Exception e) {
			// The error is kept for the owner's next poll instead of being thrown on this thread.
			Log.e(TAG, "Thread " + threadId + " failed: " + e);
			error = e;
		} finally {
			try {
				if (threadfile != null) {
					threadfile.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close: " + e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 让线程在下一次读写时停止 */
	public void stopDownload() {
		stopped = true;
	}

	public boolean isStopped() {
		// Also true when the process-wide flag is set, which FileDownloader treats as a stop of
		// the whole run.
		return stopped || downloadthreadend;
	}

	/** 本线程的区间是否已下载完 */
	public boolean isFinish() {
		return finish;
	}

	/** 本线程失败的原因，没有失败时为 null */
	public Exception getError() {
		return error;
	}

	public int getDownLength() {
		return downLength;
	}

	public int getThreadId() {
		return threadId;
	}
}

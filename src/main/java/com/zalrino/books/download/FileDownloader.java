/*
 * Runs a resumable multi-threaded download. The constructor asks the server for the size;
 * download() splits the file into threadNum equal blocks, starts one DownloadThread per block and
 * then polls them every second on the caller's thread. Each poll writes every thread's length to
 * FileService under the URL, so a stopped or failed download resumes from those lengths, and the
 * records are deleted once every block is done. exit() and a new download() stop the running
 * threads. The threads field, guarded by this object's lock, tells a polling loop whether it still
 * owns the shared state.
 */
package com.zalrino.books.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zalrino.books.util.DatabaseUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程断点续传下载器：文件保存为 saveDir/URL最后一段，
 * 每条线程的进度按下载地址记在 FileService 里，下载完成后删除记录。
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private static final int REPORT_INTERVAL = 1000;

	private FileService fileService;
	private String downloadUrl;
	private URL url;
	private File saveFile;
	private int fileSize = 0;
	private int threadNum;
	/** 每条线程负责的长度 */
	private int block;
	/** 正在进行的这次下载的线程，下载结束后为 null */
	private DownloadThread[] threads;

	/** 下载已结束（完成、失败或被停止），在 download() 开始时清除 */
	public volatile boolean isfinish = false;
	/** 没有下载在进行（还未开始、已结束或已调用 exit()） */
	public volatile boolean idle = true;

	/**
	 * 连接服务器取得文件大小。
	 * 
	 * @param fileSaveDir 保存目录，不存在时创建
	 * @param threadNum 下载线程数
	 */
	public FileDownloader(Context context, String downloadUrl,
			File fileSaveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.fileService = new FileService(DatabaseUtil.dbHelper);
		this.url = new URL(downloadUrl);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		// This request is made only to read Content-Length; the connection is closed before any
		// body is read.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response code: " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// A missing length (-1) or an empty file cannot be split, so construction fails.
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
		saveFile = new File(fileSaveDir,
				downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		// Rounds up so the blocks cover the whole file: fileSize 10 and threadNum 3 give block 4
		// and ranges 0-3, 4-7 and 8-9. When there are more threads than bytes, the trailing blocks
		// come out empty and their threads finish at once.
		block = (fileSize + threadNum - 1) / threadNum;
		Log.i(TAG, downloadUrl + " size " + fileSize);
	}

	/** 文件大小（字节） */
	public int getFileSize() {
		return fileSize;
	}

	public boolean isFinish() {
		return isfinish;
	}

	/**
	 * 开始下载，直到完成、失败或被 exit() 停止才返回。已有的下载记录会被续传。
	 * 
	 * @param listener 大约每秒收到一次已下载的总字节数，完成时收到文件大小
	 * @return 已下载的字节数
	 * @throws Exception 某条线程下载失败
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		DownloadThread[] run;
		synchronized (this) {
			// Any earlier run of this downloader is stopped, and its progress saved, before the
			// flags are reset.
			stopThreads();
			// Clears the process-wide stop flag so the new threads do not end at once.
			DownloadThread.downloadthreadend = false;
			isfinish = false;
			idle = false;
			Map<Integer, Integer> data = fileService.getData(downloadUrl);
			// Resuming needs one record per thread and a partial file that still exists; otherwise
			// every thread restarts from 0.
			if (data.size() != threadNum || !saveFile.exists()) {
				data = new HashMap<Integer, Integer>();
				for (int i = 1; i <= threadNum; i++) {
					data.put(i, 0);
				}
				fileService.save(downloadUrl, data);
			}
			RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
			// Sizing the file up front lets each thread seek to its own offset and write
			// independently.
			if (randOut.length() != fileSize) {
				randOut.setLength(fileSize);
			}
			randOut.close();
			run = new DownloadThread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				int start = block * i;
				// The last block ends at fileSize - 1 even when block * threadNum overshoots the
				// file.
				int end = Math.min(start + block, fileSize) - 1;
				run[i] = new DownloadThread(url, saveFile, start, end,
						data.get(i + 1), i + 1);
				run[i].start();
			}
			threads = run;
		}
		try {
			while (true) {
				Thread.sleep(REPORT_INTERVAL);
				boolean running = false;
				Exception error = null;
				for (DownloadThread thread : run) {
					if (thread.isAlive()) {
						running = true;
					}
					if (thread.getError() != null) {
						error = thread.getError();
					}
				}
				// A stop applies to every thread, so the first thread's flag stands for all of
				// them. Progress is saved only if no newer download() has taken over, because that
				// call already saved it when it stopped these threads.
				if (run[0].isStopped()) {
					synchronized (this) {
						if (threads == run) {
							saveProgress(run);
						}
					}
					return downloadedSize(run);
				}
				// Saving on every poll means an abrupt end loses at most about one second of
				// progress.
				saveProgress(run);
				// On a failure the remaining threads are stopped and the error is rethrown; the
				// lengths just saved let a later call resume.
				if (error != null) {
					for (DownloadThread thread : run) {
						thread.stopDownload();
					}
					throw error;
				}
				listener.onDownloadSize(downloadedSize(run));
				// The loop ends only after a poll finds no thread alive and no error, so every
				// block has been written.
				if (!running) {
					break;
				}
			}
			fileService.delete(downloadUrl);
			Log.i(TAG, downloadUrl + " finished");
			return fileSize;
		} finally {
			// A call that a newer download() has replaced must not reset the flags of that newer
			// run.
			synchronized (this) {
				if (threads == run) {
					threads = null;
					isfinish = true;
					idle = true;
				}
			}
		}
	}

	/** 停止下载，已下载的部分保留在记录中，下次 download() 续传 */
	public synchronized void exit() {
		stopThreads();
		isfinish = true;
		idle = true;
	}

	private void stopThreads() {
		if (threads != null) {
			for (DownloadThread thread : threads) {
				thread.stopDownload();
			}
			saveProgress(threads);
		}
	}

	/**
	 * Replaces the stored records with each thread's current length, keyed by thread id.
	 */
	private void saveProgress(DownloadThread[] run) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		for (DownloadThread thread : run) {
			data.put(thread.getThreadId(), thread.getDownLength());
		}
		fileService.save(downloadUrl, data);
	}

	private int downloadedSize(DownloadThread[] run) {
		int size = 0;
		for (DownloadThread thread : run) {
			size += thread.getDownLength();
		}
		return size;
	}

	/** SD卡剩余空间（MB） */
	@SuppressWarnings("deprecation")
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The multiplication is done in long so a large card does not overflow int: 1,000,000
		// blocks of 4096 bytes is about 4.1 billion bytes, or 3906 MB.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}
}

/*
 * Counts MediaScannerConnection scans of a folder's entries and tells a handler when they are
 * done. The caller first hands setConnection a connection built with this object as its client,
 * then calls scanfile, which records the folder, resets the counter and connects.
 * onMediaScannerConnected then queues a scan for each entry, and each onScanCompleted callback
 * raises the counter; when it equals the entry count, GAME_SCAN_FINISHED is sent and the
 * connection is closed.
 */
package com.zalrino.books.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class MusicSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String TAG = "MusicSannerClient";
    private MediaScannerConnection connection = null;
    private File filePath = null;
    private String fileType = null;
    private int fileNum = 0;//声明多媒体数量
    private int scanFileNum = 0;
    private Handler handler;

    public MusicSannerClient(Handler handler) {
        this.handler = handler;
    }

    public MediaScannerConnection getConnection() {
        return connection;
    }

    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        Log.e("---------", "media service connected");
        if (filePath != null) {
            Log.e(TAG, "filePath != null");
            if (filePath.isDirectory()) {
                Log.e(TAG, "filePath.isDirectory");
                // 获得文件夹下的所有文件,包括文件夹在内
                File[] files = filePath.listFiles();
                if (files != null) {
                    Log.e(TAG, "files != null");
                    // Counts every entry, subdirectories included, so the finish test expects one
                    // completion callback for each listed entry.
                    fileNum = filePath.listFiles().length;
                    Log.e(TAG, "filePath:" + filePath.getPath());
                    Log.e(TAG, "fileNum:" + fileNum);
                    for (int i = 0; i < files.length; i++) {
                        // A subdirectory is not scanned as a file; it goes to scanfile, which
                        // replaces filePath, resets scanFileNum and connects again.
                        if (files[i].isDirectory()) {
                            Log.e(TAG, "逐个扫描MP3");
                            scanfile(files[i]);
                        } else {
                            // fileType is only ever set to null in this class, so the scanner
                            // infers each file's type from its extension.
                            connection.scanFile(files[i].getAbsolutePath(), fileType);
                        }
                    }
                }
            }

        }
        // Cleared after queuing, so a later connection callback without a new scanfile call does
        // nothing.
        filePath = null;
        fileType = null;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanFileNum++;
        Log.e(TAG, "scanFileNum:" + scanFileNum);
        // Sent only on an exact match, e.g. the 4th callback when fileNum is 4; the connection
        // stays open until then for the remaining scans.
        if (scanFileNum == fileNum){
            Log.e(TAG, "扫描完成");
            handler.sendEmptyMessage(HandlerStrings.GAME_SCAN_FINISHED);
            connection.disconnect();
        }
    }

    /**
     * connection must be set first, or connect() throws NullPointerException; resetting the
     * counter lets a repeat scan count from zero.
     */
    public void scanfile(File folder) {
        filePath = folder;
        scanFileNum = 0;
        connection.connect();
    }
}

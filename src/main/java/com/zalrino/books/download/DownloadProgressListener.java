package com.zalrino.books.download;

/**
 * 文件下载监听
 */

/**
 * 下载进度的回调接口
 */
public abstract interface DownloadProgressListener
{
    /**
     * @param downloadSize 已下载文件大小
     */
    public void onDownloadSize(int downloadSize);
}

package io.cynoto.download;

/**
 * One row of download_thread: the byte range [startPos, endPos] of a download, how much of it is
 * complete, the file it is written to and the url it comes from.
 */
public class ThreadInfo {

    private String filePath;
    private long startPos;
    private long endPos;
    private long completeSize;
    private String url;
    private int status = DownloadManager.STATUS_NO;

    public ThreadInfo(String filePath, long startPos, long endPos, long completeSize, String url) {
        this.filePath = filePath;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

}

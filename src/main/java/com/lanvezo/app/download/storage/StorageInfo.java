/*
 * Holds a download directory with its free and total byte counts and a writable flag, starting at
 * zero and true.
 */
package com.lanvezo.app.download.storage;

import java.io.File;

public final class StorageInfo {
    public long freeBytes;
    public File file;
    public long totalBytes;
    public boolean writable;

    public StorageInfo(File file) {
        this.file = file;
        this.freeBytes = 0L;
        this.totalBytes = 0L;
        this.writable = true;
    }
}

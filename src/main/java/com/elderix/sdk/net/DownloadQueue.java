package com.elderix.sdk.net;

import android.content.Context;

import com.elderix.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads CacheEntry files one at a time on its own thread. An entry's URL is saved to the
 * local path held in its content type field. Pending entries are ordered by
 * CacheEntry.CacheEntryComparator (higher group id first, then earlier access time). The entry's
 * payload (a DownloadListener2) is asked before the download starts and told the result.
 */
public class DownloadQueue {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_SIZE = 3;
    public static final int ERROR_CANCELLED = 4;
    public static final int ERROR_STORAGE = 5;

    private final PriorityQueue<CacheEntry> pending = new PriorityQueue<CacheEntry>(10, new CacheEntry.CacheEntryComparator());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownloadQueue");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Context context;
    private CacheEntry active = null;
    private boolean running = false;

    public DownloadQueue(Context context) {
        this.context = context;
    }

    public static String describeError(int error) {
        switch (error) {
            case ERROR_NETWORK:
                return "network error";
            case ERROR_HTTP:
                return "http error";
            case ERROR_SIZE:
                return "size mismatch";
            case ERROR_CANCELLED:
                return "cancelled";
            case ERROR_STORAGE:
                return "storage error";
            default:
                return "unknown error(" + error + ")";
        }
    }

    /**
     * An entry with the same URL and local path as a pending or running one is not added again.
     */
    public synchronized void enqueue(CacheEntry entry) {
        if (entry == null || entry.getUrl() == null || entry.getContentType() == null || this.contains(entry)) {
            return;
        }
        this.pending.add(entry);
        this.startWorker();
    }

    public synchronized void enqueueAll(Collection<CacheEntry> entries) {
        if (entries != null) {
            for (CacheEntry entry : entries) {
                this.enqueue(entry);
            }
        }
    }

    /**
     * Starts a new prefetch pass: entries left from the previous pass are dropped, so only the
     * new pass's choices are downloaded. The running download is not touched.
     */
    public synchronized void beginBatch() {
        this.dropPending();
    }

    /**
     * Drops every pending entry (see dropPending). The running download goes on.
     */
    public synchronized void flush() {
        this.dropPending();
    }

    /**
     * Drops every pending entry and cancels the running download; its listener hears
     * ERROR_CANCELLED and its partial file is removed.
     */
    public synchronized void clear() {
        if (this.active != null) {
            this.active.markDirty();
        }
        this.dropPending();
    }

    /**
     * The titles (campaign keys) of the pending entries and of the running one.
     */
    public synchronized Set<String> getActiveKeys() {
        Set<String> keys = new HashSet<String>();
        for (CacheEntry entry : this.pending) {
            if (entry.getTitle() != null) {
                keys.add(entry.getTitle());
            }
        }
        if (this.active != null && this.active.getTitle() != null) {
            keys.add(this.active.getTitle());
        }
        return keys;
    }

    public synchronized int getPendingCount() {
        return this.pending.size();
    }

    public synchronized int getActiveCount() {
        return this.active == null ? 0 : 1;
    }

    /**
     * Empties the pending queue but for the running campaign's files; each dropped entry's
     * listener hears onCancel.
     */
    private void dropPending() {
        // The other files of the campaign being downloaded stay queued (unless it is cancelled):
        // a new prefetch pass counts that campaign as active and does not queue it again.
        String running = this.active != null && !this.active.isDirty() ? this.active.getTitle() : null;
        List<CacheEntry> kept = new ArrayList<CacheEntry>();
        CacheEntry entry;
        while ((entry = this.pending.poll()) != null) {
            if (running != null && running.equals(entry.getTitle())) {
                kept.add(entry);
            } else if (entry.getPayload() != null) {
                try {
                    entry.getPayload().onCancel(entry);
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }
        this.pending.addAll(kept);
    }

    private boolean contains(CacheEntry entry) {
        if (this.active != null && this.isSame(this.active, entry)) {
            return true;
        }
        Iterator<CacheEntry> it = this.pending.iterator();
        while (it.hasNext()) {
            if (this.isSame(it.next(), entry)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSame(CacheEntry a, CacheEntry b) {
        return a.getUrl().equals(b.getUrl()) && a.getContentType().equals(b.getContentType());
    }

    private void startWorker() {
        if (!this.running) {
            this.running = true;
            this.executor.execute(new Runnable() {
                public void run() {
                    DownloadQueue.this.drain();
                }
            });
        }
    }

    private void drain() {
        while (true) {
            CacheEntry entry;
            synchronized (this) {
                entry = this.pending.poll();
                this.active = entry;
                if (entry == null) {
                    this.running = false;
                    return;
                }
            }

            try {
                this.download(entry);
            } catch (Throwable t) {
                Logger.error(t);
            } finally {
                synchronized (this) {
                    this.active = null;
                }
            }
        }
    }

    private void download(CacheEntry entry) {
        DownloadListener2 listener = entry.getPayload();
        if (listener != null && !listener.onStart(entry)) {
            return;
        }

        // Without a network the entry fails at once instead of waiting for connection timeouts.
        if (!NetworkUtil.isNetworkReady(this.context)) {
            if (listener != null) {
                listener.onFailed(entry, ERROR_NETWORK, 0L);
            }
            return;
        }

        File target = new File(entry.getContentType());
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        long total = 0L;
        int error = -1;

        try {
            conn = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            int status = conn.getResponseCode();
            if (status != 200) {
                error = ERROR_HTTP;
            } else {
                File dir = target.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                in = conn.getInputStream();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (entry.isDirty()) {
                        error = ERROR_CANCELLED;
                        break;
                    }
                    out.write(buffer, 0, count);
                    total += count;
                }
                out.close();
                out = null;

                if (error == -1) {
                    if (entry.isDirty()) {
                        error = ERROR_CANCELLED;
                    } else if (entry.hasContentLength() && entry.getContentLength() > 0 && entry.getContentLength() != total) {
                        error = ERROR_SIZE;
                    } else if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                        error = ERROR_STORAGE;
                    }
                }
            }
        } catch (IOException e) {
            error = ERROR_NETWORK;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                ;
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }

        if (error == -1) {
            entry.setLoadTime(System.currentTimeMillis());
            if (listener != null) {
                listener.onCompleted(entry, total);
            }
        } else if (listener != null) {
            listener.onFailed(entry, error, total);
        }
    }

    /**
     * The download group of an entry. Entries of a higher id are downloaded first.
     */
    public static class DownloadRequest {
        // Group of SDK resources (the asset archive), ahead of every prefetch group.
        public static final DownloadRequest DEFAULT = new DownloadRequest(false, 0, 10000, 0, 0, 0);

        private final boolean debug;
        private final int requestLimit;
        private final int priority;
        private final int type;
        private final int rank;
        private final int retries;

        public DownloadRequest(boolean debug, int requestLimit, int priority, int type, int rank, int retries) {
            this.debug = debug;
            this.requestLimit = requestLimit;
            this.priority = priority;
            this.type = type;
            this.rank = rank;
            this.retries = retries;
        }

        public int getId() {
            return this.priority;
        }
    }

    /**
     * Hears about one entry's download. onStart is asked first; returning false skips the entry.
     * By default it asks accept and then calls onStarted.
     */
    public abstract static class DownloadListener2 {
        public boolean onStart(CacheEntry entry) {
            if (!this.accept(entry)) {
                return false;
            }
            this.onStarted(entry);
            return true;
        }

        public boolean accept(CacheEntry entry) {
            return true;
        }

        public void onStarted(CacheEntry entry) {
        }

        public abstract void onCompleted(CacheEntry entry, long totalBytes);

        public abstract void onFailed(CacheEntry entry, int error, long totalBytes);

        /**
         * The entry was dropped from the queue before it started.
         */
        public void onCancel(CacheEntry entry) {
        }
    }
}

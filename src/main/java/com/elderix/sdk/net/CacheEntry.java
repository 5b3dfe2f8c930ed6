/*
 * A mutable record of one download's metadata: its URL, content type, length, load and access
 * times, title, summary, a dirty flag, the owning DownloadRequest group and a DownloadListener2
 * payload. The nested comparator sorts entries by their group's id and then by access time, so
 * every compared entry needs a group set first.
 */
package com.elderix.sdk.net;

import java.util.Comparator;

public class CacheEntry {
   private DownloadQueue.DownloadRequest group = null;
   private int priority = 3;
   private String contentType = null;
   private String fileName = null;
   private String url = null;
   /**
    * -1 marks an unknown length, which is the value hasContentLength tests for.
    */
   private long contentLength = -1;
   private long loadTime = 0;
   private boolean dirty = false;
   private long accessTime = 0;
   private String title = null;
   private String summary = null;
   private DownloadQueue.DownloadListener2 payload = null;

   /**
    * Dereferences the group, so setGroup must have been called first; the comparator relies on
    * this for both entries.
    */
   public int getGroupId() {
      return this.group.getId();
   }

   public void setGroup(DownloadQueue.DownloadRequest group) {
      this.group = group;
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setSummary(String summary) {
      this.summary = summary;
   }

   public String getSummary() {
      return this.summary;
   }

   public int getPriority() {
      return this.priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   // Derived lazily from the last path segment of the URL.
   public String getFileName() {
      if(this.url != null && this.fileName == null) {
         String[] url = this.url.split("/");
         this.fileName = url[url.length - 1];
      }

      return this.fileName;
   }

   public String getUrl() {
      return this.url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public long getContentLength() {
      return this.contentLength;
   }

   public boolean hasContentLength() {
      return this.contentLength != -1L;
   }

   public void setContentLength(long contentLength) {
      this.contentLength = contentLength;
   }

   public long getLoadTime() {
      return this.loadTime;
   }

   public void setLoadTime(long loadTime) {
      this.loadTime = loadTime;
   }

   public DownloadQueue.DownloadListener2 getPayload() {
      return this.payload;
   }

   public void setPayload(DownloadQueue.DownloadListener2 payload) {
      this.payload = payload;
   }

   /**
    * The flag can only be set here; no method clears it again.
    */
   public void markDirty() {
      this.dirty = true;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setAccessTime(long accessTime) {
      this.accessTime = accessTime;
   }

   public long getAccessTime() {
      return this.accessTime;
   }

   public static class CacheEntryComparator implements Comparator {
      @Override
      public int compare(Object lhs, Object rhs) {
         return this.compareEntries((CacheEntry) lhs, (CacheEntry) rhs);
      }

      // Higher group id first, then earlier access time first.
      public int compareEntries(CacheEntry lhs, CacheEntry rhs) {
         // Example: group ids 5 and 2 give 2 - 5 = -3, so the id-5 entry sorts first; with equal
         // ids, access times 10 and 20 return -1, so the older access sorts first.
         return lhs.getGroupId() != rhs.getGroupId()?rhs.getGroupId() - lhs.getGroupId():(lhs.getAccessTime() < rhs.getAccessTime()?-1:(lhs.getAccessTime() == rhs.getAccessTime()?0:1));
      }
   }
}

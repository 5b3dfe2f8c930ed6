/*
 * Hands each request to the injected executor as its own Runnable, so requests run on executor
 * threads and results arrive through the given callback from those threads. For JSON requests,
 * onError receives the HTTP status, or -1 when no response code was read.
 */
package com.elderix.sdk.net;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class HttpDispatcher {
   ExecutorService executor = null;

   public HttpDispatcher(ExecutorService executor) {
      this.executor = executor;
   }

   /**
    * synchronized covers only the submission; the request itself runs later on an executor thread.
    */
   public synchronized void get(String strUrl, String path, HttpDispatcher.JsonCallback callback) {
      this.executor.execute(new HttpGetTask(strUrl, path, callback));
   }

   public synchronized void postJson(String strUrl, JSONObject json, HttpDispatcher.JsonCallback callback) {
      this.executor.execute(new HttpPostTask(strUrl, json, callback));
   }

   public synchronized void fetchText(String strUrl, HttpDispatcher.StringCallback callback) {
      this.executor.execute(new HttpTextTask(strUrl, callback));
   }

   public interface JsonCallback {
      public void onSuccess(JSONObject json);

      public void onError(int code);
   }

   public interface StringCallback {
      public void onSuccess(String text);

      public void onError(int code);
   }
}

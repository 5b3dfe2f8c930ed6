/*
 * Sends one JSON body by POST on the calling thread and parses a JSON reply. As in the GET task,
 * any exception is swallowed and the finally block disconnects and then calls the callback once:
 * onSuccess for status 200 with a parsed body, otherwise onError with the status or -1.
 */
package com.elderix.sdk.net;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class HttpPostTask implements Runnable {
   public final String url;
   public final JSONObject body;
   public final HttpDispatcher.JsonCallback callback;

   public HttpPostTask(String strUrl, JSONObject json, HttpDispatcher.JsonCallback callback) {
      this.url = strUrl;
      this.body = json;
      this.callback = callback;
   }

   public void run() {
      URL url = null;
      HttpURLConnection conn = null;
      BufferedReader reader = null;
      JSONObject json = null;
      int status = -1;

      try {
         url = new URL(this.url);
         if(SdkConfig.DEBUG) {
            Logger.log("HTTP_POST[%s]", new Object[]{this.url});
         }

         conn = (HttpURLConnection)url.openConnection();
         conn.setConnectTimeout(30000);
         conn.setReadTimeout(60000);
         conn.setRequestMethod("POST");
         conn.setInstanceFollowRedirects(false);
         conn.setDoOutput(true);
         conn.setDoInput(true);
         conn.setRequestProperty("Content-Type", "application/json");
         conn.setRequestProperty("Accept", "application/json");
         // getOutputStream opens the connection itself, so the body is sent before connect(),
         // which then has no further effect; a null body throws here, and the request ends in
         // onError(-1).
         conn.getOutputStream().write(this.body.toString().getBytes("UTF-8"));
         conn.connect();
         status = conn.getResponseCode();
         // Only exactly 200 counts as success; a 201 or 204 reply goes to onError with that code.
         if(status == 200) {
            StringBuilder e = new StringBuilder();
            // No Accept-Encoding is sent, so the body is read as plain UTF-8 text.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = null;

            while((line = reader.readLine()) != null) {
               e.append(line);
            }

            json = new JSONObject(e.toString());
         }
      } catch (Exception e) {
         ;
      } finally {
         if(conn != null) {
            conn.disconnect();
         }

         // A 200 whose body fails to parse leaves json null and is reported as onError(200).
         if(status == 200 && json != null) {
            this.callback.onSuccess(json);
         } else {
            this.callback.onError(status);
         }

      }

   }
}

/*
 * Runs one JSON GET request on the calling thread, asking for gzip and decoding it when the server
 * applies it. Whatever happens, the finally block closes the connection and then calls the
 * callback exactly once: onSuccess with the parsed object on status 200, otherwise onError with
 * the status.
 */
package com.elderix.sdk.net;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

class HttpGetTask implements Runnable {
   final String url;
   final HttpDispatcher.JsonCallback callback;

   public HttpGetTask(String strUrl, String path, HttpDispatcher.JsonCallback callback) {
      this.url = strUrl + (path == null?"":path);
      this.callback = callback;
   }

   public void run() {
      URL url = null;
      InputStream is = null;
      BufferedReader in = null;
      HttpURLConnection conn = null;
      JSONObject json = null;
      // Stays -1 when the URL, the connection or the response fails before a status is read, so
      // onError receives -1 in that case.
      int status = -1;

      try {
         url = new URL(this.url);
         if(SdkConfig.DEBUG) {
            Logger.log("HTTP_GET[%s]", new Object[]{this.url});
         }

         conn = (HttpURLConnection)url.openConnection();
         conn.setConnectTimeout(30000);
         conn.setReadTimeout(60000);
         conn.setRequestMethod("GET");
         // Redirects are not followed, so a 3xx response goes to onError with that status.
         conn.setInstanceFollowRedirects(false);
         conn.setRequestProperty("Accept", "application/json");
         conn.addRequestProperty("Accept-Encoding", "gzip");
         conn.connect();
         status = conn.getResponseCode();
         if(status == 200) {
            String sb = conn.getContentEncoding();
            StringBuilder str = new StringBuilder();
            // Gzip is decoded only when Content-Encoding contains "gzip", matched
            // case-insensitively. Otherwise the body is read as plain UTF-8.
            if(sb != null && sb.toLowerCase().indexOf("gzip") != -1) {
               is = conn.getInputStream();
               is = new GZIPInputStream(is);
               in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            } else {
               in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            }

            String line = null;

            // readLine drops line breaks; JSON does not depend on whitespace between tokens, so
            // the joined text still parses.
            while((line = in.readLine()) != null) {
               str.append(line);
            }

            json = new JSONObject(str.toString());
         }
      } catch (Exception e) {
         // Any failure, including a 200 response with a body that is not a JSON object, leaves
         // json null, so the finally block reports onError with the status it reached, e.g. 200.
         ;
      } finally {
         try {
            if(is != null) {
               is.close();
            }
         } catch (IOException ignored) {
            ;
         }

         if(conn != null) {
            conn.disconnect();
         }

         // This runs after disconnect, so the callback never sees an open connection.
         if(status == 200 && json != null) {
            this.callback.onSuccess(json);
         } else {
            this.callback.onError(status);
         }

      }

   }
}

/*
 * Fetches one URL with a GET and hands the body, decoded as UTF-8 text, to a StringCallback,
 * unpacking gzip when the server says it used it. run does the whole exchange on the calling
 * thread. Its finally block closes the stream and disconnects, then picks onSuccess or onError
 * from the status and text that the try block left.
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

/**
 * One GET whose body is returned as text (used for VAST XML). Same rules as HttpGetTask: exactly
 * one callback per run, fired from the finally block; redirects are not followed.
 */
class HttpTextTask implements Runnable {
    final String url;
    final HttpDispatcher.StringCallback callback;

    public HttpTextTask(String strUrl, HttpDispatcher.StringCallback callback) {
        this.url = strUrl;
        this.callback = callback;
    }

    public void run() {
        InputStream is = null;
        HttpURLConnection conn = null;
        String text = null;
        // -1 means no response code was read, so onError gets -1 when building the URL or
        // connecting throws.
        int status = -1;

        try {
            URL url = new URL(this.url);
            if (SdkConfig.DEBUG) {
                Logger.log("HTTP_TEXT[%s]", new Object[]{this.url});
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            // A 3xx answer is not followed and ends in onError with that code.
            conn.setInstanceFollowRedirects(false);
            conn.addRequestProperty("Accept-Encoding", "gzip");
            conn.connect();
            status = conn.getResponseCode();
            if (status == 200) {
                String encoding = conn.getContentEncoding();
                is = conn.getInputStream();
                // The match ignores case and accepts any value containing "gzip", for example
                // "GZIP" or "x-gzip".
                if (encoding != null && encoding.toLowerCase().indexOf("gzip") != -1) {
                    is = new GZIPInputStream(is);
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder str = new StringBuilder();
                String line;

                // Line breaks are kept, since XML text nodes may span lines.
                while ((line = in.readLine()) != null) {
                    // The newline goes only between lines, so a body of "a\nb\n" gives "a\nb".
                    // readLine also turns "\r\n" into a plain break.
                    if (str.length() > 0) {
                        str.append('\n');
                    }
                    str.append(line);
                }

                text = str.toString();
            }
        } catch (Exception e) {
            // A failure while reading after a 200 leaves text null, so the finally block reports
            // onError(200).
            ;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
                ;
            }

            if (conn != null) {
                conn.disconnect();
            }

            // Both checks are needed: a 200 whose body could not be read still counts as an error.
            if (status == 200 && text != null) {
                this.callback.onSuccess(text);
            } else {
                this.callback.onError(status);
            }
        }
    }
}

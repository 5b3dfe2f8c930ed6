/*
 * Fetches a URL's body as bytes over HttpURLConnection and keeps the Android WebView CookieManager
 * in step with each exchange. Both public loaders open a connection with "Connection: close" and
 * redirects enabled. They read the whole body only on a 200 status and pass the response headers
 * to storeCookies, so later requests and any web view using the same store see the Set-Cookie
 * values. loadBytesWithCookies also sends the cookies already stored for the URL, while loadBytes
 * sends none.
 */
package cn.com.qualezo.sdk.show.util;

import android.webkit.CookieManager;

import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CookieHttpLoader {
    /**
     * Downloads the resource, sending the cookies stored for the url and
     * saving the ones the server sets. Returns null unless the response is 200.
     */
    public static byte[] loadBytesWithCookies(String url) throws Exception {
        // Stream and connection start as null so the finally block can tell what was opened before
        // a failure.
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        byte[] data = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            // The header value comes from the shared store for this exact url and may be null when
            // nothing is stored for it.
            connection.setRequestProperty("Cookie", getCookie(url));
            connection.connect();
            // Any other status, including a 3xx left after redirect following, leaves data null,
            // so callers must handle a null return.
            if (connection.getResponseCode() == 200) {
                storeCookies(url, connection.getHeaderFields());
                inputStream = connection.getInputStream();
                data = StreamUtil.readBytes(inputStream);
            }
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception that carries only the original message.
            throw new Exception(e.getMessage());
        } finally {
            // Runs on success and on failure alike, so the connection is released even when
            // reading the body throws.
            StreamUtil.closeQuietly(inputStream);
            if (connection != null) connection.disconnect();
        }
        return data;
    }

    private static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Downloads the resource without sending cookies, but saves the ones the
     * server sets. Returns null unless the response is 200.
     */
    public static byte[] loadBytes(String url) throws Exception {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        // The URL is parsed outside the try, so a malformed url throws MalformedURLException
        // directly instead of being rewrapped.
        URL urlObj = new URL(url);
        byte[] data = null;
        try {
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                storeCookies(url, connection.getHeaderFields());
                inputStream = connection.getInputStream();
                data = StreamUtil.readBytes(inputStream);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            StreamUtil.closeQuietly(inputStream);
            if (connection != null) connection.disconnect();
        }
        return data;
    }

    // Copies the Set-Cookie headers into the WebView cookie store.
    private static void storeCookies(String baseUrl, Map headerFields) {
        if (headerFields != null) {
            // The lookup uses this exact key, so a header map that holds the name in another
            // letter case yields null and nothing is stored.
            List<String> cookiesList = (List<String>) headerFields.get("Set-Cookie");
            if (cookiesList != null) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookie acceptance is switched on for the whole shared store before the values
                // are written.
                cookieManager.setAcceptCookie(true);
                for (String cookie : cookiesList) {
                    // Each Set-Cookie value is stored against the requested url, not against any
                    // URL reached through a redirect.
                    cookieManager.setCookie(baseUrl, cookie);
                }
            }
        }

    }
}

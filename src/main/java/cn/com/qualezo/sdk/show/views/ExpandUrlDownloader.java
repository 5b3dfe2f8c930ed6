/*
 * Background thread that fetches the expand URL and hands a built page to the UI thread. A
 * relative URL is resolved against the directory of the ad view's web tag. The GET follows
 * redirects, and on status 200 the final URL is kept and the body is appended to the caller's
 * contentBuffer. If the buffer then holds anything, MraidHtmlUtil wraps it into a full ad page. An
 * ExpandContentLoader is then posted to the ad view's handler to build and load the expanded web
 * view.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

class ExpandUrlDownloader extends Thread {
    final MraidCommandHandler controller;
    final String url;
    final StringBuffer contentBuffer;
    final AdStateHolder expandProperties;
    final Integer width;
    final Integer height;
    final Boolean useCustomClose;

    ExpandUrlDownloader(MraidCommandHandler controller, final String url,
                        StringBuffer contentBuffer, AdStateHolder expandProperties,
                        Integer width, Integer height, Boolean useCustomClose) {
        this.controller = controller;
        this.url = url;
        this.contentBuffer = contentBuffer;
        this.expandProperties = expandProperties;
        this.width = width;
        this.height = height;
        this.useCustomClose = useCustomClose;
    }

    @Override
    public void run() {
        // Download the url; if the url isn't absolute, assume it is relative to
        // the ad view's initial url.
        String urlToDownload = url;
        StringBuffer buffer = new StringBuffer();

        boolean isAbsolute;
        try {
            // A URL that cannot be parsed is treated as relative.
            isAbsolute = (new URI(url)).isAbsolute();
        } catch (Exception e) {
            isAbsolute = false;
        }

        if (!isAbsolute) {
            String initialUrl = controller.adView.getWebTag();
            if (initialUrl != null) {
                try {
                    // Everything up to and including the tag's last slash is kept. For example,
                    // tag "a/b/page.html" with url "x.html" gives "a/b/x.html". A tag with no
                    // slash gives an empty prefix, so the url is used unchanged.
                    int lastSlash = initialUrl.lastIndexOf("/");
                    urlToDownload = initialUrl.substring(0, lastSlash + 1) + url;
                } catch (Exception ignored) {
                }
            }
        }

        // Do the expand url download, following the redirect chain until we
        // finally get the actual content.
        HttpURLConnection connection = null;
        try {
            @SuppressWarnings("deprecation")
            URL urlObj = new URL(urlToDownload);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            // The connection is asked not to be kept alive, and the device user agent is sent.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("User-Agent",
                    DeviceInfo.getUserAgent());
            connection.setInstanceFollowRedirects(true);
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.connect();

            int statusCode = connection.getResponseCode();
            // Any other status leaves the buffer as the caller passed it.
            if (statusCode == 200) { // Normal http status.
                // After redirects, getURL returns the final address. That address is used as the
                // page URL when building the HTML.
                urlToDownload = connection.getURL().toString();
                InputStream reader = connection.getInputStream();
                contentBuffer.append(StreamUtil.readString(reader));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLogUtil.addErrorLog("download expand url error " + e.getMessage());
            // On failure the buffer is emptied, including any caller content, so nothing is
            // posted.
            contentBuffer.setLength(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        contentBuffer.append(buffer);
        // Content already in the caller's buffer is built into the page too; expandProperties
        // supplies the width.
        if (contentBuffer.length() > 0) {
            // expandProperties must be non-null here, because its width is read.
            String html = MraidHtmlUtil.buildAdHtmlWithUrl(controller.context,
                    contentBuffer.toString(), urlToDownload, expandProperties.width, controller.adView.getAdEntity());
            // Requires the ad view to be attached, since View.getHandler returns null otherwise.
            // The load itself then runs on that handler's thread.
            controller.adView.getHandler().post(new ExpandContentLoader(this, html));
        }
    }
}

package io.cynoto.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Hands out the HttpClient for one request. Each call returns a new DefaultHttpClient (callers
 * cast to it and change it, e.g. NetClient turns redirects off), with connect and read time-outs
 * and UTF-8 content; http and https use the client's default schemes (https with the platform's
 * certificate checks).
 */
public class HttpClientFactory {

	public static final int CONNECTION_TIMEOUT = 15 * 1000;

	public static final int SO_TIMEOUT = 30 * 1000;

	private HttpClientFactory() {
	}

	public static HttpClient getHttpClient(String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		return new DefaultHttpClient(params);
	}

}

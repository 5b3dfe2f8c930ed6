/*
 * Runnable that posts one body to one URL and reports the outcome to the callback, in the same way
 * as the GET task. Both the URL and the body must be non-empty. If either is empty, or the request
 * throws, the error is logged and the response stays null. The finally block hands the response,
 * null on any failure, to the callback whenever one was supplied.
 */
package cn.com.qualezo.sdk.net.task;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MSdkResponeData;
import cn.com.qualezo.sdk.util.HttpUtil;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * 向server post 消息的THREAD
 */
public class HttpPostTask implements Runnable {

    protected String url;
    protected String body;
    protected HttpPostCallback callback;

    public HttpPostTask(String url, String body, HttpPostCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        MSdkResponeData resp = null;
        try {
            if (StringUtil.isEmptyString(url) || StringUtil.isEmptyString(body)) {
                MLogUtil.addErrorLog("MHttpPostTask url or body is empty");
            } else {
                resp = HttpUtil.httpPost(url, body);
            }
        } catch (Exception e) {
            MLogUtil.addErrorLog("MHttpPostTask error" + e.getMessage());
        } finally {
            if (callback != null) {
                callback.onResult(resp);
            }
        }

    }

}

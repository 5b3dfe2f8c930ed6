/*
 * Runnable that performs one GET request for its stored URL and hands the outcome to the callback.
 * An empty URL or a thrown exception is logged and leaves the response null. The finally block
 * then passes that response to the callback whenever one was supplied, so callers learn of a
 * failure by receiving null.
 */
package cn.com.qualezo.sdk.net.task;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MResponseData;
import cn.com.qualezo.sdk.util.HttpUtil;
import cn.com.qualezo.sdk.util.MLogUtil;

public class HttpGetTask implements Runnable {

    protected String url;
    protected HttpGetCallback callback;

    public HttpGetTask(String url, HttpGetCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        MResponseData resp = null;
        try {
            if (StringUtil.isEmptyString(url)) {
                MLogUtil.addErrorLog("MHttpGetTask url is empty");
            } else {
                resp = HttpUtil.httpGet(url);
            }
        } catch (Exception e) {
            MLogUtil.addErrorLog("MHttpGetTask error"+e.getMessage());
        }finally{
            if (callback != null) {
                callback.onResult(resp);
            }
        }

    }

}

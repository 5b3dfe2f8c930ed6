/*
 * Receives what HttpGetTask passes back once its GET finishes, whether it succeeded or not.
 */
package cn.com.qualezo.sdk.net.task;

public interface HttpGetCallback {

    /**
     * 服务器请求结果回执函数 如果onResult的result为null，则认为请求失败
     */
    public void onResult(Object result);

}

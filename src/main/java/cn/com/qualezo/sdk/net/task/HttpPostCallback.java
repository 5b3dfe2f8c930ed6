package cn.com.qualezo.sdk.net.task;

/**
 * 定义从服务器 获取消息之后的回执接口
 */
public interface HttpPostCallback {

    /**
     * 服务器请求结果回执函数 如果onResult的result为null，则认为请求失败
     */
    public void onResult(Object result);

}

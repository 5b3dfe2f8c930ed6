/*
 * Extends MResponseData with a needReset string field.
 */
package cn.com.qualezo.sdk.base.entity;

public class MSdkResponeData extends MResponseData {
    private String needReset; //标示是否需要重新 init 返回初始化数据

    public String getNeedReset() {
        return needReset;
    }

    public void setNeedReset(String needReset) {
        this.needReset = needReset;
    }
}

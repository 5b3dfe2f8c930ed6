/*
 * Reports a caching attempt as a local file path plus a success flag.
 */
package cn.com.qualezo.sdk.base.entity;

import java.io.Serializable;

/**
 * 缓存返回对象
 */
public class MCacheResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String localPath;
    /**
     * Primitive, so it reads false until setStatus(true) is called.
     */
    private boolean status;

    public String getLocalPath() {
        return localPath;
    }

    public boolean getStatus() {
        return status;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}

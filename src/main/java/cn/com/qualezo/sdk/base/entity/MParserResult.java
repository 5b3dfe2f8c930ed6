/*
 * Wraps the result of parsing: a status string, an error code and the parsed MAdEntity, each null
 * until set.
 */
package cn.com.qualezo.sdk.base.entity;

import java.io.Serializable;

public class MParserResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private String status;
    private String errorCode;
    private MAdEntity adEntity;

    public MAdEntity getAdEntity() {
        return adEntity;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setAdEntity(MAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

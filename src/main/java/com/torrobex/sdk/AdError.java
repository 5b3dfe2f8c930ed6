package com.torrobex.sdk;

/**
 * Error handed to ad listeners. The codes are the ones AbstractAd.createAdError and
 * createAdErrorWithTime produce; 103 (no fill) is the default for any unknown internal error.
 */
public class AdError {

    public static final int NETWORK_ERROR = 100;
    public static final int SERVER_ERROR = 101;
    public static final int INTERNAL_ERROR = 102;
    public static final int NO_FILL = 103;
    public static final int SDK_NOT_READY = 104;
    public static final int TIMEOUT = 105;
    public static final int INVALID_PLACEMENT = 106;
    public static final int AD_NOT_SERVING = 107;
    public static final int SDK_HIBERNATE = 108;
    public static final int STORAGE_NOT_ENOUGH = 109;
    public static final int CONTEXT_NULL = 110;

    private int errorCode = 0;
    private String errorMessage = null;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return "AdError[" + this.errorCode + "] " + this.errorMessage;
    }
}

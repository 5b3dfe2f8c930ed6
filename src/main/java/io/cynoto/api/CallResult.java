/*
 * Mutable result holder that carries a list of parsed objects, a success flag and error details.
 * It starts as a success with an empty list, and only some error setters clear the flag.
 */
package io.cynoto.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用于包装调用API返回结果, 包含解析后的结果列表和调用API是否成功的标记
 */
public class CallResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true, so a result that no one marks as failed counts as a success.
	 */
	private boolean success = true;
	private String errorMsg;
	private ErrorCode errorCode;
	private final ArrayList<T> objList;
    private int errorType;

    public CallResult() {
        this.objList = new ArrayList<T>();
    }

	public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

	public String getErrorMsg() {
        return errorMsg;
    }

    public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorMsg(String errorMsg) {
        this.success = false;
        this.errorMsg = errorMsg;
    }

    /**
     * Leaves success unchanged, so a failure also needs setSuccess(false) or setErrorMsg. A null
     * code throws NullPointerException at getValue.
     */
    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorCode.getValue();
    }

    public void setServerError(String msg){
        this.errorCode = ErrorCode.SERVER_ERROR;
        // setValue writes to the static SERVER_ERROR object, so every result holding that code
        // reports the most recent message.
        this.errorCode.setValue(msg);
        this.errorMsg = msg;
        this.success = false;
    }

    public ArrayList<T> getObjList() {
        return objList;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    public T getObj() {
        // objList is set once in the constructor, so only the size check matters: an empty list
        // gives null, and so does a stored null first element.
        if (this.objList != null && this.objList.size() > 0){
            return this.objList.get(0);
        }
        return null;
    }

    public void addObj(T elem){
        this.objList.add(elem);
    }

	@Override
	public String toString() {
		return "CallResult [objList=" + objList + ", success=" + success + ", errorMsg=" + errorMsg + ", errorCode="
				+ errorCode + "]";
	}

}

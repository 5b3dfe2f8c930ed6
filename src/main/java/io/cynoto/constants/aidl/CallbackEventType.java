/*
 * Callback event kinds with int codes, plus a reverse lookup from a code to its constant.
 */
package io.cynoto.constants.aidl;

public enum CallbackEventType {

    TASK_UPDATE(0x01),

    PUSH_MESSAGE(0x02),

    NETWORK_STATUS(0x04),

    REFRESH_INDEX_TASK(0x03),

    REFRESH_MESSAGE(0x05);

    private int value;

    private CallbackEventType(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. An
     * unknown code such as 0x06 gives null.
     */
    public static CallbackEventType getByValue(int value){
        for(CallbackEventType callbackEventType : CallbackEventType.values()){
            if(callbackEventType.getValue() == value){
                return callbackEventType;
            }
        }
        return null;
    }

}

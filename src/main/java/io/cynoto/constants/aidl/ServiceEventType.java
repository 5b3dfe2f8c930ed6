package io.cynoto.constants.aidl;

/**
 * Codes 1 to 10 are distinct plain numbers declared out of order; LOGOUT is 3 though listed fifth,
 * and the last is decimal 10.
 */
public enum ServiceEventType {

    /**
     * Scan the app status. If uninstall will report
     */
    SCAN_UNINSTALL(0x01),
    /**
     * Auto obtain the message push and store
     */
    GET_PUSH_MESSAGE(0x02),

    /**
     * Do the login
     */
    LOGIN(0x04),

    /**
     * Do the statistical report
     */
    STATISTICAL(0x05),


    /**
     * Do the logout
     */
    LOGOUT(0x03),

    /**
     *
     * Update message count
     *
     */
    UPDATE_UNREAD_MSG_COUNT(0x06),

    /**
     * hiddeOrShow float view
     */
    HIDE_SHOW_FLOAT_VIEW(0x07),

    /**
     * check cynoto is connected
     */
    CYNOTO_IS_ADMITED(0x08),

    /**
     * non message
     */
    NON_NEW_MESSAGE(0x09),

    /**
     *up load app timing info
     */
    UPLOAD_APPTASK_TIMINGINFO(10);

    private int value;

    private ServiceEventType(int val){
        this.value = val;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Linear scan over values(); an unmatched code returns null, so callers must check.
     */
    public static ServiceEventType getByValue(int value){
        for(ServiceEventType serviceEventType : ServiceEventType.values()){
            if(serviceEventType.getValue() == value){
                return serviceEventType;
            }
        }
        return null;
    }
}

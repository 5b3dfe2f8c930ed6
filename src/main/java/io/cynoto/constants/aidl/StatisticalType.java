package io.cynoto.constants.aidl;

/**
 * Codes 1 to 7 declared out of order; NETINFO is 3 though listed sixth.
 */
public enum StatisticalType {

    /**
     * click this statistical type open
     */
    CLICK(0x01),

    /**
     * download clicked
     */
    DOWNLOAD(0x02),

    /**
     * api call statistical
     */
    API(0x04),

    /**
     *image view
     */
    IMAGE(0x05),
    /**
     *video view
     */
    VIDEO(0x06),

    /**
     *netinfo report
     */
    NETINFO(0x03),

    /**
     * ad view
     */
    ADVIEW(0x07);

    private int value;

    private StatisticalType(int val){
        this.value = val;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Returns null when no type has the given code.
     */
    public static StatisticalType getByValue(int value){
        for(StatisticalType statisticalType : StatisticalType.values()){
            if(statisticalType.getValue() == value){
                return statisticalType;
            }
        }
        return null;
    }
}

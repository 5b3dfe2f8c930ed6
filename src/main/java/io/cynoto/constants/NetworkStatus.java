/*
 * Bit flags packed into one network status int, where several flags can be set at once and each
 * isX method tests a single bit.
 */
package io.cynoto.constants;

public class NetworkStatus {
    private NetworkStatus(){}

    /**
     * MOBILE is 1, WIFI is 16, CYNOTO is 256 and CONNECTED is 4096, so a status of WIFI |
     * CONNECTED = 4112 passes isWifi and isConnected but fails isMobile and isCynoTo.
     */
    public static final int WIFI = 0x01 << 4;

    public static final int CYNOTO = 0x01 << 8;

    public static final int MOBILE = 0x01;

    public static final int CONNECTED = 0x01 << 12;

    public static boolean isWifi(final int networkStatus){
        return (WIFI & networkStatus) != 0;
    }

    public static boolean isCynoTo(final int networkStatus){
        return (CYNOTO & networkStatus) != 0;
    }

    public static boolean isMobile(final int networkStatus){
        return (MOBILE & networkStatus) != 0;
    }

    public static boolean isConnected(final int networkStatus){
        return (CONNECTED & networkStatus) != 0;
    }

}

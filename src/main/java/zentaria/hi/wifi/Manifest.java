/*
 * Holds the app's push message permission name as a string constant.
 */
package zentaria.hi.wifi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "zentaria.hi.wifi.permission.JPUSH_MESSAGE";
    }
}

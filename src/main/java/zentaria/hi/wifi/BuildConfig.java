package zentaria.hi.wifi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

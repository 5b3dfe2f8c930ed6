/*
 * Holds one shared initializer per initialization type, fills each with its tasks once in the
 * static block, and hands them out by InitilizeType so callers can run them with call(). Every
 * lookup returns the same instance, so any task registered later through that instance joins the
 * shared set seen by all callers.
 */
package io.cynoto.initial;

import io.cynoto.constants.InitilizeType;
import io.cynoto.initial.app.firsttime.FirstTimeInitializer;
import io.cynoto.initial.app.firsttime.LoadAppConfigFromAssets;
import io.cynoto.initial.app.open.AppConfigInitialize;
import io.cynoto.initial.app.open.NetInfoInitialize;
import io.cynoto.initial.app.open.OpenAppInitializer;
import io.cynoto.initial.app.open.UserInfoInitialize;
import io.cynoto.initial.connected.ConnectedInitializer;
import io.cynoto.initial.connected.RefreshAds;
import io.cynoto.initial.connected.RefreshAppConfig;
import io.cynoto.initial.connected.RefreshNetInfo;
import io.cynoto.initial.connected.RefreshNetworkPrivilege;
import io.cynoto.initial.connected.RefreshSplash;
import io.cynoto.initial.connected.RefreshTask;
import io.cynoto.initial.connected.RefreshUserInfo;

/**
 * the factory to get specific initializer
 * 
 */
public class InitializerFactory {

    private static final ConnectedInitializer CONNECTED_INITIALIZER = new ConnectedInitializer();
    private static final OpenAppInitializer OPEN_APP_INITIALIZER = new OpenAppInitializer();
    private static final FirstTimeInitializer FIRST_TIME_INITIALIZER = new FirstTimeInitializer();
    static {
        // Runs once when the class loads, before getInitializer can return anything, so callers
        // always receive populated instances.
        CONNECTED_INITIALIZER.register(new RefreshTask());
        CONNECTED_INITIALIZER.register(new RefreshAppConfig());
        CONNECTED_INITIALIZER.register(new RefreshUserInfo());
        CONNECTED_INITIALIZER.register(new RefreshNetInfo());
        CONNECTED_INITIALIZER.register(new RefreshAds());
        CONNECTED_INITIALIZER.register(new RefreshSplash());
        CONNECTED_INITIALIZER.register(new RefreshNetworkPrivilege());

        OPEN_APP_INITIALIZER.register(new UserInfoInitialize());
        OPEN_APP_INITIALIZER.register(new NetInfoInitialize());
        OPEN_APP_INITIALIZER.register(new AppConfigInitialize());

        // FirstTimeInitializer keeps its tasks in a static ArrayList, so this task is the first
        // one run by call(), and any other FirstTimeInitializer instance would see and add to the
        // same list.
        FIRST_TIME_INITIALIZER.register(new LoadAppConfigFromAssets());
    }

    /**
     * Private so the class is reached only through getInitializer.
     */
    private InitializerFactory() {
    }

    /**
     * get specific initializer by initialize type
     * 
     * @param initializeType initialize type
     * @return the initializer
     */
    public static Initializer<? extends Initialize> getInitializer(
            InitilizeType initializeType) {
        Initializer<? extends Initialize> initializer;
        // A null type makes this switch throw NullPointerException; any constant not listed here
        // reaches default and throws RuntimeException.
        switch (initializeType) {
        case OPEN_APP:
            initializer = OPEN_APP_INITIALIZER;
            break;
        case CONNECTED_NETWORK:
            initializer = CONNECTED_INITIALIZER;
            break;
        case FIRST_TIME:
            initializer = FIRST_TIME_INITIALIZER;
            break;
        default:
            throw new RuntimeException("错误的初始化类型");
        }

        return initializer;
    }

}

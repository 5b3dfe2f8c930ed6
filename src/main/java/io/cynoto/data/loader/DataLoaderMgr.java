/*
 * Holds one shared instance of each data loader and hands them out through named getters or by
 * DataType. Each loader is built once when the class initializes, and every getter returns that
 * same object, so any state a loader keeps is seen by all callers. By DataType, getDataLoader
 * resolves only USER_PROFILE, TASK and NET_INFO for notifyChange, getData and refreshAll, while
 * getCustomUILoader serves the five CUSTOM_UI types.
 */
package io.cynoto.data.loader;

import io.cynoto.bean.Ad;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.DailyTask;
import io.cynoto.bean.HomeAd;
import io.cynoto.bean.Message;
import io.cynoto.bean.NetInfo;
import io.cynoto.bean.Notification;
import io.cynoto.bean.TaskIdList;
import io.cynoto.bean.UserProfile;
import io.cynoto.bean.dataobject.FinishedTasks;
import io.cynoto.constants.DataType;
import io.cynoto.data.loader.impl.AdLoader;
import io.cynoto.data.loader.impl.CommentLoader;
import io.cynoto.data.loader.impl.DailyTaskLoader;
import io.cynoto.data.loader.impl.FinishedTasksLoader;
import io.cynoto.data.loader.impl.HomeAdLoader;
import io.cynoto.data.loader.impl.MessageLoader;
import io.cynoto.data.loader.impl.NetInfoLoader;
import io.cynoto.data.loader.impl.NotificationLoader;
import io.cynoto.data.loader.impl.PlatformUserProfileLoader;
import io.cynoto.data.loader.impl.SplashLoader;
import io.cynoto.data.loader.impl.TaskLoader;
import io.cynoto.data.loader.impl.UserProfileLoader;
import io.cynoto.data.loader.impl.ui.AppUILoader;
import io.cynoto.data.loader.impl.ui.CustomUILoader;
import io.cynoto.data.loader.impl.ui.DiscoverUILoader;
import io.cynoto.data.loader.impl.ui.GameUILoader;
import io.cynoto.data.loader.impl.ui.IndexTaskLoader;
import io.cynoto.data.loader.impl.ui.IndexUILoader;
import io.cynoto.data.loader.impl.ui.ViewPagerAdLoader;
import io.cynoto.global.Global;
import io.cynoto.video.RecommendationModuleLoader;
import io.cynoto.video.VideoBesTVCategory;
import io.cynoto.viewbuilder.IndexModuleLoader;
import io.cynoto.viewbuilder.TaskHeadLoader;
import io.cynoto.viewbuilder.TaskPackLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Loader Manager - holds the shared data loader instances
 */
public class DataLoaderMgr {

    /**
     * These are static final, so every loader below is constructed during class initialization. A
     * constructor that throws there would leave the whole class unusable through an
     * ExceptionInInitializerError.
     */
    private static final DataLoader<UserProfile> USER_PROFILE_LOADER = new UserProfileLoader();

    private static final DataLoader<AutoAuth.AutoAuthData> PLATFORM_USER_PROFILE_LOADER = new PlatformUserProfileLoader();

    private static final DataLoader<TaskIdList> TASK_LOADER = new TaskLoader();

    private static final DataLoader<List<Message>> MESSAGE_LOADER = new MessageLoader();

    /**
     * Declared as the concrete CommentLoader type, so getCommentLoader hands callers that type
     * rather than a DataLoader.
     */
    private static final CommentLoader COMMENT_LOADER = new CommentLoader();

    private static final DataLoader<List<Notification>> NOTIFICATION_LOADER = new NotificationLoader();

    /**
     * These five share the CustomUILoader type and are reached only through getCustomUILoader.
     */
    private static final CustomUILoader GAME_UI_LOADER = new GameUILoader();

    private static final CustomUILoader INDEX_UI_LOADER = new IndexUILoader();

    private static final CustomUILoader VIEW_PAGER_AD_LOADER = new ViewPagerAdLoader();

    private static final CustomUILoader DISCOVER_UI_LOADER = new DiscoverUILoader();

    private static final CustomUILoader APP_UI_LOADER = new AppUILoader();

    private static final DataLoader<List<Ad>> AD_LOADER = new AdLoader();

    private static final DataLoader<List<HomeAd>> HOME_AD_LOADER = new HomeAdLoader();

    private static final DataLoader<String> SPALSH_LOADER = new SplashLoader();

    private static final DataLoader<ArrayList<DailyTask>> DAILY_TASK_LOADER = new DailyTaskLoader();

    private static final DataLoader<FinishedTasks> FINSHED_TASKS_LOADER = new FinishedTasksLoader();

    private static final DataLoader<List<Integer>> APK_LIKE_LOADER = new ApkLikeDataLoader();

    private static final DataLoader<NetInfo> NET_INFO_LOADER = new NetInfoLoader();

    private static final DataLoader<String> INDEX_TASK = new IndexTaskLoader();

    private static final DataLoader<String> INDEX_MODULE = new IndexModuleLoader();

    private static final DataLoader<String> TASK_HEAD = new TaskHeadLoader();

    private static final DataLoader<String> TASK_PACK = new TaskPackLoader();
    
    private static final DataLoader<VideoBesTVCategory.Data> VIDEO_RECOMMENDATION_MODULE = new RecommendationModuleLoader();
    

    public static DataLoader<String> getTaskPackLoader() {
        return TASK_PACK;
    }

    public static DataLoader<String> getTaskHeadLoader() {
        return TASK_HEAD;
    }

    public static DataLoader<String> getIndexModuleLoader() {
        return INDEX_MODULE;
    }

    public static DataLoader<List<Integer>> getApkLikeLoader() {
        return APK_LIKE_LOADER;
    }

    public static DataLoader<List<Ad>> getAdLoader() {
        return AD_LOADER;
    }

    public static DataLoader<List<HomeAd>> getHomeAdLoader() {
        return HOME_AD_LOADER;
    }

    public static DataLoader<String> getSplashLoader() {
        return SPALSH_LOADER;
    }

    public static DataLoader<NetInfo> getNetInfoLoader() {
        return NET_INFO_LOADER;
    }

    public static DataLoader<UserProfile> getUserProfileLoader() {
        return USER_PROFILE_LOADER;
    }

    public static DataLoader<AutoAuth.AutoAuthData> getPlatformUserProfileLoader() {
        return PLATFORM_USER_PROFILE_LOADER;
    }

    public static DataLoader<TaskIdList> getTaskLoader() {
        return TASK_LOADER;
    }

    public static CommentLoader getCommentLoader() {
        return COMMENT_LOADER;
    }

    public static DataLoader<ArrayList<DailyTask>> getDailyTaskLoader() {
        return DAILY_TASK_LOADER;
    }

    public static DataLoader<FinishedTasks> getFinishedTasksLoader() {
        return FINSHED_TASKS_LOADER;
    }

    public static DataLoader<List<Message>> getMessageLoader() {
        return MESSAGE_LOADER;
    }

    public static DataLoader<List<Notification>> getNotificationLoader() {
        return NOTIFICATION_LOADER;
    }

    public static DataLoader<String> getIndexTaskLoader() {
        return INDEX_TASK;
    }
    
    public static DataLoader<VideoBesTVCategory.Data> getVideoRecommendationModuleLoader() {
        return VIDEO_RECOMMENDATION_MODULE;
    }

    /**
     * 刷新2个UserProfile
     *
     * @param isForce
     */
    public static void refreshUser(boolean isForce) {
        // The user profile is always refreshed. The platform profile is refreshed as well only
        // when the configured API type is nonzero, so apiType 0 means a single refresh. isForce is
        // passed unchanged to both calls.
        getUserProfileLoader().refresh(isForce);
        if (Global.getAppConfig().getApiType() != 0)
            getPlatformUserProfileLoader().refresh(isForce);
    }

    /**
     * Maps the five CUSTOM_UI_* types to their loaders, and any other type returns null. A null
     * dataType throws NullPointerException from the switch.
     */
    public static CustomUILoader getCustomUILoader(DataType dataType) {
        switch (dataType) {
            case CUSTOM_UI_INDEX:
                return INDEX_UI_LOADER;
            case CUSTOM_UI_GAME:
                return GAME_UI_LOADER;
            case CUSTOM_UI_DISCOVER:
                return DISCOVER_UI_LOADER;
            case CUSTOM_UI_APP:
                return APP_UI_LOADER;
            case CUSTOM_UI_VIEWPAGER_AD:
                return VIEW_PAGER_AD_LOADER;
        }

        return null;
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private DataLoaderMgr() {
    }

    /**
     * Only USER_PROFILE, TASK and NET_INFO map to a loader. Every other DataType falls through and
     * yields null, including MESSAGE and NOTIFICATION even though loaders for them exist above.
     */
    private static DataLoader<?> getDataLoader(DataType dataType) {
        DataLoader<?> dataLoader = null;
        switch (dataType) {
            case USER_PROFILE:
                dataLoader = USER_PROFILE_LOADER;
                break;
            case TASK:
                dataLoader = TASK_LOADER;
                break;
            case NET_INFO:
                dataLoader = NET_INFO_LOADER;
                break;
        }

        return dataLoader;
    }

    public static void notifyChange(DataType dataType) {
        // dataType must be USER_PROFILE, TASK or NET_INFO, because the result is used without a
        // null check; for example, NET_INFO triggers NET_INFO_LOADER.refresh().
        DataLoader<?> dataLoader = getDataLoader(dataType);
        // This calls the no-argument overload, so it passes neither a force flag nor a callback.
        dataLoader.refresh();
    }

    /**
     * classType only fixes T for the compiler, and the cast is unchecked. Asking for the wrong T
     * therefore fails with ClassCastException where the caller uses the result, not here. The same
     * three-type precondition as notifyChange applies.
     */
    public static <T> T getData(DataType dataType, T classType) {
        DataLoader<?> dataLoader = getDataLoader(dataType);
        return (T) dataLoader.getData();
    }

    public static void refreshAll() {
        // Walks every DataType but refreshes only those that getDataLoader maps, using the
        // no-argument refresh on each.
        DataType[] DataTypes = DataType.values();
        for (DataType dataType : DataTypes) {
            DataLoader<?> dataLoader = getDataLoader(dataType);
            // only some data types have a loader
            if (dataLoader != null) {
                dataLoader.refresh();
            }
        }
    }
}

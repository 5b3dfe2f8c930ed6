package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush Android SDK (not served by any registry; io.github.jpush:jiguang-sdk is the
 * server-side REST SDK and has no cn.jpush.android.api): only the members the app calls. No push
 * server is reached. init gives the device a registration id (kept in the stand-in's own
 * preferences); setAlias/setTags keep the values and answer on the main thread with code 0, or
 * with the next code a test put into nextCodes (e.g. 6002, JPush's timeout). aliasCalls counts
 * the setAlias calls.
 */
public class JPushInterface {

    private static final String PREFS = "jpush_standin";

    private static volatile boolean sInited;
    private static volatile boolean sDebug;
    private static volatile String sAlias;
    private static volatile Set<String> sTags = Collections.emptySet();

    public static final java.util.Queue<Integer> nextCodes = new java.util.concurrent.ConcurrentLinkedQueue<Integer>();
    public static final java.util.concurrent.atomic.AtomicInteger aliasCalls = new java.util.concurrent.atomic.AtomicInteger();

    public static void init(Context context) {
        getRegistrationID(context);
        sInited = true;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        aliasCalls.incrementAndGet();
        Integer code = nextCodes.poll();
        if (code == null || code == 0) {
            sAlias = alias;
        }
        answer(callback, code == null ? 0 : code, alias, null);
    }

    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        sTags = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
        answer(callback, 0, null, sTags);
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }

    private static void answer(final TagAliasCallback callback, final int code, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, tags);
            }
        });
    }
}

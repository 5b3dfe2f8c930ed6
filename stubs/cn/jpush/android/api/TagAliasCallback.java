package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android SDK (not served by any registry): the callback of setAlias/setTags.
 * code 0 is success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

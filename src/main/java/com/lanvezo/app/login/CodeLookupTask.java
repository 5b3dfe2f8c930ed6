package com.lanvezo.app.login;

import android.os.AsyncTask;
import android.os.Message;

import com.lanvezo.app.login.callback.AdCallback;
import com.lanvezo.app.login.model.LoginInfo;

/**
 * Looks up the URL the schedule of channel tid lists at day and time, off the main thread, then
 * passes a LoginInfo to the owner's handler as message 3.
 */
final class CodeLookupTask extends AsyncTask {
    final PlaybackManager owner;

    private final String tid;

    private final String day;

    private final String time;

    private final AdCallback listener;

    CodeLookupTask(PlaybackManager owner, String tid, String day, String time, AdCallback listener) {
        this.owner = owner;
        this.tid = tid;
        this.day = day;
        this.time = time;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final Object doInBackground(Object... args) {
        TidInfoCache tidInfoCache = owner.fetchTidInfo(tid);
        // Stays empty when there is no cache or no matching key, so a message is still always
        // sent.
        String url = "";
        // Once a cache exists, day must have at least five characters or substring throws.
        if (tidInfoCache != null) {
            // Key is the first five characters of the day followed by the time
            String key = String.format("%s %s", day.substring(0, 5), time);
            // For example, day "03-01 Wed" and time "20:00" give the key "03-01 20:00".
            if (tidInfoCache.schedule.containsKey(key)) {
                url = tidInfoCache.schedule.get(key);
            }
        }

        LoginInfo info = new LoginInfo();
        info.account = tid;
        info.value = url;
        info.code = day;
        info.title = time;
        info.callback = listener;
        return info;
    }

    @Override
    protected final void onPostExecute(Object result) {
        LoginInfo info = (LoginInfo) result;

        // Runs on the UI thread after doInBackground.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = info;
        owner.handler.sendMessage(msg);
    }
}

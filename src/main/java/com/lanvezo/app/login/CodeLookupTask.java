package com.lanvezo.app.login;

import android.os.AsyncTask;
import android.os.Message;

import com.lanvezo.app.login.callback.AdCallback;
import com.lanvezo.app.login.model.LoginInfo;

/**
 * Looks up a label for the code and title in the account's cached tid info off the main thread,
 * then passes a LoginInfo to the owner's handler as message 3.
 */
final class CodeLookupTask extends AsyncTask {
    final PlaybackManager owner;

    private final String account;

    private final String code;

    private final String title;

    private final AdCallback listener;

    CodeLookupTask(PlaybackManager owner, String account, String code, String title, AdCallback listener) {
        this.owner = owner;
        this.account = account;
        this.code = code;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final Object doInBackground(Object... args) {
        TidInfoCache tidInfoCache = owner.fetchTidInfo(account);
        // Stays empty when there is no cache or no matching key, so a message is still always
        // sent.
        String label = "";
        // Once a cache exists, code must have at least five characters or substring throws.
        if (tidInfoCache != null) {
            // Key is the first five characters of the code followed by the title
            String key = String.format("%s %s", code.substring(0, 5), title);
            // For example, code "ABCDE123" and title "News" give the key "ABCDE News".
            if (tidInfoCache.schedule.containsKey(key)) {
                label = tidInfoCache.schedule.get(key);
            }
        }

        LoginInfo info = new LoginInfo();
        info.account = account;
        info.value = label;
        info.code = code;
        info.title = title;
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

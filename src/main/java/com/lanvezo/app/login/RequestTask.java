/*
 * Sends one report off the main thread. doInBackground builds a map, puts the action under the
 * "action" key, adds any extra parameters, and returns the Boolean that the owner's sendReport
 * gives. The pre and post hooks do nothing.
 */
package com.lanvezo.app.login;

import android.os.AsyncTask;

import java.util.HashMap;

final class RequestTask extends AsyncTask {
    final PlaybackManager owner;

    private final String action;

    private final HashMap params;

    RequestTask(PlaybackManager owner, String action, HashMap params) {
        this.owner = owner;
        this.action = action;
        this.params = params;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... args) {
        Boolean result = false;

        HashMap reportMap = new HashMap<String, String>();
        reportMap.put("action", action);
        // Parameters are copied after the action, so a params entry keyed "action" replaces it;
        // null params send the action alone.
        if (params != null) {
            reportMap.putAll(params);
        }
        result = owner.sendReport(reportMap).booleanValue();

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
    }
}

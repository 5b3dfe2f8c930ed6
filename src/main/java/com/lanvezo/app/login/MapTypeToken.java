/*
 * Subclassing TypeToken records the generic type HashMap<String, String> at runtime, so Gson can
 * parse JSON into a string-to-string map.
 */
package com.lanvezo.app.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class MapTypeToken extends TypeToken<HashMap<String, String>> {
    final PlaybackManager owner;

    MapTypeToken(PlaybackManager owner) {
        this.owner = owner;
    }
}

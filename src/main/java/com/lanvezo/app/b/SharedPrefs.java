/*
 * Reads and writes string values in the private "com.lanvezo.player" preferences file. put()
 * commits synchronously and returns whether the write succeeded, and get() returns the stored
 * value or the given default.
 */
package com.lanvezo.app.b;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs
{
  public static boolean put(Context context, String key, String value)
  {
    boolean committed = false;
    SharedPreferences preferences = context.getSharedPreferences("com.lanvezo.player", Context.MODE_PRIVATE);
    if (preferences != null) {
      try
      {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the returned flag tells the caller whether the value
        // reached storage.
        committed = editor.commit();
      }
      catch (Exception e) {}
    }
    return committed;
  }
  
  public static String get(Context context, String key, String defaultValue)
  {
    // Stays "" rather than defaultValue if getString throws, for example with ClassCastException
    // when the key holds a non-string value.
    String value = "";
    SharedPreferences preferences = context.getSharedPreferences("com.lanvezo.player", Context.MODE_PRIVATE);
    if (preferences != null) {
      try
      {
        value = preferences.getString(key, defaultValue);
      }
      catch (Exception e) {}
    }
    return value;
  }
}

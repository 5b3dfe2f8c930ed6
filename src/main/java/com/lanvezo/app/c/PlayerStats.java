/*
 * Builds the log map for each playback event and submits it through PlaybackManager.submitLog
 * under an event name. Every report carries the vid, fdn and player_session last passed to
 * setSession, plus a type of "0" and a fixed version. reportUrlError and reportPlayError also
 * merge in the device map from DeviceInfo. setSession needs to be called before the report
 * methods, because until then the three session values are empty strings.
 */
package com.lanvezo.app.c;

import android.content.Context;

import com.lanvezo.app.b.DeviceInfo;
import com.lanvezo.app.login.PlaybackManager;

import java.util.HashMap;
import java.util.List;

public final class PlayerStats
{
  /**
   * Read by every report method and replaced together by setSession.
   */
  private static String vid = "";
  private static String fdn = "";
  private static String playerSession = "";
  
  /**
   * Gives the same fields DeviceInfo.getDeviceParams builds, as a new map on each call.
   */
  public static HashMap<String, String> getCommonParams(Context context)
  {
    return DeviceInfo.getDeviceParams(context);
  }

  public static void reportVideoStart() {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VS", map);
  }
  public static void reportBitrate(int bitrate)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("bitrate", String.valueOf(bitrate));
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VRate", map);
  }
  public static void reportUrlError(int code, Context context)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(code));
        map.put("vid", vid);
        map.put("fdn", fdn);
        map.put("type", "0");
        map.put("player_session", playerSession);
        map.put("version", "1.1703.1001");
        // The error status and content are read from the PlaybackManager instance when this call
        // runs, so they reflect the last recorded URL error.
        map.put("url_error_response_code", PlaybackManager.getInstance().errorStatus);
        map.put("url_error_response_json", PlaybackManager.getInstance().errorContent);
        // None of the device keys share a name with the keys above, so nothing here is
        // overwritten.
        map.putAll(DeviceInfo.getDeviceParams(context));
        PlaybackManager.getInstance().submitLog("ERROR_URL", map);
    }

  public static void reportVideoKeepAlive(long time)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    // The time is logged exactly as passed, with no unit conversion.
    map.put("t", String.valueOf(time));
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VK", map);
  }
  public static void reportVideoEnd(long spend, long bufferingHappened)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("spend", String.valueOf(spend));
    map.put("buffering_happened", String.valueOf(bufferingHappened));
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VE", map);
  }
  public static void reportPlayError(Context context, String playUrl, boolean playlistEmpty, long spend, int bufferingHappened, int arg0, int arg1, List<String> cdnList, List<String> statusList)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("playurl", playUrl);
    map.put("arg0", String.valueOf(arg0));
    map.put("arg1", String.valueOf(arg1));
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("player_session", playerSession);
    map.putAll(DeviceInfo.getDeviceParams(context));
    int code;
    String codeDesc;
    // Checked first, so an empty playlist is reported as 10003 even if statusList contains "200".
    if (playlistEmpty) {
      code = 10003;
      codeDesc = "playlist_empty";
    } else if (statusList.contains("200")) {
      // The playlist was fetched, so the failure happened while playing
      if (spend == 0L) {
        // For example, statusList ["404","200"] with spend 0 gives 10001 "playing_error0", the
        // same list with spend 1500 gives 10002, and a list with no "200" gives 10000.
        code = 10001;
        codeDesc = "playing_error0";
      } else {
        code = 10002;
        codeDesc = "playing_error1";
      }
    } else {
      code = 10000;
      codeDesc = "playlist_fetch_error";
    }
    map.put("code", String.valueOf(code));
    map.put("code_desc", codeDesc);
    map.put("spend", String.valueOf(spend));
    map.put("buffering_happened", String.valueOf(bufferingHappened));
    // Numbered keys are added only for two or more entries; for example, ["a","b"] gives cdn0="a"
    // and cdn1="b", while a single entry is not logged.
    if (cdnList.size() > 1) {
      for (int i = 0; i < cdnList.size(); i++) {
        map.put(String.format("cdn%d", Integer.valueOf(i)), cdnList.get(i));
      }
    }
    // Same rule as the CDN keys, producing status0, status1 and so on in list order.
    if (statusList.size() > 1) {
      for (int i = 0; i < statusList.size(); i++) {
        map.put(String.format("status%d", Integer.valueOf(i)), statusList.get(i));
      }
    }
    // Put after the device map, so these values win over any device field of the same name.
    map.put("type", "0");
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("ERROR_PLAY", map);
  }
  public static void reportAd(String adType)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("adtype", adType);
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("AD", map);
  }
  
  /**
   * All three values are replaced together, so later reports use the new session.
   */
  public static void setSession(String newVid, String newFdn, String newPlayerSession)
  {
    vid = newVid;
    fdn = newFdn;
    playerSession = newPlayerSession;
  }
  
  public static void reportPlay()
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VP", map);
  }
  public static void reportAdClick(String adType)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("adtype", adType);
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("AD_CLK", map);
  }
  
  public static void reportVideoRender()
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("vid", vid);
    map.put("fdn", fdn);
    map.put("type", "0");
    map.put("player_session", playerSession);
    map.put("version", "1.1703.1001");
    PlaybackManager.getInstance().submitLog("VR", map);
  }
}

/*
 * Counts resumed activities to report foreground changes and sessions to one listener. Each
 * activity must pair onActivityResume with onActivityPause. The count rising from zero reports
 * onResumed, and the count falling to zero reports onPaused and posts idleCheck on the handler two
 * seconds later. A session ends only if idleCheck still finds the count at zero.
 */
package com.elderix.sdk.ui.display;

import android.os.Handler;

import com.elderix.sdk.util.Logger;

public class ActivityStateMonitor {

  public interface ActivityStateListener {

    // this is the first activity is resumed
    void onResumed();
    // this is the last activity is paused
    void onPaused();

    void onSessionStart();
    /**
     * length is the number of milliseconds since the session started, narrowed to int.
     */
    void onSessionEnd(int length);
  }

  private Handler handler = null;
  private int resumeCount = 0;
  /**
   * Start time of the open session in milliseconds, or 0 when no session is open.
   */
  private long backgroundSince = 0;
  private ActivityStateListener listener = null;

  public ActivityStateMonitor(Handler handler, ActivityStateListener listener) {
    this.handler = handler;
    this.listener = listener;
  }

  // ends the session when no activity was resumed within the delay
  private Runnable idleCheck = new Runnable() {

    @Override
    public void run() {
      if (resumeCount == 0) {
        if (listener != null) {
          listener.onSessionEnd((int)(System.currentTimeMillis() - backgroundSince));
        }
        backgroundSince = 0;
      }
    }
  };

  public void onActivityResume() {
    if (resumeCount++ == 0) {
      if (listener != null) {
        listener.onResumed();
      }

      // A resume within the two-second delay finds backgroundSince still set, so the session
      // continues and no new one starts; the pending idleCheck then sees a nonzero count and does
      // nothing.
      if (backgroundSince == 0) {
        if (listener != null) {
          listener.onSessionStart();
        }
        handler.removeCallbacks(idleCheck);
        backgroundSince = System.currentTimeMillis();
      }
    }

    Logger.log("APP_STATE", "ActivityResume - count: %s", new Object[]{ String.valueOf(resumeCount)});
  }

  public void onActivityPause() {
    if (--resumeCount == 0) {
      if (listener != null) {
        listener.onPaused();
      }

      handler.removeCallbacks(idleCheck);
      handler.postDelayed(idleCheck, 2000);
    }

    Logger.log("APP_STATE", "ActivityPause - count: %s", new Object[]{ String.valueOf(resumeCount)});
  }
}

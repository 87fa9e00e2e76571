package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps, per heartbeat tag, the time of the last heartbeat sent, so that each tag is sent at most once
 * per UTC day.
 */
class HeartBeatInfoStorage {
  private static final String GLOBAL = "fire-global";
  private final SharedPreferences sharedPreferences;

  HeartBeatInfoStorage(Context context) {
    this.sharedPreferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  /**
   * True, and the time stored, when the tag has not been sent yet on the UTC day of millis.
   */
  synchronized boolean shouldSendSdkHeartBeat(String heartbeatTag, long millis) {
    if (sharedPreferences.contains(heartbeatTag) && isSameDateUtc(sharedPreferences.getLong(heartbeatTag, -1), millis)) {
      return false;
    }
    sharedPreferences.edit().putLong(heartbeatTag, millis).apply();
    return true;
  }

  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return shouldSendSdkHeartBeat(GLOBAL, millis);
  }

  private static boolean isSameDateUtc(long first, long second) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(first)).equals(format.format(new Date(second)));
  }
}

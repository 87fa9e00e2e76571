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
class g_2 {
  private static final String a = "fire-global";
  private final SharedPreferences b;

  g_2(Context context) {
    this.b = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  /**
   * True, and the time stored, when the tag has not been sent yet on the UTC day of millis.
   */
  synchronized boolean a(String heartbeatTag, long millis) {
    if (b.contains(heartbeatTag) && a(b.getLong(heartbeatTag, -1), millis)) {
      return false;
    }
    b.edit().putLong(heartbeatTag, millis).apply();
    return true;
  }

  synchronized boolean a(long millis) {
    return a(a, millis);
  }

  private static boolean a(long first, long second) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(first)).equals(format.format(new Date(second)));
  }
}

package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.inject.Provider;

/**
 * Opens the heartbeat storage of a Context when first asked for.
 */
final class a implements Provider<g_2> {
  private final Context a;

  private a(Context context) {
    this.a = context;
  }

  public static Provider<g_2> a(Context context) {
    return new a(context);
  }

  @Override
  public g_2 get() {
    return new g_2(a);
  }
}

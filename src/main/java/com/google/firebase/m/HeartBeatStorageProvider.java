/*
 * Supplies a HeartBeatInfoStorage for the stored Context. Each get call builds a new storage
 * object, so DefaultHeartBeatInfo wraps this provider in Lazy to keep reusing one instance.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.inject.Provider;

/**
 * Opens the heartbeat storage of a Context when first asked for.
 */
final class HeartBeatStorageProvider implements Provider<HeartBeatInfoStorage> {
  private final Context context;

  private HeartBeatStorageProvider(Context context) {
    this.context = context;
  }

  public static Provider<HeartBeatInfoStorage> of(Context context) {
    return new HeartBeatStorageProvider(context);
  }

  @Override
  public HeartBeatInfoStorage get() {
    return new HeartBeatInfoStorage(context);
  }
}

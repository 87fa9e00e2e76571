package com.google.firebase.m;

import java.util.concurrent.ThreadFactory;

/**
 * Names the threads of the heartbeat executor.
 */
final class c implements ThreadFactory {
  private static final c a = new c();

  private c() {}

  public static ThreadFactory a() {
    return a;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}

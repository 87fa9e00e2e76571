/*
 * A singleton ThreadFactory for the heartbeat executor in DefaultHeartBeatInfo. Every thread it
 * creates gets the same fixed name, and that pool runs at most one thread.
 */
package com.google.firebase.m;

import java.util.concurrent.ThreadFactory;

/**
 * Names the threads of the heartbeat executor.
 */
final class HeartBeatThreadFactory implements ThreadFactory {
  private static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

  private HeartBeatThreadFactory() {}

  public static ThreadFactory instance() {
    return INSTANCE;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}

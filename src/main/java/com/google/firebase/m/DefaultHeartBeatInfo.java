/*
 * Answers which heartbeat kind is due for a tag by asking a lazily built storage two questions at
 * the same instant, one for the SDK tag and one global, and folding both flags into one value. The
 * component declaration registers it with a required Context and a set of HeartBeatConsumer
 * entries. The factory calls the Context-taking constructor, which supplies the lazy storage and a
 * single-thread executor to the three-argument one.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatInfo implements HeartBeatInfo {
  private static final ThreadFactory THREAD_FACTORY = HeartBeatThreadFactory.instance();
  private Provider<HeartBeatInfoStorage> storageProvider;
  DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> heartbeatSet) {
    // Lazy defers building the storage until the first get(). The executor runs at most one thread
    // at a time, and because its core size is zero that thread may end after 30 seconds idle.
    this(
        new Lazy<>(HeartBeatStorageProvider.of(context)),
        heartbeatSet,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), THREAD_FACTORY)
    );
  }

  DefaultHeartBeatInfo(Provider<HeartBeatInfoStorage> storageProvider,
      Set<HeartBeatConsumer> heartbeatSet,
      Executor executor) {
    this.storageProvider = storageProvider;
  }

  /**
   * Declares HeartBeatInfo with its Context and HeartBeatConsumer dependencies, built by DefaultHeartBeatInfoFactory.
   */
  public static Component<HeartBeatInfo> component() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(DefaultHeartBeatInfoFactory.instance())
        .build();
  }

    @Override
    public HeartBeat getHeartBeatCode(String heartbeatTag) {
        // Both storage checks share this timestamp, so the SDK and global decisions refer to one
        // instant.
        long timeMillis = System.currentTimeMillis();
        boolean sdkResult = storageProvider.get().shouldSendSdkHeartBeat(heartbeatTag, timeMillis);
        boolean globalResult = storageProvider.get().shouldSendGlobalHeartBeat(timeMillis);

        // Example: sdkResult true and globalResult false gives SDK, while both true gives COMBINED
        // rather than two separate values.
        if (sdkResult && globalResult) {
            return HeartBeat.COMBINED;
        } else if (globalResult) {
            return HeartBeat.GLOBAL;
        } else if (sdkResult) {
            return HeartBeat.SDK;
        } else {
            return HeartBeat.NONE;
        }
    }
}

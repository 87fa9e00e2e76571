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

public class d_2 implements HeartBeatInfo {
  private static final ThreadFactory b_4 = c.a();
  private Provider<g_2> a_4;
  d_2(Context context, Set<HeartBeatConsumer> heartbeatSet) {
    // Core size 0 and at most 1 thread, so tasks run one at a time in queue order. An idle worker
    // exits after 30 seconds.
    this(
        new Lazy<>(com.google.firebase.m.a.a(context)),
        heartbeatSet,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), b_4)
    );
  }

  d_2(Provider<g_2> heartbeatControllerProvider,
      Set<HeartBeatConsumer> heartbeatSet,
      Executor executor) {
    a_4 = heartbeatControllerProvider;
  }

  /**
   * Declares HeartBeatInfo with its Context and HeartBeatConsumer dependencies, built by the factory from b.
   */
  public static Component<HeartBeatInfo> a() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(b.a())
        .build();
  }

    @Override
    public HeartBeat getHeartBeatCode(String heartbeatTag) {
        // Both checks share one timestamp so they judge the same instant.
        long timeMillis = System.currentTimeMillis();
        boolean sdkResult = a_4.get().a(heartbeatTag, timeMillis);
        boolean globalResult = a_4.get().a(timeMillis);

        // Both true gives COMBINED. Otherwise a true global result outranks a true SDK result.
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

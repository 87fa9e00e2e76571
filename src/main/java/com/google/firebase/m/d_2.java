package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
  private static final ThreadFactory b_4 = c.a();
  private com.google.firebase.n.b<g_2> a_4;
  d_2(Context context, Set<e_2> heartbeatSet) {
    // Core size 0 and at most 1 thread, so tasks run one at a time in queue order. An idle worker
    // exits after 30 seconds.
    this(
        new w(com.google.firebase.m.a.a(context)),
        heartbeatSet,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), b_4)
    );
  }

  d_2(com.google.firebase.n.b<g_2> heartbeatControllerProvider,
      Set<e_2> heartbeatSet,
      Executor executor) {
    a_4 = heartbeatControllerProvider;
  }

  /**
   * Declares f_2 with its Context and e_2 dependencies, built by the factory from b.
   */
  public static com.google.firebase.components.d_2<f_2> a() {
    return com.google.firebase.components.d_2.a(f_2.class)
        .a(q.c(Context.class))
        .a(q.d(e_2.class))
        .a(b.a())
        .b();
  }

    @Override
    public a a(String heartbeatTag) {
        // Both checks share one timestamp so they judge the same instant.
        long timeMillis = System.currentTimeMillis();
        boolean sdkResult = a_4.get().a(heartbeatTag, timeMillis);
        boolean globalResult = a_4.get().a(timeMillis);

        // Both true gives COMBINED. Otherwise a true global result outranks a true SDK result.
        if (sdkResult && globalResult) {
            return a.COMBINED;
        } else if (globalResult) {
            return a.GLOBAL;
        } else if (sdkResult) {
            return a.SDK;
        } else {
            return a.NONE;
        }
    }
}

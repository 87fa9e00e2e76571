package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

/**
 * Holds no state, so one shared instance serves every component lookup.
 */
final class b implements ComponentFactory {
  private static final b a = new b();

  private b() {}

  public static ComponentFactory a() {
    return a;
  }

  @Override
  public Object create(ComponentContainer components) {
    // Builds d_2 from the Context and the set of registered HeartBeatConsumer entries.
    return new d_2(
        components.get(Context.class), components.setOf(HeartBeatConsumer.class));
  }
}

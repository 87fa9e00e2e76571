/*
 * Supplies the single shared factory that the component declaration uses to build
 * DefaultHeartBeatInfo from the container's Context and its set of HeartBeatConsumer entries. It
 * holds no state, so one instance serves every creation.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

final class DefaultHeartBeatInfoFactory implements ComponentFactory {
  private static final DefaultHeartBeatInfoFactory INSTANCE = new DefaultHeartBeatInfoFactory();

  /**
   * Private so that INSTANCE is the only object of this class.
   */
  private DefaultHeartBeatInfoFactory() {}

  public static ComponentFactory instance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer components) {
    // Builds DefaultHeartBeatInfo from the Context and the set of registered HeartBeatConsumer entries.
    return new DefaultHeartBeatInfo(
        components.get(Context.class), components.setOf(HeartBeatConsumer.class));
  }
}

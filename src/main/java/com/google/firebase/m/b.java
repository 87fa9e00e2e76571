package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.h_2;

/**
 * Holds no state, so one shared instance serves every component lookup.
 */
final class b implements h_2 {
  private static final b a = new b();

  private b() {}

  public static h_2 a() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 components) {
    // Builds d_2 from the Context and the set of registered e_2 entries.
    return new d_2(
        components.a(Context.class), components.b(e_2.class));
  }
}

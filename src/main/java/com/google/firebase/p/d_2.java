package com.google.firebase.p;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the library versions registered outside the component system. One shared instance.
 */
public class d_2 {
  private static volatile d_2 c;
  private final Set<f_2> a = new HashSet<>();

  d_2() {}

  Set<f_2> a() {
    synchronized (a) {
      return Collections.unmodifiableSet(new HashSet<>(a));
    }
  }

  public static d_2 b() {
    d_2 instance = c;
    if (instance == null) {
      synchronized (d_2.class) {
        instance = c;
        if (instance == null) {
          c = instance = new d_2();
        }
      }
    }
    return instance;
  }
}

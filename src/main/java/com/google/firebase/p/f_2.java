package com.google.firebase.p;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class f_2 {

  public abstract String a();
  public abstract String b();

  /**
   * Throws NullPointerException if either argument is null.
   */
  static f_2 a(String libraryName, String version) {
    return new a(libraryName, version);
  }
}

package com.google.firebase.p;

import android.content.Context;

/**
 * Resolves the version from the Context each time the factory runs. The library name stays fixed.
 */
final class g_2 implements com.google.firebase.components.ComponentFactory {

  private final String a;
  private final h_2.a b;

  private g_2(String libraryName, h_2.a versionProvider) {
    this.a = libraryName;
    this.b = versionProvider;
  }

  public static com.google.firebase.components.ComponentFactory a(
      String libraryName,
      h_2.a versionProvider) {
    return new g_2(libraryName, versionProvider);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // A null version from the provider makes f_2.a throw NullPointerException.
    return f_2.a(
        a, b.a(container.get(Context.class)));
  }

}

package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h_2 {

  public interface a<T> {
    String a(T context);
  }

  /**
   * The version is read from the Context when the component is built, not now.
   */
  public static com.google.firebase.components.d_2<?> a(
      String libraryName,
      a<Context> versionProvider) {
    return com.google.firebase.components.d_2.b(f_2.class)
      .a(q.c(Context.class))
      .a(g_2.a(libraryName, versionProvider))
        .b();
  }

  /**
   * The value is built at once, so a null name or version throws here.
   */
  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    return com.google.firebase.components.d_2.a(
        f_2.a(libraryName, version),
        f_2.class
    );
  }
}

package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h_2 {

  public interface a<T> {
    String a(T context);
  }

  /**
   * The version is read from the Context when the component is built, not now.
   */
  public static Component<?> a(
      String libraryName,
      a<Context> versionProvider) {
    return Component.intoSetBuilder(f_2.class)
      .add(Dependency.required(Context.class))
      .factory(g_2.a(libraryName, versionProvider))
        .build();
  }

  /**
   * The value is built at once, so a null name or version throws here.
   */
  public static Component<?> a(String libraryName, String version) {
    return Component.intoSet(
        f_2.a(libraryName, version),
        f_2.class
    );
  }
}

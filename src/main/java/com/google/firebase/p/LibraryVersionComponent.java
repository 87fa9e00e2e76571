/*
 * Builds container components that each add one LibraryVersion into the shared set: create uses a
 * fixed version, and fromContext reads the version from the Context when the container
 * instantiates the component.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  public interface VersionExtractor<T> {
    String extract(T context);
  }

  public static Component<?> fromContext(
      String libraryName,
      VersionExtractor<Context> versionProvider) {
    return Component.intoSetBuilder(LibraryVersion.class)
      .add(Dependency.required(Context.class))
      .factory(LibraryVersionFactory.of(libraryName, versionProvider))
        .build();
  }

  public static Component<?> create(String libraryName, String version) {
    return Component.intoSet(
        LibraryVersion.create(libraryName, version),
        LibraryVersion.class
    );
  }
}

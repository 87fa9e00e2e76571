/*
 * Component factory that delays the version lookup until the container creates the component: it
 * keeps the library name and extractor, then gives the container's Context to the extractor inside
 * create.
 */
package com.google.firebase.p;

import android.content.Context;

final class LibraryVersionFactory implements com.google.firebase.components.ComponentFactory {

  private final String libraryName;
  /**
   * Raw type: create calls it with a Context, matching the VersionExtractor<Context> that
   * fromContext accepts.
   */
  private final LibraryVersionComponent.VersionExtractor versionProvider;

  private LibraryVersionFactory(String libraryName, LibraryVersionComponent.VersionExtractor versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }

  public static com.google.firebase.components.ComponentFactory of(
      String libraryName,
      LibraryVersionComponent.VersionExtractor versionProvider) {
    return new LibraryVersionFactory(libraryName, versionProvider);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // A null version from the provider makes LibraryVersion.create throw NullPointerException.
    return LibraryVersion.create(
        libraryName, versionProvider.extract(container.get(Context.class)));
  }

}

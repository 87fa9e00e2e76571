/*
 * An abstract value type pairing a library name with a version. Its create method builds the
 * AutoValue_LibraryVersion implementation, which compares both fields for equality.
 */
package com.google.firebase.p;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class LibraryVersion {

  public abstract String getLibraryName();
  public abstract String getVersion();

  /**
   * Throws NullPointerException if either argument is null.
   */
  static LibraryVersion create(String libraryName, String version) {
    return new AutoValue_LibraryVersion(libraryName, version);
  }
}

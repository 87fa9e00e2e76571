/*
 * A lazily created, process-wide set of LibraryVersion entries. DefaultUserAgentPublisher reads it
 * to extend its user agent with entries registered outside the component system.
 */
package com.google.firebase.p;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the library versions registered outside the component system. One shared instance.
 */
public class GlobalLibraryVersionRegistrar {
  private static volatile GlobalLibraryVersionRegistrar INSTANCE;
  private final Set<LibraryVersion> infos = new HashSet<>();

  GlobalLibraryVersionRegistrar() {}

  Set<LibraryVersion> getRegisteredVersions() {
    synchronized (infos) {
      // Returns a read-only copy taken under the set's lock, so a caller can iterate it while
      // infos changes.
      return Collections.unmodifiableSet(new HashSet<>(infos));
    }
  }

  public static GlobalLibraryVersionRegistrar getInstance() {
    GlobalLibraryVersionRegistrar instance = INSTANCE;
    // The volatile field lets this unlocked read see a fully built object. The second check under
    // the class lock stops two threads from each creating an instance.
    if (instance == null) {
      synchronized (GlobalLibraryVersionRegistrar.class) {
        instance = INSTANCE;
        if (instance == null) {
          INSTANCE = instance = new GlobalLibraryVersionRegistrar();
        }
      }
    }
    return instance;
  }
}

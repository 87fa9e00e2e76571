/*
 * Returns the Kotlin runtime version as text, or null when the Kotlin classes cannot be loaded.
 */
package com.google.firebase.p;

public final class KotlinDetector {
  public static String detectVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}

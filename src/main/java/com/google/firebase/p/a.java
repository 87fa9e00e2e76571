package com.google.firebase.p;

/**
 * Holds a library name and version. Neither may be null, which the constructor enforces.
 */
final class a extends f_2 {

  private final String a;
  private final String b;

  a(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.a = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.b = version;
  }

  @Override
  public String a() {
    return a;
  }

  @Override
  public String b() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equal to any f_2 with the same name and version, not only to instances of a.
    if (o instanceof f_2) {
      f_2 that = (f_2) o;
      return this.a.equals(that.a())
          && this.b.equals(that.b());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both fields with the odd multiplier 1000003, so field order affects the hash.
    int h = 1;
    h *= 1000003;
    h ^= a.hashCode();
    h *= 1000003;
    h ^= b.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + a + ", "
        + "version=" + b
        + "}";
  }

}

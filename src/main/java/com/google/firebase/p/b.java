package com.google.firebase.p;

final class b implements com.google.firebase.components.ComponentFactory {

  private static final b a = new b();

  private b() {}

  public static com.google.firebase.components.ComponentFactory a() {
    return a;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // Builds c from every registered f_2 plus the value of d_2.b().
    return new c(
        container.setOf(f_2.class),
        d_2.b());
  }
}

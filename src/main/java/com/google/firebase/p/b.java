package com.google.firebase.p;

final class b implements com.google.firebase.components.h_2 {

  private static final b a = new b();

  private b() {}

  public static com.google.firebase.components.h_2 a() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Builds c from every registered f_2 plus the value of d_2.b().
    return new c(
        container.b(f_2.class),
        d_2.b());
  }
}

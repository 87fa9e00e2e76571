package com.google.firebase.l;

import java.util.concurrent.Executor;

/**
 * A handler declared for a supertype of T can be registered for T.
 */
public interface d_2 {
  <T> void a(Class<T> type, b<? super T> handler);

  <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}

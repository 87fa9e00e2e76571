/*
 * Declares how a handler is registered for events of one type, optionally delivered through a
 * given Executor.
 */
package com.google.firebase.l;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

public interface Subscriber {
  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

  <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}

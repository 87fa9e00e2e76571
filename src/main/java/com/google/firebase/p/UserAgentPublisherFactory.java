/*
 * A stateless singleton factory used by DefaultUserAgentPublisher.component. It takes the
 * LibraryVersion set from the component container, while the registrar always comes from its
 * global singleton rather than from the container.
 */
package com.google.firebase.p;

final class UserAgentPublisherFactory implements com.google.firebase.components.ComponentFactory {

  private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

  private UserAgentPublisherFactory() {}

  public static com.google.firebase.components.ComponentFactory instance() {
    return INSTANCE;
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // Builds DefaultUserAgentPublisher from every registered LibraryVersion plus the global registrar.
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class),
        GlobalLibraryVersionRegistrar.getInstance());
  }
}

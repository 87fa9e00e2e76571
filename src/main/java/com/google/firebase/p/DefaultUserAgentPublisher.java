/*
 * Publishes a user-agent string of name/version pairs. The injected LibraryVersion set is joined
 * once, at construction. The games SDK registrar is read again on each getUserAgent call, so
 * versions it registers later still appear. component() declares the set dependency and leaves
 * creation to UserAgentPublisherFactory.
 */
package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/**
 * Holds the space-joined library string, computed once from the LibraryVersion set given at construction.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;
    private final String javaSDKVersionUserAgent;

    DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar gamesSDKRegistrar) {
        javaSDKVersionUserAgent = toUserAgent(libraryVersions);
        this.gamesSDKRegistrar = gamesSDKRegistrar;
    }

    /**
     * Iterates once and adds a space only when another entry follows, so a set of a/1 and b/2
     * gives "a/1 b/2" and an empty set gives an empty string; the order is the set iterator's
     * order.
     */
    private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
        StringBuilder availableLibraries = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            availableLibraries
                    .append(version.getLibraryName())
                    .append('/')
                    .append(version.getVersion());
            if (iterator.hasNext()) {
                availableLibraries.append(' ');
            }
        }
        return availableLibraries.toString();
    }

    /**
     * Depends on every LibraryVersion contributed into the set, whichever component added it.
     */
    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(UserAgentPublisherFactory.instance())
                .build();
    }

    @Override
    public String getUserAgent() {
        // Entries from gamesSDKRegistrar are appended after one space only when there are any.
        if (gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return javaSDKVersionUserAgent;
        }
        return javaSDKVersionUserAgent + ' ' + toUserAgent(gamesSDKRegistrar.getRegisteredVersions());
    }

}

package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/**
 * Holds the space-joined library string, computed once from the f_2 set given at construction.
 */
public class c implements UserAgentPublisher {
    private final d_2 b_4;
    private final String a;

    c(Set<f_2> libraryVersions, d_2 heartbeatInfo) {
        a = a(libraryVersions);
        this.b_4 = heartbeatInfo;
    }

    /**
     * An empty set gives "". Entries keep the set's iteration order, e.g. {x 1, y 2} becomes "x/1
     * y/2" with no trailing space.
     */
    private static String a(Set<f_2> libraryVersions) {
        StringBuilder availableLibraries = new StringBuilder();
        Iterator<f_2> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            f_2 version = iterator.next();
            availableLibraries
                    .append(version.a())
                    .append('/')
                    .append(version.b());
            if (iterator.hasNext()) {
                availableLibraries.append(' ');
            }
        }
        return availableLibraries.toString();
    }

    public static Component<UserAgentPublisher> b() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(f_2.class))
                .factory(b.a())
                .build();
    }

    @Override
    public String getUserAgent() {
        // Entries from b_4 are appended after one space only when there are any.
        if (b_4.a().isEmpty()) {
            return a;
        }
        return a + ' ' + a(b_4.a());
    }

}

/*
 * Builds a Firebase ComponentRuntime that runs its work inline, holding the default user-agent
 * publisher and two library-version components, and checks that the published user agent holds
 * exactly one name/version pair for each.
 */
package com.google.firebase.p;

import static org.junit.Assert.assertArrayEquals;

import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;

import java.util.Arrays;

public class UserAgentComponentTest {

    @Test
    public void registeredLibraryVersionsMakeTheUserAgent() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(DefaultUserAgentPublisher.component())
                .addComponent(LibraryVersionComponent.create("fire-core", "20.4.2"))
                .addComponent(LibraryVersionComponent.create("kotlin", KotlinDetector.detectVersion()))
                .build();
        String[] parts = runtime.get(UserAgentPublisher.class).getUserAgent().split(" ");
        // Sorted first, so the order of the pairs in the string does not affect the test.
        Arrays.sort(parts);
        assertArrayEquals(new String[] {"fire-core/20.4.2", "kotlin/" + kotlin.KotlinVersion.CURRENT}, parts);
    }
}

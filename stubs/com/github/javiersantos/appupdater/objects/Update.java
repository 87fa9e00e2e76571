/*
 * Stand-in for AppUpdater's Update (com.github.javiersantos:AppUpdater, not served): the latest version
 * found in the store.
 */
package com.github.javiersantos.appupdater.objects;

public class Update {
    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}

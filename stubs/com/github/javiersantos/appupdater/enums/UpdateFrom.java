/*
 * Stand-in for AppUpdater's UpdateFrom (com.github.javiersantos:AppUpdater, not served): where the latest
 * version is looked up; the app uses the store.
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}

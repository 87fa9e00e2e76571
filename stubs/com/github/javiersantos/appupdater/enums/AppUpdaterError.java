/*
 * Stand-in for AppUpdater's AppUpdaterError (com.github.javiersantos:AppUpdater, not served): why the
 * update check failed.
 */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE
}

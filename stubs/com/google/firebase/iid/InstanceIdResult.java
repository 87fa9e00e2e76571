/*
 * Stand-in for InstanceIdResult (com.google.firebase:firebase-iid, whose client needs the Google Play
 * services app): the device's token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

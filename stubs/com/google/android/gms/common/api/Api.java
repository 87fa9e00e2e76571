/*
 * Stand-in for com.google.android.gms.common.api.Api of Play services base (its client needs the Play
 * services app): the name of an API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

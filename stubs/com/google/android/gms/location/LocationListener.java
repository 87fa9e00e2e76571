/*
 * Stand-in for com.google.android.gms.location.LocationListener of Play services location (its client
 * needs the Play services app): receives the fixes of LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

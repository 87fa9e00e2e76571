/*
 * Wraps a charging station as a map clustering item whose position is fixed once from the
 * station's GPS latitude and longitude.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class StationMarker implements ClusterItem {
    private ChargingStation station;
    private String title;
    private String snippet;
    private LatLng position;

    public StationMarker(ChargingStation station) {
        this.station = station;
        // The position is computed at construction, so later changes to the station's coordinates
        // do not move the marker. A null station throws here.
        this.position = new LatLng(station.getGpsLat(), station.getGpsLong());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public ChargingStation getStation() {
        return station;
    }

    @Override
    public String getTitle() {
        return title;
    }
}

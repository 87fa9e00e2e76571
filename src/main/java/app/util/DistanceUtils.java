/*
 * Computes great-circle distances between coordinates and keeps the charging stations that lie
 * within 100 meters of a given position. filterNearby calls distanceMeters once per station.
 */
package app.util;

import java.util.ArrayList;

import app.model.ChargingStation;

public class DistanceUtils {
    private static double toRadians(double num) {
        return (num * Math.PI) / 180;
    }

    private static double toDegrees(double num) { return (num * 180) / Math.PI; }
    /**
     * Uses the spherical law of cosines to get the central angle in degrees. It then converts to
     * meters at 60 nautical miles per degree, 1.1515 statute miles per nautical mile, 1.609344 km
     * per mile and 1000 m per km, so one degree is about 111,189 m.
     */
    public static double distanceMeters(double stationLat, double stationLong, double latitude, double longitude) {
        double theta = stationLong - longitude;
        // Math.min clamps rounding error that can push the cosine slightly above 1 for identical
        // points, where acos would otherwise return NaN.
        double distance = toDegrees(
                Math.acos(Math.min(1.0,
                        Math.sin(toRadians(stationLat)) * Math.sin(toRadians(latitude))
                                + Math.cos(toRadians(stationLat)) * Math.cos(toRadians(latitude))
                                * Math.cos(toRadians(theta))
                )));

        return distance * 60 * 1.1515 * 1.609344 * 1000;
    }
    public static ArrayList<ChargingStation> filterNearby(double latitude, double longitude, ArrayList<ChargingStation> stations) {
        ArrayList<ChargingStation> outList = new ArrayList<>();
        double distanceMeters;
        for (ChargingStation cs : stations) {
            distanceMeters = DistanceUtils.distanceMeters(
                    latitude, longitude,
                    cs.getGpsLat(),
                    cs.getGpsLong()
            );
            // The test is strictly less than 100 m, so a station exactly 100 m away is dropped.
            // The input list is not modified, and kept stations stay in their original order.
            if (distanceMeters < 100) {
                outList.add(cs);
            }
        }
        return outList;
    }
}

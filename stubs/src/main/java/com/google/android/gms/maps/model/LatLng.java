// Stand-in for the Maps SDK's LatLng: a latitude (clamped to +-90) and longitude (wrapped to [-180, 180)).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        double lng = ((longitude + 180d) % 360d + 360d) % 360d - 180d;
        this.longitude = lng;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

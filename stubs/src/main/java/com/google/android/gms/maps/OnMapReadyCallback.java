// Stand-in for the Maps SDK callback (the served Maps SDK is AndroidX-only).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

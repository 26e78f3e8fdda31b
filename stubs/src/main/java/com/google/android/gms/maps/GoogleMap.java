// Stand-in for the Maps SDK's GoogleMap: the handle of the map a SupportMapFragment stand-in renders.
package com.google.android.gms.maps;

import android.view.View;

public final class GoogleMap {
    final View view;

    GoogleMap(View view) {
        this.view = view;
    }
}

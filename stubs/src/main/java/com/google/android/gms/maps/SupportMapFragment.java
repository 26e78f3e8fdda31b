// Stand-in for the Maps SDK's SupportMapFragment (the served one is AndroidX-only): a support-v4
// Fragment whose view renders a plain map sheet (land colour and a graticule, no tiles: there is no map
// server here), and that hands getMapAsync callers its GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a GoogleMap around a new MapSheet each time the view is made and clears it in
 * onDestroyView; getMapAsync calls made while there is no view wait in a list, and each callback
 * is posted to the main thread with the map current when posted.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(new MapSheet(inflater.getContext()));
        for (OnMapReadyCallback c : pending) {
            deliver(c);
        }
        pending.clear();
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap m = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(m);
            }
        });
    }

    private static final class MapSheet extends View {
        private final Paint grid = new Paint();

        MapSheet(Context context) {
            super(context);
            grid.setColor(Color.rgb(200, 214, 190));
            grid.setStrokeWidth(context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.rgb(232, 236, 226));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float step = 48 * getResources().getDisplayMetrics().density;
            for (float x = step / 2; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), grid);
            }
            for (float y = step / 2; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, grid);
            }
        }
    }
}

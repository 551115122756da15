// Stand-in for com.google.android.gms.maps.GoogleMap of old Google Play services (not served by
// any registry): only what this app calls. It holds the state
// that the placeholder view of SupportMapFragment draws; there are no tiles and no animation, so
// camera updates apply at once.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    /** The map's controls; the app only hides the zoom buttons. */
    public static class UiSettings {

        boolean zoomControlsEnabled = true;

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }
    }

    private final UiSettings uiSettings = new UiSettings();
    /** Center of the map; null until a camera update sets one. */
    LatLng target;
    float zoom = 12f;
    final List<LatLng> markers = new ArrayList<LatLng>();
    private View view;

    void setView(View view) {
        this.view = view;
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
        if (view != null) {
            view.invalidate();
        }
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applies the update, then tells the callback if given. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Called before each marker is added; what it does cannot be told from the call site, so
     * it does nothing here. */
    public void b() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(com.google.android.gms.maps.model.MarkerOptions options) {
        markers.add(options.getPosition());
        if (view != null) {
            view.invalidate();
        }
    }

    /** Draws the map view into a bitmap and hands it over on the UI thread; null without a view. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final View v = view;
        if (v == null) {
            callback.onSnapshotReady(null);
            return;
        }
        v.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()),
                        Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}

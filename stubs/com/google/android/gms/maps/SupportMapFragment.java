// Stand-in for com.google.android.gms.maps.SupportMapFragment of old Google Play services (not
// served by any registry): only what this app calls. Its view is a plain placeholder with no map
// renderer: a grid whose spacing follows the zoom level, and the markers as dots.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new PlaceholderView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    private static class PlaceholderView extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlaceholderView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawColor(0xFFE5E3DF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(0xFFCCC9C2);
            float step = 16f * (1 + (int) map.zoom % 4);
            for (float x = (w / 2f) % step; x < w; x += step) {
                canvas.drawLine(x, 0, x, h, paint);
            }
            for (float y = (h / 2f) % step; y < h; y += step) {
                canvas.drawLine(0, y, w, y, paint);
            }
            if (map.target == null) {
                return;
            }
            // Equirectangular offset from the center: 256 * 2^zoom pixels span 360 degrees.
            float scale = (float) (256 * Math.pow(2, map.zoom) / 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD93B30);
            for (LatLng p : map.markers) {
                float x = w / 2f + (float) (p.longitude - map.target.longitude) * scale;
                float y = h / 2f - (float) (p.latitude - map.target.latitude) * scale;
                canvas.drawCircle(x, y, 12f, paint);
            }
        }
    }
}

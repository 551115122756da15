// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served by any registry):
// only what this app calls. A plain View with no map renderer: it draws a placeholder (a grid
// whose spacing follows the zoom level, and the user's position as a dot when shown).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The placeholder draws no zoom controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing runs in the background, so the lifecycle calls have nothing to do. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(0xFFEDEAE2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFD0CCC0);
        float step = 16f * (1 + (int) map.zoom % 4);
        for (float x = (w / 2f) % step; x < w; x += step) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (float y = (h / 2f) % step; y < h; y += step) {
            canvas.drawLine(0, y, w, y, paint);
        }
        MyLocationData data = map.locationData;
        if (!map.myLocationEnabled || data == null) {
            return;
        }
        // Equirectangular offset from the center: 256 * 2^zoom pixels span 360 degrees.
        float scale = (float) (256 * Math.pow(2, map.zoom) / 360);
        float cx = w / 2f;
        float cy = h / 2f;
        if (map.target != null) {
            cx += (float) (data.longitude - map.target.longitude) * scale;
            cy -= (float) (data.latitude - map.target.latitude) * scale;
        }
        MyLocationConfiguration config = map.locationConfiguration;
        if (config != null && config.customMarker != null) {
            canvas.drawBitmap(config.customMarker, cx - config.customMarker.getWidth() / 2f,
                    cy - config.customMarker.getHeight() / 2f, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF2F7DE1);
            canvas.drawCircle(cx, cy, 12f, paint);
        }
        if (config != null && config.enableDirection) {
            double rad = Math.toRadians(data.direction);
            paint.setColor(0xFF2F7DE1);
            paint.setStrokeWidth(4f);
            canvas.drawLine(cx, cy, cx + (float) (28 * Math.sin(rad)),
                    cy - (float) (28 * Math.cos(rad)), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f", data.latitude,
                data.longitude), 16f, h - 16f, paint);
    }
}

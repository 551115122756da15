/*
 * Shows a Google map from a support map fragment, follows the user's position with a
 * LocationRequester, and returns a scaled snapshot of the map as an image. Each onResume posts
 * startLocatingTask 1.5 seconds later. Each fix is saved in location, the camera moves to it and a
 * marker is added. The handler clears started 10 seconds after a fix or 1 second after a failure,
 * and while started is false the centre button restarts locating instead of re-centring on the
 * last fix.
 */
package com.melrolia.note.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.location.LocationRequester;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.util.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapActivity extends FragmentActivity implements View.OnClickListener {

    private GoogleMap googleMap;

    private ImageView zoomOutButton;
    private ImageView zoomInButton;
    private ImageView centerButton;

    private LocationRequester locationFetcher = null;
    private LocationRequester.LocationCallback locationCallback;

    private List<Double> location;
    /**
     * Starts true and is cleared only by message 273; onDestroy stops the requester only while it
     * is true.
     */
    private boolean started = true;
    private ActionBar actionBar;

    private Context context;

    /**
     * Created on the main thread, so the delayed 273 messages and startLocatingTask run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 273:
                started = false;
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.googlemap_activity);
        initMap();
        initLocation();
    }

    private void initMap() {

        googleMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.gmapsView)).getMap();

        // The camera starts at fixed coordinates and zoom 14 until the first fix moves it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.58, 116.20), 14f));
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        zoomOutButton = (ImageView) findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(this);
        zoomInButton = (ImageView) findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(this);
        centerButton = (ImageView) findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);
    }

    private void initLocation() {
        Log.d("GoogleMapActivity", "initLocationManager()");
        locationCallback = new LocationRequester.LocationCallback() {

            @Override
            public void onAddressReceived(String province) {
                // An empty or missing province is treated as a failed lookup and reported with a
                // toast.
                if (province == null || "".equals(province)) {
                    ToastUtil.showToast(context, R.string.location_fail);
                }
            }

            @Override
            public void onLocationChanged(double latitude, double longitude) {
                saveLocation(latitude, longitude);
                updateMarker(latitude, longitude);
                // A successful fix keeps centre clicks re-centring for 10 seconds; after that the
                // next click starts a new request.
                handler.sendEmptyMessageDelayed(273, 10000);
            }

            @Override
            public void onLocationFailed() {
                Log.d("GoogleMapActivity", "!!! Fail !!!");
                handler.sendEmptyMessageDelayed(273, 1000);
            }

            @Override
            public void onPoiReceived(ArrayList<String> recverPoi) {
            }

        };

        locationFetcher = new LocationRequester(getApplicationContext(), locationCallback);
    }

    private void updateMarker(double latitude, double longitude) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            googleMap.b();
            googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        }
    }

    private void saveLocation(double latitude, double longitude) {
        // Latitude sits at index 0 and longitude at index 1, as setRecentLocation reads them; the
        // list is replaced on each fix.
        location = new ArrayList<Double>(2);
        location.add(0, latitude);
        location.add(1, longitude);
    }

    @Override
    protected void onDestroy() {
        // A start task still pending from onResume is removed so it cannot request a location
        // after destruction.
        handler.removeCallbacks(startLocatingTask);
        if (started) {
            locationFetcher.stopRequest();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Locating is scheduled on every resume, each time with the same 1.5 second delay.
        startLocating();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case R.id.map_cancel:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case R.id.map_ok:
            // When the map is missing, a toast is shown and the activity stays open.
            if (isMapReady()) {
                saveSnapshot();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // All three buttons do nothing but show the not-ready toast while googleMap is null.
        if (isMapReady()) {
            switch (view.getId()) {
            case R.id.btn_zoomout:
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut(), null);
                }
                break;
            case R.id.btn_zoomin:
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn(), null);
                }
                break;
            case R.id.btn_center:
                Log.d("GoogleMapActivity", "btn_center");
                // started is set before the delayed start task runs, so a second click within the
                // delay re-centres rather than posting another task.
                if (!started) {
                    Log.d("GoogleMapActivity", "!hasStarted");
                    started = true;
                    startLocating();
                } else {
                    setRecentLocation();
                }
                break;
            }
        }
    }

    private void setRecentLocation() {
        Log.d("GoogleMapActivity", "setRecentLocation");
        // location stays null until the first fix, so clicks before then do nothing.
        if (location != null) {
            updateMarker(location.get(0), location.get(1));
        }
    }

    private Runnable startLocatingTask = new Runnable() {
        @Override
        public void run() {
            // The requester is created on demand if it is not yet set, before the request is made.
            if (locationFetcher == null) {
                initLocation();
            }
            locationFetcher.requestLocation(4099);
        }

    };

    private void startLocating() {

        Log.d("GoogleMapActivity", "startLocating()");
        // Without fine-location permission the activity closes instead of locating.
        if (!PermissionChecker.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            finish();
        } else {
            // Each call posts a separate task, so repeated resumes can queue several requests.
            handler.postDelayed(startLocatingTask, 1500L);
        }
    }

    public void saveSnapshot() {
        final GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (bitmap != null) {
                    Matrix m = new Matrix();
                    // The snapshot is scaled to 80% in both directions; for example, a 1080x1920
                    // bitmap becomes 864x1536, with filtering smoothing the result.
                    m.postScale(0.8f,0.8f);
                    Bitmap bi=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(),m,true);
                    ((NotesApplication)getApplication()).setWallpaperBitmap(bi);
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    // A null snapshot cancels the pick instead of storing an image.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        };

        googleMap.snapshot(snapshotCallback);
    }

    /**
     * Returns false and shows a toast when the fragment gave no map; callers gate every map action
     * on this check.
     */
    private boolean isMapReady() {
        boolean ret = true;

        if (googleMap == null) {
            ToastUtil.showToast(context, R.string.note_map_not_ready);
            ret = false;
        }

        return ret;
    }
}

/*
 * Shows a Google map, moves to device location fixes and marks them with markers, zooms with its
 * own buttons, and on confirmation captures the map. The snapshot is scaled to 80%, stored on the
 * application object and returned as RESULT_OK. startLocation runs on resume and on the centre
 * button. It rebuilds the location manager, listener and handler, then schedules a request after
 * one second and a failure toast after ten seconds. A fix cancels both scheduled messages, and
 * releaseLocation on pause cancels everything. checkReady guards the actions that need the map.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melrolia.note.utility.LocationManager;
import com.melrolia.note.utility.LogTool;
import com.melrolia.note.utility.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMapActivity extends FragmentActivity implements View.OnClickListener {

    private static String TAG = "GoogleMapActivity";
    /**
     * Message codes for the handler that startLocation creates: one for the delayed request and
     * one for the failure timeout.
     */
    private static final int MSG_REQ_LOCATION = 0x100;
    private static final int MSG_GET_LOCATION_FAIL = 0x200;
    private GoogleMap mGmap;
    private ActionBar mActionBar;
    private ImageView mBtZoomOut;
    private ImageView mBtZoomIn;
    private ImageView mBtCenter;
    private LocationManager mLocationManager = null;
    private LocationManager.LocationManagerListener mLocationListener = null;
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.googlemap_activity);
        // getMap can return null. The camera is then left unset, and the buttons only show the
        // not-ready toast through checkReady.
        mGmap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmapsView))
                .getMap();
        // the map may be unavailable; checkReady() reports it later
        if (mGmap != null) {
            // Starts at latitude 39.58, longitude 116.20, at zoom level 14.
            mGmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.58, 116.20), 14));
            // The built-in zoom controls are off because the layout's own buttons zoom through
            // onClick.
            mGmap.getUiSettings().setZoomControlsEnabled(false);
        }
        mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mBtZoomOut = (ImageView) findViewById(R.id.btn_zoomout);
        mBtZoomOut.setOnClickListener(this);
        mBtZoomIn = (ImageView) findViewById(R.id.btn_zoomin);
        mBtZoomIn.setOnClickListener(this);
        mBtCenter = (ImageView) findViewById(R.id.btn_center);
        mBtCenter.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cancels the listener and pending messages, so no fixes or failure toasts arrive while
        // paused.
        releaseLocation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Location starts even if the map is null; the listener then skips the camera and the
        // marker.
        startLocation();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.map_cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.map_ok:
            // CaptureMapScreen uses mGmap directly, so it runs only when checkReady finds a map.
            if (checkReady()) {
                CaptureMapScreen();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        LogTool.logI(TAG, "onClick...");
        switch (v.getId()) {
        case R.id.btn_zoomin:
            LogTool.logI(TAG, "R.id.btn_zoomin");
            // checkReady shows the not-ready toast and returns false when the map is null.
            if (checkReady() && mGmap != null) {
                mGmap.animateCamera(CameraUpdateFactory.zoomIn(), null);
            }
            break;
        case R.id.btn_zoomout:
            LogTool.logI(TAG, "R.id.btn_zoomout");
            if (checkReady() && mGmap != null) {
                mGmap.animateCamera(CameraUpdateFactory.zoomOut(), null);
            }
            break;
        case R.id.btn_center:
            LogTool.logI(TAG, "R.id.btn_center");
            // Recentring starts a new location session, which also resets the ten-second failure
            // timer.
            if (checkReady()) {
                startLocation();
            }
            break;
        }
    }

    /**
     * location module initial startLocation
     * */

    private void startLocation() {
        LogTool.logI(TAG, "startLocation...");
        releaseLocation();

        // Every call creates a new manager, listener and handler. releaseLocation acts only on the
        // latest ones, so the previous ones are released above before they are replaced.
        mLocationManager = new LocationManager(mContext, 257);

        mLocationListener = new LocationManager.LocationManagerListener() {

            @Override
            public void singleLocation(String location) {
                // A null or empty string only shows the failure toast; a non-empty string is
                // ignored.
                if (location == null || "".equals(location)) {
                    ToastUtil.showToast(mContext, R.string.location_fail);
                    return;
                }
            }

            @Override
            public void singleLocation(double latitude, double longitude) {
                LogTool.logI(TAG, "latitude = " + latitude + "; longitude = " + longitude);

                if (mGmap != null) {
                    // moveCamera jumps without animation and keeps the zoom. Each fix adds another
                    // marker, and earlier markers stay on the map.
                    mGmap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                    mGmap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                }

                // A fix cancels the pending request and the failure toast. For example, a fix
                // after three seconds means no failure toast appears.
                mHandler.removeMessages(MSG_REQ_LOCATION);
                mHandler.removeMessages(MSG_GET_LOCATION_FAIL);
            }

            @Override
            public void multiLocation(ArrayList<String> location) {
            }
        };
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REQ_LOCATION:
                    LogTool.logI(TAG, "handleMessage...MSG_REQ_LOCATION");
                    // Sent once per startLocation, one second after start.
                    mLocationManager.requestLocation(4099);
                    break;
                case MSG_GET_LOCATION_FAIL:
                    LogTool.logI(TAG, "handleMessage...MSG_GET_LOCATION_FAIL");
                    // Fires ten seconds after startLocation unless a fix or releaseLocation
                    // removed it first.
                    ToastUtil.showToast(mContext, R.string.location_fail);
                    break;
                default:
                    break;
                }
            }
        };
        mRunnable = new Runnable() {
            @Override
            public void run() {
                LogTool.logI(TAG, "mRunnable...");
                mLocationManager.requestLocation(4099);
            }
        };

        mLocationManager.registerListener(mLocationListener);
        mLocationManager.start(4099);
        // Timeline: start at t=0, request at t=1s, failure toast at t=10s unless a fix arrives
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_REQ_LOCATION, 1000);
        mHandler.sendEmptyMessageDelayed(MSG_GET_LOCATION_FAIL, 10000);
    }

    private void releaseLocation() {
        // Before the first startLocation these are all null, so the call does nothing.
        if (mLocationManager != null && mHandler != null && mRunnable != null) {
            LogTool.logI(TAG, "releaseLocation...");
            mLocationManager.unRegisterListener();
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeMessages(MSG_REQ_LOCATION);
            mHandler.removeMessages(MSG_GET_LOCATION_FAIL);
            mLocationManager.stop();
        }
    }

    /**
     * Precondition: mGmap is non-null, which callers ensure through checkReady. The result arrives
     * later in the callback, which finishes the activity either way.
     */
    public void CaptureMapScreen() {

        LogTool.logI(TAG, "CaptureMapScreen...");

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            public void onSnapshotReady(Bitmap snapshot) {
                LogTool.logI(TAG, "onSnapshotReady...");

                if (snapshot != null) {
                    Matrix matrix = new Matrix(); // create Matrix object
                    // Shrinks both sides by 0.8: a 1080x1920 snapshot becomes 864x1536.
                    matrix.postScale(0.8f, 0.8f);
                    Bitmap MapImage = Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth(), snapshot
                            .getHeight(), matrix, true);
                    NotesApplication mApplication = 
                            (NotesApplication) GoogleMapActivity.this.getApplication();
                    // The caller gets only the result code and reads the image from
                    // NotesApplication.
                    mApplication.setMapBitmap(MapImage);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    LogTool.logI(TAG, "arg0 is null");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        mGmap.snapshot(callback);
    }

    /**
     * Shows the not-ready toast and returns false when getMap gave no map; otherwise it returns
     * true.
     */
    private boolean checkReady() {
        if (mGmap == null) {
            ToastUtil.showToast(this, R.string.note_map_not_ready);
            return false;
        }
        return true;
    }

}

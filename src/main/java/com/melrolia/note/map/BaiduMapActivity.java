/*
 * Lets the user view a Baidu map centred on their current position and hand a snapshot of it back
 * as an image. onCreate builds the views, the map and a LocationRequester. The requester's
 * callback stores each fix in location and draws it, and the handler sets needRefresh one second
 * later. The centre button either asks for a new fix or re-centres on the stored one, depending on
 * needRefresh. Choosing OK snapshots the map behind a blocking progress dialog, stores the bitmap
 * in NotesApplication and finishes with RESULT_OK, while home or cancel finish with
 * RESULT_CANCELED.
 */
package com.melrolia.note.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.location.LocationRequester;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.util.ToastUtil;

import java.util.ArrayList;

public class BaiduMapActivity extends Activity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView centerButton;
    private ImageView zoomOutButton;
    private ImageView zoomInButton;
    private LocationRequester locationFetcher;
    private LocationRequester.LocationCallback locationCallback;
    private BDLocation location = new BDLocation();
    private ProgressDialog progressDialog;
    /**
     * Cleared by each fix and each request, and set to true by LOCATION_REFRESH one second after a
     * fix or failure; while true, the centre button asks for a new fix instead of re-centring.
     */
    private boolean needRefresh = false;
    private static final int LOCATION_FAIL = 0x1000;
    private static final int LOCATION_REFRESH = 0x111;
    /**
     * Created during construction on the main thread, so its messages, including the delayed ones
     * sent from the location callback, are handled on the UI thread where the toast is shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_FAIL:
                    ToastUtil.showToast(BaiduMapActivity.this, R.string.location_fail);
                    break;
                case LOCATION_REFRESH:
                    needRefresh = true;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialised before setContentView inflates the layout that holds
        // the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.baidumap_activity);
        initViews();
        initMap();
        initLocation();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.bmapsView);
        // The built-in zoom controls are hidden because the zoom-in and zoom-out image buttons
        // drive zooming through onClick.
        mapView.showZoomControls(false);

        centerButton = (ImageView) findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);

        zoomOutButton = (ImageView) findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(this);
        zoomInButton = (ImageView) findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(this);
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Without the my-location layer enabled, the data passed to setMyLocationData in
        // showLocation would not be drawn.
        baiduMap.setMyLocationEnabled(true);
    }

    private void initLocation() {
        locationCallback = new LocationRequester.LocationCallback() {

            @Override
            public void onAddressReceived(String province) {
                // do nothing
            }

            @Override
            public void onLocationChanged(double latitude, double longitude) {
                // The fix is stored before it is drawn, so a later centre click re-centres on this
                // same point.
                needRefresh = false;
                updateLocation(latitude, longitude);
                showLocation(latitude, longitude);
                // Example: after a fix at time t, a centre click at t+0.5s re-centres on the
                // stored point, while a click at t+2s calls requestLocation for a new fix.
                handler.sendEmptyMessageDelayed(LOCATION_REFRESH,1000);
            }

            @Override
            public void onLocationFailed() {
                handler.sendEmptyMessage(LOCATION_FAIL);
                // A failure also schedules the refresh, so the next centre click retries the
                // request instead of re-centring on an old point.
                handler.sendEmptyMessageDelayed(LOCATION_REFRESH,1000);
            }

            @Override
            public void onPoiReceived(ArrayList<String> recverPoi) {
                // do nothing
            }

        };

        locationFetcher = new LocationRequester(getApplicationContext(), locationCallback);
    }
    private void updateLocation(double latitude, double longitude) {
        location.setLatitude(latitude);
        location.setLongitude(longitude);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapView != null)
            mapView.onDestroy();
        // Stops the requester so the callback no longer draws into a destroyed map.
        locationFetcher.stopRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mapView != null) {
            mapView.onResume();
            // A new fix is requested on every resume, but only when the MapView was found.
            requestLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mapView != null)
            mapView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_center:
                if(needRefresh) {
                    requestLocation();
                } else {
                    centerOnLocation();
                }
                break;
            case R.id.btn_zoomin:
                MapStatusUpdate update = MapStatusUpdateFactory.zoomIn();
                baiduMap.animateMapStatus(update);
                break;
            case R.id.btn_zoomout:
                MapStatusUpdate update2 = MapStatusUpdateFactory.zoomOut();
                baiduMap.animateMapStatus(update2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.map_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.map_ok:
                if(mapView != null) {
                    showProgress();
                    // The snapshot arrives asynchronously; the non-cancelable dialog stays up
                    // until the callback hides it and finishes the activity.
                    baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bi) {
                            hideProgress();
                            ((NotesApplication)getApplication()).setWallpaperBitmap(bi);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
        }
        // Handled items still fall through to the superclass result rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    private void requestLocation() {
        // Without fine-location permission the activity simply closes; it never asks for the
        // permission here.
        if(!PermissionChecker.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            finish();
        } else if (locationFetcher != null) {
            needRefresh = false;
            locationFetcher.requestLocation(4099);
        }
    }

    private void centerOnLocation() {
        if(location != null) {
            showLocation(location.getLatitude(), location.getLongitude());
        }
    }

    private void showLocation(double latitude, double longitude) {
        if(mapView != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(0)
                    .latitude(latitude)
                    .longitude(longitude).build();
            baiduMap.setMyLocationData(locData);
            // NORMAL mode draws the point without moving the camera, direction display is on, and
            // a null marker leaves the SDK's default icon.
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null));
            // The camera is animated to the point at zoom level 17 on every call, so re-centring
            // also resets any zoom the user applied.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                    latitude, longitude), 17.0f);
            baiduMap.animateMapStatus(update);
        }
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(BaiduMapActivity.this);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the dialog, so no other menu action can run while a snapshot is
        // pending.
        dialog.setCancelable(false);
        dialog.setMessage(getText(R.string.fih_notepad_wait_txt));
        return dialog;
    }

    private void showProgress() {
        // The dialog is built once and reused on later snapshots.
        if(progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Any exception from dismiss is printed rather than thrown, so the snapshot callback still
        // stores the bitmap and finishes.
        if((progressDialog != null) && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a Baidu map centred on a point from the launching intent, or on a default point, and lets
 * the user zoom and recentre on the device's location. On confirmation it asks the map for a
 * picture of the current view. The picture arrives later in the map listener's onGetCurrentMap,
 * which scales it to 80%, stores it on the application object and finishes with RESULT_OK. Cancel
 * and up return RESULT_CANCELED. initLocation builds the location objects once in onCreate;
 * onResume starts location and onPause releases it, so startLocation depends on initLocation
 * having run first.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melrolia.note.utility.LocationManager;
import com.melrolia.note.utility.LogTool;
import com.melrolia.note.utility.ToastUtil;

import java.util.ArrayList;

/**
 * Baidu Map
 */
public class BaiduMapActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "BaiduMapActivity";

    private BMapManager mBMapMan = null;
    private MapView mMapView = null;
    private MapController mMapController = null;
    private MKMapViewListener mMapListener = null;
    private ActionBar mActionBar;
    private ImageView mBtZoomOut;
    private ImageView mBtZoomIn;
    private ImageView mBtCenter;
    private LocationManager mLocationManager = null;
    private LocationManager.LocationManagerListener mLocationListener = null;
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    private Context mContext;
    private MyLocationOverlay mLocationOverlay = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mBMapMan = new BMapManager(this);
        // A false result only shows a toast, and the map view is still built below. The listener
        // shows a toast for any network or permission callback, whatever the error code.
        boolean initOK = mBMapMan.init("YOUR_BAIDU_MAP_KEY",
                new MKGeneralListener() {
                    public void onGetNetworkState(int iError) {
                        ToastUtil.showToast(mContext,R.string.note_map_network_error);
                    }

                    public void onGetPermissionState(int iError) {
                        ToastUtil.showToast(mContext, "Baidu map permission error!");
                    }
                });
        
        if(!initOK){
            ToastUtil.showToast(mContext, R.string.note_map_init_fail);
        }
        
         setContentView(R.layout.baidumap_activity);
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mMapView.setBuiltInZoomControls(false);
        // Starts with no overlays, so mLocationOverlay is the only overlay this code adds or
        // removes.
        mMapView.getOverlays().clear();
        mMapController = mMapView.getController();
        mMapController.setZoom(15.0f);
        
        //default location beijing
        double cLat = 39.945; // 北京纬度
        double cLon = 116.404; // 北京经度
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        GeoPoint cPoint = null;
        // Extras are integer microdegrees: "y" is the latitude and "x" the longitude, because
        // GeoPoint takes latitude first. For example, x=116404000 and y=39945000 give the default
        // point.
        if(intent.hasExtra("x") && intent.hasExtra("y")){
            cPoint = new GeoPoint(bundle.getInt("y"), bundle.getInt("x"));
        }else{
            // Degrees become truncated microdegrees: 39.945 * 1E6 gives 39945000.
            cPoint = new GeoPoint((int) (cLat * 1E6), (int) (cLon * 1E6));  
        }
        mMapController.setCenter(cPoint);
        
        mMapListener = new MKMapViewListener() {
            public void onMapMoveFinish() {
            }
            
            public void onMapLoadFinish() {
            }
            
            public void onMapAnimationFinish() {
            }
            
            // Runs after getCurrentMap is called from the map_ok menu item. Either branch finishes
            // the activity, so each confirmation ends this screen.
            public void onGetCurrentMap(Bitmap snapshot) {
                
                if(snapshot != null){
                    LogTool.logI(TAG, "snapshot was set to image");
                    Matrix matrix = new Matrix();    // create Matrix object
                    // The 0.8 scale with filtering shrinks both sides: a 1000x800 snapshot becomes
                    // 800x640.
                    matrix.postScale(0.8f, 0.8f); 
                    Bitmap MapImage = 
                            Bitmap.createBitmap(snapshot, 0, 0,
                                snapshot.getWidth(), snapshot.getHeight(), matrix, true);
                    NotesApplication mApplication =
                            (NotesApplication) BaiduMapActivity.this.getApplication();
                    
                    // The bitmap goes through the application object, not the result intent, so
                    // the caller gets only the result code and reads the image from
                    // NotesApplication.
                    mApplication.setMapBitmap(MapImage);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    LogTool.logI(TAG, "arg0 is null");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            
            public void onClickMapPoi(MapPoi mapPoi) {
            }
        };
        mMapView.regMapViewListener(mBMapMan, mMapListener);
        mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mBtZoomOut = (ImageView) findViewById(R.id.btn_zoomout);
        mBtZoomOut.setOnClickListener(this);
        mBtZoomIn = (ImageView) findViewById(R.id.btn_zoomin);
        mBtZoomIn.setOnClickListener(this);
        mBtCenter = (ImageView) findViewById(R.id.btn_center);
        mBtCenter.setOnClickListener(this);
        // Must run in onCreate, before onResume calls startLocation. Otherwise the null checks in
        // startLocation skip all location work.
        initLocation();
    }
    
    @Override
    protected void onDestroy() {
        // Destroys the map view before the manager, then nulls mBMapMan so the start and stop
        // guards in onResume and onPause skip it.
        if (mMapView != null) {
            mMapView.destroy();
        }
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the map, stops the manager and releases location, so no fixes update the map
        // while the activity is in the background.
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        releaseLocation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: resumes the map, restarts the manager and starts location again each
        // time the activity comes to the foreground.
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mBMapMan != null) {
            mBMapMan.start();
        }
        startLocation();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle that onRestoreInstanceState
        // passes back to it.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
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
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.map_cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.map_ok:            
            if(mMapView != null){
                // Returns nothing here. The snapshot comes back through onGetCurrentMap, which
                // sets the result and finishes.
                mMapView.getCurrentMap();
            }
            break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        LogTool.logI(TAG, "onClick...");
        switch (v.getId()) {
        case R.id.btn_zoomin:
            LogTool.logI(TAG, "R.id.btn_zoomin");
            if (mMapController != null) {
                mMapController.zoomIn();
            }
            break;
        case R.id.btn_zoomout:
            LogTool.logI(TAG, "R.id.btn_zoomout");
            if (mMapController != null) {
                mMapController.zoomOut();
            }
            break;
        case R.id.btn_center:
            LogTool.logI(TAG, "R.id.btn_center");
            // Each tap registers the listener again, restarts the manager and posts another
            // request one second later.
            startLocation();        
            break;
        }
    }

    /**
     * location module initial
     * */
    public void initLocation() {

        // Location is set up here once; startLocation and releaseLocation then reuse these same
        // objects on each resume and pause.
        mLocationManager = new LocationManager(mContext, 256);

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

                if (mMapView != null) {
                    // Each fix replaces the previous overlay and animates the map to that point.
                    if (mLocationOverlay != null) {
                        // Removing the old overlay before adding a new one keeps at most one
                        // location marker on the map.
                        mMapView.getOverlays().remove(mLocationOverlay);
                    }
                    mLocationOverlay = new MyLocationOverlay(mMapView);
                    LocationData locData = new LocationData();
                    locData.latitude = latitude;
                    locData.longitude = longitude;

                    // The direction is a constant, not taken from the fix.
                    locData.direction = 2.0f;
                    mLocationOverlay.setData(locData);

                    mMapView.getOverlays().add(mLocationOverlay);
                    // Redraws so the new overlay shows before the camera moves.
                    mMapView.refresh();
                    // Converts degrees to truncated microdegrees: latitude 39.9451234 becomes
                    // 39945123.
                    mMapView.getController().animateTo(new GeoPoint(
                            (int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
                }
            }

            @Override
            public void multiLocation(ArrayList<String> location) {
            }
        };
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Asks for a location after the delay that startLocation sets.
                mLocationManager.requestLocation(4099);
            }
        };
    }

    private void startLocation() {
        if (mLocationManager != null && mHandler != null && mRunnable != null) {

            // Order matters: the listener is registered before start, and the request runs one
            // second after start through the posted runnable.
            mLocationManager.registerListener(mLocationListener);
            mLocationManager.start(4099);
            mHandler.postDelayed(mRunnable, 1000L);
        }
    }

    private void releaseLocation() {
        if (mLocationManager != null) {
            mLocationManager.unRegisterListener();
            // Drops a pending delayed request so it cannot fire after stop. This relies on
            // mHandler and mRunnable set in initLocation.
            mHandler.removeCallbacks(mRunnable);
            mLocationManager.stop();
        }
    }

}

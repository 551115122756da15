/*
 * Obtains a single fix from the Baidu location SDK. requestLocation drops any earlier client,
 * builds a new one with network-first options and a POI list, registers the listener, starts the
 * client, requests a fix, and arms a 5-second timeout. The listener accepts only GPS, offline and
 * network fixes. Those are routed by the stored request type to POI names, city, coordinates or a
 * full address, and anything else is reported as a failure. Every outcome, including the timeout,
 * ends in stopRequest, which cancels the timeout and detaches and stops the client.
 */
package com.melrolia.note.location.service;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.melrolia.note.location.LocationRequester.LocationCallback;
import com.melrolia.note.location.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaiduLocationService implements LocationService
 {

	private static final String TAG = BaiduLocationService.class
			.getSimpleName();

	private Context context;

	private LocationCallback callback;

	/**
	 * Saved before the client starts, because the listener reads it asynchronously when the result
	 * arrives.
	 */
	private int requestType;
	
	public LocationClient locationClient;

	public BaiduLocationListener locationListener;

	/**
	 * The pending timeout of the current request. It is replaced on every requestLocation.
	 */
	private TimerTask timeoutTask;

	public BaiduLocationService(Context ctx, LocationCallback listener) {
		context = ctx;
		callback = listener;
	}

	@Override
	public void requestLocation(int requestType) {
		Log.w(TAG, "requestLocation(), requestType = " + requestType);
		this.requestType = requestType;
		// The earlier client is detached and stopped before a fresh one replaces it, so the old
		// client's results stop reaching the shared callback.
		if (null != locationClient) {
			stopRequest();
		}
		// Order matters here. Options are set while building the client, the listener is
		// registered before start so the first result is not missed, and the timeout is armed
		// last.
		initService();
		startClient();
		requestData();
		startTimeOutCountDown();
	}

	@Override
	public void stopRequest() {
		Log.w(TAG, "stopRequest()");
		stopTimeOutCountDown();
		// The listener is detached before the client is stopped.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}
	
	private void initService()
	{
		Log.i(TAG, "initService()");
		locationListener = new BaiduLocationListener();
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// not open gps
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setAddrType("all");// return address type
		// Coordinates come back in bd09ll, so the latitude and longitude later passed to
		// onLocationChanged are in that system.
		option.setCoorType("bd09ll");// return coordinate type
		option.disableCache(true);// disable cache
		// The POI list is needed for 4097 requests; handlePoi reads it.
		option.setIsNeedLocationPoiList(true);
		locationClient.setLocOption(option);
	}

	private void startClient()
	{
		Log.i(TAG, "startClient()");
		if (null != locationClient) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
	}

	private void requestData() {
		Log.i(TAG, "requestData()");

		locationClient.requestLocation();

	}



	private void startTimeOutCountDown() {
		Log.i(TAG, "startTimeOutCountDown()");
		 // Runs on the Timer's own thread, so stopRequest and onLocationFailed are invoked off the
		 // calling thread when a fix takes longer than 5 seconds.
		 timeoutTask = new TimerTask() {
	            @Override
	            public void run() {
	                Log.w(TAG, "!!! Timeout !!!");
	                stopRequest();
	                callback.onLocationFailed();
	            }
	        };
	     // The daemon flag lets this timer thread end with the process. A new Timer is created for
	     // every request.
	     Timer timer = new Timer(true);
	     // give up after 5 seconds
	     timer.schedule(timeoutTask, 5000L);
	}

	private void stopTimeOutCountDown() {
		Log.i(TAG, "stopTimeOutCountDown()");
		 if (null != timeoutTask) {
	            // Cancelling keeps a still-pending timeout from firing after a result has already
	            // been handled.
	            timeoutTask.cancel();
	        }
	}
	
	class BaiduLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            printLog(location);
            // Only these three types count as a usable fix. Server errors, network exceptions,
            // criteria exceptions and every other type stop the client and report failure.
            switch (location.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeNetWorkLocation:
                   dispatchLocation(location);
                    break;
                default:
                    stopRequest();
                    callback.onLocationFailed();
                    break;
            }
           
        }
    }

	private void dispatchLocation(BDLocation location) {
		// 4097: POI request
		if (requestType == 4097) {
			handlePoi(location);
		} else {
			handleLocation(location);
		}

	}

	private void handleLocation(BDLocation location) {
		Log.i(TAG, "onReceiveLocation()");

		if (location == null)// if result == null , request failed
		{
		    Log.w(TAG, "onReceiveLocation location == null");

			callback.onLocationFailed();

		}
		// 4098: city request, 4099: latitude/longitude request
		else if (requestType == 4098) {
			callback.onAddressReceived(location.getCity());
		} else if (requestType == 4099) {
			callback.onLocationChanged(location.getLatitude(),
					location.getLongitude());
		} else {
			callback.onAddressReceived(location.getAddrStr());
		}
		stopRequest();

	}

	private void handlePoi(BDLocation poiLocation) {
		Log.i(TAG, "onReceivePoi()");

		// With no callback, nothing is reported, but the client is still stopped below.
		if (null != callback) {
			if (null == poiLocation) {
			    Log.w(TAG, "onReceivePoi location == null");
				callback.onLocationFailed();

			} else if (null != poiLocation) {
			    Log.i(TAG, "location != null && mLocationManagerListener != null");

				List<Poi> poiList = poiLocation.getPoiList();
				// A null POI list produces no callback at all. The request simply ends with
				// stopRequest.
				if (null != poiList) {
					ArrayList<String> list = parsePoi(poiList);
					callback.onPoiReceived(list);

				}
			}
		}
		stopRequest();
	}

	/**
	 * Returns names in the SDK's list order. An empty list gives an empty result, and null gives
	 * null.
	 */
	private ArrayList<String> parsePoi(List<Poi> poiList) {
		Log.i(TAG, "parsePoi()");
		ArrayList<String> list = null;
		if (null == poiList) {
             return list;
        }
		list = new ArrayList<String>();
		int size = poiList.size();
		for (int i = 0; i < size; i++) {
			Poi info = poiList.get(i);
			list.add(info.getName());
		}

		return list;
	}
	
	/**
	 * Builds a multi-line diagnostic dump of a fix for logging only; it does not affect dispatch.
	 * GPS fixes add speed, satellites, altitude, direction and address. Network fixes add address
	 * and operator. Each known type appends a description, and every POI is listed by id, name and
	 * rank.
	 */
	private void printLog(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            // 运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());
        
        

        List<Poi> poiList = location.getPoiList();
        if (null != poiList) {
            sb.append("\npoilist size = : ");
            sb.append(poiList.size());
            for (Poi p : poiList) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        Log.w(TAG, "printLog onReceiveLocation:\n" + sb.toString());
    }

}

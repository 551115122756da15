/*
 * Lets the user pick a nearby place name. The current name arrives in the "location" extra and is
 * shown at the top. One second after each resume a LocationRequester request starts, and its
 * callback forwards results to locationHandler, which fills the list or shows a failure message.
 * Tapping an entry returns its text in the "location" extra with RESULT_OK, while back and the
 * home button return RESULT_CANCELED.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.location.LocationRequester;

import java.util.ArrayList;

public class LocationSelectionActivity extends BaseNoteActivity implements AdapterView.OnItemClickListener{
	private final static String TAG = LocationSelectionActivity.class.getSimpleName();
	
	private TextView currentLocationView;
	private TextView failView;
	private ListView listView;
	private LocationAdapter adapter;
	private ActionBar actionBar;
	private String locationName;
	private LocationRequester locationFinder;
	// LocationRequester holds its callback weakly; this keeps it alive for the screen's life.
	private LocationRequester.LocationCallback locationCallback;
	private Runnable retryRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_selection);
		
		currentLocationView = (TextView) findViewById(R.id.current_location);
		
		failView = (TextView) findViewById(R.id.alternative_location_fail);
		listView = (ListView) findViewById(R.id.alternative_location_list);
		
		adapter = new LocationAdapter(this);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		Intent intent = this.getIntent();
		
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
		
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Expects the intent to carry a "location" extra of any type, since its value is shown
		// through toString().
		locationName = intent.getExtras().get("location").toString();
		currentLocationView.setText(locationName);
		
		// Only the POI-list and failure callbacks act, and address and coordinate updates are
		// ignored. Both go through locationHandler instead of touching views, so adapter and view
		// changes run on the main thread that created the handler.
		locationFinder = new LocationRequester(getApplicationContext(), locationCallback = new LocationRequester.LocationCallback() {
			@Override
            public void onAddressReceived(String address) {
            }

			@Override
            public void onPoiReceived(ArrayList<String> poiList) {
	        	Message msg = new Message();
                msg.what = 0;
                msg.obj = poiList;
                locationHandler.sendMessage(msg);
            }

			@Override
            public void onLocationChanged(double latitude, double longitude) {
            }

			@Override
            public void onLocationFailed() {
				locationHandler.sendEmptyMessage(1);
            }
		});
		
		// Posted 1000 ms after each resume. onPause drops it if still pending and stops the active
		// request.
		retryRunnable = new Runnable(){
			@Override
            public void run() {
				locationFinder.requestLocation(4097);
            }
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		locationHandler.postDelayed(retryRunnable, 1000);
	}
	
	@Override
	protected void onPause() {
		// The runnable is removed before stopRequest, so a pending one cannot start a new request
		// after the stop.
		locationHandler.removeCallbacks(retryRunnable);
		locationFinder.stopRequest();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		switch (keyCode) {
			// Only sets the result; closing the screen is left to the default back handling in
			// super.
			case KeyEvent.KEYCODE_BACK:setResult(RESULT_CANCELED);
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Rows exist only after a successful lookup, because getCount is 0 while items is null, so
		// getItem returns a real entry here.
		intent.putExtra("location", (String)adapter.getItem(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class LocationAdapter extends BaseAdapter{
		/**
		 * Null until the first successful lookup, when setItems also tells the list to redraw.
		 */
		private ArrayList<String> items = null;
		private Context context = null;
		private LayoutInflater inflater = null;
		
		public LocationAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(ArrayList<String> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return null == items ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null == items ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent; recycled rows are reused and only their text
				// changes.
				convertView = inflater.inflate(R.layout.alternative_location_item, null);
            }

			((TextView)convertView.findViewById(R.id.location)).setText(items.get(position)); 
			return convertView;
		}
		
	}
	
	private Handler locationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// locate success
				case 0:
					Log.i(TAG, "handleMessage: Locate success"); 
					// msg.obj carries the list given to onPoiReceived; a null list just leaves the
					// adapter empty.
					ArrayList<String> poiList = (ArrayList<String>)msg.obj;
					adapter.setItems(poiList);		
					break;
				// locate fail
				case 1:
					Log.i(TAG, "handleMessage: Locate fail");
					// A failure keeps any earlier list and only shows the failure text.
					if (failView != null) {
						failView.setText(R.string.location_fail);
						failView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}

	};
}

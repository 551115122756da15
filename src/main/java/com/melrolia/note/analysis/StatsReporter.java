/*
 * Routes analytics calls to one of two services, Baidu Mobile Stats or Google Analytics, depending
 * on three static flags shared by every caller. All three flags start false, so nothing is sent
 * until code sets isDoAnalysis and one of the connect flags. When both connect flags are true,
 * Baidu takes precedence and Google receives nothing. The data-collect hooks only write a log line
 * while analysis is enabled. setupAnalysis only logs and changes no flag.
 */
package com.melrolia.note.analysis;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class StatsReporter {
	
	/**
	 * Master switch: when false, every track and data method skips both services.
	 */
	public static boolean isDoAnalysis = false;
	public static boolean isConnectBaidu = false;
	public static boolean isConnectGoogle = false;
	
	/**
	 * Only writes a warning log; it does not set any of the flags above.
	 */
	public static void setupAnalysis(Context context) {
		Log.w("AnalysisUtil", "setup Analysis");
	}

	/**
	 * The int value is widened to a Long for Google, and action is sent as both the event action
	 * and its label.
	 */
	public static void trackEvent(Context context, String category, String action, int value) {
		Log.w("AnalysisUtil", "/event:"+category+"/isDoAnalysis:"+isDoAnalysis+"/isConnectBaidu:"+isConnectBaidu);
		if (isDoAnalysis) {
			if (isConnectBaidu) StatService.onEvent(context, category, action, value);
			else if (isConnectGoogle) {
				Tracker t = EasyTracker.getInstance(context);
				t.send(MapBuilder.createEvent(category, action, action, Long.valueOf(value)).build());
			}
		}
	}

	/**
	 * For Google the screen name is set on the tracker before the app-view hit is built, so the
	 * view is reported under that name, and the name stays set for later hits from the same
	 * tracker.
	 */
	public static void trackPageStart(Context context, String name) {
		Log.w("AnalysisUtil", "/page:"+name+"/isDoAnalysis:"+isDoAnalysis+"/isConnectBaidu:"+isConnectBaidu);
		if (isDoAnalysis) { 
			if (isConnectBaidu) StatService.onPageStart(context, name);
			else if (isConnectGoogle) {
	            Tracker t = EasyTracker.getInstance(context);
	            t.set("&cd", name);
	            t.send(MapBuilder.createAppView().build());
			}
		}
	}

	//only for bd tj
	public static void trackPageEnd(Context context, String name) {
		// Only Baidu receives a page end; with Google connected the call does nothing.
		if (isDoAnalysis) {
			if (isConnectBaidu) StatService.onPageEnd(context, name);
			else if (isConnectGoogle) {}
		}
	}
	
	public static void onDataResume(Context context, int id) {
		if (isDoAnalysis) {
        	Log.w("AnalysisUtil", "DataCollect onResume");
        }
	}

	public static void onDataPause(Context context, int id) {
		if (isDoAnalysis) {
        	Log.w("AnalysisUtil", "DataCollect onPause");
        }
	}

	public static void onDataEvent(Context context, int level, int id, String type) {
		if (isDoAnalysis) {
        	Log.w("AnalysisUtil", "DataCollect onEvent");
        }
	}
}

/*
 * Keeps a process-wide singleton that creates analytics trackers on demand and reuses them; the
 * tracker map is only read or written inside synchronized get.
 */
package com.symevo.tibanmap;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracker per target, made on first use. initialize must be called before getInstance.
 */
public final class AnalyticsTrackers {

	public enum Target {
		APP
	}

	private static AnalyticsTrackers instance;

	private final Map<Target, Tracker> trackers = new HashMap<>();
	private final Context context;

	private AnalyticsTrackers(Context context) {
		// Keeps the application context, so an activity passed in is not held after it ends.
		this.context = context.getApplicationContext();
	}

	public static synchronized void initialize(Context context) {
		// Later calls keep the first instance and ignore their context.
		if (instance == null) {
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return instance;
	}

	public synchronized Tracker get(Target target) {
		if (!trackers.containsKey(target)) {
			// Every target is made with the same tracking id resource.
			trackers.put(target, GoogleAnalytics.getInstance(context)
					.newTracker(context.getString(R.string.ga_trackingId)));
		}
		return trackers.get(target);
	}
}

/*
 * Creates one UsageTracker when the class loads and returns that same instance to every caller.
 */
package com.dallemex.android.knx.utils;

import knx.stubs.tracking.UsageTracker;

/**
 * Holds the one usage tracker shared by the whole app.
 */
public class AnalyticsUtils {
	private static final UsageTracker tracker = new UsageTracker();

	public static UsageTracker getTracker() {
		return tracker;
	}
}

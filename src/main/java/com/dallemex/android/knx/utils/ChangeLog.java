/*
 * Decides whether this app version is starting for the first time and builds the change-log
 * dialogs shown then or from the menu. The constructor takes a snapshot of the stored version and
 * of the installed versionName. firstRun compares them and stores the new one, while getLog
 * filters the raw change log against the snapshot. So calling firstRun before getLogDialog still
 * lists the entries since the previous version. Both dialogs are a scrolling TextView inside an
 * AlertDialog with one OK button.
 */
package com.dallemex.android.knx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallemex.android.knx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The change log, read from res/raw/changelog.txt. A line "$ 2.0.11" starts the section of that
 * version (newest first); every other non-empty line is an entry of the section above it.
 * The last version seen is kept in the default SharedPreferences.
 */
public class ChangeLog {
	private static final String TAG = ChangeLog.class.getName();
	private static final String VERSION_KEY = "PREFS_VERSION_KEY";

	private final Context context;
	private final String lastVersion;
	private final String thisVersion;

	/**
	 * Reads the last version seen before this start; firstRun() may store a newer one, the dialogs
	 * keep using the one read here.
	 */
	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty default marks a fresh install, and compareVersions ranks it below every real
		// version, so getLog then shows every section.
		lastVersion = sp.getString(VERSION_KEY, "");

		// If the lookup fails, thisVersion stays empty. On a fresh install that equals
		// lastVersion, so firstRun returns false.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "versionName not found", e);
		}
		thisVersion = version;
	}

	/**
	 * True if this version was not seen before. It then stores this version as seen, so the next
	 * start (and the next ChangeLog) returns false.
	 */
	public boolean firstRun() {
		if (lastVersion.equals(thisVersion)) {
			return false;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(VERSION_KEY, thisVersion);
		// commit writes synchronously, so the stored version is in place before true is returned.
		editor.commit();
		return true;
	}

	/**
	 * The entries of the versions newer than the last version seen (all of them on a fresh install).
	 */
	public AlertDialog getLogDialog() {
		return getDialog(R.string.changelog_title, getLog(false));
	}

	/**
	 * The entries of all versions.
	 */
	public AlertDialog getFullLogDialog() {
		return getDialog(R.string.changelog_full_title, getLog(true));
	}

	private AlertDialog getDialog(int title, String text) {
		ScrollView scrollView = new ScrollView(context);
		TextView textView = new TextView(context);
		textView.setPadding(10, 10, 10, 10);
		textView.setText(text);
		scrollView.addView(textView);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(scrollView);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}

	private String getLog(boolean full) {
		StringBuilder sb = new StringBuilder();
		boolean show = false;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.changelog), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("$")) {
					String version = line.substring(1).trim();
					// A section is shown in full mode, or when its version is newer than the
					// snapshot. For example, with lastVersion 2.0.7 the 2.0.11 section shows,
					// while the 2.0.7 section and older ones stay hidden together with their
					// entries.
					show = full || compareVersions(version, lastVersion) > 0;
					if (show) {
						// Every shown section after the first is set off by a blank line.
						sb.append(sb.length() > 0 ? "\n\n" : "").append(version);
					}
				} else if (show && line.length() > 0) {
					sb.append("\n\u2022 ").append(line);
				}
			}
			br.close();
		} catch (IOException e) {
			Log.e(TAG, "could not read the change log", e);
		}
		return sb.toString();
	}

	/**
	 * Compares dotted version numbers part by part, e.g. 2.0.11 > 2.0.7. An empty or unreadable
	 * version counts as older than any other.
	 */
	private static int compareVersions(String a, String b) {
		// Example: 2.0.11 against 2.0.7 ties on 2 and on 0, then 11 > 7 returns 1. Missing parts
		// count as 0, so 2.0 equals 2.0.0.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? toInt(pa[i]) : 0;
			int nb = i < pb.length ? toInt(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// A part that is not a number, including an empty one, ranks below 0 and so below
			// every real part.
			return -1;
		}
	}
}

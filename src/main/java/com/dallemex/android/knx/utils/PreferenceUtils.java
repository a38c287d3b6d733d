/*
 * Exports the default shared preferences to a text file, one key:value:type line per entry, with
 * the type taken from the value's class, and imports such a file back. Import picks a typed put by
 * looking for Boolean, Integer, Float, Long or String in the type part, and commits line by line.
 * Both methods swallow errors. They log them and, in debug mode with a current activity, open an
 * error-report mail chooser that names the file.
 */
package com.dallemex.android.knx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dallemex.android.knx.KNXApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;

public class PreferenceUtils {
	private static final String TAG = PreferenceUtils.class.getName();

	public static void exportSharedPreferences(Context ctx, File myFile) {
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			fw = new FileWriter(myFile);
			pw = new PrintWriter(fw);
			Map<String, ?> prefsMap = sp.getAll();
			for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
				// For example, key "x" holding Boolean true is written as "x:true:class
				// java.lang.Boolean".
				pw.println(entry.getKey() + ":" + entry.getValue().toString()
						+ ":" + entry.getValue().getClass());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (KNXApplication.isDebugmode()
					&& KNXApplication.getActivity() != null) {
				KNXApplication
						.getActivity()
						.getApplicationContext()
						.startActivity(ExceptionHelper.getInstance()
								.createMailExceptionIntent(
										e,
										"filename: "
												+ myFile.getName()));
			}
		} finally {
			if (pw != null)
				pw.close();
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception ee) {
					Log.e(TAG, ee.getMessage(), ee);
				}
			}
		}

	}

	public static void importSharedPreferences(Context ctx, String filename) {
		BufferedReader br = null;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			File myFile = new File(filename);
			// A missing file imports nothing and raises no error.
			if (myFile.exists()) {
				br = new BufferedReader(
						new InputStreamReader(new FileInputStream(filename),
								"UTF8"));
				String line = "";
				while ((line = br.readLine()) != null) {
					// key:value:type, split at the first and the last colon, so a value may hold
					// colons itself.
					int first = line.indexOf(':'), last = line.lastIndexOf(':');
					// For example, "a:b:c:class java.lang.String" gives key "a", value "b:c" and
					// type "class java.lang.String". A line without a colon makes substring throw,
					// which ends the import at that line.
					String[] pref = { line.substring(0, first), line.substring(first + 1, last), line.substring(last + 1) };
					SharedPreferences.Editor prefEdit = settings.edit();
					// A type part that matches none of the names writes nothing for that line,
					// though the empty edit is still committed.
					if (pref[2].indexOf("Boolean") > -1) {
						prefEdit.putBoolean(pref[0], Boolean.parseBoolean(pref[1]));
					} else if (pref[2].indexOf("Integer") > -1) {
						prefEdit.putInt(pref[0], Integer.parseInt(pref[1]));
					} else if (pref[2].indexOf("Float") > -1) {
						prefEdit.putFloat(pref[0], Float.parseFloat(pref[1]));
					} else if (pref[2].indexOf("Long") > -1) {
						prefEdit.putLong(pref[0], Long.parseLong(pref[1]));
					} else if (pref[2].indexOf("String") > -1) {
						prefEdit.putString(pref[0], pref[1]);
					}
					// Committing once per line means lines read before a failure stay imported.
					prefEdit.commit();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (KNXApplication.isDebugmode()
					&& KNXApplication.getActivity() != null) {
				KNXApplication
						.getActivity()
						.getApplicationContext()
						.startActivity(ExceptionHelper.getInstance()
								.createMailExceptionIntent(
										e,
										"filename: "
												+ filename));
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ee) {
					Log.e(TAG, ee.getMessage(), ee);
				}
			}
		}
	}


}

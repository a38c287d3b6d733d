/*
 * Builds error-report email intents. A throwable's stack trace, the app name, a version string and
 * optional caller text become the body of an ACTION_SEND intent, which is wrapped in a chooser.
 * One eagerly created instance serves all callers. mailException logs the error and starts the
 * chooser from the given activity.
 */
package com.dallemex.android.knx.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHelper {
	private static ExceptionHelper helper = new ExceptionHelper();
	private final String TAG = ExceptionHelper.class.getName();
	/**
	 * Public and mutable; its current value is put at the top of every report body.
	 */
	public static String VERSION = "2.0.11";

	private ExceptionHelper() {
	}

	public static ExceptionHelper getInstance() {
		return helper;
	}

	public Intent createMailExceptionIntent(Throwable e) {
		return createMailExceptionIntent(e, null);
	}

	public Intent createMailExceptionIntent(Throwable e, String text) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();

		stacktrace += "\n\n\nAppName: " + KNXApplication.getInstance().getString(R.string.app_name);
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
				"bugreports@mail.example", });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"App Error Report");
		// NEW_TASK lets callers start the intent from a non-activity context, as the preference
		// import and export do with the application context.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Without caller text the body is the version followed by the trace; otherwise a "Text:"
		// section is placed between them.
		if (text == null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Version: "
					+ VERSION + ": \n\n\n" + stacktrace);
		} else {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Version: "
					+ VERSION + ": \n\n\n Text: " + text + "\n\n\n"
					+ stacktrace);

		}
		// The chooser is the intent that is actually started, so it needs the same flags as the
		// wrapped mail intent.
		final Intent chooserIntent = Intent.createChooser(emailIntent,
				"Send error report...");
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return chooserIntent;
	}

	public void mailException(Throwable e, Activity source) {
		Log.e(TAG, e.getMessage(), e);
		source.startActivity(createMailExceptionIntent(e));
	}
}

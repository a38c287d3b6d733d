/*
 * Builds an About dialog. Its scrollable text is the help string resource followed by the phone's
 * IP address, with all link types made clickable. A single OK button only dismisses it.
 */
package com.dallemex.android.knx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.service.KNXService;

public class InfoDialog {
	public static AlertDialog getInfoDialog(Context context) {
		ScrollView scrollView = new ScrollView(context);
		TextView textView = new TextView(context);
		textView.setAutoLinkMask(Linkify.ALL);
		textView.setPadding(5, 5, 5, 5);
		textView.setText(R.string.help);
		// The resource text is read back from the view so the IP address can be appended to the
		// resolved string.
		String txt = textView.getText().toString();
		txt += "\n\nPhone IP: " + KNXService.getLocalIpAddress();
		textView.setText(txt);

		scrollView.addView(textView);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.about);
		builder.setView(scrollView);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		return dialog;
	}
}

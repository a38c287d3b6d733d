/*
 * Shows the preference screens in one of two modes, chosen by whether the launching intent has an
 * action. Without an action it lists the headers. With an action it goes straight to one
 * preference fragment. onCreate must write the fragment extras before calling super, and
 * onBuildHeaders and isValidFragment apply the same action test.
 */
package com.dallemex.android.knx.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.fragment.PreferenceContentsStockFragment;

import java.util.List;

/**
 * The preference screens. Started without an action it lists the two screens (preference_headers);
 * each entry starts this activity again with the action "preferences" or "preferences2", which
 * shows PreferenceContentsStockFragment, and the fragment picks the XML from that action.
 */
public class EditPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With an action, PreferenceActivity shows the fragment named in EXTRA_SHOW_FRAGMENT on its
		// own, without the header list.
		if (getIntent().getAction() != null) {
			getIntent().putExtra(EXTRA_SHOW_FRAGMENT, PreferenceContentsStockFragment.class.getName());
			getIntent().putExtra(EXTRA_NO_HEADERS, true);
		}
		// The extras are already set, because PreferenceActivity reads them from the intent while
		// its own onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		if (getIntent().getAction() == null) {
			// With an action this method adds nothing, so the header list stays empty.
			loadHeadersFromResource(R.xml.preference_headers, target);
		}
	}

	/**
	 * The headers only start intents and carry no fragment, so the two-pane layout (which needs a
	 * header with a fragment to show beside the list) is never used.
	 */
	@Override
	public boolean onIsMultiPane() {
		return false;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only this fragment can be shown through EXTRA_SHOW_FRAGMENT, and any other class name in
		// the intent is refused.
		return PreferenceContentsStockFragment.class.getName().equals(fragmentName);
	}
}

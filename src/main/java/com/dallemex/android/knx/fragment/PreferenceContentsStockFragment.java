/*
 * Fills a preference screen from one of two XML resources, chosen by the host activity's intent
 * action; a missing or unknown action leaves the screen empty.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dallemex.android.knx.R;

public class PreferenceContentsStockFragment extends PreferenceFragment
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    String action = getActivity().getIntent().getAction();
    if (action != null && action.equals("preferences"))
    {
      addPreferencesFromResource(R.xml.preferences);
    }
    else if (action != null && action.equals("preferences2"))
    {
      addPreferencesFromResource(R.xml.preferences2);
    }

  }
}

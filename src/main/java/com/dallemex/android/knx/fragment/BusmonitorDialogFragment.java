/*
 * Dialog that lists bus monitor lines with the newest first. newInstance registers the fragment
 * with KNXApplication so that lines can be pushed into it, and onDismiss unregisters it. Lines are
 * kept in two lists. The instance list backs the adapter, and the static list outlives dialog
 * instances, so each new dialog starts with every line recorded so far.
 */
package com.dallemex.android.knx.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;

import java.util.ArrayList;
import java.util.List;

public class BusmonitorDialogFragment extends SherlockDialogFragment {
    private ArrayAdapter<String> adapter;
    private final List<String> monitorItems = new ArrayList<String>();
    /**
     * Shared by all instances and never cleared in this class.
     */
    private static List<String> staticMonitorItems = new ArrayList<String>();

    public static BusmonitorDialogFragment newInstance() {
        BusmonitorDialogFragment frag = new BusmonitorDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        KNXApplication.setBusmonitor(frag);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme()); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.monitor, container);
    
        ListView list = (ListView)root.findViewById(R.id.monitorList);
        
        // Copies the history gathered so far into this instance's list before the adapter is
        // attached.
        if (staticMonitorItems != null && !staticMonitorItems.isEmpty()){
        	monitorItems.addAll(new ArrayList<String>(staticMonitorItems));
        }
        
        // The adapter shows monitorItems directly, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.monitor_list_item, monitorItems);
        list.setAdapter(adapter);
                
        Button okBtn = (Button) root.findViewById(R.id.okButton);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    /**
     * Adds at index 0 on the UI thread, where the adapter must be changed. Before the fragment is
     * attached, the line goes to the static list, which the view shows once it is created.
     */
    public void addMonitorItem(final String text) {
        Runnable r = new Runnable(){

            @Override
            public void run() {
                // The instance list and the static list each get the line at the front, which
                // keeps the newest first.
                monitorItems.add(0, text);
                staticMonitorItems.add(0, text);
                // adapter stays null until onCreateView has run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            
        };
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        } else {
            addStaticMonitorItem(text);
        }
    }
    
    public static void addStaticMonitorItem(final String text) {
    	staticMonitorItems.add(0, text);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops KNXApplication from sending lines to a dialog that has been dismissed.
        KNXApplication.setBusmonitor(null);
        super.onDismiss(dialog);
    }
}

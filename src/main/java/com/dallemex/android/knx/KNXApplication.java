/*
 * Holds app-wide static state: the bound KNXService, the current BaseActivity, the bus monitor
 * dialog, and the debug, demo and first-run flags. On start it runs a database upgrade once per
 * stored version number. It then pushes every stored preference into static widget settings
 * through updateViewsFromPreferences. Outgoing commands go to the service only while it is set and
 * demo mode is off. Incoming state goes to the activity. The static references stay null until
 * their setters are called, and while they are null the calls that depend on them do nothing.
 */
package com.dallemex.android.knx;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.dallemex.android.knx.activity.BaseActivity;
import com.dallemex.android.knx.fragment.BusmonitorDialogFragment;
import com.dallemex.android.knx.service.KNXService;
import com.dallemex.android.knx.utils.AnalyticsUtils;
import com.dallemex.android.knx.utils.DBHelper;
import com.dallemex.android.knx.widgets.BigTextView;
import com.dallemex.android.knx.widgets.DeviceListLinearLayout;
import com.dallemex.android.knx.widgets.GroupAddressListLinearLayout;
import com.dallemex.android.knx.widgets.NormalTextView;
import com.dallemex.android.knx.widgets.ResizedImageButton;
import com.dallemex.android.knx.widgets.ResizedToggleButton;
import com.dallemex.android.knx.widgets.RoomDeviceListLinearLayout;
import com.dallemex.android.knx.widgets.RoomListLinearLayout;

import java.util.Set;

public class KNXApplication extends Application {
    private final static String TAG = KNXApplication.class.getName();
	/**
	 * Preference key holding the last app version for which the database upgrade ran.
	 */
	private static final String VERSION_NUMERIC_KEY = "PREFS_VERSION_NUMERIC_KEY";
	/**
	 * Compared against the stored value: a fresh install reads -1, and -1 < 207 runs the upgrade;
	 * once 207 is stored, later starts skip it.
	 */
	private final int thisVersion = 207;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static KNXApplication sInstance;
	private static KNXService service = null;
	private static BaseActivity activity = null;
	private static BusmonitorDialogFragment busmonitor = null;
	/**
	 * Static flags, so they are shared by every caller and are reset to these defaults whenever
	 * the process restarts until preferences are applied again.
	 */
	private static boolean debugmode = false;
	/**
	 * When true, every command and state-update method below returns without acting, except
	 * setConnectionState and addMonitorItem.
	 */
	private static boolean demomode = false;
	private static boolean isFirstRun = true;

	public static KNXApplication getInstance() {
        return sInstance;
    }

	@Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initializeInstance();

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SQLiteDatabase database = ActiveAndroid.getDatabase();
		// -1 is the fallback when no version was ever stored, so any first launch triggers the
		// upgrade.
		int lastVersion = p.getInt(VERSION_NUMERIC_KEY, -1);
		if (lastVersion < thisVersion) {
			DBHelper dbHelper = new DBHelper(database);
			dbHelper.upgradeToVersion2x0x7();

			SharedPreferences.Editor editor = p.edit();

			// Written only after the upgrade call returns, so the same upgrade is not repeated on
			// the next start.
			editor.putInt(VERSION_NUMERIC_KEY, thisVersion);
			// commit writes synchronously, so the version is on disk before the views are
			// configured.
			editor.commit();
		}

    	// Applies all stored preferences at launch, so the widgets' static settings match saved
    	// user choices before any activity draws.
    	updateViewsFromPreferences(p);
    }

    /**
     * Update all views from preferences. For all application views which handle
     * preference values set it again.
     * 
     * @param p
     *            the SharedPreferences
     */
    public static void updateViewsFromPreferences(SharedPreferences p) {
    	// Only keys that were actually saved are visited; a setting never stored keeps the
    	// widget's own default.
    	Set<String> prefKeys = p.getAll().keySet();
    	for (String key : prefKeys) {
    		// Each key is handled independently, so one unparsable value does not stop the others
    		// from being applied.
    		updateViewsFromPreferences(p, key);
    	}
    }

    /**
     * update the application views from preferences.
     * 
     * @param sharedPreferences
     * @param key
     */
    public static void updateViewsFromPreferences(SharedPreferences sharedPreferences, String key) {
    	// The device UI mode key is matched but nothing is applied here; keys matching no branch
    	// are ignored.
    	if(key.equals(Params.PREF_KEY_DEVICE_UI_MODE)){
    	} else if (key.equals(Params.PREF_TEXTVIEW_NORMAL_SIZE)) {
            try {
                // Sizes are stored as strings and parsed; a value such as "abc" throws
                // NumberFormatException, which the empty catch swallows, leaving the previous size
                // in place.
                String s = sharedPreferences.getString(Params.PREF_TEXTVIEW_NORMAL_SIZE, "12");
                NormalTextView.setGlobalSize(Float.parseFloat(s));
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_TEXTVIEW_NORMAL_TYPEFACE)) {
            try {
                String s = sharedPreferences.getString(Params.PREF_TEXTVIEW_NORMAL_TYPEFACE, "0");
            	NormalTextView.setTextTypeFace(Integer.parseInt(s));
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_TEXTVIEW_NORMAL_COLOR)) {
            try {
                // Colors are stored as ints; if the key holds another type, getInt throws
                // ClassCastException and the color is left unchanged.
                int color = sharedPreferences.getInt(Params.PREF_TEXTVIEW_NORMAL_COLOR, Color.BLACK);
            	NormalTextView.setGlobalTextColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_TEXTVIEW_BIG_SIZE)) {
            try {
                String s = sharedPreferences.getString(Params.PREF_TEXTVIEW_BIG_SIZE, "12");
                BigTextView.setGlobalSize(Float.parseFloat(s));
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_TEXTVIEW_BIG_TYPEFACE)) {
            try {
                String s = sharedPreferences.getString(Params.PREF_TEXTVIEW_BIG_TYPEFACE, "0");
            	BigTextView.setTextTypeFace(Integer.parseInt(s));
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_TEXTVIEW_BIG_COLOR)) {
            try {
                int color = sharedPreferences.getInt(Params.PREF_TEXTVIEW_BIG_COLOR, Color.BLACK);
            	BigTextView.setGlobalTextColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_DEVICELIST_BG_COLOR)) {
            try {
                int color = sharedPreferences.getInt(Params.PREF_DEVICELIST_BG_COLOR, Color.WHITE);
            	DeviceListLinearLayout.setBgColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_GROUPADDRESSLIST_BG_COLOR)) {
            try {
                int color = sharedPreferences.getInt(Params.PREF_GROUPADDRESSLIST_BG_COLOR, Color.WHITE);
            	GroupAddressListLinearLayout.setBgColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_ROOMLIST_BG_COLOR)) {
            try {
                int color = sharedPreferences.getInt(Params.PREF_ROOMLIST_BG_COLOR, Color.WHITE);
            	RoomListLinearLayout.setBgColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_ROOMDEVICELIST_BG_COLOR)) {
            try {
                int color = sharedPreferences.getInt(Params.PREF_ROOMDEVICELIST_BG_COLOR, Color.WHITE);
            	RoomDeviceListLinearLayout.setBgColor(color);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_ICON_SIZE)) {
            try {
                // One stored size feeds both button types, so toggle and image buttons always
                // share the same icon size.
                String s = sharedPreferences.getString(Params.PREF_ICON_SIZE, "48");
            	ResizedToggleButton.setSize(Integer.parseInt(s));                
            	ResizedImageButton.setSize(Integer.parseInt(s));                
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_DEBUG_MODE)) {
            try {
                boolean enabled = sharedPreferences.getBoolean(Params.PREF_DEBUG_MODE, false);
            	KNXApplication.setDebugmode(enabled);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_DEMO_MODE)) {
            try {
                boolean enabled = sharedPreferences.getBoolean(Params.PREF_DEMO_MODE, false);
                KNXApplication.setDemomode(enabled);
            } catch (Exception e) {
            }
        } else if (key.equals(Params.PREF_SEND_USAGE)) {
            try {
                boolean enabled = sharedPreferences.getBoolean(Params.PREF_SEND_USAGE, false);
                // Toggles the analytics tracker at runtime; the default false keeps tracking off
                // when the key has no value.
                AnalyticsUtils.getTracker().setGaEnabled(enabled);
            } catch (Exception e) {
            }
        }
    }

    protected void initializeInstance() {
		// Initialize components requiring application-global state here!
    }   

	/**
	 * Pushes a received bus value to the current activity; both service and activity must be set,
	 * otherwise the update is dropped.
	 */
	public static void updateSwitchStatus(String ga, boolean cmd) {
        if (service != null && activity != null && !demomode) {
            activity.updateSwitchState(ga, cmd);
        }
    }

    public static void updateDimmerStatus(String ga, int cmd) {
        if (service != null && activity != null && !demomode) {
            activity.updateDimmerState(ga, cmd);
        }
    }

    public static void updateFloatStatus(String ga, float cmd) {
        if (service != null && activity != null && !demomode) {
            activity.updateFloatState(ga, cmd);
        }
    }

    public static void readSwitchStatus(String ga, String cmd) {
        if (service != null && activity != null && !demomode) {
            // A null cmd means take the service's stored value for the group address; otherwise
            // cmd is parsed, and Boolean.parseBoolean yields true only for "true" in any letter
            // case.
            activity.updateSwitchState(ga, cmd == null ? service.getSwitchValue(ga) : Boolean.parseBoolean(cmd));
        }
    }

    public static void readDimmerStatus(String ga, String cmd) {
        if (service != null && activity != null && !demomode) {
            // A non-numeric cmd makes Integer.parseInt throw, and nothing here catches it, so the
            // exception reaches the caller.
            activity.updateDimmerState(ga, cmd == null ? (int) service.getDimmValue(ga) : Integer.parseInt(cmd));
        }
    }

    public static void readFloatStatus(String ga, String cmd) {
        if (service != null && activity != null && !demomode) {
            activity.updateFloatState(ga, cmd == null ? service.getFloatValue(ga) : Float.parseFloat(cmd));
        }
    }

    public void setServiceStatus(String cmd) {
    }

    public static KNXService getService() {
        return service;
    }

    public static void setService(KNXService service) {
        KNXApplication.service = service;
    }

    public static BaseActivity getActivity() {
        return activity;
    }

    public static void setActivity(BaseActivity activity) {
        KNXApplication.activity = activity;
    }

    public static boolean isDebugmode() {
		return debugmode;
	}

	public static void setDebugmode(boolean debugmode) {
		KNXApplication.debugmode = debugmode;
	}

	/**
	 * Commands go only to the service; the activity need not be set, but the service must be and
	 * demo mode must be off.
	 */
	public static void dimmLight(String ga, int direction) {
        if (service != null && !demomode) {
        	service.dimmLight(ga, direction);
        }
    }

    public static void switchLight(String ga, boolean onoff) {
        if (service != null && !demomode) {
        	service.switchLight(ga, onoff);
        }
    }

    public static void setFloatValue(String ga, float f) {
        if (service != null && !demomode) {
        	service.setFloatValue(ga, f);
        }
    }

	public static boolean isDemomode() {
		return demomode;
	}

	public static void setDemomode(boolean demomode) {
		KNXApplication.demomode = demomode;
	}

	/**
	 * Without an open monitor dialog, messages go to a static store in BusmonitorDialogFragment.
	 */
	public void addMonitorItem(String msg) {
        if (busmonitor != null) {
            busmonitor.addMonitorItem(msg);
        } else {
        	BusmonitorDialogFragment.addStaticMonitorItem(msg);
        }
        
    }

	public static void setHVACMode(String ga, int mode) {
        if (service != null && !demomode) {
            service.setHVACMode(ga, mode);
        }
    }

    /**
     * Unlike the other update methods, this one needs only the activity, not the service.
     */
    public static void updateHVACStatus(String ga, int mode) {
        if (activity != null && !demomode) {
            activity.updateHVACState(ga, mode);
        }
    }

	public static void readHVACStatus(String ga, String cmd) {
        if (service != null && activity != null && !demomode) {
            activity.updateHVACState(ga, cmd == null ? service.getHVACValue(ga) : Integer.parseInt(cmd));
        }
    }

    /**
     * Forwarded even in demo mode so the activity can still show connection progress.
     */
    public static void setConnectionState(int state) {
        if (activity != null) {
            activity.setConnectionState(state);
        }
    }

	public static BusmonitorDialogFragment getBusmonitor() {
		return busmonitor;
	}

	public static void setBusmonitor(BusmonitorDialogFragment busdialog) {
        KNXApplication.busmonitor = busdialog;
    }

	public static boolean isFirstRun() {
		return isFirstRun;
	}

	public static void setFirstRun(boolean isFirstRun) {
		KNXApplication.isFirstRun = isFirstRun;
	}
}

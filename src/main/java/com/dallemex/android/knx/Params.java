/*
 * Holds the constant strings and integer codes shared across the app: preference keys, UI mode and
 * start-screen values, keys for passing entity ids, data point type identifiers, and codes for
 * connection states and delete actions. KNXApplication.updateViewsFromPreferences compares stored
 * preference keys against the PREF_ constants with equals, so each constant must match the saved
 * key exactly.
 */
package com.dallemex.android.knx;

/**
 * Global Params class defining all global string params.
 */
public class Params {
	/**
	 * preference key for device ui mode
	 */
	public static final String PREF_KEY_DEVICE_UI_MODE = "device_ui_mode";
	/**
	 * preference key for room ui mode
	 */
	public static final String PREF_KEY_ROOM_UI_MODE = "room_ui_mode";
//	ui modes
	public static final String UI_MODE_PHONE = "PHONE";
	public static final String UI_MODE_TABLET = "TABLET";

    // preference keys
    public static final String PREF_TEXTVIEW_NORMAL_SIZE = "textview_normal_size";
    public static final String PREF_TEXTVIEW_NORMAL_TYPEFACE = "textview_normal_typeface";
    public static final String PREF_TEXTVIEW_NORMAL_COLOR = "textview_normal_color";
    public static final String PREF_TEXTVIEW_BIG_SIZE = "textview_big_size";
    public static final String PREF_TEXTVIEW_BIG_TYPEFACE = "textview_big_typeface";
    public static final String PREF_TEXTVIEW_BIG_COLOR = "textview_big_color";
    public static final String PREF_DEVICELIST_BG_COLOR = "devicelist_bg_color";
    public static final String PREF_GROUPADDRESSLIST_BG_COLOR = "groupaddresslist_bg_color";
    public static final String PREF_ROOMLIST_BG_COLOR = "roomlist_bg_color";
    public static final String PREF_ROOMDEVICELIST_BG_COLOR = "roomdevicelist_bg_color";
    /**
     * Stored as a string and parsed to an int before being applied to the resized buttons.
     */
    public static final String PREF_ICON_SIZE = "icon_size";
    public static final String PREF_AUTOSTART = "autostart";
    public static final String PREF_AUTOSTART_PROJECT_ID = "autostart_project_id";
	public static final String PREF_STARTWITH = "start_with";
	public static final String PREF_DEBUG_MODE = "debug_mode";
	public static final String PREF_DEMO_MODE = "demo_mode";
	public static final String PREF_SEND_USAGE = "send_usage";
	/**
	 * Key names for passing the id of a floor plan, room, device, group address, scenario or
	 * project.
	 */
	public static final String FloorPlanId = "FloorPlanId";
	public static final String RoomId = "RoomId";
	public static final String DeviceId = "DeviceId";
	public static final String GroupAddressId = "GroupAddressId";
	public static final String ScenarioId = "ScenarioId";
	public static final String ProjectId = "ProjectId";
	/**
	 * Non-static inner class used only as a namespace; its ProjectId has the same value as the
	 * outer ProjectId.
	 */
	public class Extras {
		public final static String ProjectId = "ProjectId";
	}	

	public static final String STARTWITH_DEVICES = "DEVICES";
	public static final String STARTWITH_ROOMS = "ROOMS";
	public static final String STARTWITH_FLOORPLAN = "FLOORPLANS";
	/**
	 * Data point type identifiers; the lettered variants share the 1.001 prefix but are distinct
	 * strings, so comparisons must use the full value.
	 */
	public final static String DPT_1_001 = "1.001";
	public final static String DPT_1_001A = "1.001A";
	public final static String DPT_1_001B = "1.001B";
	public final static String DPT_1_001OUTLET = "1.001C";
	public final static String DPT_1_001FLPOS = "1.001D";
	public final static String DPT_1_001FLNEG = "1.001E";
	public final static String DPT_1_002 = "1.002";
	public final static String DPT_1_008 = "1.008";
	public final static String DPT_5_001 = "5.001";
	public final static String DPT_9_001 = "9.001";
	public final static String DPT_9_001A = "9.001A";
	public final static String DPT_20_102 = "20.102";
	/**
	 * Connection state codes passed to setConnectionState, from 0 (in progress) to 2
	 * (disconnected).
	 */
	public final static int CODE_CONNECTION_PROGRESS = 0;
	public final static int CODE_CONNECTION_CONNECTED = 1;
	public final static int CODE_CONNECTION_DISCONNECTED = 2;
	/**
	 * Delete action codes 1 to 6 reuse the values 1 and 2 of the connection codes, so a code's
	 * meaning depends on which group it was taken from.
	 */
	public static final int CODE_DELETE_PROJECT = 1;
	public static final int CODE_DELETE_DEVICE = 2;
	public static final int CODE_DELETE_GROUPADDRESS = 3;
	public static final int CODE_DELETE_ROOM = 4;
	public static final int CODE_DELETE_SETTINGS = 5;
	public static final int CODE_DELETE_SCENARIO = 6;
}

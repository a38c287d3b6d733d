/*
 * Maps a group address's DPT string to one of twelve integer row types, builds the view helper for
 * a type and gives each type a row weight. Adapters call getType to classify a row and pass the
 * type to getDpt for the helper that renders it. They report MAX_CHILD_TYPE_COUNT as their
 * view-type count, so list views keep one recycle pool per type.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.dallemex.android.knx.adapter.dpt.Dpt1001;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenNeg;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenPos;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Off;
import com.dallemex.android.knx.adapter.dpt.Dpt1001On;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Outlet;
import com.dallemex.android.knx.adapter.dpt.Dpt1002;
import com.dallemex.android.knx.adapter.dpt.Dpt1008;
import com.dallemex.android.knx.adapter.dpt.Dpt20102;
import com.dallemex.android.knx.adapter.dpt.Dpt5001;
import com.dallemex.android.knx.adapter.dpt.Dpt9001SetPoint;
import com.dallemex.android.knx.adapter.dpt.Dpt9001Status;
import com.dallemex.android.knx.adapter.dpt.DptCommon;
import com.dallemex.android.knx.model.GroupAddress;

public class DeviceCommonAdapterUtils {
    
    
    public static final int CHILD_TYPE_SWITCH = 0;
    public static final int CHILD_TYPE_DIMMER = 1;
    public static final int CHILD_TYPE_TEMPERATURE  = 2;
    public static final int CHILD_TYPE_HVAC = 3;
    
    public static final int CHILD_TYPE_BLINDS_CONTROL = 4;
    public static final int CHILD_TYPE_SET_POINT_TEMP = 5;
    public static final int CHILD_TYPE_STATE = 6;
    public static final int CHILD_TYPE_SWITCH_ON = 7;
    public static final int CHILD_TYPE_SWITCH_OFF = 8;
    public static final int CHILD_TYPE_SWITCH_OUTLET = 9;
    public static final int CHILD_TYPE_SWITCH_FLPOS = 10;
    public static final int CHILD_TYPE_SWITCH_FLNEG = 11;
    
    /**
     * Equals the number of types, 0 to 11. Adapters report it as their view-type count, and
     * Android list views require every item type to be below it, so adding a type means raising
     * this count.
     */
    public static final int MAX_CHILD_TYPE_COUNT = 12;
    
    /**
     * Compares the DPT string exactly, case included, against a fixed set. Suffixed strings map to
     * their own types, e.g. "1.001C" gives 9 and "9.001A" gives 5. A null or unlisted DPT matches
     * nothing and keeps the initial CHILD_TYPE_SWITCH, so every address gets a type from 0 to 11.
     */
    public static int getType(GroupAddress address) {
        int type = CHILD_TYPE_SWITCH;
        if ("1.001".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH;
        } else if ("5.001".equals(address.getDpt())) {
            type = CHILD_TYPE_DIMMER;
        } else if ("9.001".equals(address.getDpt())) {
            type = CHILD_TYPE_TEMPERATURE;
        } else if ("20.102".equals(address.getDpt())) {
            type = CHILD_TYPE_HVAC;
        } else if ("1.008".equals(address.getDpt())) {
            type = CHILD_TYPE_BLINDS_CONTROL;
        } else if ("9.001A".equals(address.getDpt())) {
            type = CHILD_TYPE_SET_POINT_TEMP;
        } else if ("1.002".equals(address.getDpt())) {
            type = CHILD_TYPE_STATE;
        } else if ("1.001A".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH_ON;
        } else if ("1.001B".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH_OFF;
        } else if ("1.001C".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH_OUTLET;
        } else if ("1.001D".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH_FLPOS;
        } else if ("1.001E".equals(address.getDpt())) {
            type = CHILD_TYPE_SWITCH_FLNEG;
        }
        return type;
    }
    
    /**
     * Returns a new view helper for a type from getType, or null for any other value.
     */
    public static DptCommon getDpt(int type, LayoutInflater inflater, Context context) {
        // Every type getType can return has a case here, so null is only returned for values that
        // come from somewhere else.
        switch (type) {
        case CHILD_TYPE_SWITCH:
            return new Dpt1001(inflater, context);
        case CHILD_TYPE_DIMMER:
            return new Dpt5001(inflater, context);
        case CHILD_TYPE_TEMPERATURE:
            return new Dpt9001Status(inflater, context);
        case CHILD_TYPE_HVAC:
            return new Dpt20102(inflater, context);
        case CHILD_TYPE_BLINDS_CONTROL:
            return new Dpt1008(inflater, context);
        case CHILD_TYPE_SET_POINT_TEMP:
            return new Dpt9001SetPoint(inflater, context);
        case CHILD_TYPE_STATE:
            return new Dpt1002(inflater, context);
        case CHILD_TYPE_SWITCH_ON:
            return new Dpt1001On(inflater, context);
        case CHILD_TYPE_SWITCH_OFF:
            return new Dpt1001Off(inflater, context);
        case CHILD_TYPE_SWITCH_OUTLET:
            return new Dpt1001Outlet(inflater, context);
        case CHILD_TYPE_SWITCH_FLPOS:
            return new Dpt1001FlankenPos(inflater, context);
        case CHILD_TYPE_SWITCH_FLNEG:
            return new Dpt1001FlankenNeg(inflater, context);
        default:
            return null;
        }
    }
    
    /**
     * Returns a fixed weight per type: 20 for switch-like, state and temperature rows, 30 for
     * blinds, 40 for HVAC, 70 for dimmer and set point, and 0 for any value outside 0 to 11. For
     * example, CHILD_TYPE_HVAC (3) gives 40. One of the branches always overwrites the initial 70.
     */
    public static int getRowWeightForRoomView(int type) {
        int weight = 70;
        
        if (type == CHILD_TYPE_SWITCH || type == CHILD_TYPE_STATE  ||
                type == CHILD_TYPE_SWITCH_ON ||
                type == CHILD_TYPE_SWITCH_OFF ||
                type == CHILD_TYPE_SWITCH_OUTLET ||
                type == CHILD_TYPE_SWITCH_FLPOS ||
                type == CHILD_TYPE_SWITCH_FLNEG) {
            weight = 20;
        } else if ( type == CHILD_TYPE_DIMMER  || type == CHILD_TYPE_SET_POINT_TEMP) {
            weight = 70;
        } else if (type == CHILD_TYPE_TEMPERATURE) {
            weight = 20;
        } else if (type == CHILD_TYPE_HVAC) {
            weight = 40;
        } else if (type == CHILD_TYPE_BLINDS_CONTROL) {
            weight = 30;
        } else {
            weight = 0;
        }
        return weight;
    }
}

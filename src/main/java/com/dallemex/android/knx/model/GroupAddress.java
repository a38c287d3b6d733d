/*
 * Group address rows hold an address, its datapoint type, the last value, several flags and an
 * optional separate status address, and they belong to a device. Scenario items and floor plan
 * items point to them, so delete clears those first. Lookups search by device or by address
 * string, and compareTo sorts addresses numerically by their three parts instead of as text.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Model class representing the group addresses in the local database. The mapping between class and database table is done via annotations.
 */
@Table(name = "GroupAddresses")
public class GroupAddress extends Model implements IGroupAddressValues, Comparable<GroupAddress> {

    @Column(name = "Address")
    public String address;

    @Column(name = "Dpt")
    public String dpt;

    @Column(name = "Value")
    public String value;

    @Column(name = "OnHome")
    public Boolean onHome;

    @Column(name = "MainAddress")
    public Boolean mainAddress;

    @Column(name = "readStatus")
    public Boolean readStatus;
    
    @Column(name = "dirty")
    public Boolean dirty;

    @Column(name = "Device")
    public Device device;
    
    /**
     * Second address, matched by getByAddress alongside Address and returned by getStatusGA.
     */
    @Column(name = "AddressStatus")
    public String addressStatus;
    
    public List<ScenarioItem> scenarioItems() {
        return getMany(ScenarioItem.class, "GroupAddress");
    }

    public List<FloorPlanItem> floorplanItems() {
        return getMany(FloorPlanItem.class, "GroupAddress");
    }

    /**
     * Child rows go first, so no scenario or floor plan item is left pointing at a deleted
     * address.
     */
    public static void delete(Context context, long id) {
        GroupAddress g = load(GroupAddress.class, id);

        List<ScenarioItem> scenarioItems = g.scenarioItems();
        for (ScenarioItem scenarioItem : scenarioItems) {
            scenarioItem.delete();
        }
        List<FloorPlanItem> floorplanItems = g.floorplanItems();
        for (FloorPlanItem floorplanItem : floorplanItems) {
            floorplanItem.delete();
        }

        delete(GroupAddress.class, id);

    }

    public static List<GroupAddress> getAll(Context context, Device device) {
        // "Address ASC" sorts as text, so "1/10/0" comes before "1/2/0"; compareTo gives the
        // numeric order.
        return new Select().from(GroupAddress.class).where("Device = ?", device.getId()).orderBy("Address ASC").execute();
    }

    public static List<GroupAddress> getByAddress(Context context,
                                                  String address) {
        // A value matches either the main or the status address, and only rows attached to a
        // device count, so one address can return several rows.
        return new Select().from(GroupAddress.class).where("(Address = ? or AddressStatus = ?) and Device is not null",
                new Object[] { address, address }).orderBy("Address ASC").execute();
    }

    public static GroupAddress getByAddressNotStatus(Context context,
                                                  String address) {
        // Matches the main address only and skips rows without a datapoint type; if several rows
        // match, executeSingle yields the first in text order.
        return new Select().from(GroupAddress.class).where("Address = ? "
        		+ " and Dpt is not null", address).orderBy("Address ASC").executeSingle();
    }    
    
    
    @Override
    public String getName() {
        return address;
    }

    @Override
    public String getDpt() {
        return dpt;
    }

    @Override
    public String getValue() {
        return value;
    }

	// Orders by the three "/"-separated parts of the address; unparsable addresses compare as equal.
	@Override
	public int compareTo(GroupAddress ga) {
		int res=0;
		
		try {
			
			StringTokenizer st = new StringTokenizer(address,"/");
			int main = Integer.parseInt(st.nextToken());
			int middle = Integer.parseInt(st.nextToken());
			int sub = Integer.parseInt(st.nextToken());
			
			st = new StringTokenizer(ga.address,"/");
			int otherMain = Integer.parseInt(st.nextToken());
			int otherMiddle = Integer.parseInt(st.nextToken());
			int otherSub = Integer.parseInt(st.nextToken());
			
			// For example, "1/2/3" against "1/10/0" has equal main parts, so the middle parts
			// decide: 2 - 10 = -8, which places it first.
			if (main==otherMain) {
				if (middle==otherMiddle) {
					res = sub-otherSub;
				} else {
					res = middle-otherMiddle;
				}
			} else {
				res = main-otherMain;
			}
			
		} catch (Exception e) {
		}
		
		return res;
	}

	@Override
	public String getStatusGA() {
		return addressStatus;
	}

	@Override
	public String toString() {
		return "GroupAddress [address=" + address + ", dpt=" + dpt + ", value="
				+ value + ", onHome=" + onHome + ", mainAddress="
				+ mainAddress + ", device=" + device + ", addressStatus="
				+ addressStatus + ", readStatus=" + readStatus + "]";
	}

}

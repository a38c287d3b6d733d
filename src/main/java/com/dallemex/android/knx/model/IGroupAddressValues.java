/*
 * List entries that also expose a datapoint type and a value.
 */
package com.dallemex.android.knx.model;

public interface IGroupAddressValues extends IListValues {

	public abstract String getDpt();

	public abstract String getValue();

}

/*
 * Shared list-entry contract: row id, display name, optional status address.
 */
package com.dallemex.android.knx.model;

public interface IListValues {

	public abstract Long getId();
	public abstract String getName();

	public String getStatusGA();

}

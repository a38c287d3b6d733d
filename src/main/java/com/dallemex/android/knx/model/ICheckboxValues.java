/*
 * Selectable list entries with a checkbox state and an initial-state hook.
 */
package com.dallemex.android.knx.model;

public interface ICheckboxValues extends IListValues {

	public boolean getChecked();

	public boolean getInitChecked(int what);

	public void setChecked(boolean check);

}

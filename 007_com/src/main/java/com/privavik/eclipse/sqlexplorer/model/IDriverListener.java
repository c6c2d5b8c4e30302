package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.beans.PropertyChangeEvent;

/**
 * Contributed through the driver listener extension point; told when a connection profile is
 * added, changed or removed.
 */
public interface IDriverListener {

	public void driverAdded(IConnectionProfile profile);

	public void driverChanged(IConnectionProfile profile, PropertyChangeEvent event);

	public void driverRemoved(IConnectionProfile profile);
}

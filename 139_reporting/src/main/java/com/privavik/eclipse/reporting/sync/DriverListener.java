/*
 * Forwards driver definition events to one lazily created SyncService. Additions and changes
 * resync the reporting projects for the affected profile, while removals run a workspace
 * validation instead.
 */
package com.privavik.eclipse.reporting.sync;

import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.sqlexplorer.model.IDriverListener;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.beans.PropertyChangeEvent;

/**
 * Synchronize reporting .rptdesign files after changes in driver definitions.
 */
public class DriverListener implements IDriverListener {
	
	private static final String PROP_DRIVER_NAME = Messages.DriverListener_property_name;
	private SyncService service;
	
	public void driverAdded(IConnectionProfile driverInfo) {
		getService().syncReportingProjects(driverInfo, null);
	}

	public void driverChanged(IConnectionProfile driverInfo, PropertyChangeEvent event) {
		String originalProfileName = null;
		// The old value, cast to String, is passed as the original profile name only when the
		// changed property equals PROP_DRIVER_NAME; otherwise null is passed, as in driverAdded.
		if(event.getPropertyName().equals(PROP_DRIVER_NAME)) {
			originalProfileName = (String)event.getOldValue();
		}
		getService().syncReportingProjects(driverInfo, originalProfileName);
	}

	public void driverRemoved(IConnectionProfile driverInfo) {
		getService().validateWorkspace();
	}

	private SyncService getService() {
		if(service == null) {
			service = new SyncService();
		}
		return service;
	}

}

package com.privavik.eclipse.j2eedt.core;

/**
 * Told by J2EECore of each change to a project of the old J2EE project model.
 */
public interface IJ2EEProjectListener {

	void projectChanged(J2EEProjectEvent event);
}

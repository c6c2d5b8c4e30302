package com.privavik.eclipse.codetogether.utils;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

/**
 * Launch listener whose methods do nothing, for subclasses to override the events they need.
 */
public class LaunchesListenerAdapter implements ILaunchesListener2 {
	@Override
	public void launchesRemoved(ILaunch[] launches) {
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {
	}
}

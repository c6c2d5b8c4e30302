package com.privavik.eclipse.server.core;

import org.eclipse.debug.core.ILaunchConfiguration;

/** Hands out the startup and shutdown launch settings of a server. */
public interface IPrivavikServerLaunchConfigProvider {

	IPrivavikServerLaunchConfig getServerLaunchConfig(boolean stopProcess);

	IPrivavikServerLaunchConfig getServerLaunchConfig(ILaunchConfiguration launchConfig);
}

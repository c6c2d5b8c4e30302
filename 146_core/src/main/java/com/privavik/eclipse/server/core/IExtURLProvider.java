package com.privavik.eclipse.server.core;

import java.net.URL;

import org.eclipse.wst.server.core.IModule;

/** Gives the URL of a module deployed to a server, also for a module inside another (an EAR's web module). */
public interface IExtURLProvider {
	URL getModuleRootURL(IModule[] modulePath);
}

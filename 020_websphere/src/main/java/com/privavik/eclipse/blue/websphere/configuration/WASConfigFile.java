package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.server.core.util.XMLConfigFile;

import java.util.Arrays;
import java.util.List;

/**
 * A configuration file of a WebSphere profile, whose location follows some of the server's
 * attributes (the profile directory, cell, node, ...). A change of one of them (or of an
 * unnamed attribute: null) makes it look for its file again.
 */
public abstract class WASConfigFile extends XMLConfigFile {

	protected final IWebSphereServer server;
	private final List<String> locationAttributes;

	/**
	 * Subclasses call updateFileLocation() themselves once their own fields are set.
	 */
	protected WASConfigFile(IWebSphereServer server, String... locationAttributes) {
		this.server = server;
		this.locationAttributes = Arrays.asList(locationAttributes);
	}

	public void serverPropertyChange(String property) {
		if (property == null || locationAttributes.contains(property)) {
			updateFileLocation();
		}
	}

	protected abstract void updateFileLocation();
}

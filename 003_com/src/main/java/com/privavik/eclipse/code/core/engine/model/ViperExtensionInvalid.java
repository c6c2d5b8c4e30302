package com.privavik.eclipse.code.core.engine.model;

/**
 * An extension the engine could not load: its id, name, display name and version.
 */
public class ViperExtensionInvalid {
	private String id;
	private String name;
	private String displayName;
	private String version;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getVersion() {
		return version;
	}
}

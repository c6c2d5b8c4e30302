package com.privavik.eclipse.code.core.extensions;

/**
 * An extension installed in the engine. Its id is "publisher.name".
 */
public class InstalledExtension {

	private String publisher;
	private String name;
	private String version;
	private java.util.List<String> extensionDependencies;
	private boolean enabled;
	private AvailableExtension availableUpdate;
	private String displayName;
	/** Path of the extension's icon file, or null. */
	private String icon;
	private String homepage;
	/** True for the extensions that the engine itself ships. */
	private boolean internal;

	public String getPublisher() {
		return publisher;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public java.util.List<String> getExtensionDependencies() {
		return extensionDependencies;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIcon() {
		return icon;
	}

	public String getHomepage() {
		return homepage;
	}

	public boolean isInternal() {
		return internal;
	}

	public AvailableExtension getAvailableUpdate() {
		return availableUpdate;
	}

	public void setAvailableUpdate(AvailableExtension availableUpdate) {
		this.availableUpdate = availableUpdate;
	}

	String id;

	public String getId() {
		return id;
	}
}

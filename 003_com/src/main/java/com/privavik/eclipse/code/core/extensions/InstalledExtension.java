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

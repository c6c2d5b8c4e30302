package com.privavik.eclipse.code.core.extensions;

/**
 * The extensions and packs that can be installed, as read from the metadata file.
 */
public class AvailableMetadata {

	private java.util.List<AvailableExtension> availableExtensions;
	private java.util.List<AvailablePack> availablePacks;
	private java.util.List<AvailableExtension> excludedBuiltinExtensions;

	public java.util.List<AvailableExtension> getAvailableExtensions() {
		return availableExtensions;
	}

	public void setAvailableExtensions(java.util.List<AvailableExtension> availableExtensions) {
		this.availableExtensions = availableExtensions;
	}

	public java.util.List<AvailablePack> getAvailablePacks() {
		return availablePacks;
	}

	public void setAvailablePacks(java.util.List<AvailablePack> availablePacks) {
		this.availablePacks = availablePacks;
	}

	public java.util.List<AvailableExtension> getExcludedBuiltinExtensions() {
		return excludedBuiltinExtensions;
	}

	public void setExcludedBuiltinExtensions(java.util.List<AvailableExtension> excludedBuiltinExtensions) {
		this.excludedBuiltinExtensions = excludedBuiltinExtensions;
	}
}

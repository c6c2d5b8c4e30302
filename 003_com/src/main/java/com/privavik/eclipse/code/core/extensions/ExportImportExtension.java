package com.privavik.eclipse.code.core.extensions;

/**
 * An installed extension as the settings export writes it and the import reads it back: its id
 * and whether it is enabled.
 */
public class ExportImportExtension {

	private final String id;
	private final boolean enabled;

	public ExportImportExtension(String id, boolean enabled) {
		this.id = id;
		this.enabled = enabled;
	}
}

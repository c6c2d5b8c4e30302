package com.privavik.eclipse.code.ui.preferences;

/**
 * Renames a setting category of the engine's settings tree.
 */
public class SettingCategoryMapping {
	private String sourceCategory;
	private String targetCategory;

	public String getSourceCategory() {
		return sourceCategory;
	}

	public String getTargetCategory() {
		return targetCategory;
	}

}

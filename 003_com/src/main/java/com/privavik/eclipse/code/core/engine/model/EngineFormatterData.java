/*
 * Mutable bean that holds an extension's id and display name, the list of setting keys it uses, a
 * language id, and a flag marking whether this entry is the current one. Every field has a plain
 * getter and setter with no validation, so several entries may be marked current at once unless
 * callers prevent it. The string and list fields start null and current starts false.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class EngineFormatterData extends IApiBase.Top {

	private String extensionId;
	
	private String extensionDisplayName;
	
	private List<String> extensionSettingKeys;
	
	private boolean current;
	
	private String languageId;

	public String getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(String extensionId) {
		this.extensionId = extensionId;
	}

	public String getExtensionDisplayName() {
		return extensionDisplayName;
	}

	public void setExtensionDisplayName(String extensionDisplayName) {
		this.extensionDisplayName = extensionDisplayName;
	}

	public List<String> getExtensionSettingKeys() {
		return extensionSettingKeys;
	}

	public void setExtensionSettingKeys(List<String> extensionSettingKeys) {
		this.extensionSettingKeys = extensionSettingKeys;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

}

/*
 * Holds the metadata of one extension that can be offered for install: its provider, id, version
 * and display text, an icon given as a URL and optionally as a downloaded file, setting overrides,
 * and flags for built-in and disable-once. Two instances are equal when provider and id match,
 * whatever their version, while sorting also looks at version and name.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;

import java.io.File;
import java.util.List;

public class AvailableExtension implements Comparable<AvailableExtension> {
	private String artifact;
	private String provider;
	private String name;
	private String about;
	private String id;
	private String version;
	private String shortDescription;
	private String iconUrl;
	private boolean disableOnce;
	private File iconFile;
	private List<SettingDefaultValue> settingsOverride;
	private boolean builtIn;
	
	/**
	 * Only the id is set here; provider, version and name stay null until their setters run, and
	 * hashing, equality and ordering read them without null checks, so they must be filled first.
	 */
	public AvailableExtension(String id) {
		this.id = id;
	}
	
	public String getArtifact() {
		return artifact;
	}
	
	public void setArtifact(String artifact) {
		this.artifact = artifact;
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAbout() {
		return about;
	}
	
	public void setAbout(String about) {
		this.about = about;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * The path of the downloaded icon file, or null.
	 */
	public String getIcon() {
		return iconFile != null ? iconFile.getAbsolutePath() : null;
	}

	public File getIconFile() {
		return iconFile;
	}
	
	public void setIconFile(File file) {
		this.iconFile = file;
	}
	
	public boolean isDisableOnce() {
		return disableOnce;
	}
	
	public void setDisableOnce(boolean disableOnce) {
		this.disableOnce = disableOnce;
	}
	
	public List<SettingDefaultValue> getSettingsOverride() {
		return settingsOverride;
	}
	
	public void setSettingsOverride(List<SettingDefaultValue> settingsOverride) {
		this.settingsOverride = settingsOverride;
	}
	
	@Override
	public int hashCode() {
	 	// Mixes provider and id so it agrees with equals; for example a provider hash of 3 and an
	 	// id hash of 5 give 3 * 17 + 5 = 56.
	 	return provider.hashCode() * 17 + id.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AvailableExtension))
			return false;
		AvailableExtension o = (AvailableExtension)obj;
		if (provider.equals(o.provider) && id.equals(o.id))
			return true;
		return false;
	}

	@Override
	public int compareTo(AvailableExtension o) {
		// Same provider, id and version sort as equal; the same id from another provider or with
		// another version falls through to the version check below.
		if (provider.equals(o.provider) && id.equals(o.getId()) && version.equals(o.getVersion()))
			return 0;
		if (id.equals(o.getId())) {
			// Versions compare as plain strings, so "1.10.0" sorts before "1.9.0" because '1' is
			// lower than '9' at the third character.
			return version.compareTo(o.getVersion());
		}
		return name.compareToIgnoreCase(o.name);
	}

	public void setBuiltIn(boolean builtIn) {
		this.builtIn = builtIn;
	}
	
	public boolean isBuiltIn() {
		return builtIn;
	}
}

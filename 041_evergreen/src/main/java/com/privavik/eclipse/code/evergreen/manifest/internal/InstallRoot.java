package com.privavik.eclipse.code.evergreen.manifest.internal;

import com.privavik.eclipse.code.evergreen.manifest.IInstallRoot;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONObject;

/**
 * One entry of "eclipse-roots" or "binary-roots": the id of an installed root unit and the version
 * the release brings.
 */
public class InstallRoot implements IInstallRoot {

	private String id;
	private String version;

	public InstallRoot(JSONObject json) {
		this.id = (String) json.get("id");
		this.version = (String) json.get("version");
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}

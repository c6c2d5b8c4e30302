/*
 * Wraps a parsed JSON manifest. When the manifest has an updates object, that object becomes an
 * Updates; otherwise getUpdates returns null until setUpdates is called.
 */
package com.privavik.eclipse.code.evergreen.manifest.internal;

import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONObject;

public class CodeManifest implements ICodeManifest {
	
	private Updates updates;
	
	public CodeManifest(JSONObject json) {
		if (json.get("updates") != null) {
			this.updates = new Updates((JSONObject) json.get("updates"));
		}
	}

	@Override
	public Updates getUpdates() {
		return updates;
	}

	public void setUpdates(Updates updates) {
		this.updates = updates;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}	
}

/*
 * Wrapper around the top-level launch JSON document, holding a version string and a configurations
 * array, and turning array entries into LaunchConfiguration views. No JSON is copied when going
 * either way, so the wrapped objects and this document share state.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.stream.IntStream;

public class LaunchConfigurations {
	private JsonObject jsonElement;

	/**
	 * A new document starts with version 0.2.0 and an empty configurations array.
	 */
	public LaunchConfigurations() {
		jsonElement = new JsonObject();
		jsonElement.addProperty("version", "0.2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		jsonElement.add("configurations", new JsonArray()); //$NON-NLS-1$
	}
	
	public LaunchConfigurations(JsonElement jsonElement) {
		// The cast throws ClassCastException if the element is not a JSON object.
		this.jsonElement = (JsonObject) jsonElement;
	}
	
	public String getVersion() {
		return jsonElement.get("version") == null ? null : jsonElement.get("version").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setVersion(String version) {
		jsonElement.addProperty("version", version); //$NON-NLS-1$
	}
	
	public LaunchConfiguration[] getConfigurations() {
		if ( jsonElement.get("configurations") == null ) { //$NON-NLS-1$
			return new LaunchConfiguration[0];
		}
		JsonArray target = jsonElement.get("configurations").getAsJsonArray(); //$NON-NLS-1$
		// Non-object entries are skipped, and each result wraps the live array element, so its
		// setters edit this document directly.
		return IntStream.range(0, target.size())
				.filter(i -> target.get(i) instanceof JsonObject).mapToObj(i -> new LaunchConfiguration((JsonObject) target.get(i))).toArray(LaunchConfiguration[]::new);
	}
	
	public void setConfigurations(LaunchConfiguration[] configurations) {
		// Null stores an empty array rather than removing the key, so getConfigurations then
		// returns zero entries.
		if ( configurations == null ) { 
			jsonElement.add("configurations", new JsonArray());			 //$NON-NLS-1$
			return;
		}
		// Each configuration's own backing object is inserted, not a copy, so later edits to those
		// configurations change this document; a null array element throws here.
		JsonObject[] configurationElements = IntStream.range(0, configurations.length)
				.mapToObj(i -> configurations[i].getJonElement()).toArray(JsonObject[]::new);
		JsonArray target = new JsonArray();
		for ( JsonObject next : configurationElements ) { 
			target.add(next);
		}
		jsonElement.add("configurations", target);			 //$NON-NLS-1$
	}
	
	public JsonObject getJsonElement() {
		return jsonElement;
	}
}

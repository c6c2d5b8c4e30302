package com.privavik.eclipse.modernweb.startup.howto.model;

import org.json.simple.JSONObject;

/**
 * One tutorial category of the how-to library, kept as the JSON object it was read from.
 */
public class Category {
	private final JSONObject json;

	public Category(JSONObject json) {
		this.json = json;
	}
}

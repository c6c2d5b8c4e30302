package com.privavik.eclipse.modernweb.startup.howto.model;

import org.json.simple.JSONObject;

/**
 * One learning link of the how-to library, kept as the JSON object it was read from.
 */
public class LearningItem {
	private final JSONObject json;

	public LearningItem(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		return json;
	}
}

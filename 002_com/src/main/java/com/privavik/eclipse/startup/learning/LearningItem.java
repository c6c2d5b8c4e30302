package com.privavik.eclipse.startup.learning;

import org.json.simple.JSONObject;

/**
 * One learning link of the how-to library: a title and the URL it opens.
 */
public class LearningItem {

	private final String title;
	private final String url;

	public LearningItem(JSONObject o) {
		title = (String) o.get("title");
		url = (String) o.get("url");
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

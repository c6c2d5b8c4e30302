package com.privavik.eclipse.startup.learning;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One tutorial category of the how-to library: its title, an optional "more" URL, the recommended
 * items, and the bundles that must be installed for the category to be shown.
 */
public class Category {

	private final String title;
	private final String url;
	private final List<LearningItem> recommended = new ArrayList<>();
	private final List<String> requireBundles = new ArrayList<>();

	public Category(JSONObject o) {
		title = (String) o.get("title");
		url = (String) o.get("url");
		JSONArray items = (JSONArray) o.get("recommended");
		for (int i = 0; items != null && i < items.size(); i++) {
			recommended.add(new LearningItem((JSONObject) items.get(i)));
		}
		JSONArray bundles = (JSONArray) o.get("requireBundles");
		for (int i = 0; bundles != null && i < bundles.size(); i++) {
			requireBundles.add((String) bundles.get(i));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public List<LearningItem> getRecommended() {
		return recommended;
	}

	public List<String> getRequireBundles() {
		return requireBundles;
	}
}

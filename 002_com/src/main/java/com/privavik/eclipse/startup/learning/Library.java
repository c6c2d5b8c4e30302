/*
 * Builds an in-memory tutorial library from a parsed JSON object. Entries of the "alltutorials"
 * array become Category objects and entries of "recentlychanged" become LearningItem objects, each
 * built from its own JSON object. The getters hand out the held lists themselves, and the setters
 * replace them.
 */
package com.privavik.eclipse.startup.learning;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Library {

	private List<Category> allTutorials;
	private List<LearningItem> recentlyChanged;

	@SuppressWarnings("unchecked")
	public Library(JSONObject o) {
		// A missing key leaves the matching list null rather than empty, so callers must check for
		// null. An array element that is not a JSON object fails the cast with ClassCastException.
		JSONArray arr = (JSONArray) o.get("alltutorials");
		if (arr != null) {
			allTutorials = new ArrayList<Category>(arr.size());
			for (int i = 0; i < arr.size(); i++) {
				JSONObject next = (JSONObject) arr.get(i);
				allTutorials.add(new Category(next));
			}
		}

		arr = (JSONArray) o.get("recentlychanged");
		if (arr != null) {
			recentlyChanged = new ArrayList<LearningItem>(arr.size());
			for (int i = 0; i < arr.size(); i++) {
				JSONObject next = (JSONObject) arr.get(i);
				recentlyChanged.add(new LearningItem(next));
			}
		}
	}

	public List<Category> getAllTutorials() {
		return allTutorials;
	}

	public void setAllTutorials(List<Category> allTutorials) {
		this.allTutorials = allTutorials;
	}

	public List<LearningItem> getRecentlyChanged() {
		return recentlyChanged;
	}

	public void setRecentlyChanged(List<LearningItem> recentlyChanged) {
		this.recentlyChanged = recentlyChanged;
	}
}

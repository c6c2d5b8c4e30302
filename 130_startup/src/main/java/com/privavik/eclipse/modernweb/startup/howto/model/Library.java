/*
 * Builds the learning library from a parsed JSON object: the "alltutorials" array becomes Category
 * objects and "recentlychanged" becomes LearningItem objects, each element cast to JSONObject.
 */
package com.privavik.eclipse.modernweb.startup.howto.model;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Library {
	private List<Category> allTutorials;
	private List<LearningItem> recentlyChanged;
	
	public Library(JSONObject json) {
		JSONArray arrTutorials=(JSONArray)json.get("alltutorials");
		// A missing key leaves the matching list null rather than empty, so the getters can return
		// null, for example for the empty library that LibraryLoader returns on failure.
		if (arrTutorials!=null) {
			allTutorials=new ArrayList<Category>(arrTutorials.size());
			for (int i=0;i<arrTutorials.size();i++)
				allTutorials.add(new Category((JSONObject)arrTutorials.get(i)));
		}
		JSONArray arrChanged=(JSONArray)json.get("recentlychanged");
		if (arrChanged!=null) {
			recentlyChanged=new ArrayList<LearningItem>(arrChanged.size());
			for (int i=0;i<arrChanged.size();i++)
				recentlyChanged.add(new LearningItem((JSONObject)arrChanged.get(i)));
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

/*
 * One tutorial technology: its id, title, icon definition and list of course ids, filled in by
 * setters after construction.
 */
package com.privavik.eclipse.code.ui.welcome.model;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Technology {

	String id;
	private String title;
	Map<String, Object> iconDefMap = new HashMap<>();
	List<String> courses;
	
	public Technology(String id) {
		this.id = id;
	}

	public void setIconDef(JsonObject iconDef) {
		// Every icon value is stored as a string, and a key that is already in the map is
		// overwritten.
		iconDef.entrySet().forEach(entry -> iconDefMap.put(entry.getKey(), entry.getValue().getAsString()));
	}
	
	public void setCourses(List<String> courses) {
		this.courses = courses;
	}

	public String getId() {
		return id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public Map<String, Object> getIconDefMap() {
		return iconDefMap;
	}

	public List<String> getCourses() {
		return courses;
	}

	@Override
	public int hashCode() {
		// Joins the id, the icon map, the course list and 17 into one string and hashes it.
		// setCourses must be called before this.
		return (id + iconDefMap.toString()+courses.toString()+17).hashCode();
	}
}

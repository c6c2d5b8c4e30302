/*
 * One recommended item parsed from a JSON object. Type, title and priority are always read, and
 * only the fields belonging to the type are set, so the rest stay null.
 */
package com.privavik.eclipse.code.ui.welcome.model;

import com.google.gson.JsonObject;

public class Recommend {

	public enum RecommendType {
		url,
		tutorial,
		handler
	}
	
	private RecommendType type;
	private int priority;
	private String title;
	private String url, id, handler, tutorial;
	
	public Recommend(JsonObject obj) {
		// valueOf needs the exact lower-case constant name (url, tutorial or handler) and throws
		// for any other string.
		type = RecommendType.valueOf(obj.get("type").getAsString());
		title = obj.get("title").getAsString();
		priority = obj.get("priority").getAsInt();
		switch (type) {
			case url:
				url = obj.get("url").getAsString();
				id = obj.get("id").getAsString();
				break;
			case tutorial:
				tutorial = obj.get("tutorial").getAsString();
				break;
			case handler:
				handler = obj.get("handler").getAsString();
				break;
			default:
				break;
		}
		
	}
	public RecommendType getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	public String getTitle() {
		return title;
	}

	public String getTutorial() {
		return tutorial;
	}
	
	public String getHandler() {
		return handler;
	}
	
	public String getID() {
		return id;
	}
	
	public String getURL() {
		return url;
	}
}

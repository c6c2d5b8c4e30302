package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One question of the Stack Overflow search response's "items"; field names are the JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StackOverflowLinkData {

	private String title;
	private String body;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}

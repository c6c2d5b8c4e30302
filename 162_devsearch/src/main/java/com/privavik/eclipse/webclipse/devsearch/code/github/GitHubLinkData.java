package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One repository of the GitHub search response's "items"; field names are the JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitHubLinkData {

	private String name;
	private String description;
	private String html_url;
	private List<TextMatches> text_matches;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHtml_url() {
		return html_url;
	}

	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public List<TextMatches> getText_matches() {
		return text_matches;
	}

	public void setText_matches(List<TextMatches> text_matches) {
		this.text_matches = text_matches;
	}
}

package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a GitHub search hit's "text_matches": the piece of text that matched.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextMatches {

	private String fragment;

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}
}

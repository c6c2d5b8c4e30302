/*
 * Holds a titled external link within a category, with an id derived from the category and title.
 */
package com.privavik.eclipse.code.ui.welcome.model;

public class ExternalLink {

	public final static String PREFIX="external:";
	
	private String title, url, category;
	private String id;
	
	public ExternalLink(String category, String title, String url) {
		this.title = title;
		this.url = url;
		this.category = category;
		// The id is PREFIX, category, a dot and the title. For example, category docs and title
		// Guide give external:docs.Guide.
		this.id = PREFIX + category + "." + title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}
	
	public String getId() {
		return id;
	}
}

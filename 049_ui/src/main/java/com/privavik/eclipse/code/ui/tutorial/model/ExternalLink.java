/*
 * Immutable holder for one external link with its category, title and URL, plus an id built as
 * PREFIX + category + "." + title; for example, category "Docs" and title "Intro" give
 * "external:Docs.Intro".
 */
package com.privavik.eclipse.code.ui.tutorial.model;

public class ExternalLink {
    public static final String PREFIX = "external:";
    private String title, url, category, id;

    public ExternalLink(String cat, String title, String url) {
        this.title = title;
        this.url = url;
        this.category = cat;
        this.id = new StringBuilder().append(PREFIX).append(cat).append(".").append(title).toString();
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

/*
 * Stand-in for the news item of the Eclipse news-feed API bundle, which no registry serves: one
 * entry of a news feed, with only the member that the parts call.
 */
package org.eclipse.recommenders.news.api;

import java.net.URI;
import java.util.Date;

public class NewsItem {

	private final String title;
	private final Date date;
	private final URI uri;
	private final String id;

	public NewsItem(String title, Date date, URI uri, String id) {
		this.title = title;
		this.date = date;
		this.uri = uri;
		this.id = id;
	}
}

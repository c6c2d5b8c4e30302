// Stand-in for the feed reader's feed item (outside code that no registry serves).
package it.sauronsoftware.feed4j.bean;

import java.net.URL;

public class FeedItem {

	private String title;
	private URL link;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public URL getLink() {
		return link;
	}

	public void setLink(URL link) {
		this.link = link;
	}

	/** The description with its markup removed. */
	public String getDescriptionAsText() {
		return description == null ? null : description.replaceAll("<[^>]*>", "").trim();
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

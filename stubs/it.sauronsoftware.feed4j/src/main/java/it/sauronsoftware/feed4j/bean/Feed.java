// Stand-in for the feed reader's feed (outside code that no registry serves): the items of one feed.
package it.sauronsoftware.feed4j.bean;

import java.util.ArrayList;
import java.util.List;

public class Feed {

	private final List<FeedItem> items = new ArrayList<FeedItem>();

	public void addItem(FeedItem item) {
		items.add(item);
	}

	public int getItemCount() {
		return items.size();
	}

	public FeedItem getItem(int index) {
		return items.get(index);
	}
}

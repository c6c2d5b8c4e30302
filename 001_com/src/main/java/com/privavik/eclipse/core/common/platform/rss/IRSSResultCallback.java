package com.privavik.eclipse.core.common.platform.rss;

import it.sauronsoftware.feed4j.bean.Feed;

/**
 * Told the outcome of a news feed download started by NewsRSSManager.obtainRSS; called from a
 * worker thread.
 */
public interface IRSSResultCallback {

	void feedObtained(Feed feed);

	void obtainingFailed();
}

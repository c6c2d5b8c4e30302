package com.privavik.eclipse.core.common.platform.rss;

import it.sauronsoftware.feed4j.FeedParser;
import it.sauronsoftware.feed4j.bean.Feed;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps a local copy of a news feed: hands back the copy cached by the last download at once and
 * refreshes it in the background.
 */
public class NewsRSSManager {

	private static final String DEFAULT_RSS_FEED_URL = "https://www.vendor.example/news/feed/";

	public static URL getDefaultRSSFeedURL() throws MalformedURLException {
		return new URL(DEFAULT_RSS_FEED_URL);
	}

	/**
	 * Returns the feed cached in cacheFileLocation (null when there is none or it cannot be read)
	 * and starts a job that downloads the feed from url, or from defaultUrl when url fails, into
	 * that file. The callback then gets the new feed, or obtainingFailed when neither address
	 * gives a readable feed.
	 */
	public static Feed obtainRSS(final URL url, final URL defaultUrl, final String cacheFileLocation,
			final IRSSResultCallback callback) {
		final File cacheFile = new File(cacheFileLocation);
		Feed cached = cacheFile.isFile() ? read(cacheFile) : null;
		Job job = new Job("Downloading news") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Feed feed = download(url, cacheFile);
				if (feed == null && defaultUrl != null && !defaultUrl.equals(url)) {
					feed = download(defaultUrl, cacheFile);
				}
				if (feed != null) {
					callback.feedObtained(feed);
				} else {
					callback.obtainingFailed();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
		return cached;
	}

	/** Downloads the feed to a temporary file and moves it over the cache once it parses. */
	static Feed download(URL url, File cacheFile) {
		File tmp = new File(cacheFile.getPath() + ".part"); //$NON-NLS-1$
		try {
			File parent = cacheFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try (InputStream in = url.openStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Feed feed = FeedParser.parse(tmp.toURI().toURL());
			Files.move(tmp.toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return feed;
		} catch (Exception e) {
			tmp.delete();
			return null;
		}
	}

	static Feed read(File file) {
		try {
			return FeedParser.parse(file.toURI().toURL());
		} catch (Exception e) {
			return null;
		}
	}
}

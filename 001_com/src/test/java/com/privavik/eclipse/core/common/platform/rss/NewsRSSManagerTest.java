package com.privavik.eclipse.core.common.platform.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.sauronsoftware.feed4j.bean.Feed;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewsRSSManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static class Result implements IRSSResultCallback {
		final CountDownLatch done = new CountDownLatch(1);
		Feed feed;
		boolean failed;

		public void feedObtained(Feed feed) {
			this.feed = feed;
			done.countDown();
		}

		public void obtainingFailed() {
			failed = true;
			done.countDown();
		}
	}

	private URL feed(String name, String items) throws Exception {
		File f = tmp.newFile(name);
		Files.writeString(f.toPath(), "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>" + items
				+ "</channel></rss>");
		return f.toURI().toURL();
	}

	/** The news links: the feed is downloaded to the cache, and the cache is what the next call shows at once. */
	@Test
	public void downloadsIntoTheCacheAndReturnsItNextTime() throws Exception {
		URL url = feed("news.xml", "<item><title>First</title><link>https://news.example/1</link>"
				+ "<description>&lt;b&gt;bold&lt;/b&gt; text</description></item><item><title>Second</title></item>");
		String cache = new File(tmp.getRoot(), "state/news.rss").getPath();
		Result first = new Result();
		assertNull(NewsRSSManager.obtainRSS(url, null, cache, first));
		assertTrue(first.done.await(10, TimeUnit.SECONDS));
		assertEquals(2, first.feed.getItemCount());
		assertEquals("First", first.feed.getItem(0).getTitle());
		assertEquals("https://news.example/1", first.feed.getItem(0).getLink().toString());
		assertEquals("bold text", first.feed.getItem(0).getDescriptionAsText());

		Result second = new Result();
		Feed cached = NewsRSSManager.obtainRSS(url, null, cache, second);
		assertEquals(2, cached.getItemCount());
		assertTrue(second.done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void fallsBackToTheDefaultAddressThenReportsFailure() throws Exception {
		URL missing = new File(tmp.getRoot(), "missing.xml").toURI().toURL();
		URL fallback = feed("fallback.xml", "<item><title>Only</title></item>");
		String cache = new File(tmp.getRoot(), "news.rss").getPath();
		Result viaDefault = new Result();
		NewsRSSManager.obtainRSS(missing, fallback, cache, viaDefault);
		assertTrue(viaDefault.done.await(10, TimeUnit.SECONDS));
		assertEquals("Only", viaDefault.feed.getItem(0).getTitle());

		// a broken download leaves the cached copy in place
		Result failing = new Result();
		URL broken = feed("broken.xml", "<item>");
		assertEquals(1, NewsRSSManager.obtainRSS(broken, missing, cache, failing).getItemCount());
		assertTrue(failing.done.await(10, TimeUnit.SECONDS));
		assertTrue(failing.failed);
		assertEquals(1, NewsRSSManager.read(new File(cache)).getItemCount());
	}
}

/*
 * Builds a list of news hyperlinks inside a given composite from an RSS feed. The constructor asks
 * NewsRSSManager for the feed, passing the main URL, a default fallback URL, a cache file in the
 * plugin state location and a callback, then creates links at once from the feed it gets back.
 * When the callback later delivers a feed, the update is posted to the UI thread: old links are
 * disposed, new ones are built and the parent is laid out again. Each link opens its item's
 * address in a browser.
 */
package com.privavik.eclipse.theming.ui.rss;

import com.privavik.eclipse.core.common.platform.rss.IRSSResultCallback;
import com.privavik.eclipse.core.common.platform.rss.NewsRSSManager;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.welcome.OpenLinkInBrowser;

import it.sauronsoftware.feed4j.bean.Feed;
import it.sauronsoftware.feed4j.bean.FeedItem;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class NewItemsCompositeController {

	private static final String RSS_FILE_NAME = "news.rss";
	/**
	 * Address of the RSS feed.
	 */
	private static final String RSS_URL = "https://www.vendor.example/feed/";

	private static final int MAX_NEWS = 5;

	/**
	 * Computed once when the class loads, so the cache path is fixed for the life of the plugin.
	 */
	private static final String RSS_FILE_LOCATION = ThemingActivator.getDefault()
			.getStateLocation().append( RSS_FILE_NAME )
			 .toOSString();

	private final int linksIndent;

	public NewItemsCompositeController(final Composite con) {
		this( con, 38 );
	}
	
	public NewItemsCompositeController(final Composite con, int linksIndentParam ) {
		this.linksIndent = linksIndentParam;
		try {
			Feed feed = NewsRSSManager
					.obtainRSS( new URL( RSS_URL ), NewsRSSManager.getDefaultRSSFeedURL(),
								RSS_FILE_LOCATION, new IRSSResultCallback() {
									public void feedObtained(final Feed feed) {
										// The callback may run off the UI thread, and SWT widgets
										// may only be touched on the UI thread.
										Display.getDefault().asyncExec( new Runnable() {
											public void run() {
												// The composite can be disposed before this runnable
												// runs.
												if( con.isDisposed() )
													return;

												// A null feed clears the old links, because
												// createLinks then adds none. An empty non-null feed
												// leaves the current links in place.
												if( feed == null || feed.getItemCount() > 0 ) {
													// Labels are kept and every other child is disposed,
													// so the new links do not add to the old ones.
													for( Control next : con.getChildren() ) {
														if( next instanceof Label )
															continue;
														next.dispose();
													}

													createLinks( con, feed );
													con.getParent().layout( true, true );
												}
											}
										} );
									}

									public void obtainingFailed() {
									}
								} );
			createLinks( con, feed );
		} catch( MalformedURLException e ) {
			ThemingActivator.getDefault().log(e);
		}

	}

	private int createLinks(Composite parent, Feed feed) {
		if( feed == null )
			return 0;

		// A feed with 12 items gives 5 links, and one with 3 items gives 3.
		int itemCount = Math.min( feed.getItemCount(), MAX_NEWS );
		for( int i = 0; i < itemCount; i++ ) {
			FeedItem item = feed.getItem( i );
			String title = item.getTitle();
			item.getDescriptionAsText();
			String link = item.getLink().toString();

			Link hyperlink = new Link( parent, SWT.NONE );
			hyperlink.setText( "<a>" + title + "</a>" );
			GridData gdLink = new GridData( SWT.FILL, SWT.FILL, true, false );
			hyperlink.setLayoutData( gdLink );
			hyperlink.addSelectionListener( new OpenLinkInBrowser( link, parent.getDisplay() ) );
		}
		return itemCount;
	}

}

/*
 * Builds up to five news hyperlinks from an RSS feed inside the given composite. The constructor
 * asks NewsRSSManager for the feed, passing a primary URL, a default URL and a cache file in the
 * plugin state location, and renders the returned feed at once. When the callback later delivers a
 * feed, the UI thread clears the composite and rebuilds the links, then re-lays-out and restyles
 * the parent.
 */
package com.privavik.eclipse.dashboard.common.rss;

import com.privavik.eclipse.core.common.platform.rss.IRSSResultCallback;
import com.privavik.eclipse.core.common.platform.rss.NewsRSSManager;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import it.sauronsoftware.feed4j.bean.Feed;
import it.sauronsoftware.feed4j.bean.FeedItem;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class NewItemsCompositeController {

    private static final String RSS_FILE_NAME = "news.rss";
    private static final String RSS_URL = "https://news.example/feed/";
    private static final int MAX_NEWS = 5;

    /**
     * Computed once, when the class initializes, from the plugin's state location; the same cache
     * file is shared by every instance.
     */
    private static final String RSS_FILE_LOCATION = DashboardCommonPlugin.getDefault().getStateLocation().append(RSS_FILE_NAME).toOSString();
    private CommonUIHelper helper;
    private final int linksIndent;

    public NewItemsCompositeController(Composite con, CommonUIHelper helper, CSSEngine engine) {
        // Defaults the link indent to 38 pixels.
        this(con, helper, engine, 38);
    }
    
    public NewItemsCompositeController(Composite con, CommonUIHelper helper, CSSEngine engine, int linksIndent) {
        // Defaults to left and center alignment with no extra space grabbed in either direction.
        this(con, helper, engine, linksIndent, SWT.LEFT, SWT.CENTER, false, false);
    }
    
    public NewItemsCompositeController(Composite con, CommonUIHelper helper, CSSEngine engine,
                                       int linksIndent, int hAlign, int vAlign, boolean grabH, boolean grabV) {
        this.helper = helper;
        this.linksIndent = linksIndent;
        try {
            Feed feed = NewsRSSManager.obtainRSS(new URL(RSS_URL), NewsRSSManager.getDefaultRSSFeedURL(),
					RSS_FILE_LOCATION, new IRSSResultCallback() {
						public void feedObtained(Feed feed) {
							// SWT widgets may only be touched on the UI thread, so the rebuild is
							// posted there instead of running on whatever thread delivers the
							// feed.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// The composite may have been disposed before the posted
									// runnable runs, and touching it then would throw.
									if (con.isDisposed()) {
										return;
									}
									// Removes the links from the first render so the new ones
									// replace them rather than being appended after them.
									for (Control control : con.getChildren()) {
										control.dispose();
									}
									// A non-null feed with no items leaves the composite empty; a
									// null feed reaches createLinks, which adds nothing.
									if (feed == null || feed.getItemCount() > 0) {
										createLinks(con, feed, hAlign, vAlign, grabH, grabV);
										// The true, true arguments flush cached sizes throughout
										// the subtree so the new hyperlinks get measured.
										con.getParent().layout(true, true);
										// Newly created hyperlinks carry no CSS styling until the
										// engine is applied again to the parent subtree.
										engine.applyStyles(con.getParent(), true);
									}
								}
							});
						}

						public void obtainingFailed() {
						}
					});
            // First render, using the feed returned by the call; the callback may replace these
            // links later.
            createLinks(con, feed, hAlign, vAlign, grabH, grabV);
        } catch (MalformedURLException e) {
            // If a URL cannot be parsed, the error is logged and no links are created.
            DashboardCommonPlugin.getDefault().log(e);
        }
    }

    /**
     * Returns the number of links created, or 0 for a null feed.
     */
    private int createLinks(Composite parent, Feed feed, int hAlign, int vAlign, boolean grabH, boolean grabV) {
        if (feed == null) {
            return 0;
        }
        
        // Caps the list at MAX_NEWS: a feed with 12 items yields 5 links, one with 3 items yields
        // 3.
        int count = Math.min(feed.getItemCount(), MAX_NEWS);
        
        for (int i = 0; i < count; i++) {
            FeedItem item = feed.getItem(i);
            String title = item.getTitle();
            item.getDescriptionAsText();
            String link = item.getLink().toString();
            Hyperlink hyperlink = helper.createCustomLink(parent, title, link);
            // Grid data only takes effect if the parent uses a GridLayout; the indent moves each
            // link right by linksIndent pixels.
            GridDataFactory.fillDefaults().indent(linksIndent, 0).align(hAlign, vAlign).grab(grabH, grabV).applyTo(hyperlink);
        }
        
        return count;
    }
}

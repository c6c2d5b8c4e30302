/*
 * Picks at most one item from a remote RSS-style feed to show among existing notifications, no
 * more often than once every four hours. getRandomItem checks a timestamp kept in instance-scope
 * preferences and calls downloadNews, which fetches the feed through ConnectionUtil. getItem turns
 * each item element into a NewsItem dated just before a randomly chosen notification. The
 * timestamp is written only when an item is returned, and getRandomItem is synchronized, so two
 * callers cannot both pass the time check before it is updated.
 */
package com.privavik.eclipse.news;

import com.privavik.eclipse.news.connection.ConnectionUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.mylyn.commons.notifications.core.AbstractNotification;
import org.eclipse.recommenders.news.api.NewsItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class NewsManager {

    private static final String NEWS_URL = "https://www.vendor.example/feed/";

    /**
     * System property that points the feed at another address, e.g. a server on this machine.
     */
    public static final String NEWS_URL_PROPERTY = "com.privavik.eclipse.news.url";

    /**
     * Serves both as the preference node name and as the feed id given to every NewsItem built
     * here.
     */
    private static final String FEED_ID = "com.privavik.myeclipse.feed";

    private static final String LAST_INJECTION_KEY = "last.new.injection";

    public static synchronized NewsItem getRandomItem(final List<AbstractNotification> notifications) {
        final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(FEED_ID);
        // -1 means no item has been returned yet, so the first call always tries.
        final long lastInjectionDate = prefs.getLong(LAST_INJECTION_KEY, -1L);
        final long current = System.currentTimeMillis();
        // Example: last injection at T and now at T plus 3 hours gives 10800000, which is not
        // above 14400000, so null is returned without any download.
        final boolean inject = lastInjectionDate == -1L || current - lastInjectionDate > 14400000L; // 4 hours
        if (inject) {
            // The value from Math.random() is in [0, 1), so the truncated product is 0 to size
            // minus 1; for size 5, 0.99 gives 4.95, which becomes 4. The list must be non-empty
            // when an injection is due.
            final int injectIndex = (int) (Math.random() * notifications.size());
            // Every downloaded item gets this same date, 1000 ms before the chosen notification's
            // date.
            final Date newDate = new Date(notifications.get(injectIndex).getDate().getTime() - 1000L);
            final List<NewsItem> news = downloadNews(newDate);
            // An empty download leaves the stored timestamp unchanged, so the next call tries
            // again instead of waiting four hours.
            if (news.isEmpty()) {
                return null;
            }
            final int index = (int) (Math.random() * news.size());
            final NewsItem toInject = news.get(index);
            prefs.putLong(LAST_INJECTION_KEY, System.currentTimeMillis());
            return toInject;
        }

        return null;
    }

    private static List<NewsItem> downloadNews(final Date newDate) {
        final List<NewsItem> news = new ArrayList<>();
        try {
            // The system property, when set, replaces the built-in feed address.
            final Document document = ConnectionUtil.downloadXml(System.getProperty(NEWS_URL_PROPERTY, NEWS_URL));
            final NodeList children = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node node = children.item(i);
                // Node type 1 is a DOM element node; only the first channel child of the root is
                // read, and the method returns as soon as it is done.
                if (1 == node.getNodeType() && "channel".equals(node.getNodeName())) {
                    final Element channelElement = (Element) node;
                    // getElementsByTagName matches item elements at any depth below the channel,
                    // not only direct children.
                    final NodeList items = channelElement.getElementsByTagName("item");
                    for (int j = 0; j < items.getLength(); j++) {
                        final Element nextItem = (Element) items.item(j);
                        final NewsItem item = getItem(nextItem, newDate);
                        if (item != null) {
                            news.add(item);
                        }
                    }
                    return news;
                }
            }
        } catch (final Exception e) {
            // Any failure, including a null document from downloadXml, ends here and returns
            // whatever items were gathered before it.
            e.printStackTrace();
        }
        return news;
    }

    private static NewsItem getItem(final Element itemElement, final Date newDate) {
        try {
            final NodeList titleList = itemElement.getElementsByTagName("title");
            // Only the first title and the first link are used; if either is missing, item(0) is
            // null, and the exception that follows, or a malformed URI, makes this item null so
            // the caller skips it.
            final String title = titleList.item(0).getTextContent();
            final NodeList linkList = itemElement.getElementsByTagName("link");
            final String link = linkList.item(0).getTextContent();
            return new NewsItem(title, newDate, new URI(link), FEED_ID);
        } catch (final Exception e) {
        }
        return null;
    }
}

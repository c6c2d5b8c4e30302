// Stand-in for the feed reader's parser (outside code that no registry serves): reads the items of
// an RSS 2.0 or Atom document with the JDK's XML parser.
package it.sauronsoftware.feed4j;

import it.sauronsoftware.feed4j.bean.Feed;
import it.sauronsoftware.feed4j.bean.FeedItem;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedParser {

	public static Feed parse(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			boolean atom = "feed".equals(root.getLocalName());
			NodeList nodes = root.getElementsByTagNameNS("*", atom ? "entry" : "item");
			Feed feed = new Feed();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				FeedItem item = new FeedItem();
				item.setTitle(text(e, "title"));
				item.setDescription(text(e, atom ? "summary" : "description"));
				String link = atom ? attr(e, "link", "href") : text(e, "link");
				if (link != null) {
					try {
						item.setLink(new URL(url, link.trim()));
					} catch (MalformedURLException ex) {
						// an item without a usable link keeps a null link
					}
				}
				feed.addItem(item);
			}
			return feed;
		}
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName()))
				return (Element) n;
		}
		return null;
	}

	private static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	private static String attr(Element e, String name, String attr) {
		Element c = child(e, name);
		return c == null ? null : c.getAttribute(attr);
	}
}

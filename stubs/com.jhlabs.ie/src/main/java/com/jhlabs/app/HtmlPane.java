/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.HtmlPane): shows an HTML page and follows its links. */
package com.jhlabs.app;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class HtmlPane extends JScrollPane {
	public HtmlPane(URL url) throws IOException {
		final JEditorPane html = new JEditorPane(url);
		html.setEditable(false);
		html.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					html.setPage(e.getURL());
				} catch (IOException x) {
					// the page stays
				}
			}
		});
		setViewportView(html);
	}
}

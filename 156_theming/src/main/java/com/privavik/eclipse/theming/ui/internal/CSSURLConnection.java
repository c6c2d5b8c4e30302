package com.privavik.eclipse.theming.ui.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection of a devstyle URL: it serves the style sheet text generated for it.
 */
public class CSSURLConnection extends URLConnection {

	private final byte[] content;

	public CSSURLConnection(URL url, byte[] content) {
		super(url);
		this.content = content;
	}

	@Override
	public void connect() {
		connected = true;
	}

	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public String getContentType() {
		return "text/css";
	}

	@Override
	public int getContentLength() {
		return content.length;
	}
}

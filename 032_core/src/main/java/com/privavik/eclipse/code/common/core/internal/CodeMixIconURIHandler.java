/*
 * Resolves codemixicon URLs to icon connections. A URL's path is parsed into icon data and paired
 * with a connection that renders lazily, and unparsable URLs fail as IOException. URL identity
 * rests only on the formatted external form, which equals and hashCode both use; host, port and
 * address play no part.
 */
package com.privavik.eclipse.code.common.core.internal;

import com.privavik.eclipse.code.core.engine.model.IconData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import org.eclipse.core.runtime.URIUtil;
import org.osgi.service.url.URLStreamHandlerService;
import org.osgi.service.url.URLStreamHandlerSetter;

public class CodeMixIconURIHandler implements URLStreamHandlerService {

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        try {
            IconData iconData = IconData.fromURI(URIUtil.toURI(url));
            // Routed through URISyntaxException so that a null parse and a malformed URI end in
            // the same IOException below.
            if (iconData == null) {
                throw new URISyntaxException("Invalid URI", "Can't parse to icon data");
            }
            return new CodeMixIconURLConnection(url, iconData);
        } catch (URISyntaxException e) {
            throw new IOException("Invalid url: " + toExternalForm(url));
        }
    }

    @Override
    public void parseURL(URLStreamHandlerSetter realHandler, URL url, String spec, int start, int limit) {
        // Skip the "codemixicon://fonticon" prefix
        String path = spec.substring(22);
        realHandler.setURL(url, "codemixicon", "fonticon", -1, null, null, path, null, null);
    }

    @Override
    public String toExternalForm(URL url) {
        return MessageFormat.format("codemixicon://fonticon/{0}", url.getPath());
    }

    @Override
    public boolean equals(URL url1, URL url2) {
        return toExternalForm(url1).equals(toExternalForm(url2));
    }

    @Override
    public int getDefaultPort() {
        return 0;
    }

    @Override
    public InetAddress getHostAddress(URL url) {
        return null;
    }

    @Override
    public int hashCode(URL url) {
        return toExternalForm(url).hashCode();
    }

    @Override
    public boolean hostsEqual(URL url1, URL url2) {
        return true;
    }

    public boolean sameFile(URL url1, URL url2) {
        return equals(url1, url2);
    }
}

/*
 * Fetches an XML document over HTTP, going through the proxy configured in the Eclipse proxy
 * service when one applies. downloadXml gets a client from getHttpClient, which asks getProxy for
 * the first usable HTTP proxy and adds credentials when both user and password are set. It applies
 * 30-second timeouts via setupRequest, sends a POST and parses a 200 response into a DOM; any
 * other status yields null. The connection and client are released after each call. downloadXml is
 * synchronized, and a static flag limits the SOCKS warning to one per class load.
 */
package com.privavik.eclipse.news.connection;

import com.privavik.eclipse.news.NewsPlugin;

import java.io.Closeable;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;

public class ConnectionUtil {

    /**
     * Set after the first SOCKS warning and never reset.
     */
    private static boolean socksWarningLogged = false;

    public static HttpClient getHttpClient() {
        HttpClient client = null;
        final ProxyData proxy = getProxy();

        if (proxy != null) {
            HttpClientBuilder builder = HttpClientBuilder.create();
            builder = HttpClientBuilder.create();
            builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxy.getHost(), proxy.getPort())));
            // Zero retries, and requests that were already sent are not retried either.
            builder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            // Credentials are added only when both user and password are present, and they are
            // scoped to the proxy's own host and port.
            if (proxy.getUsername() != null && proxy.getPassword() != null) {
                final CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
                        new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
                builder.setDefaultCredentialsProvider(credsProvider);
            }
            client = builder.build();
        } else {
            // With no usable proxy, the client connects directly.
            client = HttpClientBuilder.create().build();
        }
        return client;
    }

    public static ProxyData getProxy() {
        // getService throws IllegalStateException when no proxy service is registered, and this
        // call is outside the try, so that exception leaves getProxy and reaches callers of
        // downloadXml.
        final IProxyService proxyService = getProxyService();
        if (proxyService != null) {
            try {
                // The proxy is chosen for a fixed external https address, not the feed address,
                // with its http form tried when nothing is returned.
                IProxyData[] proxyData = proxyService.select(new URI("https://slack.com"));
                if (proxyData == null || proxyData.length == 0) {
                    proxyData = proxyService.select(new URI("http://slack.com"));
                }
                if (proxyData != null) {
                    for (final IProxyData pData : proxyData) {
                        // Entries without a type or host, or with port 0, are skipped.
                        if (pData.getType() == null || pData.getHost() == null || pData.getPort() == 0) {
                            continue;
                        }
                        // The first non-SOCKS entry is returned as an HTTP proxy; a SOCKS entry is
                        // skipped and the loop goes on to later entries, ending in null and a
                        // direct connection if none qualifies.
                        if (IProxyData.SOCKS_PROXY_TYPE != pData.getType()) {
                            final ProxyData data = new ProxyData();
                            data.setType(Proxy.Type.HTTP);
                            data.setHost(pData.getHost());
                            data.setPort(pData.getPort());
                            data.setUsername(pData.getUserId());
                            data.setPassword(pData.getPassword());
                            return data;
                        } else if (!socksWarningLogged) {
                            NewsPlugin
                                    .getDefault()
                                    .getLog()
                                    .log(new Status(
                                            Status.WARNING,
                                            NewsPlugin.PLUGIN_ID,
                                            "Icons Synchronization doesn't support SOCKS proxies, falling back to direct connection. "
                                                    + "Want SOCKS support, ping us at http://feedback.vendor.example/forums/suggestions"));
                            socksWarningLogged = true;
                        }
                    }
                }
            } catch (final Exception e) {
                // Any failure while selecting is logged as a warning, and null is returned so the
                // connection goes direct.
                NewsPlugin.getDefault().log(
                        new Status(Status.WARNING, NewsPlugin.PLUGIN_ID, "Unable to detect proxy settings automatically",
                                e));
            }
        }
        return null;
    }

    private static IProxyService getProxyService() {
        return NewsPlugin.getDefault().getService(IProxyService.class);
    }

    public static synchronized Document downloadXml(final String url) throws Exception {
        HttpPost post = null;
        HttpClient httpClient = null;
        try {
            httpClient = getHttpClient();
            post = new HttpPost(url);
            setupRequest(post);
            final HttpResponse httpResponse = httpClient.execute(post);
            final int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 is parsed; any other status, such as 204 or a redirect, falls
            // through to null.
            if (responseCode == 200) {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // the feed is remote content, so external entities and DTDs are not resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                final DocumentBuilder builder = factory.newDocumentBuilder();
                // Parsing runs inside the try, so the response stream is fully read before finally
                // releases the connection.
                return builder.parse(httpResponse.getEntity().getContent());
            }
            // A 403 returns null without logging; every other non-200 status is logged first.
            if (responseCode != 403) {
                NewsPlugin.getDefault().log(new IOException(httpResponse.getStatusLine().toString()));
            }
        } finally {
            // Runs on success, on a non-200 status and on exceptions alike, closing the client
            // only when it is Closeable.
            if (post != null) {
                post.releaseConnection();
            }
            if (httpClient instanceof Closeable) {
                ((Closeable) httpClient).close();
            }
        }
        return null;
    }

    protected static void setupRequest(final HttpRequestBase request) {
        final RequestConfig.Builder requestConfig = RequestConfig.custom();
        // 30000 ms, or 30 seconds, each for reading data, connecting and getting a pooled
        // connection.
        requestConfig.setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000);
        request.setConfig(requestConfig.build());
    }

}

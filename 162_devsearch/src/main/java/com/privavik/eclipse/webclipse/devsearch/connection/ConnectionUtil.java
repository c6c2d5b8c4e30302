package com.privavik.eclipse.webclipse.devsearch.connection;

import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Static helpers that build an HttpClient for each request, follow the Eclipse proxy settings, and
 * run GET requests.
 */
public class ConnectionUtil {

	/**
	 * Static, so the SOCKS warning is logged at most once per session instead of on every search.
	 */
	private static boolean socksWarningLogged = false;

	/**
	 * This method will establish the connection based on the proxy data with the API
	 * 
	 * @param uri the base url for the search
	 * 
	 * @return The configured HttpClient
	 * 
	 */
	private static HttpClient getHttpClient(URI uri) {
		// A new client is built on every call; nothing is shared between requests.
		HttpClient client = null;
		DevSearchProxyData proxy = getProxy(uri);
		if (proxy != null) { // We have a compatible proxy we're going to use
			HttpClientBuilder builder = HttpClientBuilder.create();
			builder = HttpClientBuilder.create();
			builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxy.getHost(), proxy.getPort())));
			// Zero retries, and no resending of a request that was already sent, so a failure
			// through the proxy is reported at once.
			builder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

			// Credentials are set only when both username and password are present. They are
			// scoped to the proxy's host and port.
			if (proxy.getUsername() != null && proxy.getPassword() != null) {
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
						new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
				builder.setDefaultCredentialsProvider(credsProvider);
			}
			client = builder.build();
		} else { // Proxy data was null
			client = HttpClientBuilder.create().build();
		}
		return client;
	}

	/**
	 * 
	 * @param uri The base URI for the search, gets resolved to a FQDN and then
	 *            compared against the NoProxy property on the system/eclipse
	 * 
	 * @return The matched DevSearchProxyData for the URI or null if none were
	 *         found, or it needed to be skipped
	 * 
	 */
	private static DevSearchProxyData getProxy(URI uri) {
		IProxyService proxyService = getProxyService();
		if (proxyService != null) {
			try {
				// Only the host is used, so the path and query do not affect proxy selection.
				// https is tried first; http is asked only when https returns no entries.
				IProxyData[] proxyData = proxyService.select(new URI("https://" + uri.getHost()));
				if (proxyData == null || proxyData.length == 0) {
					proxyData = proxyService.select(new URI("http://" + uri.getHost()));
				}
				if (proxyData != null) {
					for (IProxyData pData : proxyData) {
						// Entries with no type, no host or port 0 are skipped.
						if (pData.getType() != null && pData.getHost() != null && pData.getPort() != 0) {
							// SOCKS entries are skipped. If only SOCKS entries exist, null is
							// returned and the request goes out directly.
							if (IProxyData.SOCKS_PROXY_TYPE == pData.getType()) {
								if (!socksWarningLogged) {
									DevSearchPlugin.getDefault().getLog()
											.log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.devsearch",
													"DevSearch doesn't support SOCKS proxies, falling back to direct connection. Want SOCKS support, ping us at http://feedback.example/forums/suggestions"));
									socksWarningLogged = true;
								}
								continue;
							}
							DevSearchProxyData data = new DevSearchProxyData();
							data.setType(Proxy.Type.HTTP);
							data.setHost(pData.getHost());
							data.setPort(pData.getPort());
							data.setUsername(pData.getUserId());
							data.setPassword(pData.getPassword());
							// The first usable entry wins and is always treated as an HTTP proxy.
							return data;
						}
					}
					return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any failure while looking up the proxy is logged as a warning, and the request
				// proceeds without a proxy.
				DevSearchPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.devsearch", "Unable to detect proxy settings automatically", e));
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return returns an instance of the OSGi IProxyService
	 * 
	 */
	private static IProxyService getProxyService() {
		return DevSearchPlugin.getDefault().getService(IProxyService.class);
	}

	/**
	 * This method will set the configuration for the http request with timeout
	 * 
	 * @param request
	 */
	private static void setupRequest(HttpRequestBase request) {
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		// Connect, socket read and connection-lease timeouts are each 30000 ms, which is 30 s.
		requestConfig.setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000);
		request.setConfig(requestConfig.build());
	}

	/**
	 * This method establish connection & it will do actual http request
	 * @param getMethod
	 * @return
	 */
	public static InputStream connectAndRequest(HttpGet getMethod) {
		HttpClient httpClient = ConnectionUtil.getHttpClient(getMethod.getURI());
		String host = getMethod.getURI().getHost();
		try {
			setupRequest(getMethod);
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is logged and returned as null, including other 2xx codes;
			// the body is not read.
			if (statusCode != 200) {
				DevSearchPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.devsearch",
						"Unfortunately the connection to " + host + " could not be established at this time.  The connection failed with status code [" + statusCode + "]. Try again later."));
				return null;
			}
			// The body is read fully here so the per-request client can be closed before returning.
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} catch (ConnectException e) {
			// Refused connections get a retry-later message. Every other failure, such as timeouts
			// or proxy errors, is logged under the network-settings message. No failure is thrown
			// to the caller.
			String error = "Could not connect to "+host+", please try again later";
			DevSearchPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.devsearch",error, e));
		} catch (Exception e) {
			String error = "Could not connect to "+host+" via configured network settings";
			DevSearchPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.devsearch", error, e));
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
		return null;
	}
}

/*
 * Builds Apache HttpClient instances that follow the proxy configured in the Eclipse network
 * settings. getProxy asks the OSGi proxy service which proxies apply to a fixed HTTPS address,
 * then falls back to the HTTP form of the same host, and turns the first usable entry that is not
 * skipped as SOCKS into a ProxyData. getHttpClient routes through that host and port and adds
 * credentials when both are known. When no proxy is found or detection fails, getHttpClient
 * returns a client with default settings and no proxy route.
 */
package com.privavik.eclipse.theming.icon.designer.services;

import com.privavik.eclipse.news.connection.ProxyData;
import com.privavik.eclipse.theming.icon.designer.IconsDesignerPlugin;

import java.net.Proxy;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConnectionUtil {

    /**
     * Static, so the SOCKS warning is logged at most once while the class stays loaded, across
     * every client built.
     */
    private static boolean socksWarningLogged = false;
    
    /**
     * Get the the HTTP client preconfigure with IDE proxy settings.
     * @return The Client.
     */
    public static HttpClient  getHttpClient()  {
        HttpClient client = null;
        
        //See if we have IDE proxy settings
        ProxyData proxy = getProxy();
        if (proxy != null) {
            HttpClientBuilder builder = HttpClientBuilder.create();         
            builder = HttpClientBuilder.create();
            // Every request from this client goes through the proxy host and port; the route
            // planner does not ask the proxy service again per request.
            builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxy.getHost(), proxy.getPort())));
            // Zero retries and no resending of requests already sent, so a failed request passes
            // its error straight to the caller.
            builder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            
            // Credentials are registered only when both user name and password are non-null;
            // otherwise the proxy is used without authentication.
            if (proxy.getUsername() != null && proxy.getPassword() != null) {
                //Proxy authentication
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                // The AuthScope is bound to the proxy's host and port, so these credentials answer
                // only that proxy's challenges.
                credsProvider.setCredentials(
                        new AuthScope(proxy.getHost(), proxy.getPort()),
                        new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
                builder.setDefaultCredentialsProvider(credsProvider);
            }
            
            client = builder.build();
        }
        else {
            client = HttpClientBuilder.create().build();
        }
        return client;
    }
    
    /*
     * Check Eclipse Proxy Settings
     */
    public static ProxyData getProxy() {
        IProxyService proxyService = getProxyService();
        if (proxyService != null) {
            try {
                IProxyData[] proxyData = null;

                //Try HTTPS
                proxyData = proxyService.select(new URI("https://slack.com") );
                
                //If HTTPS not found, try HTTP
                if (proxyData == null || proxyData.length == 0){
                    proxyData = proxyService.select(new URI("http://slack.com") );
                }
                if (proxyData != null) {
                    for (IProxyData pData : proxyData) {
                        // Entries lacking a type or host, or with port 0, are passed over and the
                        // loop moves to the next one.
                        if (pData.getType() != null && pData.getHost() != null && pData.getPort() != 0) {
                            if( Proxy.Type.SOCKS.name() == pData.getType() ) {
                                if( !socksWarningLogged ) {
                                    IconsDesignerPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.theming.icon.designer", "Icons Synchronization doesn't support SOCKS proxies, falling back to direct connection. Want SOCKS support, ping us at http://feedback.vendor.example/forums/309487-webclipse-suggestions" ));
                                    socksWarningLogged = true;
                                }
                                // Skipping instead of returning lets a later entry still be used;
                                // if none follows, the method returns null and the client connects
                                // directly.
                                continue;
                            }
                            ProxyData data = new ProxyData();
                            // The type is set to HTTP because the client built from this data uses
                            // it as an HTTP proxy route.
                            data.setType(Proxy.Type.HTTP);
                            data.setHost(pData.getHost());
                            data.setPort(pData.getPort());
                            data.setUsername(pData.getUserId());
                            data.setPassword(pData.getPassword());                            
                            // The first entry that passes the checks wins; later entries are not
                            // examined.
                            return data;
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception here is logged as a warning and the method falls through to return
                // null, so callers get a direct connection rather than an error.
                IconsDesignerPlugin.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.theming.icon.designer", "Unable to detect proxy settings automatically", e));
            }
        }
        return null;
    }

    /**
     * Get the OSGI Proxy Service.
     * @return The Proxy Service. Can return NULL.
     */
    private static IProxyService getProxyService() {
        return IconsDesignerPlugin.getDefault().getService(IProxyService.class);
    }
}

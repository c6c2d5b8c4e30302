package com.privavik.eclipse.code.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.eclipse.core.net.proxy.IProxyData;

public class ProxyConfigurator {
    
    /**
     * Attribute name under which the credentials provider is also stored in the returned context.
     */
    private static final String CREDS_PROVIDER = "http.auth.credentials-provider"; 
    
    public static HttpClientContext setupProxies(HttpClientBuilder clientBuilder) {
        IProxyData proxyData = CodeCore.getDefault().getProxyData();

        HttpClientContext httpClientContext = HttpClientContext.create();
        CredentialsProvider credentialsProvider = null;
        // With no proxy data, no proxy is set and the returned context holds no credentials.
        if (proxyData != null) {
            HttpHost httpClientProxy = new HttpHost(proxyData.getHost(), proxyData.getPort());
            clientBuilder.setProxy(httpClientProxy);

            // Either value alone is enough to attach credentials; the missing one is passed as
            // null.
            if (proxyData.getUserId() != null || proxyData.getPassword() != null) {
                credentialsProvider = new BasicCredentialsProvider();
                AuthScope proxyScope = new AuthScope(proxyData.getHost(), proxyData.getPort());
                UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(proxyData.getUserId(),
                        proxyData.getPassword());
                credentialsProvider.setCredentials(proxyScope, proxyCredentials);
                // Registered under an NTLM-only scope next to the basic credentials, so whichever
                // scheme the proxy challenges with finds a match.
                NTCredentials ntlmProxyCredentials = createNTLMCredentials(proxyData);
                if (ntlmProxyCredentials != null) {
                    AuthScope ntlmProxyScope = new AuthScope(proxyData.getHost(), proxyData.getPort(), AuthScope.ANY_REALM,
                            "ntlm"); //$NON-NLS-1$
                    credentialsProvider.setCredentials(ntlmProxyScope, ntlmProxyCredentials);
                }
                httpClientContext.setAttribute(CREDS_PROVIDER, credentialsProvider);
                httpClientContext.setCredentialsProvider(credentialsProvider);
            }
        }

        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
        // Values are milliseconds: 30000 allows 30 seconds to connect and 12000 allows 12 seconds
        // of socket inactivity.
        requestConfigBuilder.setConnectTimeout(30000);
        requestConfigBuilder.setSocketTimeout(12000);
        RequestConfig configBuilder = requestConfigBuilder.build();
        clientBuilder.setDefaultRequestConfig(configBuilder);

        // Putting the provider on the builder as well as in the context lets requests sent without
        // this context still authenticate to the proxy.
        if (credentialsProvider != null) {
            clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            clientBuilder.setProxyAuthenticationStrategy(ProxyAuthenticationStrategy.INSTANCE);
        }

        return httpClientContext;
    }    

    /**
     * Creates credentials suitable for use in an HTTP client 
     * using the given proxy data.
     * 
     * @param p the proxy data, may be <code>null</code>
     * @return the new credentials, or <code>null</code> if none
     * could be constructed
     */
    private static NTCredentials createNTLMCredentials(IProxyData p) {
        if (p == null) {
            return null;
        }
    
        String un = getNTLMUserName(p);
        String domain = getNTLMDomainName(p);
        if (un != null && domain != null) {
            String workstation = null;
            try {
                // If the local host name can't be resolved, the error is logged and null is used
                // as the workstation.
                workstation = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                CodeCore.getDefault().log(e);
            }
            return new NTCredentials(un, p.getPassword(), workstation, domain);
        }
    
        return null;
    }

    private static String getNTLMDomainName(IProxyData p) {
        String domainUsername = p.getUserId();
        if (domainUsername == null) {
            return null;
        }
        int slashloc = domainUsername.indexOf('\\');
        if (slashloc == -1) {
            return null;
        }
        return domainUsername.substring(0, slashloc);
    }

    private static String getNTLMUserName(IProxyData p) {
        String domainUsername = p.getUserId();
        if (domainUsername == null) {
            return null;
        }
        int slashloc = domainUsername.indexOf('\\');
        if (slashloc == -1) {
            return null;
        }
    
        return domainUsername.substring(slashloc + 1);
    }
    
}

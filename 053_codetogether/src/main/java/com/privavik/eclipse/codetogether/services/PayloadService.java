/*
 * Moves large payloads over HTTP to a per-session payload endpoint whose address is derived from
 * the WebSocket URL. upload picks a random id, returns it at once and posts the UTF-8 bytes on a
 * new thread, sending oobId along. download fetches a payload by id on the calling thread, reports
 * progress through a ProgressCallback and decodes the bytes as UTF-8. Both build the endpoint
 * through the cached getBaseUri, configure proxies and add the same stickiness header and, when
 * available, the ctgid header.
 */
package com.privavik.eclipse.codetogether.services;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.utils.RandomString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Handles uploading and downloading of large payloads
 */
public class PayloadService {
    /**
     * One generator is shared by every instance, so all ids come from a single source.
     */
    private static final RandomString payloadIdGenerator = new RandomString( 16 );
    
    /**
     * Queried only on the first getBaseUrl call; after that the cached baseUrl is used, so later
     * changes to the WebSocket URL are not seen.
     */
    private final Supplier<String> wsURLProvider;
    private final String sessionId;
    private String baseUrl;
    private String oobId;
    
    public PayloadService( Supplier<String> wsURLProvider, String sessionId ) {
        // Delegates with a null oobId, which setOobId can fill in before the next upload.
        this(wsURLProvider, sessionId, null);
    }
    
    public PayloadService( Supplier<String> wsURLProvider, String sessionId, String oobId ) {
        this.wsURLProvider = wsURLProvider;
        this.sessionId = sessionId;
        this.oobId = oobId;
    }

    /**
     * Upload a large payload in the background
     * 
     * @param payload String containing the payload
     * @return payloadId identifying unique upload
     */
    public String upload(String payload) {
        // The id exists before the thread starts, so the caller can pass it on while the upload is
        // still running. Returning it does not mean the upload succeeded, because failures are
        // only logged.
        String payloadId = payloadIdGenerator.nextString();
        
        // Each upload gets its own thread and is tried only once.
        new Thread( () -> {
            URI baseUri = getBaseUri();
            // getBaseUri has already logged the syntax error, so the upload is just dropped.
            if (baseUri == null)
                return;
            
            HttpClientBuilder hcb = HttpClientBuilder.create();
            // setupProxies configures the builder and returns the context that execute needs, so
            // it must run before hcb.build().
            HttpClientContext httpContext = ProjectsAuthenticationService.setupProxies(hcb, baseUri);
            // Both the connect timeout and the connection-request timeout are 200000 ms, that is
            // 200 seconds.
            hcb.setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(200000)
                    .setConnectionRequestTimeout(200000)
                    .build()); 
            // try-with-resources closes the client after this single request.
            try (CloseableHttpClient httpclient = hcb.build()) {

                URI uri = new URIBuilder(baseUri)
                    .addParameter("payloadId", payloadId)
                    .addParameter("oobId", oobId)
                    .build();
                
                HttpPost httpPost = new HttpPost(uri);

                httpPost.addHeader("ctstickiness", CodeTogetherCore.prepareStickinessHeader(sessionId));
                // ctgid is sent only when the authentication service has one.
                AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid().ifPresent(ctgid -> httpPost.addHeader("ctgid", ctgid));
                
                // The body is the raw UTF-8 bytes sent as binary content, and download decodes it
                // with the same charset.
                httpPost.setEntity(new ByteArrayEntity(payload.getBytes(StandardCharsets.UTF_8), ContentType.DEFAULT_BINARY));

                httpclient.execute(httpPost, httpContext);
            } catch (Exception e) {
                // Any failure, including a bad URI, ends here; the caller that already has the id
                // is not told.
                CodeTogetherCore.log(e);
            }

        } ).start();
        
        return payloadId;
    }
    
    /**
     * Download a large payload
     * 
     * @param payloadId id of payload to download
     * @param totalSize total bytes (used to size the read chunks for progress reporting)
     * @param callback callback for reporting download progress
     * @return overall payload
     */
    public String download(String payloadId, int totalSize, ProgressCallback callback) {
        // Runs synchronously on the caller's thread, unlike upload.
        URI baseUri = getBaseUri();
        if (baseUri == null)
            return null;
        
        HttpClientBuilder hcb = HttpClientBuilder.create();
        HttpClientContext httpContext = ProjectsAuthenticationService.setupProxies(hcb, baseUri);
        hcb.setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(200000)
                .setConnectionRequestTimeout(200000)
                .build()); 
        try (CloseableHttpClient httpclient = hcb.build()) {
            URI uri = new URIBuilder(baseUri)
                    .addParameter("payloadId", payloadId)
                    .build();
            
            HttpGet httpGet = new HttpGet(uri);

            httpGet.addHeader("ctstickiness", CodeTogetherCore.prepareStickinessHeader(sessionId));
            AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid().ifPresent(ctgid -> httpGet.addHeader("ctgid", ctgid));

            HttpResponse response = httpclient.execute(httpGet, httpContext);
            int status = response.getStatusLine().getStatusCode();
            // A non-2xx status throws, which the catch below logs before null is returned; started
            // is then never called.
            if (status < 200 || status >= 300)
                throw new IOException("Unexpected HTTP status " + status);
            callback.started();

            InputStream is = response.getEntity().getContent();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The read buffer is one percent of totalSize, but at least 4096 bytes. For example,
            // 1000000 gives 10000 bytes, while 200000 gives 2000, which is raised to 4096; zero or
            // a negative size also gives 4096.
            byte[] data = new byte[Math.max(totalSize/100, 4096)];
            int nRead;
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
                // Receives only this read's count, which can be smaller than the buffer, so the
                // callback must keep its own running total.
                callback.updated(nRead);
            }

            // Reached only after the whole stream is read; on an exception finished is never
            // called.
            callback.finished();
          
            // The bytes are decoded as UTF-8, the same encoding used by upload.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
        // null stands for every failure: a bad URI, a bad status or an I/O error.
        return null;
    }
    
    public void setOobId(String oobId) {
        this.oobId = oobId;
    }
    
    public String getOobId() {
        return oobId;
    }

    private String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = wsURLProvider.get();
            baseUrl = baseUrl
                    .replace("wss:", "https:")
                    .replace("ws:", "http:");

            baseUrl += "/" + sessionId + "/payload";
        }
        return baseUrl;
    }
    
    /**
     * Returns null on a syntax error. Because the bad URL stays cached, every later call fails the
     * same way.
     */
    private URI getBaseUri() {
        try {
            return new URI(getBaseUrl());
        } catch (URISyntaxException e) {
            CodeTogetherCore.log(e);
            return null;
        }
    }

    /**
     * started and finished default to no-ops, so an implementation needs only updated, which
     * receives per-read byte counts.
     */
    public interface ProgressCallback {
        default void started() {}
        void updated(double bytesRead);
        default void finished() {}
    }
}

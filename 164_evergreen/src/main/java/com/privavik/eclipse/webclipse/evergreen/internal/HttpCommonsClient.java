/*
 * Performs one HTTP GET with Apache HttpClient for TransportUtil, building a new client per call
 * and closing it in finally. The caller's headers are copied onto the request. A non-200 status
 * returns null rather than throwing; otherwise the body is read as a string and returned with the
 * requested response headers.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/*
 * A transport utility that works with HTTP Commons
 */
public class HttpCommonsClient implements TransportUtil.ITransport {
	
	@Override
	public TransportUtil.TransportResponse doGetRequest (String url, Map<String, String> headers, List<String> responseHeaders) throws IOException {
		CloseableHttpClient apacheHttpClient= null;
		
		try {
			HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			apacheHttpClient = clientBuilder.build();
			HttpGet getMethod = new HttpGet(url);
			// A null or empty header map sends the request without extra headers.
			if (headers != null && !headers.isEmpty()) {
				for (Iterator<Map.Entry<String,String>> next = headers.entrySet().iterator(); next.hasNext();) {
					Map.Entry<String, String> nextHeader = next.next();
					getMethod.addHeader(nextHeader.getKey(), nextHeader.getValue());
				}
			}
			CloseableHttpResponse response = apacheHttpClient.execute(getMethod);
			int statusCode= response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, returns null; I/O failures
			// still propagate as IOException.
			if (statusCode != 200) {
				return null;
			}
			
			// Retrieve the response headers
	        Map<String, String> responseHeaderValues = new HashMap<String, String>();
	        // Only the listed header names are returned, each with the value of its first
	        // occurrence; names absent from the response are left out of the map.
	        if (responseHeaders != null && !responseHeaders.isEmpty()) {
	        	for (Iterator<String> next = responseHeaders.iterator(); next.hasNext();) {
	        		String nextHeader = next.next();
	        		Header header = response.getFirstHeader(nextHeader);
	        		if (header != null) {
	        			responseHeaderValues.put(nextHeader, header.getValue());
	        		}
	        	}
	        }
			
			String content= EntityUtils.toString(response.getEntity());
			return new TransportUtil.TransportResponse(content, responseHeaderValues);
		} finally {
			// The finally block also closes the client on the early null return and when an
			// exception is thrown.
			if (apacheHttpClient != null) {
				apacheHttpClient.close();
			}
		}
	}

}

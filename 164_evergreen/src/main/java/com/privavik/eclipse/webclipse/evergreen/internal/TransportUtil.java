/*
 * Singleton entry point for HTTP GET requests that forwards each call unchanged to one
 * HttpCommonsClient delegate behind the ITransport interface and returns the body and headers as a
 * TransportResponse.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class TransportUtil {
	
	/**
	 * Holder for a response body and header map. The fields are final, but the map is stored
	 * exactly as passed.
	 */
	public static class TransportResponse {
		public final String content;
		public final Map<String,String> responseHeaders;
		public TransportResponse(String content, Map<String, String> responseHeaders) {
			this.content = content;
			this.responseHeaders = responseHeaders;
		}
	}
	
	private static final TransportUtil instance = new TransportUtil();
	/**
	 * Created once along with the singleton, so all callers share one client instance.
	 */
	private final ITransport delegate =  new HttpCommonsClient();
	
	public static TransportUtil getInstance() {
		return instance;
	}
	private TransportUtil() {}
	
	public interface ITransport {
		public TransportResponse doGetRequest(String url, Map<String, String> headers, List<String> responseHeaders) throws IOException;
	}

	public TransportResponse doGetRequest(String url, Map<String, String> headers, List<String> responseHeaders) throws IOException {
		return delegate.doGetRequest(url, headers, responseHeaders);
	}

}

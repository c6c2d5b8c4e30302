package com.privavik.eclipse.code.livechat.core;

import com.privavik.eclipse.code.livechat.client.LiveChatCometdClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * A multipart/form-data upload to the live chat service: form fields and files are collected, and
 * finish() posts them with the user's token, through the IDE's proxy settings.
 */
public class MultipartUtil {

	private final String requestURL;
	private final Charset charset;
	private final String jwtToken;
	private final MultipartEntityBuilder builder;

	public MultipartUtil(String requestURL, String charset, String jwtToken) {
		this.requestURL = requestURL;
		this.charset = Charset.forName(charset);
		this.jwtToken = jwtToken;
		this.builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532).setCharset(this.charset);
	}

	public void addFormField(String name, String value) {
		builder.addTextBody(name, value, ContentType.create("text/plain", charset)); //$NON-NLS-1$
	}

	public void addFilePart(String fieldName, File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("Not a file: " + file); //$NON-NLS-1$
		}
		builder.addBinaryBody(fieldName, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
	}

	/**
	 * Sends the request; any status but 200 is an IOException.
	 */
	public void finish() throws IOException {
		HttpPost postMethod = new HttpPost(requestURL);
		postMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken)); //$NON-NLS-1$ //$NON-NLS-2$
		postMethod.setEntity(builder.build());
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = LiveChatCometdClient.setupProxies(clientBuilder);
		try (CloseableHttpClient apacheHttpClient = clientBuilder.build()) {
			HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				throw new IOException("Received status code [" + statusCode + "] trying to upload file"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}

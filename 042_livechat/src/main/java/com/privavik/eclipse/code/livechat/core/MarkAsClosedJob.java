package com.privavik.eclipse.code.livechat.core;

import com.privavik.eclipse.code.livechat.client.LiveChatCometdClient;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.concurrent.CompletableFuture;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Asks the live chat service to close a thread and completes the given future with whether it
 * did: true on status 200, false on any other status or failure (logged). The server then sends
 * the close event on the thread's channel.
 */
public class MarkAsClosedJob extends Job {

	private static final String CLOSE_PATH = "/chat/close"; //$NON-NLS-1$

	private final String threadTS;
	private final String jwtToken;
	private final CompletableFuture<Boolean> result;

	public MarkAsClosedJob(String threadTS, String jwtToken, CompletableFuture<Boolean> result) {
		super("Close Live Chat thread");
		this.threadTS = threadTS;
		this.jwtToken = jwtToken;
		this.result = result;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = LiveChatCometdClient.setupProxies(clientBuilder);
		boolean closed = false;
		try (CloseableHttpClient apacheHttpClient = clientBuilder.build()) {
			HttpPost postMethod = new HttpPost(MessageFormat.format("{0}{1}", ILiveChatClient.BASE_HOST, CLOSE_PATH)); //$NON-NLS-1$
			postMethod.addHeader("Content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			postMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken)); //$NON-NLS-1$ //$NON-NLS-2$
			JsonObject toSend = new JsonObject();
			toSend.addProperty("thread_ts", threadTS); //$NON-NLS-1$
			postMethod.setEntity(new ByteArrayEntity(toSend.toString().getBytes(StandardCharsets.UTF_8)));
			HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
			int statusCode = response.getStatusLine().getStatusCode();
			closed = statusCode == 200;
			if (!closed) {
				LiveChatCorePlugin.log("Received status code [" + statusCode + "] trying to close thread " + threadTS, //$NON-NLS-1$ //$NON-NLS-2$
						IStatus.WARNING);
			}
		} catch (Exception e) {
			LiveChatCorePlugin.log("Unable to close Live Chat thread " + threadTS, e, IStatus.WARNING); //$NON-NLS-1$
		} finally {
			result.complete(closed);
		}
		return Status.OK_STATUS;
	}
}

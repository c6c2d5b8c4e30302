package com.privavik.eclipse.code.livechat.core;

import com.privavik.eclipse.code.livechat.client.IMessageEventListener;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The connection to the live chat service, contributed through the extension point
 * com.privavik.eclipse.livechat.client. The service's address is the system property
 * com.privavik.eclipse.code.livechat.url (this machine when it is not set).
 */
public interface ILiveChatClient {

	String BASE_HOST = System.getProperty("com.privavik.eclipse.code.livechat.url", "http://localhost");

	/** Prefix of a file's download address; the file id follows it. */
	String FILE_URI_BASE = BASE_HOST + "/chat/file/";

	boolean connect(String username, String jwtToken) throws Exception;

	boolean isDisconnected();

	void disconnect();

	int getUserId();

	String getUsername();

	MessageThread createThread(String subject, String description, String referenceThreadID, Map<String, String> fields,
			String footer) throws Exception;

	CompletableFuture<Boolean> closeThread(String threadTS);

	void sendMessage(MessageThread thread, String message) throws Exception;

	void uploadFile(File file, String threadTS) throws Exception;

	void attachFile(MessageThread thread, String filename, File file) throws Exception;

	void downloadFile(String fileID, File targetDirectory, IProgressMonitor monitor) throws Exception;

	void commandReceived(Message message, boolean available);

	String createPost(String subject, String description) throws Exception;

	boolean isAgentAvailable() throws Exception;

	void addMessageEventListener(IMessageEventListener listener);

	void removeMessageEventListener(IMessageEventListener listener);
}

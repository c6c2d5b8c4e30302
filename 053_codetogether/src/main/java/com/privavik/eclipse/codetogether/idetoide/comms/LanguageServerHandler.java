/*
 * Connects a language-server client to a backend LSP instance over a sender and callback pair.
 * open gets the language contribution service, asks it to create an instance and sends an "open"
 * frame for that instance's path. onMessage accepts only frames carrying this handler's serviceId,
 * tracks readiness and queues data frames on the worker pool. handle unwraps and decrypts string
 * results and rewrites URIs before passing them to the callback. sendMessage does the reverse for
 * outgoing messages. The ready future is shared state: a "ready" frame completes it, and close, a
 * "close" frame or a failed open replaces it.
 */
package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.comms.IJsonRPC;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClLanguageContributionService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.CompletableFuture;

public class LanguageServerHandler implements IJsonRPC {
	
	/**
	 * Used both to create and destroy the contribution and in the service path of the open frame.
	 */
	private static final String CONTRIBUTION_ID = "generic";

	@FunctionalInterface
	public static interface Sender {
		/**
		 * Send a message to the backend
		 * 
		 * @param message
		 */
		void send(String message);
	}
	
	@FunctionalInterface 
	public static interface Callback {
		/**
		 * Return the callback results
		 * 
		 * @param message
		 */
		void handle(String message);
	}

	private final JsonParser parser;
	private final IClBackendConnection connection;
	private final Sender sender;
	private final Callback callback;
	private final String remoteURIBase;
	private final String localURIBase;
	public final int serviceId;
	
	/**
	 * isReady reports whether this has completed; replacing it with a fresh future makes the next
	 * open start over.
	 */
	private CompletableFuture<LanguageServerHandler> ready = new CompletableFuture<>();
	private IClLanguageContributionService contributionService;
	
	public LanguageServerHandler(IClBackendConnection conn, int serviceId, Sender sender, Callback callback) {
		this.connection = conn;
		this.sender = sender;
		this.callback = callback;
		this.serviceId = serviceId;
		this.parser = new JsonParser();
		this.remoteURIBase = "file:///" + connection.getSessionID();
		this.localURIBase = "ctfile:/" + connection.getSessionID();
	}
	
	/**
	 * Open a backend LSP instance.
	 * 
	 * - open the contribution.
	 * - issue the LSP open command.
	 * 
	 * The returned future completes when the backend reports the instance as ready. If this
	 * instance is already ready then the completed future is returned.
	 * 
	 * @return future completed with this handler once ready
	 */
	public CompletableFuture<LanguageServerHandler> open() {
		// Only a completed future returns at once; a second call while one is still pending issues
		// another create and open frame tied to the same future.
		if (ready.isDone())
			return ready;
		
		// Captured so that a late failure resets ready only if it has not already been replaced.
		CompletableFuture<LanguageServerHandler> pending = ready;
		connection.getService(IClLanguageContributionService.class)
			.thenAccept(service -> {
				this.contributionService = service;
				service.create(CONTRIBUTION_ID)
					.thenAccept(lspId -> {
						// open it server side
						String servicePath = "/services/languages/" + CONTRIBUTION_ID + "/" + lspId;
						
						// The frame is built by string concatenation, for example with path
						// "/services/languages/generic/" plus the created instance id; session and
						// participant ids go in unescaped.
						sender.send("{\"kind\":\"open\",\"id\":" + serviceId+ ",\"session\":\"" + connection.getSessionID()+ "\","
								+ "\"participant\":\"" + connection.getParticipantID() + "\","
								+ "\"path\":\"" + servicePath + "\"}");
					})
					.exceptionally(e -> { failOpen(pending, e); return null; });
			})
			.exceptionally(e -> { failOpen(pending, e); return null; });
		
		return pending;
	}
	
	private void failOpen(CompletableFuture<LanguageServerHandler> pending, Throwable e) {
		// A fresh future lets a later open try again after a failure.
		if (ready == pending)
			ready = new CompletableFuture<>();
		pending.completeExceptionally(e);
	}
	
	public void close() {
		if (contributionService != null) {
			contributionService.destroy(CONTRIBUTION_ID);
		}
		ready = new CompletableFuture<>();
	}
	
	public boolean isReady() {
		return ready.isDone();
	}
	
	public void sendMessage(String message) {
		
		String content = message.replace(localURIBase, remoteURIBase);
		JsonObject container = new JsonObject();
		container.addProperty("id", serviceId);
		container.addProperty("kind", "data");
		container.addProperty("content", encryptRequest(content));
		
		sender.send(container.toString());
	}
	
	/**
	 * True means the frame was addressed to this handler, even if its kind is not known; false
	 * lets the caller offer it elsewhere.
	 */
	public boolean onMessage(JsonObject obj) {
		JsonElement idElement = obj.get("id");
		if (idElement == null)
			return false;
			
		int id = idElement.getAsInt();
		if (serviceId != id)
			return false;
			
		String kind = obj.get("kind").getAsString();
		if ("ready".equals(kind)) {
			ready.complete(this);
		}
		else if ("close".equals(kind)) {
			ready = new CompletableFuture<>();
		}
		else if ("data".equals(kind)) {
			String content = obj.get("content").getAsString();
			// Data frames are handled on the worker pool with a null source rather than on the
			// receiving thread.
			Runnable work = () -> handle(content, null);
			RpcWorkerPool.getInstance().add(work);
		}
		return true;
	}
	
	@Override
	public void handle(String message, String source) {

		JsonObject responseObj = parser.parse(message).getAsJsonObject();
		JsonElement resultObj = responseObj.get("result");
		boolean decompress = false;
		// A result like {"compressed":true,"result":"..."} is unwrapped, and its inner value is
		// decrypted with decompression on.
		if (resultObj != null && resultObj.isJsonObject()) {
			JsonObject result = resultObj.getAsJsonObject();
			decompress = result.has("compressed") && result.get("compressed").getAsBoolean();
			resultObj = result.get("result");
		}
		
		// Only string results are encrypted payloads; any other value is passed through
		// unchanged.
		if (resultObj != null && resultObj.isJsonPrimitive() && resultObj.getAsJsonPrimitive().isString()) {
			String decrypted = connection.decrypt(resultObj.getAsString(), decompress);
			// rewrite encrypted uri back to ctfile
			decrypted = decrypted.replace(remoteURIBase, localURIBase);
			JsonElement decryptedJson = parser.parse(decrypted);
			// The decrypted JSON replaces the outer result, so the callback never sees the
			// compressed wrapper.
			responseObj.add("result", decryptedJson);
		}
		
		callback.handle(responseObj.toString());
	}
	
	/**
	 * Params holding textDocument, item or query become [sessionId, encrypted params]. Params
	 * holding command and arguments get a session field, and their arguments become a one-element
	 * array of the encrypted arguments JSON. Other params are sent unchanged; when present, params
	 * must be a JSON object.
	 */
	private String encryptRequest(String message) {
		JsonElement content = parser.parse(message);
		if (content.isJsonObject()) {
			JsonObject obj = content.getAsJsonObject();
			if (obj.has("params")) {
				JsonObject paramsObj = obj.get("params").getAsJsonObject();
				
				if (paramsObj.has("textDocument") || paramsObj.has("item") || paramsObj.has("query")) {
					JsonArray array = new JsonArray();
					array.add(connection.getSessionID());
					array.add(connection.encrypt(paramsObj.toString(), false));
					obj.add("params", array);
				}
				else if(paramsObj.has("command") && paramsObj.has("arguments")) {
					
					paramsObj.addProperty("session", connection.getSessionID());

					JsonArray array = new JsonArray();
					array.add(connection.encrypt(paramsObj.get("arguments").toString(), false));
					paramsObj.add("arguments", array);
					
					JsonArray paramsArray = new JsonArray(2);
					// params are sent as [paramsObj, null]
					paramsArray.add(paramsObj);
					paramsArray.add(JsonNull.INSTANCE);
					
					obj.add("params", paramsArray);
				}
			}
		}
		return content.toString();
	}
    
}

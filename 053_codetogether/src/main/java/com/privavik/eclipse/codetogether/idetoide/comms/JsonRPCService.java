/*
 * Runs incoming JSON-RPC requests against a local object that implements a service's callback
 * interface, and sends the outcome back in the same container format. handle decrypts and parses a
 * request, strips the "service/" prefix for generic services, and collects methods with that name.
 * It then picks the one whose parameter count and types fit "params", invokes it by reflection and
 * sends a result or error reply. When the method returns a CompletableFuture, the reply is sent
 * when that future completes. A request without an id yields no reply, only logging on failure.
 */
package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.IJsonRPC;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.ReflectionUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Handles JSON-RPC for local services
 */
public class JsonRPCService implements IJsonRPC {
	private ClBackendConnection backend;
	private ClBackendConnection.ServiceContainer service;
	private String sessionId;
	private Object proxyObject;
	private JsonParser jsonParser;

	public JsonRPCService(Object instance, ClBackendConnection.ServiceContainer container, ClBackendConnection backendConnection,
			String sessionId) {
		jsonParser = new JsonParser();
		
		this.backend = backendConnection;
		this.sessionId = sessionId;
		this.service = container;
		this.proxyObject = instance;
	}

	@Override
	public void handle(String content, String source) {
		content = decryptContent(content);
		
		JsonObject request = jsonParser.parse(content).getAsJsonObject();
		// -1 marks a notification; every reply path below checks responseID >= 0 before sending.
		int responseID = -1;
		if (request.has("id")) {
			responseID = request.get("id").getAsInt();
		}
		String method = request.get("method").getAsString();
		boolean generic = service.service.isGeneric();
		if (generic) {
			// strip the namespace
			method = method.substring(method.indexOf('/') + 1);
		}
	
		// look through the callback interface methods, with proxyObject as target
		Set<Method> candidates = ReflectionUtil.findCandidateMethods(new Class[]{
				service.service.getCallbackInterface()}, method);
		JsonElement params = request.get("params");
		// we need to match params to one of the candidates
		Method match = null;
		Object[] arguments = null;
		Exception lastMatchException = null;
		// With one candidate, params are read by position when they are an array or the method
		// does not take exactly one parameter; otherwise the whole params value becomes its single
		// argument. A zero-parameter candidate matches whatever params hold.
		if (candidates.size() == 1) {
			match = candidates.iterator().next();
			if (match.getParameterCount() > 0) {
				try {
					if (JsonUtil.toJsonElement(params).isJsonArray() || 
							match.getParameterCount() != 1) {
						// If params are not an array, or hold too few elements, the exception is
						// caught below and the request counts as unmatched.
						JsonArray arr = (JsonArray)params;
						arguments = new Object[match.getParameterCount()];
						for(int i = 0; i < match.getParameterCount(); i++) {
							arguments[i] = JsonUtil.fromJsonElement(arr.get(i), 
									match.getGenericParameterTypes()[i]);
						}
					}
					else {
						arguments = new Object[] {
								JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0])};
					}
				}
				catch (Exception e) {
					// bad match
					lastMatchException = e;
					match = null;
				}
			}
		}
		else if (candidates.size() > 1) {
			// try find best match, must be sure it parses the inputs
			Method oneArgMatch = null;
			// Among several overloads, the first one in the set's iteration order that fits wins:
			// no-arg when params are absent or an empty array; one-arg at once when params are not
			// an array; several-arg when the array length equals the parameter count and every
			// element decodes.
			for (Method next : candidates) {
				if (next.getParameterCount() == 0 && 
						(params == null || params instanceof JsonArray && ((JsonArray)params).size() == 0)) {
					match = next;
					break;
				}
				else if (next.getParameterCount() == 1 && !(params instanceof JsonArray)) {
					match = next;
					arguments = new Object[] {
							JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0])};
					break;
				}
				else if (next.getParameterCount() == 1) {
					// A one-arg method with array params is only remembered; it is used if nothing
					// else fits.
					oneArgMatch = next;
				}
				else if (next.getParameterCount() > 1 && params instanceof JsonArray && 
						((JsonArray)params).size() == next.getParameterCount()) {
					try {
						JsonArray arr = (JsonArray)params;
						Object[] args = new Object[next.getParameterCount()];
						for(int i = 0; i < next.getParameterCount(); i++) {
							args[i] = JsonUtil.fromJsonElement(arr.get(i), 
									next.getGenericParameterTypes()[i]);
						}
						match = next;
						arguments = args;
						break;
					}
					catch (Exception e) {
						// bad match
						lastMatchException = e;
					}
				}
			}
			// In the fallback, the whole params array is decoded as the single argument.
			if (match == null && oneArgMatch != null) {
				match = oneArgMatch;
				arguments = new Object[] {
						JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0])};
			}
		}
		
		JsonObject container = new JsonObject();
		container.addProperty("id", service.id);
		container.addProperty("kind", "data");
		container.addProperty("path", service.service.getPath());
		container.addProperty("generic", generic);
		if (generic) {
			// For generic services, the sender of the request is written back as the participant,
			// so the reply is addressed to it.
			container.addProperty("participant", source);
			container.addProperty("session", sessionId);
			container.addProperty("service", service.service.getName());
		}

		JsonObject responseContent = new JsonObject();
		responseContent.addProperty("jsonrpc", "2.0");
		responseContent.addProperty("id", responseID);
		
		// With no match an error reply is sent, unless this is a notification.
		if (match == null) {
			CodeTogetherCore.log("No match for given arguments for invoked method " + method + " " + params);
			if (responseID >= 0) {
				JsonObject error = new JsonObject();
				error.addProperty("code", 0);
				error.addProperty("message", lastMatchException != null ? lastMatchException.toString() :
						"No match for given arguments for invoked method " + method);
				responseContent.add("error", error);
				container.addProperty("content", encryptContent(responseContent.toString()));
				backend.sendMessage(container.toString());
			}
			return;
		}
		
		// execute the method and marshal the result
		try {
			// Null or empty arguments invoke the method with no arguments, which is what
			// zero-parameter matches produce.
			Object result = 
					(arguments != null && arguments.length > 0 ?
							match.invoke(proxyObject, arguments) :
							match.invoke(proxyObject));
			if (responseID >= 0) {
			
				// marshal the response back
				if (result != null) {
					// The reply waits for the future; exceptionally follows thenAccept, so it also
					// catches a failure thrown while sending the result.
					if (result instanceof CompletableFuture) {
						CompletableFuture<?> f = (CompletableFuture<?>)result;
						f.thenAccept(futureResult -> {
							responseContent.add("result", JsonUtil.toJsonElement(futureResult));
							container.addProperty("content", encryptContent(responseContent.toString()));
							backend.sendMessage(container.toString());
						}).exceptionally(throwable -> {
							JsonObject error = new JsonObject();
							error.addProperty("code", 0);
							error.addProperty("message", throwable.toString());
							responseContent.add("error", error);
							container.addProperty("content", encryptContent(responseContent.toString()));
							backend.sendMessage(container.toString());
							return null;
						});
					}
					else {
						responseContent.add("result", JsonUtil.toJsonElement(result));
						container.addProperty("content", encryptContent(responseContent.toString()));
						backend.sendMessage(container.toString());
					}
				}
				else {
					// A null result is sent as an explicit JSON null, so the remote caller's
					// future still completes.
					responseContent.add("result", JsonNull.INSTANCE);
					container.addProperty("content", encryptContent(responseContent.toString()));
					backend.sendMessage(container.toString());
				}
			}
		}
		catch (Throwable e) {
			// report error
			if (e instanceof InvocationTargetException)
				e = ((InvocationTargetException)e).getTargetException();
			
			if (!(e instanceof FileNotFoundException)) {
				// don't log file not found exceptions
				CodeTogetherCore.log("Failure invoking " + method + " with " + params);
			}

			if (responseID >= 0) {
				JsonObject error = new JsonObject();
				error.addProperty("code", 0);
				error.addProperty("message", e.toString());
				responseContent.add("error", error);
				container.addProperty("content", encryptContent(responseContent.toString()));
				
				// don't try to send failure response since the connection has already dropped
				if(e.getMessage() == null || !e.getMessage().contains("The connection has been closed")) {
					backend.sendMessage(container.toString());
				}
			}
		}
	}
	
	private String encryptContent(String content) {
		if (service.service.isGeneric()) {
			return backend.encrypt(content, false);
		}
		else {
			return backend.encryptURIs(content);
		}
	}

	private String decryptContent(String content) {
		if (service.service.isGeneric()) {
			return backend.decrypt(content, false);
		}
		else {
			return backend.decryptURIs(content);
		}
	}
}

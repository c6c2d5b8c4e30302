/*
 * Serves incoming JSON-RPC requests for a local object that implements a service interface.
 * handle() decrypts the message, looks up interface methods by name, converts the params into Java
 * arguments, invokes the chosen method on the target object, and sends back a result or error
 * reply. The reply uses the same envelope format and encryption that JsonRPCProxy uses, and it
 * carries the request's id. When several overloads share the name, the choice depends on parameter
 * count and the shape of params. Requests without an id are notifications and never get a reply. A
 * CompletableFuture result is answered only once it completes.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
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

import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class JsonRPCService implements IJsonRPC {
	
	private BackendConnection backend;
	private BackendConnection.ServiceContainer service;
	private Object proxyObject;
	private String sessionId;
	
	private JsonParser jsonParser = new JsonParser();
		
	public JsonRPCService(Object proxyObject, BackendConnection.ServiceContainer service, BackendConnection backendConnection, String sessionId) {
		this.backend = backendConnection;
		this.sessionId = sessionId;
		this.service = service;
		this.proxyObject = proxyObject;
	}

	@Override
	public void handle(String incomingMessage, String source) {
		incomingMessage = decryptContent(incomingMessage);
		JsonObject request = jsonParser.parse(incomingMessage).getAsJsonObject();
		// -1 marks a notification with no id, and every reply below is guarded by responseID >= 0.
		int responseID = -1;
		if (request.has("id")) //$NON-NLS-1$
			responseID = request.get("id").getAsInt(); //$NON-NLS-1$
		String method = request.get("method").getAsString();  //$NON-NLS-1$
		boolean generic = service.service.isGeneric();
		if (generic)
			method = method.substring(method.indexOf('/') + 1);
		
		// Every method of the interface with this name; overloads yield several candidates, and an
		// unknown name yields none, which leaves match null.
		Set<Method> candidates = ReflectionUtil.findCandidateMethods(new Class[] { service.service.getInterfaceClass() }, method);
		
		JsonElement params = request.get("params"); //$NON-NLS-1$
		Object[] arguments = null;
		java.lang.reflect.Method match = null;
		Exception lastMatchException = null;
		if (candidates.size() == 1) {
			match = candidates.iterator().next();
			// A sole zero-parameter candidate matches regardless of what params holds.
			if (match.getParameterCount() > 0) {
				try {
					// A non-array params value feeds a one-parameter method directly. Otherwise
					// params is read positionally, and any conversion failure, including an array
					// shorter than the parameter list, clears the match and is kept for the error
					// reply.
					if (!JsonUtil.toJsonElement(params).isJsonArray() &&
							match.getParameterCount() == 1) {
						arguments = new Object[1];
						arguments[0] = JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0]);
					} else {
						JsonArray arr = (JsonArray) params;
						arguments = new Object[match.getParameterCount()];
						for (int i = 0; i < match.getParameterCount(); i++) {
							arguments[i] = JsonUtil.fromJsonElement(arr.get(i), match.getGenericParameterTypes()[i]);
						}	
					}
				} catch(Exception e) {
					lastMatchException = e;
					match = null;
				}
			}
		} else if (candidates.size() > 1) {
			java.lang.reflect.Method oneArgMatch = null;
			// Candidates are tried in the set's iteration order, and the first that fits wins.
			for (java.lang.reflect.Method c : candidates) {
				if (c.getParameterCount() == 0                  // take first no arg method
					&& (params == null || params instanceof JsonArray && ((JsonArray) params).size() == 0)) {
					match = c;
					break;
				}
				else if (c.getParameterCount() == 1 && !(params instanceof JsonArray)) { // take first single arg method if params is not an array
					match = c;
					arguments = new Object[] {JsonUtil.fromJsonElement(params, c.getGenericParameterTypes()[0])};
					break;
				} else if (c.getParameterCount() == 1) // remember single arg method as fallback when params is an array
					oneArgMatch = c;				
				else if (c.getParameterCount() > 1 && params instanceof JsonArray && ((JsonArray) params).size() == c.getParameterCount()) {
					try {
						JsonArray arr = (JsonArray) params;
						Object[] args = new Object[c.getParameterCount()];
						for (int i = 0; i < c.getParameterCount(); i++) {
							args[i] = JsonUtil.fromJsonElement(arr.get(i), c.getGenericParameterTypes()[i]);
						}
						match = c;
						arguments = args;
						break; // take first match
					} catch(Exception e) {
						lastMatchException = e;
					}					
				}
			}			
			if (match == null && oneArgMatch != null) { // no other match: pass the whole params to the single arg method
				match = oneArgMatch;
				arguments = new Object[] {JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0])};
			}
		}
		
		JsonObject container = new JsonObject();
		container.addProperty("id", service.id); //$NON-NLS-1$
		container.addProperty("kind", "data"); //$NON-NLS-1$ //$NON-NLS-2$
		container.addProperty("path", service.service.getPath()); //$NON-NLS-1$
		container.addProperty("generic", generic); //$NON-NLS-1$
		if (generic) {
			// For generic services the participant is the incoming source, so the reply is
			// addressed back to whoever sent the request.
			container.addProperty("participant", source);//$NON-NLS-1$
			container.addProperty("session", sessionId);//$NON-NLS-1$
			container.addProperty("service", service.service.name());//$NON-NLS-1$
		}
		
		JsonObject responseContent = new JsonObject();
		responseContent.addProperty("jsonrpc", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		responseContent.addProperty("id", responseID);//$NON-NLS-1$
		
		// Without a match an error reply is sent, unless this is a notification.
		if (match == null) {
			CodeTogetherCore.log("No match for given arguments for invoked method " + method + " " + params, Status.ERROR, lastMatchException );
			if (responseID >= 0) {
				JsonObject error = new JsonObject();
				// Code 0 makes JsonRPCProxy.handle add no "[code]" suffix to the message.
				error.addProperty("code", 0);//$NON-NLS-1$
				error.addProperty("message", lastMatchException != null ? lastMatchException.toString() ://$NON-NLS-1$
						"No match for given arguments for invoked method " + method);
				responseContent.add("error", error); //$NON-NLS-1$
				container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
				backend.sendMessage(container.toString());
			}
			return;
		}
			
		try {
			// The call passes arguments only when there are some, so zero-parameter methods are
			// invoked with no arguments.
			Object res = (arguments != null && arguments.length > 0) ? match.invoke(proxyObject, arguments) : match.invoke(proxyObject);
			if (responseID >= 0) {
				if (res != null) {
					if (res instanceof CompletableFuture<?>) {
						// defer until response
						CompletableFuture<?> f = (CompletableFuture<?>) res;
						// The reply is sent from the completion callbacks, on whichever thread
						// completes the future, reusing the captured envelope and response
						// objects.
						f
						.thenAccept(futureResult -> {	
							responseContent.add("result", JsonUtil.toJsonElement(futureResult)); //$NON-NLS-1$
							container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
							backend.sendMessage(container.toString());
						})
						.exceptionally(throwable -> {
							JsonObject error = new JsonObject();
							error.addProperty("code", 0);//$NON-NLS-1$
							error.addProperty("message", throwable.toString());//$NON-NLS-1$
							responseContent.add("error", error); //$NON-NLS-1$
							container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
							backend.sendMessage(container.toString());
							return null;
						});
					}
					else {
						responseContent.add("result", JsonUtil.toJsonElement(res)); //$NON-NLS-1$
						container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
						backend.sendMessage(container.toString());
					}
				} else {
					// A null result is still answered with an explicit JSON null, so the caller's
					// future completes.
					responseContent.add("result", JsonNull.INSTANCE); //$NON-NLS-1$
					container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
					backend.sendMessage(container.toString());
				}
			}
		} catch (Throwable e) {
			Throwable cause = e;
			if (cause instanceof InvocationTargetException) {
				// Reflection wraps exceptions thrown by the target method in
				// InvocationTargetException; unwrapping it puts the real exception in the log and
				// in the error message.
				cause = ((InvocationTargetException) cause).getTargetException();
			}
			if (!(cause instanceof FileNotFoundException)) {// FileNotFoundException is not logged
				CodeTogetherCore.log("Failure invoking " + method + " with " + params, Status.ERROR, cause);				
			}
			if (responseID >= 0) {
				JsonObject error = new JsonObject();
				error.addProperty("code", 0);//$NON-NLS-1$
				error.addProperty("message", cause.toString());//$NON-NLS-1$
				responseContent.add("error", error); //$NON-NLS-1$
				container.addProperty("content", encryptContent(responseContent.toString())); //$NON-NLS-1$
				backend.sendMessage(container.toString());
			}
		}
	}
	
	/**
	 * Must use the same scheme as JsonRPCProxy for the same service, or the peer cannot read the
	 * reply.
	 */
	private String encryptContent(String content) {
		if (service.service.isGeneric())
			return backend.encrypt(content, false);
		else
			return backend.encryptURIs(content);

	}

	private String decryptContent(String content) {
		if (service.service.isGeneric())
			return backend.decrypt(content, false);
		else
			return backend.decryptURIs(content);
	}
}

/*
 * Turns calls on a service's outbound interface into JSON-RPC 2.0 requests sent over the backend
 * connection, and completes the futures those calls return when handle receives the matching
 * replies. A dynamic proxy builds each request and wraps it in a container that carries the
 * service id, the path and, for generic services, participant, session and service name. Calls
 * that return a future are stored in a synchronized map under their request id until a result or
 * error arrives. Content goes through encrypt/decrypt for generic services and through
 * encryptURIs/decryptURIs otherwise. Proxied methods must return void, Void or a parameterized
 * CompletableFuture.
 */
package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.IJsonRPC;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.ReflectionUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Handles JSON-RPC proxy for remote services
 */
public class JsonRPCProxy implements IJsonRPC {
	/**
	 * Pairs a pending caller's future with the generic type argument that the reply's "result" is
	 * decoded into.
	 */
	private static final class Response {
		CompletableFuture<Object> future;
		Type responseClass;
	}

	private ClBackendConnection.ServiceContainer service;
	private ClBackendConnection backend;
	private String sessionId;
	private String participant;
	private Object proxyObject;
	/**
	 * Next request id, starting at 0; the first call gets 0 and the next gets 1, and it is only
	 * read and bumped under requestNumberMutex so concurrent callers get distinct ids.
	 */
	private int lastRequest = 0;
	private Object requestNumberMutex = new Object();
	/**
	 * Wrapped as a synchronized map so that puts from invoking threads and removals in handle need
	 * no further locking.
	 */
	private Map<Integer, Response> waitingResponses;
	private JsonParser jsonParser;
	
	public JsonRPCProxy(ClBackendConnection.ServiceContainer service, ClBackendConnection backendConnection,
			String sessionId, String participant) {
		waitingResponses = Collections.synchronizedMap(new HashMap<>());
		jsonParser = new JsonParser();
		this.service = service;
		this.backend = backendConnection;
		this.sessionId = sessionId;
		this.participant = participant;
		
		// The outbound interface is cast to Class, and the proxy is defined in that interface's
		// class loader.
		Class<?> clazz = (Class<?>) service.service.getOutboundInterface();
		proxyObject = createClientProxy(clazz.getClassLoader(), clazz);
	}

	public Object getProxy() {
		return proxyObject;
	}
	
	/**
	 * Answers java.lang.Object methods locally from the proxy's identity instead of sending them;
	 * equals is true only for the same reference.
	 */
	private Object proxyObjectMethods(Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("toString"))
			return proxyObject.getClass().getName() + "@" + System.identityHashCode(proxyObject);
		if (name.equals("hashCode"))
			return System.identityHashCode(proxyObject);
		if (name.equals("equals"))
			return (proxyObject == args[0] ? true : false);
		throw new RuntimeException(method.getName() + " is not a member of java.lang.Object");
	}
	
	private <T> T createClientProxy(ClassLoader classLoader, Class<T> proxyInterface) {
		return (T) Proxy.newProxyInstance(classLoader,
			new Class[] { proxyInterface }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if (isDeclaringClassAnObject(method)) {
						return proxyObjectMethods(method, args);
					}
					
					// The parsed form may be an array, a collection, a map or another object;
					// addParameters picks the JSON shape from that.
					Object arguments = ReflectionUtil.parseArguments(method, args);
					String methodName = getMethodName(method);
					
					int requestID;
					synchronized (requestNumberMutex) {
						requestID = lastRequest++;
					}
					JsonObject request = createRequest(methodName, arguments, requestID);
					JsonObject container = new JsonObject();
					container.addProperty("id", service.id);
					container.addProperty("kind", "data");
					container.addProperty("path", service.service.getPath());
					container.addProperty("generic", service.service.isGeneric());
					if (service.service.isGeneric()) {
						container.addProperty("participant", participant);
						container.addProperty("session", sessionId);
						container.addProperty("service", service.service.getName());
					}
					// The whole serialized request, and not the container, is passed through
					// encryptContent and carried as the string "content".
					container.addProperty("content", encryptContent(request.toString()));

					Response r = new Response();
					boolean waiting = false;
					
					// The declared return type is instantiated through its no-argument
					// constructor, so it must be a concrete CompletableFuture type with an
					// accessible one.
					if (CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
						r.future = (CompletableFuture<Object>) method.getReturnType().getDeclaredConstructor().newInstance();
						Type returnType = method.getGenericReturnType();
						if (!(returnType instanceof ParameterizedType)) {
							throw new RuntimeException(MessageFormat.format("The method {0} must return parameterized CompletableFuture", 
									method.getName()));
						}
						
						Type[] actualTypeArguments =
						        ((ParameterizedType) returnType).getActualTypeArguments();
						// For CompletableFuture<List<String>> this keeps List<String>, so the
						// reply is decoded with its full generic type.
						r.responseClass = actualTypeArguments[0];
						
						// Registered before sendMessage, so a reply that arrives quickly still
						// finds its waiting entry.
						waitingResponses.put(requestID, r);
						waiting = true;
					}
					else if (void.class.equals(method.getReturnType())
							|| Void.class.equals(method.getReturnType())) {
						// no response expected
					}
					else {
						String message = MessageFormat.format("The method {0}.{1} must return parameterized CompletableFuture or void", 
								proxyInterface.getSimpleName(), method.getName());
						CodeTogetherCore.log(message);
						
						// Thrown before anything is sent, so unsupported return types never reach
						// the backend.
						throw new RuntimeException(message);
					}
					
					backend.sendMessage(container.toString());
				
					// Void methods return null at once; no entry is kept for them.
					if (waiting)
						return r.future;
					return null;
				}
			});
	}

	private static boolean isDeclaringClassAnObject(Method method) {
		if (method.getDeclaringClass() == Object.class) {
			return true;
		}
		return false;
	}

	private static String getMethodName(Method method) {
		return method.getName();
	}

	private JsonObject createRequest(String methodName, Object arguments, int id) {
		JsonObject request = new JsonObject();

		addId(id, request);
		addProtocolAndMethod(methodName, request);
		addParameters(arguments, request);

		return request;
	}

	private void addId(int id, JsonObject request) {
		request.addProperty("id", id);
	}

	/**
	 * For a generic service named "x", method "foo" is sent as "x/foo"; other services send the
	 * bare name.
	 */
	private void addProtocolAndMethod(String methodName, JsonObject request) {
		request.addProperty("jsonrpc", "2.0");
		
		if (service.service.isGeneric()) {
			request.addProperty("method", service.service.getName() + '/' + methodName);
		}
		else {
			request.addProperty("method", methodName);
		}
	}

	/**
	 * Arrays are checked first, then collections, then maps; null arguments and empty arrays,
	 * collections or maps add no "params" member at all.
	 */
	private void addParameters(Object arguments, JsonObject request) {
		if (isArrayArguments(arguments)) {
			addArrayArguments(arguments, request);
		}
		else if (isCollectionArguments(arguments)) {
			addCollectionArguments(arguments, request);
		}
		else if (isMapArguments(arguments)) {
			addMapArguments(arguments, request);
		}
		else if (arguments != null) {
			request.add("params", JsonUtil.GSON.toJsonTree(arguments));
		}
	}

	private boolean isArrayArguments(Object arguments) {
		return arguments != null && arguments.getClass().isArray();
	}

	private void addArrayArguments(Object arguments, JsonObject request) {
		// Only reference arrays are accepted here, since the cast to Object[] throws
		// ClassCastException for a primitive array.
		Object[] args = Object[].class.cast(arguments);
		if (args.length > 0) {
			JsonArray paramsNode = new JsonArray();
			for (Object arg : args) {
				JsonElement jsonTree = JsonUtil.GSON.toJsonTree(arg);
				paramsNode.add(jsonTree);
			}
			request.add("params", paramsNode);
		}
	}

	private boolean isCollectionArguments(Object arguments) {
		return arguments != null && Collection.class.isInstance(arguments);
	}

	private void addCollectionArguments(Object arguments, JsonObject request) {
		Collection<?> args = Collection.class.cast(arguments);
		if (!args.isEmpty()) {
			JsonArray paramsNode = new JsonArray();
			for (Object arg : args) {
				paramsNode.add(JsonUtil.GSON.toJsonTree(arg));
			}
			request.add("params", paramsNode);
		}
	}

	private boolean isMapArguments(Object arguments) {
		return arguments != null && Map.class.isInstance(arguments);
	}

	private void addMapArguments(Object arguments, JsonObject request) {
		if (!Map.class.cast(arguments).isEmpty()) {
			request.add("params", JsonUtil.GSON.toJsonTree(arguments));
		}
	}

	@Override
	public void handle(String incomingMessage, String source) {
		incomingMessage = decryptContent(incomingMessage);
		JsonObject response = jsonParser.parse(incomingMessage).getAsJsonObject();
		int requestID = response.get("id").getAsInt();
		Response handler = waitingResponses.get(requestID);
		if (handler != null) {
			if (response.has("error")) {
				JsonObject error = response.getAsJsonObject("error");
				// A code of -32601 with message "m" gives "m [-32601]"; a missing code or a code
				// of 0 leaves the message alone.
				int errorCode = error.has("code") ? error.get("code").getAsInt() : 0;
				String errorMessage = error.get("message").getAsString();
				if ( errorCode != 0 ) {
					errorMessage = errorMessage + " ["+ errorCode + "]";
				}
				Exception e = new Exception ( errorMessage );
				e.fillInStackTrace();
				// Removed before the future completes so the map does not keep finished requests;
				// the same happens on the result path.
				waitingResponses.remove(requestID);
				handler.future.completeExceptionally(e);
				
			}
			else if (response.has("result")) {
				Object result = JsonUtil.fromJsonElement(response.get("result"), handler.responseClass);
				waitingResponses.remove(requestID);
				handler.future.complete(result);
			}
		}
	}
	
	/**
	 * The generic flag decides both directions, so encryptContent and decryptContent must stay in
	 * step for a service.
	 */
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

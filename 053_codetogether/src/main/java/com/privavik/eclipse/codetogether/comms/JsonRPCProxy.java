/*
 * Turns calls on a service interface into JSON-RPC 2.0 requests sent over the backend connection,
 * and matches the replies back to the callers. The constructor builds a dynamic proxy for the
 * service's interface. Each call on that proxy gets a fresh numeric id and is wrapped in a routing
 * envelope whose content is encrypted. If the method returns a CompletableFuture, a pending entry
 * is stored under that id. handle() later decrypts a reply, removes the entry for its id, and
 * completes the future with the decoded result or with an exception. Proxied methods must return a
 * parameterized CompletableFuture or void.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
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

import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class JsonRPCProxy implements IJsonRPC {

	/**
	 * Pending-call record: the type argument of the method's CompletableFuture, used to decode the
	 * reply's result, and the future that was handed to the caller.
	 */
	private static final class Response {
		Type responseClass;
		CompletableFuture<Object> future;
	}
	
	private BackendConnection.ServiceContainer service;
	private BackendConnection backend;
	private String sessionId;
	private Object proxyObject;
	
	/**
	 * Counter for request ids, starting at 0. It is read and incremented only while holding
	 * requestNumberMutex, so concurrent proxy calls get distinct ids.
	 */
	private int lastRequest = 0;
	private Object requestNumberMutex = new Object();
	/**
	 * Calls still waiting for a reply, keyed by request id. The invocation handler adds entries
	 * and handle() removes them, possibly on different threads, which is why the map is
	 * synchronized.
	 */
	private Map<Integer, Response> waitingResponses = Collections.synchronizedMap(new HashMap<>());
	private JsonParser jsonParser = new JsonParser();
		
	public JsonRPCProxy(BackendConnection.ServiceContainer service, BackendConnection backendConnection, String sessionId) {
		this.service = service;
		this.backend = backendConnection;
		this.sessionId = sessionId;
		Class<?> clazz = service.service.getInterfaceClass();
		// The proxy implements only the service's interface class and is loaded through that
		// interface's own class loader.
		proxyObject = createClientProxy(clazz.getClassLoader(), clazz);
	}

	public Object getProxy() {
		return proxyObject;
	}

	/**
	 * Answers the java.lang.Object methods locally instead of sending them. toString and hashCode
	 * are based on identity, and equals is true only when the argument is this same proxy
	 * instance.
	 */
	private Object proxyObjectMethods(Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("toString")) {
			return proxyObject.getClass().getName() + "@" + System.identityHashCode(proxyObject);//$NON-NLS-1$
		} else if (name.equals("hashCode")) { //$NON-NLS-1$
			return System.identityHashCode(proxyObject);
		} else if (name.equals("equals")) { //$NON-NLS-1$
			if (proxyObject == args[0])
				return true;
			return false;
		}
		throw new RuntimeException(method.getName() + " is not a member of java.lang.Object"); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	private <T> T createClientProxy(ClassLoader classLoader, Class<T> proxyInterface) {
		return (T) Proxy.newProxyInstance(classLoader, new Class<?>[] { proxyInterface },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Object methods such as hashCode would otherwise be sent as remote
						// requests.
						if (isDeclaringClassAnObject(method))
							return proxyObjectMethods(method, args);
						
						Object arguments = ReflectionUtil.parseArguments(method, args);
						String methodName = getMethodName(method);
						int requestID;
						synchronized (requestNumberMutex) {
							// Post-increment, so the first call is sent with id 0, the next with
							// id 1, and so on.
							requestID = lastRequest++;
						}
						JsonObject request = createRequest(methodName, arguments, requestID);
						
						// The envelope carries the service id, path and generic flag in plain
						// fields, while the JSON-RPC request itself travels encrypted in
						// "content".
						JsonObject container = new JsonObject();
						container.addProperty("id", service.id); //$NON-NLS-1$
						container.addProperty("kind", "data"); //$NON-NLS-1$ //$NON-NLS-2$
						container.addProperty("path", service.service.getPath()); //$NON-NLS-1$
						container.addProperty("generic", service.service.isGeneric()); //$NON-NLS-1$
						if (service.service.isGeneric()) {
							// Generic services also name the participant (always "host" here), the
							// session and the service, which JsonRPCService copies into its reply.
							container.addProperty("participant", "host");//$NON-NLS-1$ //$NON-NLS-2$
							container.addProperty("session", sessionId);//$NON-NLS-1$
							container.addProperty("service", service.service.name());//$NON-NLS-1$
						}
						container.addProperty("content", encryptContent(request.toString())); //$NON-NLS-1$
						
						Response r = new Response();
						boolean waiting = false;
						if (CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
							// The future is created reflectively from the declared return type, so
							// that type needs a no-arg constructor; a plain CompletableFuture
							// return type has one.
							r.future = (CompletableFuture<Object>) method.getReturnType().getDeclaredConstructor().newInstance();
							Type returnType = method.getGenericReturnType();
							if (!(returnType instanceof ParameterizedType))
								throw new RuntimeException(MessageFormat.format("The method {0} must return parameterized CompletableFuture", method.getName()));
							ParameterizedType parentType = (ParameterizedType) returnType;
							Type[] actualTypeArguments = parentType.getActualTypeArguments();
							// For a method returning CompletableFuture<List<String>>, the recorded
							// type is List<String>, and handle() later uses it to decode the
							// reply's result.
							r.responseClass = actualTypeArguments[0];
							// The entry is registered before the message is sent, so a reply that
							// arrives quickly still finds a waiting entry.
							waitingResponses.put(requestID, r);
							waiting = true;
						} else if (void.class.equals(method.getReturnType()) || Void.class.equals(method.getReturnType())) {
							// call-and-forget
						} else {
							// Any other return type, such as String, is logged and rejected before
							// anything is sent.
							String message = MessageFormat.format("The method {0}.{1} must return parameterized CompletableFuture or void", proxyInterface.getSimpleName(), method.getName());
							CodeTogetherCore.log(message, Status.ERROR);
							throw new RuntimeException(message);
						}
						
						// Void calls are sent without a pending entry and return null immediately,
						// so any reply to them is ignored by handle().
						backend.sendMessage(container.toString());
						
						return waiting ? r.future : null;
					}

				});
	}
	
	private static boolean isDeclaringClassAnObject(Method method) {
		if(method.getDeclaringClass() == Object.class)
			return true;
		else
			return false;
	}

	private static String getMethodName(Method method) {
		return method.getName();
	}

	private JsonObject createRequest(String methodName, Object arguments, int id) {
		final JsonObject request = new JsonObject();
		addId(id, request);
		addProtocolAndMethod(methodName, request);
		addParameters(arguments, request);
		return request;
	}

	private void addId(int id, JsonObject request) {
		request.addProperty("id", id); //$NON-NLS-1$
	}

	private void addProtocolAndMethod(String methodName, JsonObject request) {
		request.addProperty("jsonrpc", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		if (service.service.isGeneric()) {
			// Generic services prefix the method name with the service name: service "editor" and
			// method "open" give "editor/open". JsonRPCService.handle strips everything up to the
			// first slash.
			request.addProperty("method", service.service.name() + '/' + methodName); //$NON-NLS-1$
		} else {
			request.addProperty("method", methodName); //$NON-NLS-1$
		}
	}

	/**
	 * Arrays and collections become positional JSON arrays, and maps become a named object. An
	 * empty array, collection or map, or a null value, adds no "params" member at all, and any
	 * other single object is serialized whole as params.
	 */
	private void addParameters(Object arguments, JsonObject request) {
		if (isArrayArguments(arguments)) {
			addArrayArguments(arguments, request);
		} else if (isCollectionArguments(arguments)) {
			addCollectionArguments(arguments, request);
		} else if (isMapArguments(arguments)) {
			addMapArguments(arguments, request);
		} else if (arguments != null) {
			request.add("params", JsonUtil.GSON.toJsonTree(arguments)); //$NON-NLS-1$
		}
	}
	
	private boolean isArrayArguments(Object arguments) {
		return arguments != null && arguments.getClass().isArray();
	}

	private void addArrayArguments(Object arguments, JsonObject request) {
		final Object[] args = Object[].class.cast(arguments);
		if (args.length > 0) {
			JsonArray paramsNode = new JsonArray();
			for (Object arg : args) {
				JsonElement jsonTree = JsonUtil.GSON.toJsonTree(arg);
				paramsNode.add(jsonTree);
			}
			request.add("params", paramsNode); //$NON-NLS-1$
		}
	}

	private boolean isCollectionArguments(Object arguments) {
		return arguments != null && Collection.class.isInstance(arguments);
	}

	private void addCollectionArguments(Object arguments, JsonObject request) {
		final Collection<?> args = Collection.class.cast(arguments);
		if (!args.isEmpty()) {
			JsonArray paramsNode = new JsonArray();
			for (Object arg : args) {
				paramsNode.add(JsonUtil.GSON.toJsonTree(arg));
			}
			request.add("params", paramsNode); //$NON-NLS-1$
		}
	}

	private boolean isMapArguments(Object arguments) {
		return arguments != null && Map.class.isInstance(arguments);
	}

	private void addMapArguments(Object arguments, JsonObject request) {
		final Map<?, ?> args = Map.class.cast(arguments);
		if (!args.isEmpty()) {
			request.add("params", JsonUtil.GSON.toJsonTree(arguments)); //$NON-NLS-1$
		}
	}

	/**
	 * Entries are removed when their reply arrives, so a repeated reply for the same id finds no
	 * pending call and is dropped.
	 */
	@Override
	public void handle(String incomingMessage, String source) {		
		// response
		incomingMessage = decryptContent(incomingMessage);
		JsonObject response = jsonParser.parse(incomingMessage).getAsJsonObject();
		int requestID = response.get("id").getAsInt(); //$NON-NLS-1$
		Response handler = waitingResponses.remove(requestID);
		if (handler != null) {
			if (response.has("error")) { //$NON-NLS-1$
				JsonObject error = response.getAsJsonObject("error"); //$NON-NLS-1$
				// A missing code counts as 0 and is not appended. Message "boom" with code -32601
				// becomes "boom [-32601]".
				int errorCode = error.has("code") ? error.get("code").getAsInt() : 0; //$NON-NLS-1$ //$NON-NLS-2$
				String errorMessage = error.get("message").getAsString();				 //$NON-NLS-1$
				if (errorCode != 0) {
					errorMessage += " [" + errorCode + "]"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				Exception e = new Exception(errorMessage);
				e.fillInStackTrace();
				handler.future.completeExceptionally(e);
			} else if (response.has("result")) { //$NON-NLS-1$
				// The result is decoded against the generic type recorded at call time, so the
				// future receives the declared element type rather than a raw JSON tree.
				Object result = JsonUtil.fromJsonElement(response.get("result"), handler.responseClass); //$NON-NLS-1$
				handler.future.complete(result);
			}
		}
		return;
	}

	private String encryptContent(String content) {
		// Encryption must use the same scheme as decryptContent and the peer's service side:
		// generic services go through encrypt(content, false), and all others go through
		// encryptURIs.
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

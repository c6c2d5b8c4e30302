/*
 * Turns calls on a generated interface proxy into JSON-RPC 2.0 request strings and matches
 * incoming replies back to their callers by request id. The invocation handler takes an id from
 * the subclass's nextRequestID, builds a request with id, protocol, method and params, records how
 * the reply must be treated, and then hands the text to sendMessage. Methods returning a
 * parameterized CompletableFuture get an entry in the waiting map, which handle later completes or
 * fails. Void methods get their id put in the ignore set, so their replies are consumed and
 * dropped. Both collections are synchronized wrappers shared by the calling path and handle.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.core.runtime.IStatus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * A simplified JSON RPC 2.0 implementation that always delivers data as JSON objects. On reply, the result is converted to the desired type
 * from the client's interface. 
 *
 */
public abstract class SimpleJsonRPCProxy implements ISimpleJsonRPC {

    /**
     * Built once in the constructor; its identity is what toString, hashCode and equals report on.
     */
    private Object proxyObject;
    
    /**
     * Pending reply: responseClass is the first type argument of the method's CompletableFuture
     * return type and drives conversion of "result"; future is the object the caller already
     * holds.
     */
    private static final class Response {
        Type responseClass;
        CompletableFuture<Object> future;
    }

    /**
     * Serializes calls to nextRequestID, so concurrent proxy calls obtain ids one at a time.
     */
    private Object requestNumberMutex = new Object();
    /**
     * Keyed by request id; each entry is removed by the first reply carrying that id.
     */
    private Map<Integer, Response> waitingResponses = Collections.synchronizedMap(new HashMap<>());
    private Set<Integer> ignoreResponses = Collections.synchronizedSet(new HashSet<>());
    private JsonParser jsonParser = new JsonParser();
    
    /**
     * The interface's own class loader is used to define the proxy class.
     */
    public SimpleJsonRPCProxy(Class<?> interfaceClass) {
        proxyObject = createClientProxy(interfaceClass.getClassLoader(), interfaceClass);
    }
    
    protected abstract int nextRequestID();
    
    protected abstract void sendMessage( String message );
    
    public Object getProxy() {
        return proxyObject;
    }    

    /**
     * Object methods are answered locally with identity semantics and never sent: equals is true
     * only for this exact proxy instance.
     */
    private Object proxyObjectMethods(Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("toString")) {
            return proxyObject.getClass().getName()+'@'+System.identityHashCode(proxyObject);
        }
        else if (name.equals("hashCode")) {
            return System.identityHashCode(proxyObject);
        }
        else if (name.equals("equals")) {
            return proxyObject == args[0];
        }
        else {
            throw new RuntimeException(method.getName()+" is not a member of java.lang.Object");
        }
    }
    
    @SuppressWarnings("unchecked")
    private <T> T createClientProxy(final ClassLoader loader, final Class<T> interf) {
        return (T)Proxy.newProxyInstance(loader, new Class<?>[] {interf}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                
                if (isDeclaringClassAnObject(method)) {
                    return proxyObjectMethods(method, args);
                }
                
                Object arguments = ReflectionUtil.parseArguments(method, args);
                String methodName = SimpleJsonRPCProxy.getMethodName(method);
                
                int requestID;
                synchronized (requestNumberMutex) {
                    requestID = nextRequestID();
                }
                
                // A one-parameter method sends its single value as params itself, not wrapped in
                // an array; a Map argument therefore becomes a JSON object rather than a
                // one-element array.
                if( method.getParameterCount() == 1 && arguments instanceof Object[] ) {
                    arguments = ( (Object[]) arguments )[0];
                }
                JsonObject request = createRequest(methodName, arguments, requestID);
                Response pending = new Response();

                boolean waiting = false;
                if (CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
                    // The future is created reflectively from the declared return type, so that
                    // type needs a no-arg constructor that newInstance can call.
                    pending.future = ( (CompletableFuture<Object>) method.getReturnType().getDeclaredConstructor().newInstance() );
                    Type returnType = method.getGenericReturnType();
                    if (returnType instanceof ParameterizedType) {
                        Type[] actualTypeArguments = ((ParameterizedType) returnType).getActualTypeArguments();
                        pending.responseClass = actualTypeArguments[0];
                        // Registered before sendMessage, so a reply handled immediately still
                        // finds its entry.
                        waitingResponses.put(requestID, pending );
                        waiting = true;
                    }
                    else {
                        throw new RuntimeException(MessageFormat.format("The method {0} must return parameterized CompletableFuture", method.getName()));
                    }
                }
                else if (void.class.equals(method.getReturnType()) || Void.class.equals(method.getReturnType())) {
                    // The id is remembered only so handle can drop the reply; the call returns
                    // null without waiting.
                    ignoreResponses.add(requestID);
                }
                else {
                    // Any other return type is rejected before a request is sent, so no id is left
                    // registered.
                    String message = MessageFormat.format("The method {0}.{1} must return parameterized CompletableFuture or void", interf.getSimpleName(), method.getName());
                    CodeTogetherCore.log(message, IStatus.ERROR );
                    throw new RuntimeException(message);
                }
                sendMessage( request.toString());
                return waiting ? pending.future : null;
            }
        });        
    }
    
    private static boolean isDeclaringClassAnObject(Method method) {
        if (method.getDeclaringClass() == Object.class) {
            return true;
        } else {
            return false;
        }
    }
    
    private static String getMethodName( Method method ) {
        return method.getName();
    }  
    
    /**
     * Members are added in order id, jsonrpc, method, params; params is left out when the
     * arguments are null or empty.
     */
    private JsonObject createRequest(String methodName, Object arguments, int id) {
        
        JsonObject request = new JsonObject();
        
        addId( id, request );
        addProtocolAndMethod( methodName, request );
        addParameters( arguments, request );
        
        return request;
    }
    
    private void addId(int id, JsonObject request) {
        request.addProperty("id", id );
    }

    private void addProtocolAndMethod(String methodName, JsonObject request) {
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("method" , methodName );
    }
    
    /**
     * Arrays and collections become positional JSON arrays, maps become JSON objects, and any
     * other non-null value becomes its Gson tree; for example Object[]{"a", 1} gives
     * "params":["a",1].
     */
    private void addParameters( Object arguments, JsonObject request ) {
        if( isArrayArguments( arguments ) ) {
            addArrayArguments( arguments, request );
        }
        else if( isCollectionArguments( arguments ) ) {
          addCollectionArguments( arguments, request );
        }
        else if( isMapArguments( arguments ) ) {
            addMapArguments( arguments, request ); 
        }
        else {
            if( arguments != null ) {
                request.add( "params", JsonUtil.GSON.toJsonTree(arguments));
            }
        }
    }
    
    private boolean isArrayArguments( Object arguments ) {
        return arguments != null && arguments.getClass().isArray();
    }
    
    private void addArrayArguments( Object arguments, JsonObject request ) {
        Object[] args = Object[].class.cast( arguments );
        // An empty array adds no params member at all, just like null arguments.
        if( args.length > 0 ) {
            JsonArray paramsNode = new JsonArray();
            for( Object arg : args ) {
                JsonElement jsonTree = JsonUtil.GSON.toJsonTree( arg );
                paramsNode.add( jsonTree );
            }
            request.add( "params", paramsNode );
        }
    }    
    
    private boolean isCollectionArguments( Object arguments ) {
        return arguments != null && Collection.class.isInstance( arguments );        
    }
    
    private void addCollectionArguments( Object arguments, JsonObject request ) {
        Collection<?> args = Collection.class.cast( arguments );
        if( ! args.isEmpty() ) {
          JsonArray paramsNode = new JsonArray();
          for( Object arg : args ) {
            paramsNode.add( JsonUtil.GSON.toJsonTree( arg ) );
          }
          request.add( "params", paramsNode );
        }
    }     

    private boolean isMapArguments( Object arguments ) {
        return arguments != null && Map.class.isInstance( arguments );        
    }
    
    private void addMapArguments( Object arguments, JsonObject request ) {
        if( ! Map.class.cast( arguments ).isEmpty() ) {
            request.add( "params", JsonUtil.GSON.toJsonTree(arguments));
        }
    }    
    
    /**
     * Returns true when the id belonged to this proxy, whether it was ignored or waiting, and
     * false otherwise, so the caller can offer the message to another handler.
     */
    @Override
    public boolean handle( String incomingMessage ) {

        JsonObject response = jsonParser.parse(incomingMessage).getAsJsonObject();

        int requestID = response.get("id").getAsInt();
        // Removing consumes the id, so a second reply with the same id reaches the waiting map,
        // finds nothing and yields false.
        if( ignoreResponses.remove(requestID ) ) {
            // ignore this one
            return true;
        }
        
        Response handler = waitingResponses.remove(requestID);
        if( handler != null ) {
            if( response.has("error")) {
                JsonObject error = response.getAsJsonObject("error");
                int errorCode = 0;
                if( error.has("code")) {
                    errorCode = error.get("code").getAsInt();
                }
                String errorMessage = error.get("message").getAsString();
                // A non-zero code is appended to the text: message "not found" with code -32601
                // gives "not found [-32601]"; a missing or zero code leaves the text bare.
                if( errorCode != 0 ) {
                    errorMessage += " [" + errorCode + "]";
                }

                Exception e = new Exception(errorMessage);
                e.fillInStackTrace();
                handler.future.completeExceptionally(e);
            }
            else if(response.has("result")) {
                // The JSON result is converted to the type argument recorded when the call was
                // made.
                Object result = JsonUtil.fromJsonElement(response.get("result"),handler.responseClass); 
                handler.future.complete( result );
            }
            // A reply holding neither error nor result still counts as handled; its entry is
            // already removed, so the future is not completed by any later reply.
            return true;
        }
        return false;
    }    
}

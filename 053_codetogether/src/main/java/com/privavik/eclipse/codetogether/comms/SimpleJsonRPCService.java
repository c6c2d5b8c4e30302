/*
 * Receives JSON-RPC 2.0 request text, picks a method of the target interface by name and parameter
 * shape, invokes it on the wrapped instance and writes the reply through the subclass's
 * sendMessage. Candidates come from ReflectionUtil by name. A single candidate is used directly,
 * while several overloads are tried in turn against the count and shape of params. A request
 * without an "id" runs the method but sends nothing back, even on failure. CompletableFuture
 * results are answered only when they complete.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.core.runtime.IStatus;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * A simplified JSON RPC 2.0 implementation that always delivers data as JSON objects.
 *  
 */
public abstract class SimpleJsonRPCService implements ISimpleJsonRPC {

    /**
     * The instance that receives the invocations; targetInterface limits which methods can be
     * matched.
     */
    private Object proxyObject;
    private Class<?> targetInterface;
    private JsonParser jsonParser = new JsonParser();
    
    public SimpleJsonRPCService(Object instance, Class<?> targetInterface) {
        this.proxyObject = instance;
        this.targetInterface = targetInterface;
    }
    
    protected abstract void sendMessage( String message );
    
    /**
     * Returns false when the message has no "method" or no overload fits, so the caller can route
     * it elsewhere; returns true once a method was invoked, whether or not it succeeded.
     */
    @Override
    public boolean handle( String content ) {
        
        JsonObject request = jsonParser.parse(content).getAsJsonObject();
        if( ! request.has("method") ) {
            return false;
        }

        // -1 marks a notification; replies are only sent for ids of zero or more.
        int responseID = -1;
        if( request.has("id")) {
            responseID = request.get("id").getAsInt();
        }
        String method = request.get("method").getAsString();
        
        Set<Method> candidates = ReflectionUtil.findCandidateMethods(new Class[] { targetInterface }, method);
        JsonElement params = request.get("params");

        Method match = null;
        Object[] arguments = null;
        if( candidates.size() == 1 ) {
            match = candidates.iterator().next();
            if(match.getParameterCount() > 0) {
                try {
                    // For a single one-parameter candidate, a non-array params element is
                    // converted whole; for example {"x":1} becomes that parameter's type.
                    if(match.getParameterCount() == 1 && !(JsonUtil.toJsonElement(params).isJsonArray())) {
                        arguments = new Object[1];
                        arguments[0] = JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0]);
                    }
                    else {
                        // Otherwise params are read by position, so [1,"x"] for (int, String)
                        // gives {1, "x"}; a failed cast, missing index or failed conversion clears
                        // the match and the method returns false.
                        JsonArray arr = (JsonArray) params;
                        arguments = new Object[match.getParameterCount()];
                        for( int i = 0; i < match.getParameterCount(); i++ ) {
                            arguments[i] = JsonUtil.fromJsonElement(arr.get(i), match.getGenericParameterTypes()[i]);
                        }
                    }
                } catch (Exception e) {
                    match = null;
                }
            }
        }
        else if( candidates.size() > 1 ) {
            // Set iteration order decides among overloads that fit equally well. A no-arg method
            // wins for missing or empty params, a one-arg method for non-array params, and a
            // multi-arg method for an array of the same size whose elements all convert.
            Method oneArgMatch = null;
            for( Method next : candidates ) {
                if( next.getParameterCount() == 0 && ( params == null || (params instanceof JsonArray && ((JsonArray) params).size() == 0))) {
                    // no-arg method?
                    match = next;
                    break;
                }
                else if( next.getParameterCount() == 1 && ! (params instanceof JsonArray) ) {
                    // single parameter and it matches
                    match = next;
                    arguments = new Object[] { JsonUtil.fromJsonElement( params, next.getGenericParameterTypes()[0] ) };
                    break;
                }
                else if( next.getParameterCount() == 1 ) {
                    // we have a method that takes single array to wrap into a single parameter
                    oneArgMatch = next;
                }
                else if( next.getParameterCount() > 1 && params instanceof JsonArray ) {
                    if( ((JsonArray) params).size() != next.getParameterCount() ) {
                        continue;
                    }
                    try {
                        JsonArray arr = (JsonArray) params;
                        Object[] args = new Object[next.getParameterCount()];
                        for( int i = 0; i < next.getParameterCount(); i++ ) {
                            args[i] = JsonUtil.fromJsonElement(arr.get(i), next.getGenericParameterTypes()[i]);
                        }
                        match = next;
                        arguments = args;
                        break;
                    }
                    catch( Exception e ) {
                        // parameter types do not match
                    }
                }
            }
            // Fallback when nothing else fit: with params [1,2,3] and no three-argument overload,
            // a one-argument method receives the whole array converted to its parameter type.
            if( match == null && oneArgMatch != null ) {
                match = oneArgMatch;
                arguments = new Object[] { JsonUtil.fromJsonElement(params, match.getGenericParameterTypes()[0]) };
            }
        }
        
        if( match == null ) {
            return false;
        }
        
        JsonObject responseContent = new JsonObject();
        responseContent.addProperty("jsonrpc", "2.0");
        responseContent.addProperty("id", responseID );
        
        try {
            // Null or empty arguments invoke the method with no arguments.
            Object result = ( arguments != null && arguments.length > 0 ? match.invoke( proxyObject, arguments ) : match.invoke( proxyObject ) );
            
            if( responseID >= 0 ) {
                // need to send the response
                if( result != null ) {                  
                    if( result instanceof CompletableFuture) {
                        CompletableFuture<?> f = (CompletableFuture<?>) result;
                        // The reply is sent from the future's completion callback; a failure
                        // becomes an error with code 0 and the throwable's text.
                        f.thenAccept( (futureResult)-> {
                            responseContent.add( "result", JsonUtil.toJsonElement( futureResult ) );
                            sendMessage( responseContent.toString() );
                        }).exceptionally( (throwable) -> {
                            JsonObject error = new JsonObject();
                            error.addProperty("code", 0);
                            error.addProperty("message", throwable.toString());
                            responseContent.add("error", error);
                            sendMessage( responseContent.toString() );
                            return null;
                        });
                    }
                    else {
                        responseContent.add( "result", JsonUtil.toJsonElement( result ) );
                        sendMessage( responseContent.toString() );
                    }
                }
                else {
                    // A null result still sends an explicit "result": null, since a successful
                    // reply needs a result member.
                    responseContent.add( "result", JsonNull.INSTANCE );
                    sendMessage( responseContent.toString() );
                }
            }
        }
        catch( Throwable e ) {
            // send error
            if( e instanceof InvocationTargetException ) {
                // Unwrapped so the log and the error text show the invoked method's own exception,
                // not the reflection wrapper.
                e = ((InvocationTargetException) e).getTargetException();
            }
            // A FileNotFoundException is not logged, but the caller still receives the error
            // reply.
            if( !(e instanceof FileNotFoundException) ) {
                // missing files are not logged
                CodeTogetherCore.log("Failure invoking " + method + " with " + params, IStatus.ERROR, e);
            }
            if( responseID >= 0 ) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 0);
                error.addProperty("message", e.toString());
                responseContent.add("error", error);
                sendMessage( responseContent.toString() );
            }
        }
        
        return true;
    }
}

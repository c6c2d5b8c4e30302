/*
 * Builds Guava reflection proxies for interfaces whose methods are expected to return
 * CompletableFuture. A Proxy instance pairs a fixed forwarding proxy with a stub that can be
 * replaced, so callers keep one reference while the target behind it changes. The static helpers
 * wrap a target so its calls run on the SWT display thread, or so its results are remembered per
 * method and arguments.
 */
package com.privavik.eclipse.code.core.util;

import com.google.common.collect.Ordering;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.widgets.Display;

public class Proxy<T> {
	/**
	 * Read on every call through proxied, so a setStub call redirects all later calls at once.
	 */
	T stub;
	final T proxied;
	
	public Proxy(Class<T> klass){
		stub = makeStub(klass);
		proxied = Reflection.newProxy(klass, (proxy, method, args) -> method.invoke(stub, args));
	}
	
	public T getStub(){ return stub; }
	public void setStub(T t){ this.stub = t; }
	public T getProxied(){ return proxied; }
	
	
	public static <T> T makeStub(Class<T> klass){
		return Reflection.newProxy(klass, new InvocationHandler(){
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
				// Every method answers with an already completed future holding null.
				return CompletableFuture.completedFuture(null);
			}
		});
	}
	

	public static <T> T makeInUIThreadProxy(Class<T> klass, T proxied){
		return Reflection.newProxy(klass, new InvocationHandler(){
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
				CompletableFuture<Object> completableFuture = new CompletableFuture<>();
				// The target call is queued on the display thread, and the caller gets the pending
				// future back at once.
				Display.getDefault().asyncExec(() ->{
					try {
						CompletableFuture<Object> resFuture = (CompletableFuture<Object>) method.invoke(proxied, args); 
						// get blocks the display thread until the target's own future finishes;
						// its value, or a wrapped failure, is then passed to the caller's future.
						completableFuture.complete( resFuture.get() );
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InterruptedException | ExecutionException e) {
						completableFuture.completeExceptionally(e);
					}
					
				} );
				return completableFuture;
			}
		});
	}
	
	public static <T> T makeCachedProxy(Class<T> klass, T proxied){
		// Keys are compared element by element. The first element is the method's text form, so
		// keys for different methods differ there. Nulls sort last, and values of different
		// classes are ordered by their class hash codes.
		Map<List<Object>, Object> cache = Collections.synchronizedMap(new TreeMap<>(new Ordering<Object>(){ // make a lexicographical comparator
			@Override
			public int compare(Object left, Object right) {
				// nulls
				if(left == null && right == null) return 0;
				if(left == null && right != null) return 1;
				if(left != null && right == null) return -1;
				// not the same type
				if(left.getClass() != right.getClass()){
					return Integer.compare(left.getClass().hashCode(), right.getClass().hashCode());
				}
				// same type
				if(left instanceof Integer){
					return Integer.compare( (Integer)left, (Integer)right );
				}
				if(left instanceof Long){
					return Long.compare( (Long)left, (Long)right );
				}
				if(left instanceof Boolean){
					return Boolean.compare( (Boolean)left, (Boolean)right );
				}
				if(left instanceof String){
					return ((String)left).compareTo((String)right);
				}
				if(left instanceof Comparable){
					return ((Comparable<Object>)left).compareTo(right);
				}
				if(left.equals(right)) return 0;
				// Unequal values that are not Comparable fall back to identity hash codes.
				return Integer.compare(System.identityHashCode(left), System.identityHashCode(right));
			}
		}.lexicographical()));
				
		return Reflection.newProxy(klass, new InvocationHandler(){
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
				List<Object> argsAsList = new ArrayList<>();
				argsAsList.add(method.toString());
				if (args != null) argsAsList.addAll(Arrays.asList(args));
				// Two calls of a method with argument 5 build equal keys. Once the first call's
				// future has completed, the second call is answered from the map without reaching
				// the target.
				if ( cache.containsKey(argsAsList) ) {
					return CompletableFuture.completedFuture( cache.get(argsAsList) );
				}
				try {
					CompletableFuture<Object> resFuture = (CompletableFuture<Object>) method.invoke(proxied, args);
					// Only normally completed results are stored. A failed future leaves no entry,
					// and each call made before completion reaches the target.
					resFuture.thenAccept( res -> cache.put(argsAsList, res) ); // save in cache
					return resFuture;
				} catch ( IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					CompletableFuture<Object> completableFuture = new CompletableFuture<>();
					completableFuture.completeExceptionally(e);
					return completableFuture;
				}
			}
		});
		
	}

}

package com.privavik.eclipse.modernweb.angular2.core;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Test helper: an interface implementation that answers the named methods from a map (by method
 * name) and gives the type's zero value for every other method.
 */
public final class Stubs {

	private Stubs() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(Stubs.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (answers.containsKey(method.getName())) {
				Object answer = answers.get(method.getName());
				return answer instanceof java.util.function.Function
						? ((java.util.function.Function<Object[], Object>) answer).apply(args) : answer;
			}
			Class<?> r = method.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			return null;
		});
	}
}

package com.privavik.eclipse.code.localwebserver;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;

/**
 * Test helper: an interface implementation that answers the named methods from a map (a value, or
 * a function of the call's arguments) and gives the type's zero value for every other method.
 */
public final class Stubs {

	private Stubs() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(Stubs.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object answer = answers.get(method.getName());
			if (answer != null) {
				return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
			}
			Class<?> r = method.getReturnType();
			if (r == boolean.class) {
				return false;
			}
			if (r == int.class) {
				return 0;
			}
			return r == long.class ? (Object) 0L : null;
		});
	}
}

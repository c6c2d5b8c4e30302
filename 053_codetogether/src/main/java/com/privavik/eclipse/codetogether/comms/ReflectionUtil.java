package com.privavik.eclipse.codetogether.comms;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Method lookup and argument packing for the JSON-RPC proxies and services.
 */
public final class ReflectionUtil {
	private ReflectionUtil() {
	}

	/** The public methods of the given classes that carry this name, in declaration order. */
	public static Set<Method> findCandidateMethods(Class<?>[] classes, String name) {
		Set<Method> result = new LinkedHashSet<>();
		for (Class<?> c : classes) {
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name))
					result.add(m);
			}
		}
		return result;
	}

	/** The call's arguments as positional params; null or none gives an empty array. */
	public static Object parseArguments(Method method, Object[] args) {
		return args == null ? new Object[0] : args;
	}
}

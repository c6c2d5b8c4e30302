package com.privavik.eclipse.codetogether.binding.generic;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Calls toJson and fromJson on a Gson instance that may come from another bundle's class loader,
 * so it is reached by reflection rather than through this bundle's Gson type.
 */
public class GsonWrapper {
	private final Object gson;
	private final Method toJson;
	private final Method fromJson;

	public GsonWrapper(Object gson) {
		this.gson = gson;
		try {
			this.toJson = gson.getClass().getMethod("toJson", Object.class, Type.class);
			this.fromJson = gson.getClass().getMethod("fromJson", String.class, Type.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Not a Gson instance: " + gson.getClass().getName(), e);
		}
	}

	public String toJson(Object source, Type type) {
		try {
			return (String) toJson.invoke(gson, source, type);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T fromJson(String json, Type type) {
		try {
			return (T) fromJson.invoke(gson, json, type);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}
}

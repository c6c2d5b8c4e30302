/*
 * Holds the shared Gson setup and the conversions between Java values and JSON trees for the RPC
 * layer. GSON registers lsp4j adapters for collections, throwables, Either values, two-element
 * tuples and enums. JsonRPCProxy and JsonRPCService use it for params and results. toJsonElement
 * and fromJsonElement handle common scalar, enum and array cases directly before falling back to
 * GSON. The file helpers read JSON leniently and return null after logging a warning on failure.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import org.eclipse.lsp4j.jsonrpc.json.adapters.CollectionTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.EitherTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.EnumTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.ThrowableTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.TupleTypeAdapters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public final class JsonUtil {
	
	/**
	 * Plain Gson without the lsp4j adapters, used for reading files and for toJson(src, true), so
	 * its output can differ from GSON's for the same object.
	 */
	private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
	
	private static JsonParser jsonParser = new JsonParser();
	public static Gson GSON = new GsonBuilder()
			.registerTypeAdapterFactory(new CollectionTypeAdapter.Factory())
			.registerTypeAdapterFactory(new ThrowableTypeAdapter.Factory())
			.registerTypeAdapterFactory(new EitherTypeAdapter.Factory())
			.registerTypeAdapterFactory(new TupleTypeAdapters.TwoTypeAdapterFactory())
			.registerTypeAdapterFactory(new EnumTypeAdapter.Factory())
			.create();
	
	/**
	 * Maps byte arrays to and from Base64 strings; for example, the bytes 1, 2, 3 become "AQID".
	 */
	private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
		@Override public byte[] deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
			return Base64.getDecoder().decode(json.getAsString());
		}

		@Override public JsonElement serialize(final byte[] src, final Type typeOfSrc, final JsonSerializationContext context) {
			return new JsonPrimitive(Base64.getEncoder().encodeToString(src));
		}
	}
		
	/**
	 * Strings, Booleans, Integers and Doubles become primitives directly, and other types go
	 * through GSON, which also yields a number for Long or Float.
	 */
	public static JsonElement toJsonElement(Object res) {
		JsonElement element;
		if (res == null) {
			element = JsonNull.INSTANCE;
		} else if (res instanceof String) {
			element = new JsonPrimitive((String)res);
		} else if (res instanceof Boolean) {
			element = new JsonPrimitive((Boolean)res);
		} else if (res instanceof Integer) {
			element = new JsonPrimitive((Integer)res);
		} else if (res instanceof Double) {
			element = new JsonPrimitive((Double)res);
		} else if (res instanceof List<?>) {
			element = GSON.toJsonTree(res);
		} else if (res instanceof Map<?,?>) {
			element = GSON.toJsonTree(res);
		} else if (res != null && res.getClass().isEnum()) {
			Enum<?> enumObject = (Enum<?>)res;
			element = new JsonPrimitive(enumObject.name());
		} else {
			element = GSON.toJsonTree(res);
		}
		return element;
	}
	
	public static Object fromJsonElement(JsonElement jsonObject, Type type) {
		// For a String target, a JSON object is returned as its raw JSON text, so {"a":1} becomes
		// the string {"a":1}, and JSON null becomes null.
		if (type.equals(String.class)) {
			// String
			if (jsonObject instanceof JsonObject) 
				return jsonObject.toString();
			else if (jsonObject instanceof JsonNull)
				return null;
			else				
				return jsonObject.getAsString();
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			return jsonObject.getAsBoolean();
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			return jsonObject.getAsInt();
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			return jsonObject.getAsLong();
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			return jsonObject.getAsDouble();
		} else if (type instanceof ParameterizedType) {
			// Generic types such as List<String> go straight to GSON with their full type
			// information.
			return GSON.fromJson(jsonObject, type);
		} else if (((Class<?>)type).isArray()) {
			Class<?> componentType = ((Class<?>)type).getComponentType();
			if (int.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			}
			if (int[].class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			}
			if (boolean.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			}
			
			if (String.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			}
			
			// A byte array sent as {"data":[...]} is decoded from its "data" member only; a bare
			// JSON array falls through to GSON below.
			if (byte.class.isAssignableFrom(componentType)) { // byte array wrapped in a "data" member
				if (jsonObject.isJsonObject() && jsonObject.getAsJsonObject().has("data")) {
					return GSON.fromJson(jsonObject.getAsJsonObject().get("data"), type);
				}
			}
			
			// leave all other cases to gson
		} else if (type instanceof Class) {
			if (Enum.class.isAssignableFrom((Class<?>)type)) {
				String name = jsonObject.getAsString();
				for (Object c : ((Class<?>)type).getEnumConstants()) {
					// Enum names must match name() exactly, so "OPEN" matches OPEN but "open"
					// yields null rather than an exception.
					if (((Enum<?>)c).name().equals(name)) {
						return c;
					}
				}
				return null; // unknown elem
			}
			else if (type.equals(Void.class)) {
				return null;
			}
		}
		return GSON.fromJson(jsonObject, type);
	}
	
	public static JsonElement fromJson(String json) {
		return jsonParser.parse(json);
	}
	
	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
	
	public static <T> T fromJson(JsonElement json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
	
	/**
	 * The stream is closed in the finally block even when parsing fails. Any failure, including a
	 * missing file, is logged as a warning and yields null.
	 */
	public static <T> T readJsonFromFile(File file, Class<T> clazz) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				JsonReader jsonReader = new JsonReader(new InputStreamReader(in, Charset.forName("UTF-8")));//$NON-NLS-1$
				// Lenient mode accepts JSON that strict parsing rejects, such as unquoted names or
				// comments.
				jsonReader.setLenient(true);
				return PRETTY_GSON.fromJson(jsonReader, clazz);
			} finally {
				in.close();
			}
		} catch(Exception e) {
			CodeTogetherCore.log("Unable to read json file" + file.getAbsolutePath() + ": " + e.getMessage(), Status.WARNING);
		}
		return null;
	}
	
	public static JsonObject readJsonFromFile(File file) {
		return readJsonFromFile(file, JsonObject.class);
	}
	
	public static String toJson(Object src) {
		return toJson(src, false);
	}

	public static String toJson(Object src, boolean pretty) {
		return pretty ? PRETTY_GSON.toJson(src) : GSON.toJson(src);
	}
}

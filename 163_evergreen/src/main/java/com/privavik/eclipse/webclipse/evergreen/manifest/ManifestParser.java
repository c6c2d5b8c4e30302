/*
 * Reads manifest JSON and binds it with Gson to a root class the caller gives. Fields typed as the
 * json-simple JSONArray go through a custom adapter instead. Read and bind failures both surface
 * as PrivavikCoreException.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ManifestParser {

	private static class JSONArrayDeserializer implements
			JsonDeserializer<JSONArray> {

		@Override
		public JSONArray deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			try {
				// The Gson tree is written back to text and parsed by json-simple; a parse error
				// is logged and leaves the field null.
				return (JSONArray) new JSONParser().parse(json.toString());
			} catch (ParseException e) {
				EvergreenPlugin.getDefault().log(e);
				return null;
			}
		}
	}
	
	public static <T> T parse(InputStream inputStream, Class<T> rootClazz) throws PrivavikCoreException {
		String json = null;
		try {
			// Decodes with the platform default charset and leaves the stream open for the caller.
			json = IOUtils.toString(inputStream);
		} catch (Exception e) {
			throw new PrivavikCoreException("Failed to read manifest from input stream.", EvergreenPlugin.getDefault(), e);
		}
		return parse(json, rootClazz);
	}

	public static <T> T parse(String json, Class<T> rootClazz)
			throws PrivavikCoreException {
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(JSONArray.class,
					new JSONArrayDeserializer());
			// Date fields must follow the year-month-day pattern, or fromJson throws and the error
			// is wrapped below.
			gsonBuilder.setDateFormat("yyyy-MM-dd");
			Gson gson = gsonBuilder.create();
			return gson.fromJson(json, rootClazz);
		} catch (Exception e) {
			// The raw text fills the {0} slot, so the message shows the whole manifest.
			throw new PrivavikCoreException(
					"Failed to parse Webclipse manifest. Contents:\n{0}",
					EvergreenPlugin.getDefault(), e, json);
		}
	}
}

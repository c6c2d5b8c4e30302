/*
 * Turns a JSON object into a HashMap from each member name to a String array, for use by Gson.
 * Members whose values are not arrays are dropped. Each array element is read with getAsString, so
 * ["a","b"] becomes {"a","b"}.
 */
package com.privavik.eclipse.dashboard.templates.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RecommendedMapTypeAdapter implements JsonDeserializer<Map<?, ?>>{
	@Override
	public Map<?, ?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The cast expects a JSON object. Any other element throws ClassCastException, and typeOfT
		// is never consulted.
		JsonObject jsonObject = (JsonObject) json;
		Set<Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
		
		Map<String, String[]> map = new HashMap<String, String[]>();
		for(Iterator<Entry<String, JsonElement>> iter = entrySet.iterator(); iter.hasNext();){
			Entry<String, JsonElement> entry = iter.next();
			JsonElement val = entry.getValue();
			// Scalar or object values leave no entry, so a later get returns null for that key.
			if(val.isJsonArray()){
				String[] strVal = new String[val.getAsJsonArray().size()];
				for(int k = 0; k < strVal.length; k ++){
					strVal[k] = val.getAsJsonArray().get(k).getAsString();
				}
				map.put(entry.getKey(), strVal);
			}
		}
		
		return map;
	}
}

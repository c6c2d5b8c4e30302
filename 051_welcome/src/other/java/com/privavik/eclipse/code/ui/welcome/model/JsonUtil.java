/*
 * Reads a tutorials metadata JSON file into a TutorialsMetadata holding courses, technologies,
 * external links and recommendations. readJsonFromFile parses leniently, logs any read or parse
 * error and returns null, which parseMetadataFromFile passes on. The courses and technologies
 * objects are required. The external, external-angularide and recommended entries are optional,
 * and the Angular IDE links are read only when that is the current product.
 */
package com.privavik.eclipse.code.ui.welcome.model;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {
	

	/**
	 * A single shared instance. Gson instances are thread-safe, and pretty printing has no effect
	 * on parsing.
	 */
	private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
	
	private static JsonObject readJsonFromFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                JsonReader jsonReader = new JsonReader(new InputStreamReader(in));
                // Lenient mode accepts non-standard JSON such as comments or unquoted names.
                jsonReader.setLenient(true);
                JsonObject fromJson = PRETTY_GSON.fromJson(jsonReader, JsonObject.class);
                return fromJson;
            } finally {
                // Closes the stream whether parsing succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
        	CodeWelcomePlugin.getDefault().log("Unable to read json file" + file.getAbsolutePath(), e);
        	return null;
        }		
	}


	public static TutorialsMetadata parseMetadataFromFile(File metadataFile) {
		JsonObject object = readJsonFromFile(metadataFile);
		if (object == null) {
			return null;
		}
		
		TutorialsMetadata tutorialsMetadata = new TutorialsMetadata();
				
		// Only file reading is caught. A missing courses or technologies key, or a missing field
		// in an entry, throws here instead of returning null.
		JsonObject courses = object.get("courses").getAsJsonObject();
		for (Iterator<Map.Entry<String, JsonElement>>iterator = courses.entrySet().iterator(); 
				iterator.hasNext(); ) {
			Map.Entry<String, JsonElement> nextEntry = iterator.next();
			JsonObject courseObj = nextEntry.getValue().getAsJsonObject();
			String path = courseObj.get("path").getAsString();
			String title = courseObj.get("title").getAsString();
			// The JSON key is both the map key and the course id. For example, "intro": {"path":
			// "a", "title": "Intro"} yields Course("intro", "a", "Intro").
			tutorialsMetadata.addCourse(nextEntry.getKey(),
					new Course(nextEntry.getKey(), path, title));
		}
		
		JsonObject technologies = object.get("technologies").getAsJsonObject();
		for (Map.Entry<String, JsonElement> nextEntry : technologies.entrySet()) {
			JsonObject techObj = nextEntry.getValue().getAsJsonObject();
			Technology technology = new Technology(nextEntry.getKey());
			technology.setTitle(techObj.get("title").getAsString());
			JsonObject iconDef = techObj.get("icon").getAsJsonObject();
			technology.setIconDef(iconDef);
			JsonArray coursesArray = techObj.get("courses").getAsJsonArray();
			List<String> includedCourses = new ArrayList<>();
			// Course references are kept as id strings in array order.
			coursesArray.forEach(course -> includedCourses.add(course.getAsString()));
			technology.setCourses(includedCourses);
			tutorialsMetadata.addTechnology(technology);
		}
		
		// Each category maps link titles to URL strings. For example, "docs": {"Guide": "u"} adds
		// ExternalLink("docs", "Guide", "u") under the docs category.
		JsonElement external = object.get("external");
		if (external != null) {
			JsonObject ext = external.getAsJsonObject();
			ext.entrySet().forEach(entry -> {
				String category = entry.getKey();
				JsonObject obj = entry.getValue().getAsJsonObject();
				obj.keySet().forEach(key -> {
					tutorialsMetadata.addExternal(category, new ExternalLink(category, key, obj.get(key).getAsString()));
				});
			});
		}
		// Angular IDE links go through the same addExternal call with their own category keys,
		// after the general links.
		if (PrivavikProduct.ANGULAR_IDE.equals(PrivavikProduct.getCurrentProduct())) {
			JsonElement externalAngular = object.get("external-angularide");
			if (externalAngular != null) {
				JsonObject ext = externalAngular.getAsJsonObject();
				ext.entrySet().forEach(entry -> {
					String category = entry.getKey();
					JsonObject obj = entry.getValue().getAsJsonObject();
					obj.keySet().forEach(key -> {
						tutorialsMetadata.addExternal(category, new ExternalLink(category, key, obj.get(key).getAsString()));
					});
				});
			}
		}
		
		JsonElement recommended = object.get("recommended");
		if (recommended != null) {
			JsonArray recommendedArray = recommended.getAsJsonArray();
			// Each array element must be an object, and Recommend reads the fields that match its
			// type from it.
			recommendedArray.forEach(course -> tutorialsMetadata.addRecommend(new Recommend(course.getAsJsonObject())));
		}
		
		return tutorialsMetadata;
	}
}

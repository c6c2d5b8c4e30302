/*
 * Turns a tutorials metadata JSON file into a TutorialsMetadata object. readJsonFromFile parses
 * the file leniently with Gson; on any failure it logs and returns null. parseMetadataFromFile
 * then reads the top-level members "courses", "technologies", "external", "external-angularide"
 * and "recommended", in that order, and passes each entry to the metadata's add methods. Courses
 * go in before technologies, which matters because adding a technology removes its course ids from
 * the metadata's other-courses map.
 */
package com.privavik.eclipse.code.ui.tutorial.model;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.ui.CodeUI;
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
import java.util.List;
import java.util.Map;

public class JsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance is shared; pretty printing only
     * shapes output and does not affect reading.
     */
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private static JsonObject readJsonFromFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(in));
            // Lenient mode lets the reader accept non-strict JSON such as comments or unquoted
            // names.
            jsonReader.setLenient(true);
            return PRETTY_GSON.fromJson(jsonReader, JsonObject.class);
        } catch (Exception e) {
            CodeUI.getDefault()
            .log("Unable to read json file" + file.getAbsolutePath() , e);

        }
        // Reached only when parsing threw; callers take null as "no metadata".
        return null;
    }

    public static TutorialsMetadata parseMetadataFromFile(File metadataFile) {
        JsonObject object = readJsonFromFile(metadataFile);
        // A missing or unreadable file yields null rather than an empty metadata object.
        if (object == null) {
            return null;
        }
        TutorialsMetadata tutorialsMetadata = new TutorialsMetadata();

        // "courses" and "technologies" are required: if either is absent, get returns null and
        // this call throws.
        JsonObject courses = object.get("courses").getAsJsonObject();
        for (Map.Entry<String, JsonElement> nextEntry : courses.entrySet()) {
            JsonObject courseObj = nextEntry.getValue().getAsJsonObject();
            String path = courseObj.get("path").getAsString();
            String title = courseObj.get("title").getAsString();
            Course course = new Course(nextEntry.getKey(), path, title);
            if (courseObj.has("keywords")) {
               String keywords = courseObj.get("keywords").getAsString();
               // Keywords arrive as one comma-separated string; "a,b" becomes ["a","b"], and
               // surrounding spaces are not trimmed.
               course.setKeywords(keywords.split(","));
            }
            tutorialsMetadata.addCourse(nextEntry.getKey(), course);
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
            coursesArray.forEach(courseElement -> includedCourses.add(courseElement.getAsString()));
            technology.setCourses(includedCourses);
            tutorialsMetadata.addTechnology(technology);
        }
        // Each category maps link titles to URLs; for example, {"Docs":{"Intro":"u"}} adds one
        // link with id external:Docs.Intro.
        JsonElement external = object.get("external");
        if (external != null) {
            external.getAsJsonObject().entrySet().forEach(entry -> {
            	String category = entry.getKey(); 
            	JsonObject obj = entry.getValue().getAsJsonObject();
                obj.keySet().forEach(key -> tutorialsMetadata.addExternal(category, new ExternalLink(category, key, obj.get(key).getAsString())));
            });
        }
        // These extra links are merged only when the current product is ANGULAR_IDE. A link with
        // the same category and title replaces the earlier one in the id map but is appended again
        // to the category's list.
        if (PrivavikProduct.ANGULAR_IDE.equals(PrivavikProduct.getCurrentProduct())) {
            JsonElement externalAngular = object.get("external-angularide");
            if (externalAngular != null) {
                externalAngular.getAsJsonObject().entrySet().forEach(entry -> {
                	String category = entry.getKey(); 
                	JsonObject obj = entry.getValue().getAsJsonObject();
                    obj.keySet().forEach(key -> tutorialsMetadata.addExternal(category, new ExternalLink(category, key, obj.get(key).getAsString())));
                });

            }
        }

        JsonElement recommended = object.get("recommended");
        if (recommended != null) {
            JsonArray recommendedArray = recommended.getAsJsonArray();
            recommendedArray.forEach(recommendElement -> tutorialsMetadata.addRecommend(new Recommend(recommendElement.getAsJsonObject())));
        }
        return tutorialsMetadata;
    }
}

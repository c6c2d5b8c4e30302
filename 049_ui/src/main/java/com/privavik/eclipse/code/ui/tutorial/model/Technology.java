/*
 * Describes one technology: an id, a title, the ids of the courses it groups, and its icon
 * definition copied into a map of strings. hashCode combines the id, the map text and the course
 * list text, so setCourses must run before the object is hashed.
 */
package com.privavik.eclipse.code.ui.tutorial.model;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Technology {
    String id;
    Map<String, Object> iconDefMap = new HashMap<>();
    List<String> courses;
    private String title;

    public Technology(String id) {
        this.id = id;
    }

    public void setIconDef(JsonObject iconDef) {
        // Only primitive-like values work here, since getAsString throws on a nested JSON object.
        iconDef.entrySet().forEach(entry -> iconDefMap.put(entry.getKey(), entry.getValue().getAsString()));
    }

    public void setCourses(List<String> courses) {
        this.courses = courses;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getIconDefMap() {
        return iconDefMap;
    }

    public List<String> getCourses() {
        return courses;
    }

    @Override
    public int hashCode() {
        return new StringBuilder().append(id).append(iconDefMap.toString()).append(courses.toString()).append(17).toString().hashCode();
    }
}

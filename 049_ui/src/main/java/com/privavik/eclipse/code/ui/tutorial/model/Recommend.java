/*
 * Holds one recommended item read from a JSON object, with a title, a priority and a type. The
 * type decides which single one of url, tutorial or handler gets read, so members for other types
 * may be absent. LOADING is a placeholder of handler type with id "loading" and no handler value.
 */
package com.privavik.eclipse.code.ui.tutorial.model;

import com.google.gson.JsonObject;

public class Recommend {
    public static final Recommend LOADING = new Recommend("Loading content...");

    public enum RecommendType {
        url,
        tutorial,
        handler
    }

    private RecommendType type;
    private int priority;
    private String title;
    private String id, url, handler, tutorial;

    /**
     * View state set by callers; it is never read from JSON.
     */
    private boolean cropped;

    private Recommend(String title) {
        this.type = RecommendType.handler;
        this.title = title;
        this.priority = 0;
        this.id = "loading";
    }

    public Recommend(JsonObject obj) {
        // valueOf is case-sensitive, so the type must be exactly url, tutorial or handler; any
        // other value throws IllegalArgumentException.
        this.type = RecommendType.valueOf(obj.get("type").getAsString());
        this.title = obj.get("title").getAsString();
        this.priority = obj.get("priority").getAsInt();
        switch (type) {
        case url:
            this.url = obj.get("url").getAsString();
            this.id = obj.get("id").getAsString();
            break;
        case tutorial:
            this.tutorial = obj.get("tutorial").getAsString();
            break;
        case handler:
            this.handler = obj.get("handler").getAsString();
            break;
        }
    }

    public RecommendType getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public String getTutorial() {
        return tutorial;
    }

    public String getHandler() {
        return handler;
    }

    public String getID() {
        return id;
    }

    public String getURL() {
        return url;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public boolean isCropped() {
        return this.cropped;
    }
}

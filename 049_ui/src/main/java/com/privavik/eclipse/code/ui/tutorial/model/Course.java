package com.privavik.eclipse.code.ui.tutorial.model;

/**
 * A course of the tutorials metadata: its id (the key in "courses"), the path of its tutorial file
 * below the course URL base, its title and its search keywords.
 */
public class Course {
    private String id, path, title;
    private String[] keywords = new String[0];

    public Course(String id, String path, String title) {
        this.id = id;
        this.path = path;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }
}

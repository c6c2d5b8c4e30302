/*
 * Stores a meta element's entries in one map. A key holds a plain String while it has one value
 * and becomes a List of Strings once a second value is added, so readers must cope with both
 * shapes.
 */
package com.privavik.eclipse.tutorial.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for tutorial meta elements. Each meta element has an id and a
 * set of key/value entries, where a key may hold several values.
 * 
 */
public class Meta {

    private final String id;
    
    /**
     * Each value is either a String or a List<String>, depending on how many times its key was
     * added.
     */
    Map<String, Object> values = new HashMap<String, Object>();

    public Meta(String id) {
        this.id = id;
    }
    
    public String id() {
        return id;
    }
    
    @SuppressWarnings("unchecked")
    public void add(String key, String value) {
        if (values.containsKey(key)) {
            Object current = values.get(key);
            if (current instanceof List) {
                List<String> list = (List<String>) current;
                list.add(value);
            } else {
                // Second value for a key: the lone String becomes the first list element, so
                // adding "a" then "b" stores [a, b].
                List<String> list = new ArrayList<String>(3);
                list.add((String) current);
                list.add(value);
                values.put(key, list);
            }
        } else {
            values.put(key, value);
        }
    }
    
    /**
     * Only valid for keys added once; a key with several values holds a List, and the cast then
     * throws ClassCastException. An absent key gives null.
     */
    public String singleValue(String key) {
        return (String) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public List<String> multiValue(String key) {
        // A lone String is wrapped in an immutable singleton list, and an absent key gives null.
        Object val = values.get(key);
        if ( val instanceof String)
            return Collections.singletonList((String)val);
        return (List<String>) val; 
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}

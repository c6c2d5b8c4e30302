/*
 * Builds styled blocks from parsed JSON objects by reading the string fields and handing nested
 * icon objects to IconDefinition.fromJSON; createBlocks turns a JSON array into blocks in the same
 * order.
 */
package com.privavik.eclipse.webicons.styled;

import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.InvalidIconDefinition;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JSONStyledBlock implements IStyledBlock {

    private String id;

    private String title;

    private String message;

    private IconDefinition bullet;

    private IconDefinition action;

    public JSONStyledBlock(JSONObject object) throws InvalidIconDefinition {
        id = (String) object.get("id");
        title = (String) object.get("title");
        // Falls back to the "heading" key when "title" is missing or null, so the title can still
        // be null.
        if (title == null)
            title = (String) object.get("heading");
        message = (String) object.get("message");
        // Message is the only required field, and a missing one throws IllegalArgumentException
        // rather than InvalidIconDefinition.
        if (message == null)
            throw new IllegalArgumentException("message may not be null");
        // Icons stay null when their key is absent, and a present non-object value makes the cast
        // throw ClassCastException.
        if (object.containsKey("bullet"))
            bullet = IconDefinition.fromJSON((JSONObject) object.get("bullet"));
        if (object.containsKey("action"))
            action = IconDefinition.fromJSON((JSONObject) object.get("action"));
    }

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public IconDefinition getBulletIcon() {
        return bullet;
    }

    public IconDefinition getActionIcon() {
        return action;
    }

    public static IStyledBlock[] createBlocks(JSONArray array)
            throws InvalidIconDefinition {
        // Any element that fails stops the whole conversion, so no partial array is returned.
        IStyledBlock[] blocks = new IStyledBlock[array.size()];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = new JSONStyledBlock((JSONObject) array.get(i));
        }
        return blocks;
    }
}

/*
 * Extends the standard icon definition with a text string and a background color stored in the
 * JSON definition, each read back with a default when its key is absent, while drawing is left to
 * the superclass.
 */
package com.privavik.eclipse.webicons;

import java.awt.Graphics2D;

import org.json.simple.JSONObject;

public class TextOnTopIconDefinition extends StandardIconDefinition {

    public TextOnTopIconDefinition(JSONObject definition) {
        super(definition);
    }

    public String getText() {
        // Missing text reads as the empty string rather than null.
        String text = (String) definition.get("text");
        if (text == null)
            return "";
        return text;
    }

    public void setText(String text) {
        if (text == null)
            definition.remove("text");
        else
            definition.put("text", text);
    }

    public IconColor getBackground() {
        // A stored name must match an IconColor constant or valueOf throws; an absent key means
        // IconColor.background.
        String color = (String) definition.get("background");
        if (color != null)
            return IconColor.valueOf(color);
        return IconColor.background;
    }

    public void setBackground(IconColor color) {
        if (color == null)
            definition.remove("background");
        else
            definition.put("background", color.name());
    }

    protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
        super.drawIcon(offset, size, g2d);
    }
}

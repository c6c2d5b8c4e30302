/*
 * Standard icon definition that also keeps a text string and a background color in its JSON
 * definition. A null setter argument removes the key, and the getters fall back to an empty string
 * and IconColor.background when the key is absent.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Graphics2D;

import org.json.simple.JSONObject;

public class TextOnTopIconDefinition extends StandardIconDefinition {

	public TextOnTopIconDefinition(JSONObject definition) {
		super(definition);
	}
	
	public String getText() {
		String text = (String) definition.get("text");
		if (text != null) {
			return text;
		}
		return "";
	}

	public void setText(String text) {
		if (text == null) {
			definition.remove("text");
		} else {
			definition.put("text", text);
		}
	}
	
	/**
	 * IconColor.valueOf throws IllegalArgumentException when the stored name matches no constant.
	 */
	public IconColor getBackground() {
		String color = (String) definition.get("background");
		if (color != null) {
			return IconColor.valueOf(color);
		}
		return IconColor.background;
	}

	public void setBackground(IconColor color) {
		if (color == null) {
			definition.remove("background");
		} else {
			definition.put("background", color.name());
		}
	}

	@Override
	protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
		super.drawIcon(offset, size, g2d);
	}
}

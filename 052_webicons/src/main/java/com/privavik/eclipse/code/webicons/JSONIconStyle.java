package com.privavik.eclipse.code.webicons;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.json.simple.JSONObject;

/**
 * One glyph's style kept as strings in a JSON object, each key preceded by the prefix when one is
 * given, so one object can hold several styles. Setters remove a key for null or default values.
 */
public class JSONIconStyle {

	private JSONObject object;

	private String prefix;

	private IconScale defaultScale;

	private WebIcon icon;

	private boolean loadedIcon;

	public JSONIconStyle(JSONObject object, String keyPrefix, IconScale defaultScale) {
		this.object = object;
		this.prefix = keyPrefix;
		this.defaultScale = defaultScale;
	}

	/**
	 * An id that does not resolve gives WebIcon.MISSING.
	 */
	public WebIcon getIcon() {
		if (!isAvailable())
			return WebIcon.MISSING;
		return icon;
	}

	public void setIcon(WebIcon icon) {
		this.icon = icon;
		loadedIcon = true;
		set("icon", icon != null ? icon.id() : null);
	}

	public IconColor getColor() {
		String color = string("color");
		return color != null ? IconColor.valueOf(color) : IconColor.foreground;
	}

	public void setColor(IconColor color) {
		set("color", color != null ? color.name() : null);
	}

	/**
	 * A set color is drawn as given, in place of the color set's value for getColor.
	 */
	public RGB getSWTColor() {
		String rgb = string("rgb");
		if (rgb == null)
			return null;
		int value = Integer.parseInt(rgb, 16);
		return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}

	public void setSWTColor(Color color) {
		set("rgb", color != null ? String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()) : null);
	}

	/**
	 * null means no fill.
	 */
	public IconColor getFill() {
		String color = string("fill");
		return color != null ? IconColor.valueOf(color) : null;
	}

	public void setFill(IconColor color) {
		set("fill", color != null ? color.name() : null);
	}

	public IconScale getScale() {
		String scale = string("scale");
		return scale != null ? IconScale.valueOf(scale) : defaultScale;
	}

	public void setScale(IconScale scale) {
		set("scale", scale == null || scale.equals(defaultScale) ? null : scale.name());
	}

	public IconShift getShift() {
		String shift = string("shift");
		return shift != null ? IconShift.valueOf(shift) : IconShift.center;
	}

	public void setShift(IconShift shift) {
		set("shift", shift == null || shift.equals(IconShift.center) ? null : shift.name());
	}

	/**
	 * The id is looked up once; true only when it resolves.
	 */
	public boolean isAvailable() {
		if (!loadedIcon) {
			loadedIcon = true;
			icon = WebIcon.lookupByID(string("icon"), false);
		}
		return icon != null;
	}

	protected String string(String key) {
		return (String) object.get(prefix != null ? prefix + key : key);
	}

	@SuppressWarnings("unchecked")
	protected void set(String key, String value) {
		if (prefix != null)
			key = prefix + key;
		if (value == null)
			object.remove(key);
		else
			object.put(key, value);
	}
}

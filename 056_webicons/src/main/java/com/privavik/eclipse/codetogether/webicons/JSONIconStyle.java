package com.privavik.eclipse.codetogether.webicons;

import com.google.gson.JsonObject;

/**
 * Style values kept as strings in a JSON object, each key preceded by the prefix when one is
 * given, so one object can hold several styles. Setters remove a key for null or default values.
 */
public class JSONIconStyle implements IconStyle {

	private JsonObject object;

	private String prefix;

	private IconScale defaultScale;

	private WebIcon icon;

	private boolean loadedIcon;

	/** An exact colour for the glyph, in place of the colour set's; not stored in the JSON. */
	private org.eclipse.swt.graphics.Color swtColor;

	public JSONIconStyle(final JsonObject object, final String keyPrefix, final IconScale defaultScale) {
		this.object = object;
		this.prefix = keyPrefix;
		this.defaultScale = defaultScale;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getIcon()
	 */
	public WebIcon getIcon() {
		// The lookup runs once and its result, null included, is cached. A null result is reported
		// as MISSING.
		if (!loadedIcon) {
			loadedIcon = true;
			icon = WebIcon.lookupByID(string("icon"), false);
		}
		return icon != null ? icon : WebIcon.MISSING;
	}

	/**
	 * Marking the icon as loaded stops a later lookup from replacing the icon set here.
	 */
	public void setIcon(final WebIcon icon) {
		this.icon = icon;
		loadedIcon = true;
		set("icon", icon != null ? icon.id() : null);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getColor()
	 */
	public IconColor getColor() {
		final String color = string("color");
		if(color != null) {
			// An unrecognised name makes valueOf throw IllegalArgumentException.
			return IconColor.valueOf(color);
		}
		
		return IconColor.foreground;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getColorLight()
	 */
	public IconColor getColorLight() {
		// A missing light colour falls back to color, then to foreground.
		final String color = string("colorlight");
		if(color != null) {
			return IconColor.valueOf(color);
		}
		
		return getColor();
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getFillLight()
	 */
	public IconColor getFillLight() {
		final String color = string("filllight");
		if(color != null) {
			return IconColor.valueOf(color);
		}
		
		return getFill();
	}

	public org.eclipse.swt.graphics.Color getSWTColor() {
		return swtColor;
	}

	public void setSWTColor(final org.eclipse.swt.graphics.Color swtColor) {
		this.swtColor = swtColor;
	}

	public void setColor(final IconColor color) {
		set("color", color != null ? color.name() : null);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getFill()
	 */
	public IconColor getFill() {
		// null means no fill, and the glyph is then drawn in its primary colour only.
		final String color = string("fill");
		if (color != null)
			return IconColor.valueOf(color);

		return null;
	}

	public void setFill(final IconColor color) {
		set("fill", color != null ? color.name() : null);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getScale()
	 */
	public IconScale getScale() {
		final String size = string("scale");
		if (size != null)
			return IconScale.valueOf(size);

		return defaultScale;
	}

	public void setScale(final IconScale size) {
		set("scale", size == null || size.equals(defaultScale) ? null : size.name());
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.codetogether.webicons.IconStyle#getShift()
	 */
	public IconShift getShift() {
		final String size = string("shift");
		if (size != null)
			return IconShift.valueOf(size);

		return IconShift.center;
	}

	public void setShift(final IconShift shift) {
		set("shift", shift == null || shift.equals(IconShift.center) ? null : shift.name());
	}

	protected String string(final String key) {
		return value(key);
	}

	protected String value(final String key) {
		return IconDefinition.get(object, prefix != null ? prefix + key : key, null);
	}

	protected void set(String key, final String value) {
		if (prefix != null)
			key = prefix + key;

		if (value == null)
			object.remove(key);
		else
			object.addProperty(key, value);
	}
	
	/**
	 * This uses the same one-time lookup as getIcon. It is true only when the ID resolves, whereas
	 * getIcon substitutes MISSING.
	 */
	public boolean isAvailable() {
		if (!loadedIcon) {
			loadedIcon = true;
			icon = WebIcon.lookupByID(string("icon"), false);
		}
		if(icon != null)
			return true;

		return false;
	}

}

/*
 * One glyph of a loaded web font, identified as "font:alias", that can be turned into JFace image
 * descriptors or SWT images. Lookup goes through WebFont.allFonts. Each descriptor wraps a new
 * StandardIconDefinition on an empty JSON object, given a size, a color and this icon.
 */
package com.privavik.eclipse.code.webicons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.json.simple.JSONObject;

public final class WebIcon {
	/**
	 * The fallback icon that lookups return when asked to, and that WebFont returns for an unknown
	 * glyph name.
	 */
	public static final WebIcon MISSING = WebIcon.lookupByID("ionicons:ios-help-empty", false);

	private WebFont webfont;
	private char character;
	private String alias;
	private String[] otherAliases;
	
	WebIcon(WebFont wf, char chr, String alias) {
		this.webfont = wf;
		this.character = chr;
		this.alias = alias;
	}

	public WebIcon(WebFont wf, char chr, String alias, String[] otherAliases) {
		this.webfont = wf;
		this.character = chr;
		this.alias = alias;
		this.otherAliases = otherAliases;
	}
	
	/**
	 * Splits at the first colon: "ionicons:ios-help-empty" gives font "ionicons" and icon
	 * "ios-help-empty". The first font with that name answers and gives MISSING for an unknown
	 * icon, so null comes back only for a null id, an id with no colon, or no matching font, and
	 * only when returnMissing is false.
	 */
	public static WebIcon lookupByID(String id, boolean returnMissing) {
		if (id == null) {
			return (returnMissing) ? MISSING : null;
		}
		
		int loc = id.indexOf(':');
		if (loc == -1) {
			return (returnMissing) ? MISSING : null;
		}
		
		String fontAlias = id.substring(0, loc);
		String iconAlias = id.substring(loc + 1);
		for (WebFont font : WebFont.allFonts()) {
			if (font.getName().equals(fontAlias)) {
				return font.getIconByAlias(iconAlias);
			}
		}
		
		return (returnMissing) ? MISSING : null;
	}
	
	/**
	 * Uses the primary alias, which is the font's map key, so lookupByID on this id finds the
	 * icon.
	 */
	public String id(){
		return webfont.getName() + ":" + alias;
	}
	
	public WebFont font() {
		return webfont;
	}
	
	public char character() {
		return character;
	}
	
	public String alias() {
		return alias;
	}
	
	public String[] otherAliases() {
		return otherAliases;
	}
	
	/**
	 * Each Image created here is new, and the caller must dispose of it.
	 */
	public Image createImage(IconColor color, int size) {
		return createImageDescriptor(color, size).createImage();
	}
	
	public Image createImage(IconColor color, IconColor fillColor, int size) {
		return createImageDescriptor(color, fillColor, size).createImage();
	}
	
	public Image createImage(IconColor color, int width, int height) {
		return createImageDescriptor(color, width, height).createImage();
	}
	
	public Image createImage(Color color, int width, int height) {
		return createImageDescriptor(color, width, height).createImage();
	}
	
	/**
	 * Square form: size is passed as both width and height.
	 */
	public ImageDescriptor createImageDescriptor(IconColor color, int size) {
		return createImageDescriptor(color, size, size);
	}
	
	public ImageDescriptor createImageDescriptor(IconColor color, IconColor fillColor, int size) {
		return createImageDescriptor(color, fillColor, size, size);
	}
	
	public ImageDescriptor createImageDescriptor(IconColor color, int width, int height) {
		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.setSize(new XY(width, height));
		def.getIcon().setColor(color);
		def.getIcon().setIcon(this);
		return new IconImageDescriptor(def);
	}
	
	public ImageDescriptor createImageDescriptor(IconColor color, IconColor fillColor, int width, int height) {
		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.setSize(new XY(width, height));
		def.getIcon().setColor(color);
		def.getIcon().setFill(fillColor);
		def.getIcon().setIcon(this);
		return new IconImageDescriptor(def);
	}

	/**
	 * The IconColor is set to gray alongside the SWT color; how the two combine is left to the
	 * icon style.
	 */
	public ImageDescriptor createImageDescriptor(Color color, int width, int height) {
		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.setSize(new XY(width, height));
		def.getIcon().setColor(IconColor.gray);
		def.getIcon().setSWTColor(color);
		def.getIcon().setIcon(this);
		return new IconImageDescriptor(def);
	}
}

/*
 * Describes an icon built from a large primary glyph with a medium overlay glyph, both read from
 * the same JSON definition, the overlay under an "overlay" key. The overlay's corner comes from
 * the definition's "position" entry. drawIcon anchors the primary at the opposite corner and the
 * overlay at the named one, and draws the primary first so the overlay lands on top. Each part is
 * tagged OVERLAY_BOTTOM or OVERLAY_TOP, which lets color sets treat the top glyph differently,
 * such as turning its black to white.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Graphics2D;

import org.json.simple.JSONObject;

public class OverlayedIconDefinition extends IconDefinition {
	public static enum OverlayPosition {
		bottom_left,
		bottom_right,
		top_left,
		top_right,
		center
	}
	
	protected final JSONIconStyle primaryIcon;
	protected final JSONIconStyle overlayIcon;
	
	public OverlayedIconDefinition(JSONObject definition) {
		super(definition);
		primaryIcon = new JSONIconStyle(definition, null, IconScale.large);
		overlayIcon = new JSONIconStyle(definition, "overlay", IconScale.medium);
	}
	
	@Override
	public JSONIconStyle getIcon() {
		return primaryIcon;
	}
	
	public JSONIconStyle getOverlay() {
		return overlayIcon;
	}
	
	@Override
	protected IconColorSet getColorSet() {
		IconColorSet colorSet = super.getColorSet();
		if (colorSet instanceof GrayscalesIconColorSet) { 
			// Only these two alias pairs escape a grayscale set; every other pair, and every
			// non-grayscale set, keeps the inherited color set.
			if ((primaryIcon.getIcon().alias().equals("checkbox-blank-circle") && overlayIcon.getIcon().alias().equals("close")) ||
				(primaryIcon.getIcon().alias().equals("file-text") && overlayIcon.getIcon().alias().equals("times-circle"))) {
				// these combinations use the primary color set instead of grayscale
				return IconColorSet.PRIMARY_COLOR_SET;
			}
		}
		
		return colorSet;
	}

	public OverlayPosition getPosition() {
		String position = (String)definition.get("position");
		if (position == null) {
			return OverlayPosition.bottom_right;
		} else {
			// valueOf throws IllegalArgumentException for any stored name that is not one of the
			// OverlayPosition constants.
			return OverlayPosition.valueOf(position);
		}
	}
	
	public void setPosition(OverlayPosition position) {
		// Removing the key makes getPosition fall back to bottom_right.
		if (position == null) {
			definition.remove("position");
		} else {
			definition.put("position", position.name());
		}
	}
	
	@Override
	protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
		// Each part is sized by its own style's scale factor relative to the full icon box.
		XY primarySize = new XY(size).scale(primaryIcon.getScale().scale());
		XY overlaySize = new XY(size).scale(overlayIcon.getScale().scale());
		
		// When no position is stored it is bottom_right: the primary sits in the top-left and the
		// overlay in the bottom-right, and both are shifted by offset.
		switch(getPosition()) {
		case bottom_left:
			drawBoundedIcon(g2d, primaryIcon, XY.topRight(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon, XY.bottomLeft(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case bottom_right:
			drawBoundedIcon(g2d, primaryIcon, XY.topLeft(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon, XY.bottomRight(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case top_left:
			drawBoundedIcon(g2d, primaryIcon, XY.bottomRight(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon, XY.topLeft(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case top_right:
			drawBoundedIcon(g2d, primaryIcon, XY.bottomLeft(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon, XY.topRight(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case center:
			// Center ignores the corners and places each part by its own style's shift.
			drawBoundedIcon(g2d, primaryIcon, XY.position(primarySize, size, primaryIcon.getShift()).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon, XY.position(overlaySize, size, overlayIcon.getShift()).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		}
	}

	@Override
	public boolean isAvailable() {
		// Both parts must be available before the combined icon counts as drawable.
		if (getIcon().isAvailable() && getOverlay().isAvailable()) {
			return true;
		}
		return false;
	}
}

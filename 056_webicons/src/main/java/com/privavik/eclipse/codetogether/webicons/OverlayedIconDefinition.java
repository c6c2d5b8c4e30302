/*
 * Composes two web-font glyphs into one image: a primary icon and a smaller overlay placed in a
 * corner, or by shift around the center. The static getImageDescriptor overloads fill in defaults
 * and delegate to the longest one, which builds a definition and wraps it in an
 * IconImageDescriptor. Both JSONIconStyle fields are built over the JSON object handed to the
 * superclass, the overlay one under the "overlay" key, so setters and later drawing share that
 * state. drawIcon sizes each glyph from its own scale and draws the primary first and the overlay
 * second.
 */
package com.privavik.eclipse.codetogether.webicons;

import java.awt.Graphics2D;

import org.eclipse.jface.resource.ImageDescriptor;
import com.google.gson.JsonObject;

public class OverlayedIconDefinition extends IconDefinition {

	/**
	 * Shortcut for the common case: primary at full scale, overlay at medium scale in the
	 * bottom-right corner, and no shifts.
	 */
	static public ImageDescriptor getImageDescriptor(String iconId, XY size, IconColor foregroundColor,
			IconColor fillColor, String overlayId, IconColor overlayForeground, IconColor overlayFillColor) {
		return getImageDescriptor(iconId, size, IconScale.full, foregroundColor, fillColor, OverlayPosition.bottom_right,
				overlayId, IconScale.medium, overlayForeground, overlayFillColor);
	}

	static public ImageDescriptor getImageDescriptor(String primaryIconId, XY size, IconScale primaryScale,
			IconColor foregroundColor, IconColor fillColor, OverlayPosition position, String overlayId,
			IconScale overlayScale, IconColor overlayForeground, IconColor overlayFillColor) {
		// Passes null for both shifts; drawIcon reads shifts only for the center position.
		return getImageDescriptor(primaryIconId, size, primaryScale, foregroundColor, fillColor, position, null,
				overlayId, overlayScale, overlayForeground, overlayFillColor, null);
	}

	static public ImageDescriptor getImageDescriptor(String primaryIconId, XY size, IconScale primaryScale,
			IconColor foregroundColor, IconColor fillColor, OverlayPosition position, IconShift primaryShift,
			String overlayId, IconScale overlayScale, IconColor overlayForeground, IconColor overlayFillColor,
			IconShift overlayShift) {
		// Each setter below writes into the new definition, and the descriptor receives the
		// finished definition.
		OverlayedIconDefinition icon = new OverlayedIconDefinition();
		icon.setSize(size);
		icon.setPosition(position);
		icon.getIcon().setIcon(WebIcon.lookupByID(primaryIconId, true));
		icon.getIcon().setColor(foregroundColor);
		icon.getIcon().setFill(fillColor);
		icon.getIcon().setScale(primaryScale);
		icon.getIcon().setShift(primaryShift);
		icon.getOverlay().setIcon(WebIcon.lookupByID(overlayId, true));
		icon.getOverlay().setColor(overlayForeground);
		icon.getOverlay().setFill(overlayFillColor);
		icon.getOverlay().setScale(overlayScale);
		icon.getOverlay().setShift(overlayShift);
		return new IconImageDescriptor(icon);
	}

	protected final JSONIconStyle primaryIcon;
	protected final JSONIconStyle overlayIcon;

	public OverlayedIconDefinition() {
		// Starts from an empty JSON object, so position reads as bottom_right until setPosition
		// writes it.
		super(new JsonObject());

		primaryIcon = new JSONIconStyle(definition, null, IconScale.large);
		overlayIcon = new JSONIconStyle(definition, "overlay", IconScale.medium);
	}

	public OverlayedIconDefinition(JsonObject definition) {
		super(definition);

		// Both styles wrap the passed-in object, the same one given to the superclass, so they and
		// the position setter work on shared data.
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

		// Only a grayscale set from the superclass can be replaced; any other set is returned
		// unchanged.
		if (colorSet instanceof GrayscalesIconColorSet) {
			if ((primaryIcon.getIcon().alias().equals("checkbox-blank-circle")
					&& overlayIcon.getIcon().alias().equals("close"))
					|| (primaryIcon.getIcon().alias().equals("file-text")
							&& overlayIcon.getIcon().alias().equals("times-circle"))) {
				// these icon combinations use the primary color set instead of grayscale
				return IconColorSet.PRIMARY_COLOR_SET;
			}
		}

		return colorSet;
	}

	public enum OverlayPosition {
		bottom_left, bottom_right, top_left, top_right, center
	}

	public OverlayPosition getPosition() {
		// An absent position means bottom_right; a stored name that is not an OverlayPosition
		// constant makes valueOf throw IllegalArgumentException.
		String position = IconDefinition.get(definition, "position", null);
		if (position == null)
			return OverlayPosition.bottom_right;
		else
			return OverlayPosition.valueOf(position);
	}

	public void setPosition(OverlayPosition position) {
		// Null removes the key, which getPosition then reads as bottom_right.
		if (position == null)
			definition.remove("position");
		else
			definition.addProperty("position", position.name());
	}

	@Override
	protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
		// Both sizes are copies of size scaled by each style's factor, e.g. a factor of 0.5 on
		// 16x16 gives 8x8; copying keeps scale, which mutates, from changing the caller's size.
		XY primarySize = new XY(size).scale(primaryIcon.getScale().scale());
		XY overlaySize = new XY(size).scale(overlayIcon.getScale().scale());

		// Each corner case puts the primary in the corner opposite the overlay, e.g. an 8x8
		// overlay in a 16x16 box at bottom_right gets origin (8, 8) plus offset. The primary is
		// drawn before the overlay, so the overlay lands on top; center uses each style's shift
		// instead of a fixed corner.
		switch (getPosition()) {
		case bottom_left:
			drawBoundedIcon(g2d, primaryIcon,
					XY.topRight(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon,
					XY.bottomLeft(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case bottom_right:
			drawBoundedIcon(g2d, primaryIcon,
					XY.topLeft(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon,
					XY.bottomRight(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case top_left:
			drawBoundedIcon(g2d, primaryIcon,
					XY.bottomRight(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon,
					XY.topLeft(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case top_right:
			drawBoundedIcon(g2d, primaryIcon,
					XY.bottomLeft(primarySize, size).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon,
					XY.topRight(overlaySize, size).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		case center:
			drawBoundedIcon(g2d, primaryIcon,
					XY.position(primarySize, size, primaryIcon.getShift()).shiftBy(offset), primarySize, IconType.OVERLAY_BOTTOM);
			drawBoundedIcon(g2d, overlayIcon,
					XY.position(overlaySize, size, overlayIcon.getShift()).shiftBy(offset), overlaySize, IconType.OVERLAY_TOP);
			break;
		}
	}

	@Override
	public boolean isAvailable() {
		// The composite counts as available only when both glyphs are.
		return getIcon().isAvailable() && getOverlay().isAvailable();
	}

}

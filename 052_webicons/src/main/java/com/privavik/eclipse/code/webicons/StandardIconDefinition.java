/*
 * Icon definition built around one full-scale icon style read from its JSON object. Drawing scales
 * that icon, places it inside the box by its shift and draws it as a standalone glyph. A grayscale
 * color set from the parent is swapped for the primary set for a few icons.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Graphics2D;

import org.json.simple.JSONObject;

public class StandardIconDefinition extends IconDefinition {

    private final JSONIconStyle icon;
    
    public StandardIconDefinition() {
    	super(new JSONObject());
    	icon = new JSONIconStyle(definition, null, IconScale.full);
    }

    public StandardIconDefinition(JSONObject definition) {
    	super(definition);
    	icon = new JSONIconStyle(definition, null, IconScale.full);
    }
    
	@Override
	public JSONIconStyle getIcon() {
		return icon;
	}
	
	/**
	 * The exclamation triangle and lightbulb aliases always get primary colors; circle-o gets them
	 * only when white on a blue fill.
	 */
	@Override
	protected IconColorSet getColorSet() {
		IconColorSet set = super.getColorSet();
		if (set instanceof GrayscalesIconColorSet) {
			// handle special cases
			if (icon.getIcon().alias().equals("exclamation-triangle") ||
				icon.getIcon().alias().equals("lightbulb-o")) {
				set = IconColorSet.PRIMARY_COLOR_SET;
			} else if (icon.getIcon().alias().equals("circle-o") && icon.getColor() == IconColor.white && icon.getFill() == IconColor.blue) {
				set = IconColorSet.PRIMARY_COLOR_SET;
			}
		}
		return set;
	}

	/**
	 * Example: size 16x16 and an icon scale of 0.5 give e = 8x8. A center shift puts o at (4,4),
	 * and an offset of (2,0) moves it to (6,4).
	 */
	@Override
	protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
		XY e = new XY(size).scale(icon.getScale().scale());
		XY o = XY.position(e, size, icon.getShift());
		o.shiftBy(offset);
		drawBoundedIcon(g2d, icon, o, e, IconType.STANDALONE);
	}

	@Override
	public boolean isAvailable() {
		return getIcon().isAvailable();
	}

}

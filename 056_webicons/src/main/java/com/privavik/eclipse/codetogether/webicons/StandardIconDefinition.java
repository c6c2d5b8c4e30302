/*
 * Defines a single icon drawn from one JSON-backed style at full scale, sized and aligned inside
 * the requested box. For a few specific icons, the color set chosen by the base class is replaced
 * with the primary set whenever the base would draw them in grayscale.
 */
package com.privavik.eclipse.codetogether.webicons;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;

public class StandardIconDefinition extends IconDefinition {
	private final JSONIconStyle icon;

	public StandardIconDefinition() {
		super(new JsonObject());
		icon = new JSONIconStyle(definition, null, IconScale.full);
	}
	
	public StandardIconDefinition( JsonObject definition ) {
		super( definition );
		icon = new JSONIconStyle( definition, null, IconScale.full );
	}

	@Override
	public JSONIconStyle getIcon() {
		return icon;
	}
	
	@Override
	protected IconColorSet getColorSet() {
	    IconColorSet result = super.getColorSet();
	    if (result instanceof GrayscalesIconColorSet) {
	        /** keep primary colors instead of grayscales for the exclamation-triangle and
	        lightbulb-o icons. */
	        if (icon.getIcon().alias().equals( "exclamation-triangle" ) || 
	                icon.getIcon().alias().equals( "lightbulb-o")) {
	            return IconColorSet.PRIMARY_COLOR_SET;
	        }
	        if (icon.getIcon().alias().equals( "circle-o" ) && icon.getColor() == IconColor.white &&
	                icon.getFill() == IconColor.blue) {
	            return IconColorSet.PRIMARY_COLOR_SET;
	        } 
	    }
	    return result;
	}

	@Override
	@SuppressWarnings("boxing")
    protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
		// Size is copied before scaling because scale changes the object in place. Without the
		// copy, size and scaled would be the same object, and every shift would give a zero
		// offset.
		XY scaled = new XY(size).scale(icon.getScale().scale());
		// For example, a 16x16 box with a scale factor of 0.5 gives an 8x8 glyph area, which is
		// centered at (4,4) and then moved by offset.
		XY actualOffset = XY.position(scaled, size, icon.getShift());
		actualOffset.shiftBy( offset );

		drawBoundedIcon( g2d, icon, actualOffset, scaled, IconType.STANDALONE );
	}
	
	@Override
	public boolean isAvailable() {
		return getIcon().isAvailable();
	}
}

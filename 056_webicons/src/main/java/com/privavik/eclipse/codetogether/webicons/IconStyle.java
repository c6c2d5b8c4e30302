package com.privavik.eclipse.codetogether.webicons;

/**
 * A read-only view of one glyph's style: the glyph, its colours for dark and light sets, an
 * optional fill, scale and shift.
 */
public interface IconStyle {

	public abstract WebIcon getIcon();

	IconColor getColor();

	IconColor getColorLight();

	IconColor getFill();

	IconColor getFillLight();

	public abstract IconScale getScale();

	public abstract IconShift getShift();

}

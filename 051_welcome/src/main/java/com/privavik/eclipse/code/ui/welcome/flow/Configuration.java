package com.privavik.eclipse.code.ui.welcome.flow;

import com.privavik.eclipse.code.ui.welcome.flow.model.Shape;

import java.awt.Color;

/**
 * Settings of a FlowCanvas, filled in by its creator before the canvas is built. Sizes are
 * shares of the baseline size that baselineSizeCallback gives for the surface.
 */
public class Configuration {

	/** The shapes in flow order; the middle one starts in the centre. */
	public Shape[] shapes = new Shape[0];
	/** Opacity of the mirror image under each shape (0 hides it). */
	public double reflectionOpacity = 0.3;
	public Color activeShapeBorderColor = Color.white;
	public Color backgroundColor = Color.black;
	/** Smooth (bilinear, anti-aliased) painting while the flow is at rest. */
	public boolean highQuality = true;
	public double shapeWidth = 0.4;
	/** Distance between the side shapes. */
	public double shapeSpacing = 0.4;
	/** How strongly shapes away from the centre fade into the background (0 turns it off). */
	public double shadingFactor = 1.0;
	public int framesPerSecond = 25;
	/** How far a drag carries on after the mouse is released, in multiples of the last move. */
	public double dragEaseOutFactor = 1.0;
	/** Pixels of one scene unit for a surface size; a smaller size in rapid mode (while moving) draws coarser. */
	public BaselineSizeCallback baselineSizeCallback = (size, rapid) -> Math.min(size.width, size.height * 2);
	/** Milliseconds after the last movement before high quality painting resumes. */
	public int bypassQualityResumeDelay = 100;
	/** Shapes moved by a drag across the whole width. */
	public double scrollFactor = 4.0;

	public static Color toColor(org.eclipse.swt.graphics.Color color) {
		return color == null ? null : new Color(color.getRed(), color.getGreen(), color.getBlue());
	}
}

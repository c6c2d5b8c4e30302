package com.privavik.eclipse.codetogether.ui.visuals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 *  The class that does the actual drawing/animation
 *
 */
public class DrawIcon {

	/**
	 * Progress is in abstract units. It rises 0.5 every 20 ms tick until it reaches 45.
	 */
	final int tickDelay = 20;
	final double tickIncrement = 0.5;
	double progress = 0;
	final int totalProgress = 45; 
	
	public void drawIcon(GC gc){
		// Once the full progress is reached, draw the complete icon
		
		boolean animate = true;
		
		// Once progress reaches totalProgress, everything is drawn in full, whatever the
		// intermediate checks say.
		if (progress >= totalProgress)
			animate = false;
		double ticksToDraw = progress;
		
	    gc.setAntialias(SWT.ON);
	    gc.setLineWidth(2);
	    
	    // The circle completes at progress 20. Example: progress 10 gives a 180-degree arc, drawn
	    // clockwise from the left side.
	    int archAngle = Math.min(360, (int) (360 * ticksToDraw / 20));
	    if (animate == false)
	    	archAngle = 360;
	    
	    gc.drawArc(1, 1, 38, 38, -180 , -archAngle);
	    
	    // Each stroke takes 5 units. They start at 20, 25, 30, 35 and 40, once the circle is
	    // closed, and everything is drawn by 45.
	    ticksToDraw -= 20;
	    if (ticksToDraw <= 0 && animate)
	    	return;
	    
	    // Fraction of the current stroke to draw, from 0 to 1.
	    double linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
	    //left arrow
	    drawLine(gc, 14,27,7,20, linePercentage);	
	    ticksToDraw -= 5;
	    if (ticksToDraw <= 0 && animate)
	    	return;
	    
	    linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
	    drawLine(gc, 7,20, 14,13,linePercentage);
	    ticksToDraw -= 5;
	    if (ticksToDraw <= 0)
	    	return;
	    linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
	    //right arrow
	    drawLine(gc, 26,13, 33,20,linePercentage);
	    ticksToDraw -= 5;
	    if (ticksToDraw <= 0 && animate)
	    	return;
	    linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
	    drawLine(gc, 33,20, 26,27,linePercentage);
	    ticksToDraw -= 5;
	    if (ticksToDraw <= 0 && animate)
	    	return;
	    linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
	    //Draw the diagonal
	    drawLine(gc, 17,27, 23,13,linePercentage);
	 }

	/**
	 * Draws the leading part of the segment, from the source toward the destination. Example: 0.4
	 * of (14,27)->(7,20) ends at (11,25) after truncation.
	 */
	private void drawLine(GC gc, int sourceX, int sourceY, int destX, int destY, double percentage){
	    int x =sourceX;
	    int y =sourceY;
		int dx = destX - sourceX;
	    int dy = destY - sourceY; 
	    gc.drawLine(x, y, (int) (x + (dx * percentage)), (int) (y + (dy * percentage)));
	}
	
}

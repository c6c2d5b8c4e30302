package com.privavik.eclipse.theming.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * Draws the logo progressively from progress. Once progress reaches totalProgress, every segment
 * is drawn in full.
 */
public class DrawIcon {

    //Amount of time for each tick while drawing the logo for the first time 
    final int tickDelay = 20;
    
    //How much progress is incremented for each loop
    final double tickIncrement = 0.5;
    
    //The current progress that the animation has reached to
    double progress = 0;
      
    //The total progress that the animation can have, the segments start getting each 
    //one of its ticks after processing, respectively 
    // 20 for the arc          (∩),
    // 5  for the first line   (⊂),
    // 5  for the second line  (／),   
    // 5  for the third line   (＼),
    // 5  for the fourth line  (⊃),
    // 5  for the last line    (⎯) 
    final int totalProgress = 45;
     
    public void drawIcon(GC gc) {
        
        boolean animate = true; 
        if (progress >= (double)totalProgress) {
            animate = false;
        }

        double ticksToDraw = progress;
        
        gc.setAntialias(SWT.ON);
        gc.setLineWidth(2);

        // The arc reaches 360 degrees at progress 20, e.g. progress 12 -> 216 degrees.
        int archAngle = Math.min(360, (int) (360 * ticksToDraw / 20));
        if (!animate) {
            archAngle = 360;
        }
        // Starts at the 9 o'clock point; the negative angle sweeps clockwise.
        gc.drawArc(1, 1, 38, 38, -180, -archAngle);
        // 20 is subtracted, so the lines start at progress 20, once the arc is complete.
        // All segments are full from progress 45.
        ticksToDraw -= 20;
        if (ticksToDraw <= 0 && animate) {
            return;
        }

        double linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
        drawLine(gc, 14, 27, 7, 20, linePercentage);
        ticksToDraw -= 5;
        if (ticksToDraw <= 0 && animate) {
            return;
        }

        linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
        drawLine(gc, 7, 20, 14, 13, linePercentage);
        ticksToDraw -= 5;
        if (ticksToDraw <= 0) {
            return;
        }

        linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
        drawLine(gc, 26, 13, 33, 20, linePercentage);
        ticksToDraw -= 5;
        if (ticksToDraw <= 0 && animate) {
            return;
        }
        
        linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
        drawLine(gc, 33, 20, 26, 27, linePercentage);
        ticksToDraw -= 5;
        if (ticksToDraw <= 0 && animate) {
            return;
        }        
               
        linePercentage = animate ? Math.min(1, ticksToDraw / 5) : 1;
        drawLine(gc, 17, 27, 23, 13, linePercentage);
    }
     
    /**
     * Draws the given fraction of the segment, e.g. (14,27)->(7,20) at 0.4 ends at (11,24) after
     * truncation.
     */
    private void drawLine(GC gc, int x1, int y1, int x2, int y2, double percentage) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        gc.drawLine(x1, y1, (int)(x1 + dx * percentage), (int)(y1 + dy * percentage));
    }

}

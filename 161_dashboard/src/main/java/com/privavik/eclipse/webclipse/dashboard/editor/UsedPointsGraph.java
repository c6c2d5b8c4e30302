/*
 * Draws a bar chart by overriding painting hooks of Graph. The chart has a bold centered title,
 * y-axis labels in steps of 100 with two shaded bands, and one gray column per bottom label. Each
 * column has a green bar scaled so that maxValue fills the graph height. When stricted is set, a
 * horizontal line is drawn at restrictionValue, red if any value reached it. Labels and values
 * come from the constructor or the setters and are read on every paint. The bold title font is
 * created in the constructor and released in dispose.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class UsedPointsGraph extends Graph {

    /**
     * Replaced by labels.length in the constructor. It fixes how many y-axis labels are generated.
     */
    private int barCount = 7;

    /**
     * The value that maps to the full graph height. Larger values are clipped to the top.
     */
    private int maxValue = 600;
    
    private int restrictionValue = 1000;

    private int[] dataBarValues = null;

    private String[] dataBarLabels = null;

    private String[] yAxisLabels = null;
    
    /**
     * When true, the restriction line and the portions of bars above it are painted.
     */
    private boolean stricted = false;
    
    private Font boldFont;
    private String title = "Monthly Pro Points Earned";

    public UsedPointsGraph( final Composite parent, String[] labels, int[] values ) {
        super( parent );
        barCount = labels.length;
        dataBarLabels = labels;
        dataBarValues = values;
        
        FontDescriptor boldDescriptor = FontDescriptor.createFrom( getFont() ).setStyle( SWT.BOLD );
        boldFont = boldDescriptor.createFont( parent.getDisplay() );
    }

    /**
     * Computes the y labels once and caches them, because of the null check. With 7 bars this
     * gives "0" through "600", so the top label matches maxValue only when barCount is 7.
     */
    private void calculateDataIfNeeded( final int graphHeight ) {
        if ( yAxisLabels != null ) {
            return;
        }

        // Label the y axis in steps of 100, one label per bar
        yAxisLabels = new String[barCount];
        for ( int i = 0; i < yAxisLabels.length; i++ ) {
            yAxisLabels[i] = i * 100 + "";
        }
    }

    /**
     * Neither setter repaints or resets the cached y labels. The values array must be at least as
     * long as the labels array, because it is indexed by label position.
     */
    public void setLabels( String[] labels ) {
        dataBarLabels = labels;
    }

    public void setValues( int[] values ) {
        dataBarValues = values;
    }

    /**
     * Centers the title across the area width, restores the caller's font, and returns the y
     * coordinate just below the title.
     */
    @Override
    protected int drawTitle( GC gc, Rectangle area ) {
        Point textExtent = gc.textExtent( title );
        Font curFont = gc.getFont();
        gc.setFont( boldFont );
        gc.drawText( title, ( area.width - textExtent.x ) / 2, area.y, false );
        gc.setFont( curFont );
        return area.y + textExtent.y;
    }

    @Override
    protected void renderGraphContents( final GC gc,
                                        final Rectangle graphArea ) {
        calculateDataIfNeeded( graphArea.height );

        // Subtracting half the font height centers each y label on its grid line instead of
        // hanging below it.
        int yOffset = graphArea.height - gc.getFontMetrics().getHeight() / 2;
        // Integer division needs at least two y labels. For example, height 120 with 7 labels
        // gives a 20 px step, so label i sits 20·i px above the bottom.
        double labelHeight = graphArea.height / ( yAxisLabels.length - 1 );

        // First print the y labels, then draw the horizontal bands
        for ( int i = 0; i < yAxisLabels.length; i++ ) {
            String label = yAxisLabels[i];
            gc.drawText( label,
                         graphArea.x - 8 - gc.textExtent( label ).x,
                         graphArea.y + yOffset - (int) ( labelHeight * i ),
                         true );
        }
        
        gc.setBackground( Colors.get( Colors.MEDIUM_GRAY ));
        // These fill the second and fourth steps from the top, giving alternating gray bands. With
        // a 20 px step, each band is (int)(19.5) + 1 = 20 px tall.
        gc.fillRectangle( graphArea.x, graphArea.y + (int) ( labelHeight  ) , graphArea.width, (int) ( labelHeight  - 0.5) + 1 );
        gc.fillRectangle( graphArea.x, graphArea.y + (int) ( labelHeight  * 3 ) , graphArea.width, (int) ( labelHeight  - 0.5) + 1 );
        

        // A 10 px margin on each side, then equal columns. For example, width 320 with 5 labels
        // gives 60 px columns, 13 px half-bars, and bar centers at x + 40 + 60·i.
        double columnWidth = ( graphArea.width - 20 ) * 1.0
                / dataBarLabels.length;
        int barWidth = (int) ( columnWidth / 4.5 );

        double scaleCoefficient = graphArea.height * 1.0 / maxValue;
        
        int scaledRestriction = (int) Math.round( restrictionValue * scaleCoefficient );
        
        boolean hasOverhead = false;
        for ( int i = 0; i < dataBarLabels.length; i++ ) {
            int xOffset = graphArea.x + (int) ( columnWidth / 2.0 + columnWidth
                    * i ) + 10;

            // Center the bottom label under its bar
            String label = dataBarLabels[i];
            gc.drawText( label,
                         xOffset - gc.textExtent( label ).x / 2,
                         graphArea.y + graphArea.height + 5,
                         true );
            
            gc.setBackground( Colors.get( Colors.GRAY ));
            // The last column's gray background is drawn translucent. Alpha is reset to opaque
            // before the green bar.
            if( i == dataBarLabels.length - 1 ){
                gc.setAlpha( 110 );
            }
            gc.fillRectangle( xOffset - barWidth, graphArea.y, barWidth * 2, graphArea.height );
            
            gc.setAlpha( 255 );
            gc.setBackground( Colors.get( Colors.GREEN ));
            // Zero or negative values draw no bar and cannot set hasOverhead.
            if ( dataBarValues[i] > 0 )
            {
                if( dataBarValues[i] >= restrictionValue ){
                    hasOverhead = true;
                }
                
                // For example, height 120 and maxValue 600 give a scale of 0.2: a value of 300
                // draws 60 px, and 900 is capped at 120 px.
                int scaledValue = Math.min( graphArea.height,
                                            (int) Math.round( dataBarValues[i] * scaleCoefficient ) );

                gc.fillRectangle( xOffset - barWidth,
                                  graphArea.y + graphArea.height - scaledValue,
                                  barWidth * 2,
                                  scaledValue );
                
                int exceedHeight = scaledValue - scaledRestriction;
                // The part of the bar above the restriction height is repainted dark blue, then
                // the fill color is set back to green for the next column.
                if( stricted && exceedHeight > 0 ){
                    int scaledRY = graphArea.y + graphArea.height - scaledRestriction; 
                    gc.setBackground( Colors.get( Colors.DARK_BLUE ));
                    gc.fillRectangle( xOffset - barWidth,
                                      scaledRY - exceedHeight,
                                      barWidth * 2,
                                      exceedHeight );
                    gc.setBackground( Colors.get( Colors.GREEN ));
                }
            }
        }
        
        // A 3 px line centered on the restriction height. It is red when any value was at or above
        // restrictionValue.
        if(stricted ){
            int scaledRY = graphArea.y + graphArea.height - scaledRestriction;
            gc.setBackground( Colors.get( hasOverhead ? Colors.RED : Colors.DARK_BLUE ));
            gc.fillRectangle( graphArea.x, scaledRY - 1, graphArea.width, 3 );
        }
    }

    @Override
    protected int calculateLeftPadding( GC gc, Rectangle area ) {
        // Reserves the width of five digits so right-aligned y labels, drawn 8 px left of the
        // graph, fit.
        return gc.textExtent( "00000" ).x;
    }

    @Override
    public Rectangle computeTrim( final int x,
                                  final int y,
                                  final int width,
                                  final int height ) {
        Rectangle trim = super.computeTrim( x, y, width, height );
        // Keeps the preferred height at least 160 px, whatever the superclass computes.
        trim.height = Math.max( trim.height, 160 );
        return trim;
    }

    public boolean isStricted() {
        return stricted;
    }

    /**
     * Repaints right away so the restriction line appears or disappears.
     */
    public void setStricted( boolean stricted ) {
        this.stricted = stricted;
        redraw();
    }
    
    @Override
    public void dispose() {
        // The bold font was created in the constructor and is owned by this widget, so it is freed
        // here before the superclass disposes the control.
        boldFont.dispose();
        super.dispose();
    }
}

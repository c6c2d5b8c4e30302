/*
 * A paint listener that draws the image returned by getImage, scaled to fit the painted control
 * with a one-pixel margin, keeping its aspect ratio, and centered. It first clears the control.
 * Then it draws either a white filled rectangle or an outline one pixel around the image area.
 * Subclasses supply the image, which is fetched again on every paint.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class IconPaintListener implements PaintListener {

  /**
   * The display's system white, used as the fill color when fill is true.
   */
  private Color white = Display.getDefault().getSystemColor( SWT.COLOR_WHITE );
  private boolean fill;
  
  public IconPaintListener( boolean fill ) {
    this.fill = fill;
  }

  protected abstract Image getImage();
  
  @Override
  public void paintControl( PaintEvent e ) {

    Image image = getImage();
    Rectangle imgBounds = image.getBounds();

    Rectangle previewBounds = ( (Control) e.widget ).getBounds();
    // Clears the whole control with the GC's current background before drawing.
    e.gc.fillRectangle( 0, 0, previewBounds.width, previewBounds.height );

    // determine the ratio of the width and height of the image
    int sizeY = previewBounds.height - 2;
    // Fits the height first. Example: a 50-pixel-tall control and a 16x32 image give sizeY 48 and
    // sizeX 24.
    int sizeX = (int) ( ( (float) sizeY )
                        * imgBounds.width
                        / imgBounds.height );

    // If the width overflows, fit by width instead. Example: a 32x16 image in a 60x50 control
    // gives sizeX 96 > 58, so sizeX becomes 58 and sizeY 29.
    if( sizeX > previewBounds.width - 2 ) {
      // it is too wide
      sizeX = previewBounds.width - 2;
      sizeY = (int) ( ( (float) sizeX )
                      * imgBounds.height
                      / imgBounds.width );
    }

    e.gc.setAntialias( SWT.OFF );

    // calculate dx1, dy1
    int x = ( previewBounds.width - sizeX ) / 2;
    // Centers the scaled image. For the 24x48 example in a 60x50 control, x is 18 and y is 1.
    int y = ( previewBounds.height - sizeY ) / 2;

    if( fill ) {
      e.gc.setBackground( white );
      // Fills from one pixel left of and above the image, so the white shows around the image's
      // top and left edges.
      e.gc.fillRectangle( x - 1, y - 1, sizeX + 1, sizeY + 1 );
    } else {
      e.gc.drawRectangle( x - 1, y - 1, sizeX + 1, sizeY + 1 );
    }
    // Scales the whole source image into the centered destination rectangle.
    e.gc.drawImage( image,
                    0,
                    0,
                    imgBounds.width,
                    imgBounds.height,
                    x,
                    y,
                    sizeX,
                    sizeY );
  }

}

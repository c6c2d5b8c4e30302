/*
 * Paints a clickable label as a pill-shaped button on the configured background, with centred text
 * and an optional image at the right. computeSize fixes the height at fixedHeight, and both sizing
 * and painting reserve 0.6 of the height for the image. The two colours created here are released
 * in dispose.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.eclipse.featureintro.FeatureIntroConfig;
import com.privavik.pulse.client.trans.ui.TransClickableLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class FeatureIntroButton extends TransClickableLabel {

	/**
	 * When intense is set, gray is black and is drawn at a higher alpha.
	 */
	private Color white, gray;
	
	private FeatureIntroConfig config;
	private int fixedHeight;
	private boolean intense;
	
	public FeatureIntroButton( String automationID, Composite parent, FeatureIntroConfig config, int fixedHeight ) {
		this( automationID, parent, config, fixedHeight, false );
	}
	
	public FeatureIntroButton( String automationID, Composite parent, FeatureIntroConfig config, int fixedHeight, boolean intense ) {
		super( automationID, new FeatureIntroBranding(), parent );
		white = new Color(getDisplay(), 255, 255, 255);
		if (intense) {
			gray = new Color(getDisplay(), 0, 0, 0);
		} else {
			gray = new Color(getDisplay(), 80,80,80);
		}
		applyAccessControl( parent );
		this.config = config;
		this.fixedHeight = fixedHeight;
		this.intense = intense;
	}

	/**
	 * Hints are ignored. The width is the text width plus fixedHeight, plus 0.6 of it when an
	 * image is set. For text 50 wide and height 30 that gives 80, or 98 with an image.
	 */
	public Point computeSize(int wHint, int hHint) {
		GC gc = new GC( this );
		// If advanced graphics fail, useAdvanced is cleared so that later alpha calls are skipped.
		if( useAdvanced ) try {
			gc.setAdvanced( true );
		} catch( Exception e ) { 
		
			useAdvanced = false;
		}
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		gc.setFont(getFont());

		Point p = new Point(0, 0);
		p.x = gc.textExtent(getText()).x;
		p.x += fixedHeight;
		p.y = fixedHeight;
		if (image != null) {
			p.x += fixedHeight * 0.6;
		}
		gc.dispose();
		return p;
	}

	public void dispose() {
		super.dispose();
		white.dispose();
		gray.dispose();
	}

	/**
	 * An arc equal to the height fully rounds both ends. Hovering uses white at alpha 60;
	 * otherwise gray is used at 60, or at 120 when intense. Alpha and colours are reset
	 * afterwards.
	 */
	protected void drawTransparentBackground(Rectangle bounds, GC gc) {

		gc.setBackground( config.getBackgroundColor() );
		gc.fillRectangle( 0, 0, bounds.width, bounds.height );

		if (hovering)
		{
			if( useAdvanced )
				gc.setAlpha( 60 );
			gc.setBackground( white );
			gc.fillRoundRectangle( 0, 0, bounds.width-1, bounds.height-1, bounds.height, bounds.height );
		}
		else
		{
			if( useAdvanced )
				gc.setAlpha( intense ? 120 : 60 );
			gc.setBackground( gray );
			gc.fillRoundRectangle( 0, 0, bounds.width-1, bounds.height-1, bounds.height, bounds.height );
		}

		if( useAdvanced )
			gc.setAlpha( 0xFF );
		gc.setBackground( getBackground() );
		gc.setForeground( getForeground() );

	}

	protected void doOnPaint( PaintEvent e, Rectangle controlBounds ) {

		if( useAdvanced ) try {
			e.gc.setAdvanced( true );
		} catch( Exception e1 ) { 
		
			useAdvanced = false;
		}
		
		// A disabled button draws its image and text at alpha 100.
		e.gc.setAlpha( isEnabled() ? 0xFF : 100 );
		
		if( image != null ) {
			drawImage( e );
		}
		
		renderText( e, controlBounds );

	}

	protected void renderText( PaintEvent e, Rectangle bounds ) {
		e.gc.setFont( getFont() );
		e.gc.setForeground( getForeground() );
		e.gc.setAntialias( SWT.ON );
		e.gc.setTextAntialias( SWT.ON );

		FontMetrics fm = e.gc.getFontMetrics();
		Point p = e.gc.textExtent( getText() );

		// The text is centred in the width left after the image. With width 98, text 50 and height
		// 30, it starts at x 14.
		int imageOffset = ( image != null ? (int) ( (double) bounds.height * 0.6 ) : 0 );
		e.gc.drawText( getText(), bounds.x + ( ( bounds.width - p.x - imageOffset ) / 2 ) - 1,
				bounds.y + ( ( bounds.height - fm.getHeight() ) / 2 ) - 1, true );
	}

	protected void drawImage( PaintEvent e ) {
		Rectangle bounds = getClientArea();
		Rectangle imageBounds = image.getBounds();
		int antialiasWas = e.gc.getAntialias();
		e.gc.setAntialias( SWT.ON );
		// The image is drawn as a square 0.6 of the height, with a half-size gap to the right
		// edge. Height 30 gives 18 pixels at x equal to the width minus 28.
		int imageSize = (int) ( (double) bounds.height * 0.6 );
		e.gc.drawImage(
			image,
			0,
			0,
			imageBounds.width,
			imageBounds.height,
			bounds.width - imageSize - ( imageSize / 2 ) - 1,
			( ( bounds.height - imageSize ) / 2 ) - 1,
			imageSize,
			imageSize
		);
		e.gc.setAntialias( antialiasWas );
	}

	public int getFixedHeight() {
		return fixedHeight;
	}

	public void setFixedHeight(int fixedHeight) {
		this.fixedHeight = fixedHeight;
	}

}

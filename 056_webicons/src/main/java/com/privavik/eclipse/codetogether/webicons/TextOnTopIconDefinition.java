/*
 * Adds text and background-color properties to the standard icon definition, stored directly in
 * its JSON object; drawing is left entirely to the standard definition.
 */
package com.privavik.eclipse.codetogether.webicons;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;

public class TextOnTopIconDefinition extends StandardIconDefinition {
	public TextOnTopIconDefinition( JsonObject definition ) {
		super( definition );
	}
	
	public String getText() {
		return get( definition, "text", "" );
	}
	
	public void setText( String text ) {
		if( text == null )
			definition.remove( "text" );
		else
			definition.addProperty( "text", text );
	}
	
	public IconColor getBackground() {
		// The stored name must match an IconColor constant exactly, or valueOf throws
		// IllegalArgumentException; the fallback name matches the background constant.
		String color = get( definition, "background", "background" );
		return IconColor.valueOf( color );
	}
	
	public void setBackground( IconColor color ) {
		if( color == null )
			definition.remove( "background" );
		else
			definition.addProperty( "background", color.name() );
	}
	
    @Override
    protected void drawIcon(final XY offset, XY size, Graphics2D g2d) {
    	super.drawIcon(offset, size, g2d);
    }	
}

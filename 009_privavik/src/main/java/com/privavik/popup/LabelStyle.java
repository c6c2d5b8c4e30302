/*
 * Read-only style data for a label: image source, icons, indent, spacing, padding, RGB colours,
 * font name, title, key and description.
 */
package com.privavik.popup;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface LabelStyle {

	ImageSource getImageSource();
	
	Image getIcon();
	
	int getIndent();
	
	int getSpacing();
	
	RGB getForegroundRgb();

	RGB getBackgroundRgb();

	int getPadding();

	Image getIconAt(int index);

	String getFontName();

	String getTitle();

	String getKey();

	String getDescription();

}

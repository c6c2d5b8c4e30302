/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.FilterContext): what a filter customizer may draw on:
 * the images (com.jhlabs.util.NameValue: name and layer) it can offer as maps. */
package com.jhlabs.image;

import java.util.Iterator;

public interface FilterContext {
	Iterator getImages();
}

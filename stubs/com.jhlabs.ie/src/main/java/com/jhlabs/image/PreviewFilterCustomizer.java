/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.PreviewFilterCustomizer): a filter customizer whose
 * changes are shown as they are made: preview() tells the listeners of "preview" (the owner redraws with the filter). */
package com.jhlabs.image;

public class PreviewFilterCustomizer extends FilterCustomizer {
	/** The images the filter may take (bump or environment maps); none when not set. */
	protected FilterContext filterContext;

	public void setFilterContext(FilterContext filterContext) {
		this.filterContext = filterContext;
	}

	public void preview() {
		firePropertyChange("preview", null, getObject());
	}
}
